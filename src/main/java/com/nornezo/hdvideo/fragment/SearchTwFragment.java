/*
 * Shows paged search results for a type and keyword passed in the fragment arguments. getData
 * builds a CONTENT_SEARCH query for mPageIndex and volleyPost sends it through the shared Volley
 * queue. The response listener forwards the string to mHandler, and handleMessage parses it and
 * either replaces the adapter's rows (page 1) or appends them. Pull-down resets to page 1, pull-up
 * moves one page on, and a failed request steps the page back. Tapping a row opens the news detail
 * panel for that item.
 */
package com.nornezo.hdvideo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.NewsListAdapter;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.request.Request;
import com.nornezo.hdvideo.request.SimpleXmlRequest;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.sdk.https.HttpDataClient;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;

import java.util.List;

public class SearchTwFragment extends Fragment implements Handler.Callback{

    private static final String TAG = "AssertListFragment";

    private static final int PAGE_SIZE  = 18;
    
    private static final int GET_DATA_SUCCESS  = 1;

    /**
     * Default keyword, used when the arguments have no KEY_WORD.
     */
    String mKeyWord = "time";
    
    String mType;
    
    CategoryDO  mCategoryType;
    
    String mCid = "";
    
    /**
     * One-based page number sent in each query.
     */
    int mPageIndex = 1;
    
    PullToRefreshListView  mListSeries;
    NewsListAdapter  mAdapter = null;

    List<Content>  mDatas;
    
    int  mImageType = 1;
    
    View   mEmptyView;

    Handler  mHandler;
    
    /**
     * The type and keyword are stored as arguments so they survive fragment recreation;
     * onCreateView reads them back.
     */
    public static SearchTwFragment newInstance(String what,String key){
    	SearchTwFragment f = new SearchTwFragment();
        Bundle args = new Bundle();
        args.putString("TYPE", what);
        args.putString("KEY_WORD", key);
        f.setArguments(args);
        return f;
    } 
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tw, null);
        mHandler = new Handler(this);
        mListSeries =(PullToRefreshListView) view.findViewById(R.id.list_series);
        mEmptyView = view.findViewById(R.id.empty_view);
        if(getArguments()!=null){
            if(getArguments().containsKey("KEY_WORD"))
                mKeyWord = getArguments().getString("KEY_WORD");
            if(getArguments().containsKey("TYPE"))
            	mType = getArguments().getString("TYPE");
        }
        // When the view is recreated but mDatas remains, the adapter is rebuilt from the last
        // response's list without a new request.
        if(mDatas!=null){
        	mAdapter = new NewsListAdapter(getActivity(), false, mDatas);
			mListSeries.setAdapter(mAdapter);
        }else{
        	getData();
        }

        initEvent();
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == GET_DATA_SUCCESS) {
            String result = msg.obj.toString();       
            if (result != null) {
                ContentListBean contentListBean = new ContentListBean();
				RequestAndParserXml.parserContentXml(result, contentListBean);						
				// Holds only this response's rows, not all rows loaded so far.
				mDatas = contentListBean.getContentList();
				// A null or empty result leaves the list unchanged; on a later page it simply adds
				// nothing.
				if (mDatas != null && mDatas.size() > 0) {
					if (mAdapter == null) {
						mAdapter = new NewsListAdapter(getActivity(), false, mDatas);
						mListSeries.setAdapter(mAdapter);
					} else {
						// For example, pull-down sets page 1, so the rows are replaced; a pull-up
						// to page 2 adds its rows after them.
						if (mPageIndex <= 1) {
							mAdapter.setData(mDatas);
						} else {
							mAdapter.addData(mDatas);
						}
						mAdapter.notifyDataSetChanged();
					}				
                }
            }            
        }
        return false;
    }
    
    private  void  initEvent(){
    	   
    	   mListSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

   			@Override
   			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
   				Content item = (Content)parent.getAdapter().getItem(position); 									
				Bundle bd = new Bundle();
				bd.putSerializable("DETAIL", item);
				bd.putString("FOLDER_CODE", item.getFolder_code());
				PanelManage.getInstance().PushView(PanelInfo.ID_NEWS_DETAIL, bd);				
   			}
   		});
    	   mListSeries.setOnRefreshListener(new   PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					// Restarting at page 1 makes the next response replace the rows.
					mPageIndex = 1;
					getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					// Moves on before the request; the error listener steps back if the request
					// fails.
					mPageIndex++;
					getData();
			}   		   
    	   });
    	   mListSeries.setEmptyView(mEmptyView);
       }
    
     
     @Override
 	public void onDestroyView() {
     	super.onDestroyView();
     	// Cancels both HTTP clients' requests, the Volley requests tagged with this fragment and
     	// any queued message, so no result reaches a destroyed list.
     	HttpDataClient.cancel(getActivity());
     	Request.getInstance().getQueue().cancelAll(this);
     	mHandler.removeMessages(GET_DATA_SUCCESS);
     }
    
    public void  getData(){

		// Page size "12" is sent with the page index on each call.
		String requestXml = RequestAndParserXml.requestFactory( 
				"CONTENT_SEARCH", mType, mKeyWord, "", null, String.valueOf(mPageIndex), "12",
				null);
    	MyLog.i("request " + requestXml);
    	volleyPost(requestXml);   	
    }
    
    public void volleyPost(final String req) {
		RequestQueue queue = Request.getInstance().getQueue();			
		// 1 即 POST
		SimpleXmlRequest<String> simpleRequest = new SimpleXmlRequest<String>(
				1,
				"http://203.0.113.10:8080/catalog_service/catalog",
				req,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {    						
						Message msg = new Message();
						msg.obj = response;
						msg.what = GET_DATA_SUCCESS;
						MyLog.i("result " + response);
						mHandler.sendMessage(msg);
						// Ends the pull animation right away; the rows change only when the posted
						// message is handled.
						mListSeries.onRefreshComplete();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Undoes the pull-up increment; for example, a failed page 3 request
						// returns mPageIndex to 2, while page 1 is never lowered.
						if (mPageIndex > 1) {
							mPageIndex--;
						}
						mListSeries.onRefreshComplete();
					}
				});
		// The tag matches cancelAll in onDestroyView.
		simpleRequest.setTag(this);
		queue.add(simpleRequest);		
	}

}
