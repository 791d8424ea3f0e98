/*
 * Shows the children of one catalog folder in a grid, either as sub-folders (TYPE 1) or as content
 * items, and opens a panel when a cell is tapped. onCreateView reads the arguments set by one of
 * the two newInstance factories. initData then either posts an XML catalog query through getTask
 * or reuses lists stored by an earlier setData call, and initEvent attaches the click handler. The
 * HTTP callback inside getTask parses the reply and calls setData, which builds a new
 * LiveItemAdapter for the grid. mType picks both the query kind and how clicks cast adapter items,
 * so it must match what setData was given.
 */
package com.nornezo.hdvideo.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.adapter.LiveItemAdapter;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.MyProgressDialog;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Folder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class LiveListFragment extends Fragment {
	private static final String TAG = "LiveListFragment";
	
	Folder mData;
	CategoryDO mCategoryType;
	/**
	 * 1 means the grid holds Folder items; any other value, including the default 0 left by the
	 * CID factory, means Content items.
	 */
	int mType;
	String mKey;
	String mCid = null;
	int mImageType = 1;
	ContentListBean mList;
	/**
	 * mDatasList and mFolderList hold the last lists given to setData, so initData can show them
	 * again without a request when mData is null.
	 */
	List<Content> mDatasList;
	List<Folder> mFolderList;
	Context context;
	GridView mGridSeries;
	View mEmptyView ;
	LiveItemAdapter mAdapter;
	
	/**
	 * Used for content grids: TYPE is not set, so mType stays 0, and the category found for cid
	 * sets mImageType.
	 */
	public static LiveListFragment 
	newInstance(Folder data,String cid)
	{
		LiveListFragment fragment = new  LiveListFragment();
		Bundle args = new Bundle();
		args.putSerializable("DATA", data);
		args.putString("CID", cid);
		fragment.setArguments(args);  
		return fragment;		
	}
	/**
	 * Used for folder grids when type is 1; CID is not set, so mCid stays null.
	 */
	public static LiveListFragment 
	newInstance(Folder data,int type)
	{
		LiveListFragment fragment = new  LiveListFragment();
		Bundle args = new Bundle();
		args.putSerializable("DATA", data);
		args.putInt("TYPE", type);
		fragment.setArguments(args);  
		return fragment;		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container the fragment returns no view and skips all setup, including the
		// network request.
		if (container == null) {			  
            return null;  
        }  
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_live_list, null);  
		
		mGridSeries = (GridView)view.findViewById(R.id.grid_series); 
		mEmptyView = view.findViewById(R.id.empty_view);
		if(getArguments()!=null)
 		{
 			if(getArguments().containsKey("DATA"))
 			   mData= (Folder)getArguments().getSerializable("DATA");
 			if(getArguments().containsKey("TYPE"))
 				mType= getArguments().getInt("TYPE");
 			if(getArguments().containsKey("CID"))
 			{
 				mCid= getArguments().getString("CID");
 				// show_list_type is read straight from the returned category, so the CID argument
 				// must resolve to a category here.
 				mCategoryType = Constants.getCategory(null, mCid, null);
 				mImageType = mCategoryType.show_list_type;
 	  		}
 		}
		// initData and initEvent both use mGridSeries, so they must run after the grid is looked
		// up above.
		initData();
		initEvent();
		return view;  
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
  
	
	private void initData()
	{
		mGridSeries.setEmptyView(mEmptyView);
		if(mType == 1 )
		{
			if(mData!=null){
			// Folder mode asks for folders related to mData's code, with no paging values; passing
			// mType makes the callback parse folders.
			String request = RequestAndParserXml.requestFactory("RELATIVE_FOLDER_QUERY", mData.getCode(), "wasu", null, null, null, null,null);
			getTask get = new getTask(request, mType);
			AsyncTaskUtil.startTaskWithString(get);
			}
			else if(mFolderList!=null)
				setData(null,mFolderList);
		}
		else
		{
			if(mData!=null){
				// Content mode asks for page 1 with 20 items; the one-argument task leaves type at
				// 0, so the callback parses content.
				String request = RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", mData.getCode(), "wasu", null, null, "1", "20",null);
				getTask get = new getTask(request);
				AsyncTaskUtil.startTaskWithString(get);
				}else if(mDatasList!=null)
					setData(mDatasList,null);
		 
		}
	}

	/**
	 * Either list may be null. Before onCreateView, mGridSeries is null, so the lists and adapter
	 * are only stored for a later view.
	 */
	public void setData(List<Content> datas,List<Folder> folders)
	{
		mDatasList = datas;
		mFolderList = folders;
		mAdapter = new LiveItemAdapter(getActivity(), datas,folders);
		if(mGridSeries!=null)
			mGridSeries.setAdapter(mAdapter);
	}
	private void initEvent()
	{
		mGridSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?>  adapterView, View view,
					int position, long id) {
				
				Bundle bd = new Bundle();
				// Folder cells open a panel: two specific folder codes go to the video-news panel
				// with mData's parent folder code as CID, and every other code goes to the
				// text-news panel.
				if(mType==1)
				{
					Folder data = (Folder)mAdapter.getItem(position);
					bd.putSerializable("DETAIL", data);
					if("1000543".equals(data.getCode())||"1000544".equals(data.getCode()))
					{
						bd.putString("CID", mData.getParent_folder_code());
						PanelManage.getInstance().PushView(PanelInfo.ID_VIDEO_NEWS, bd);  
					}
					else
					{
						PanelManage.getInstance().PushView(PanelInfo.ID_ALL_TEXT_NEWS, bd);
					}
					
				}
				else
				{
					// Content cells open the player with the category for mCid, the containing
					// folder and the tapped item.
					Content detail = (Content) mAdapter.getItem(position);
					bd.putSerializable("DATA", Constants.getCategory(null, mCid, null));
					bd.putSerializable("FOLDER", mData);
					bd.putSerializable("DETAIL", detail);
					PanelManage.getInstance().PushView(PanelInfo.ID_Player, bd);  					
				}
			}
		});
		 
	}
	
	/**
	 * Sends one catalog request; type 1 makes the reply parse as folders, and any other value
	 * parses it as content.
	 */
	class getTask extends AsyncTask<String, Void, Void>{
		private String request = "";
		private int type;
		public getTask(String req){
			this.request = req;
		}
		public getTask(String req,int what){
			this.request = req;
			this.type = what;

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MyProgressDialog.display(getActivity());
		}
		@Override
		protected Void doInBackground(String... params) {
			HttpUtils httpUtils = new HttpUtils();
	 
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("Content-Type", "application/xml");
			try {
				// If the encoding fails, the error is only printed and the send below still runs.
				requestParams.setBodyEntity(new StringEntity(request));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Results are handled only in onSuccess; doInBackground always returns null, and the
			// dialog closes when the request finishes.
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/catalog_service/catalog", requestParams, new RequestCallBack<Object>() {
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					MyProgressDialog.closeDialog();
					String result = responseInfo.result.toString();
					// Folder replies replace the grid even when empty; content replies update it
					// only when at least one item is parsed, so an empty reply keeps the previous
					// items.
					if (result!=null) {
						switch (type) {
						case 1:
							ArrayList<Folder> liveFolders = new ArrayList<Folder>();
							RequestAndParserXml.parserFolderXml(result, liveFolders);
							setData(null, liveFolders);
 							break;
						default:
							mList = new ContentListBean();
							RequestAndParserXml.parserContentXml(result, mList);
							if (mList.getContentList()!=null&&mList.getContentList().size()>0) {
								List<Content> contents = mList.getContentList();
								setData(contents, null);
							}
							break;
						}
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					// On failure the grid keeps whatever it showed before.
					MyProgressDialog.closeDialog();
				}
			});
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	 
}
