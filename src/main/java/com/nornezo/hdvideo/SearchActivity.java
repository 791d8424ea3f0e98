/*
 * Runs the search screen. On start it shows stored search history, fetches hot words in the
 * background, and searches at once if the launching intent carries a keyword. search() takes the
 * keyword from the input text or, when that is empty, from the hint set to the first hot word. It
 * records the keyword in history and posts a paged XML query through Volley. The response is
 * parsed, sorted and passed to drawView, which switches between the hot/history scroll area, the
 * result list and the empty-result layout; pull-to-refresh resets or advances mPageIndex, and
 * failed pages step it back.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.adapter.SearchAdapter;
import com.nornezo.hdvideo.adapter.SearchHotAdapter;
import com.nornezo.hdvideo.bean.AsyncTaskUtil;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.SearchOnViewClickListener;
import com.nornezo.hdvideo.components.SearchVoiceView;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.request.Request;
import com.nornezo.hdvideo.request.SimpleXmlRequest;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.ShowMessage;
import com.nornezo.hdvideo.utils.StatisticsTools;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.Hotword;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 搜索窗体
 */
public class SearchActivity extends RootActivity implements SearchOnViewClickListener, Handler.Callback {

    /**
     * Static so SearchVoiceView can post results back. It points at the handler of the most
     * recently created instance and is cleared in onDestroy only if it still belongs to this one.
     */
    public static Handler mHandler;
    /**
     * Instance copy of the handler, so onDestroy can drop this screen's own pending messages and
     * compare it with the static field.
     */
    private Handler mOwnHandler;

    @ViewInject(R.id.cancel)
    private TextView cancelActivity;

    @ViewInject(R.id.search_icon)
    private ImageView searchIcon;

    @ViewInject(R.id.search_mic)
    private ImageView searchMic;   //语音

    @ViewInject(R.id.search_input)
    private EditText searchText;

    @ViewInject(R.id.listview_search)
    private PullToRefreshListView result_listView;

    @ViewInject(R.id.grid_search_hot)
    private GridView hot_gridView; //热搜

    @ViewInject(R.id.ll_hot)
    private LinearLayout searchHotLy;//热搜布局

    @ViewInject(R.id.search_his_ly)
    private LinearLayout searchHisLy;

    @ViewInject(R.id.search_none)
    private LinearLayout searchNoneLy;//无结果布局

    @ViewInject(R.id.grid_history)
    private GridView history_gridView;//历史

    @ViewInject(R.id.delete_text)
    private TextView deleteText;// 清空历史文本框

    @ViewInject(R.id.search_scroll_view)
    private ScrollView searchScroll;//热搜

    @ViewInject(R.id.result_list_frame)
    private FrameLayout list_frame;

    private Context mContext;
    private String mKeyword;
    /**
     * Filled by GetHotWordTask. drawView reads it to decide whether the hot area is shown under
     * the empty-result layout, and the hot grid's click listener indexes into it by position.
     */
    private ArrayList<Hotword> mHotWordList;//热门搜索key
    /** 搜索结果适配器 */
    private SearchAdapter mAdapter = null;
    /** 当前页 */
    private int mPageIndex = 1;
    private InputMethodManager imm = null;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.search);
        // Injection must run before initListener and getHistory, because both use the @ViewInject
        // fields.
        ViewUtils.inject(this);
        mContext = this;
        // Set before the mic can be tapped, since the voice popup receives mHandler.
        mHandler = mOwnHandler = new Handler(this);
        inflater = LayoutInflater.from(mContext);
        StatisticsTools.sendPgy(this);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initListener();
        // onResume repeats this, so the grid reflects the shared history list whenever the screen
        // comes back.
        getHistory();
        // Hot words load asynchronously; until they arrive the hint and the hot grid stay as the
        // layout leaves them.
        GetHotWordTask mGetDataTask = new GetHotWordTask(RequestAndParserXml.requestFactory2("QUERY_HOTWORD", "10"));
        AsyncTaskUtil.startTaskWithString(mGetDataTask);
        Intent intent=getIntent();
        if(intent!=null) {
            String keyword=intent.getStringExtra("mKeyWord");
            // A missing or empty "mKeyWord" extra leaves the screen on its hot/history view.
            // Otherwise the text is put into the box, because search() reads the keyword from
            // there.
            if (keyword != null && !keyword.equals("")) {
                searchText.setText(keyword);
                search();
            }
        }
    }
    /**
     * Picks the visible area from a fetched page. Results replace the adapter data on page 1 and
     * are appended on later pages. An empty page after page 1 only shows a toast, while an empty
     * first page shows the no-result layout with history hidden and hot words shown if any loaded.
     */
    private void drawView(List<Content> contentList)
    {
        if(contentList.size()>0) {
            searchScroll.setVisibility(View.GONE);
            list_frame.setVisibility(View.VISIBLE);
            // The first non-empty result creates the adapter and registers this activity for
            // episode and play clicks; later results reuse it.
            if (mAdapter == null) {
                mAdapter = new SearchAdapter(mContext, contentList);
                mAdapter.setOnSearchItemViewClickListener(this);
                result_listView.setAdapter(mAdapter);
            } else {
                // 第一页则清空原来数据
                if (mPageIndex <= 1) {
                    mAdapter.setData(contentList);
                } else {
                    mAdapter.addData(contentList);
                }
                mAdapter.notifyDataSetChanged();
            }
        }else{
            // Example: page 3 returns nothing while results are listed, so the list stays and only
            // the toast appears.
            if(mAdapter!=null&&mPageIndex>1)
            {
                ShowMessage.TostMsg("无更多数据了");
            }else {
                searchScroll.setVisibility(View.VISIBLE);
                searchHisLy.setVisibility(View.GONE);
                list_frame.setVisibility(View.GONE);
                searchNoneLy.setVisibility(View.VISIBLE);
                if (mHotWordList != null && mHotWordList.size() > 0) {
                    searchHotLy.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    private void initListener() {
        // Pull down restarts at page 1; pull up asks for the next page. Both go through search(),
        // so every refresh also moves the keyword to the newest history slot.
        result_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                mPageIndex = 1;
                search();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                mPageIndex++;
                search();
            }
        });

        cancelActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imm != null) {
                    imm.hideSoftInputFromInputMethod(searchText.getWindowToken(), 0); //强制隐藏键盘
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //强制隐藏输入框
                }
                // Leaves the screen through the panel manager rather than through finish().
                PanelManage.getInstance().PopView(null);
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                search();
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是否是搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false lets the editor's default handling of the action run after
                // search().
                return false;
            }
        });
        searchMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the static handler; recognized text comes back as a message with
                // what 1000, handled in handleMessage.
                SearchVoiceView.showPopupWindow(mContext, mHandler);
            }
        });
    }

    /**
     * Builds the catalog request XML with the current mPageIndex as a string and posts it; the
     * other arguments are passed through as they stand.
     */
    private void getData(String content) {
        String req = RequestAndParserXml.requestFactory("CONTENT_SEARCH", "", content, "1000666",null, String.valueOf(mPageIndex) , "12",null);
        MyLog.i("request " + req);
        volleyPost(req);
    }

    private void search() {
        // The warning appears only when the hint is empty and the box is blank after trimming. A
        // non-empty hint lets a blank box search by the hint instead.
        if (searchText.getHint() != null && searchText.getHint().toString().equals("") && (searchText.getText() == null || searchText.getText().toString().trim().equals(""))) {
            ShowMessage.TostMsg("请输入搜索关键字");
        } else {
            if (imm != null) {
                imm.hideSoftInputFromInputMethod(searchText.getWindowToken(), 0); //强制隐藏键盘
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //强制隐藏输入框
            }
            String keyword;
            // Example: the box is empty and the hint is "news" from the first hot word, so the
            // keyword becomes "news".
            if (searchText.getHint() != null && !searchText.getHint().toString().equals("") && searchText.getText().toString().equals("")) {
                keyword = searchText.getHint().toString().trim();
            } else {
                keyword = searchText.getText().toString().trim();
            }
            // A new keyword resets paging to 1. Repeating the same keyword keeps mPageIndex, so a
            // pull-up for it continues from the current page.
            if (mKeyword != null && !mKeyword.equals(keyword)) {
                mPageIndex = 1;
            }
            mKeyword = keyword;
            // History is written before the request is sent, so a search that fails still appears
            // in history.
            addToHistory(mKeyword);
            getData(mKeyword);
        }
    }

    @Override
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getPanelID() {

        return PanelInfo.ID_Search;
    }

    @Override
    protected void onDestroy() {
        // Drops queued voice results so that handleMessage does not run against a destroyed
        // screen.
        mOwnHandler.removeCallbacksAndMessages(null);
        // A newer instance may already have replaced the static handler. Clearing the field only
        // when it is still ours keeps that newer one working.
        if (mHandler == mOwnHandler) {
            mHandler = null;
        }
        if (imm != null) {
            imm.hideSoftInputFromInputMethod(searchText.getWindowToken(), 0); //强制隐藏键盘
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //强制隐藏输入框
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        getHistory();
        super.onResume();
    }

    /**
     * getHistory:获取历史数据. <br/>
     */
    private void getHistory() {
        // Snapshots the history into an array and walks it backwards, so the word added last
        // (addToHistory appends) shows first. Example: stored a, b, c displays as c, b, a.
        Object[] historyArray = Constants.searchHistoryWords.toArray();
        int len=historyArray.length;
        // With no history the section's visibility is left as it was; it is made visible only when
        // at least one word exists.
        if(len>0) {
            final ArrayList<Hotword> historyList = new ArrayList<>();
            for (int i = len-1; i >= 0; i--) {
                Hotword mHotword = new Hotword();
                mHotword.setName(String.valueOf(historyArray[i]));
                historyList.add(mHotword);
            }
            searchHisLy.setVisibility(View.VISIBLE);
            history_gridView.setAdapter(new SearchHotAdapter(inflater, historyList, false));
            // The listener closes over this snapshot, so positions match the adapter built from
            // the same list.
            history_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String mHistory_name = historyList.get(position).getName();
                    // Moves the tapped word to the newest slot. search() then adds it again, which
                    // only moves it to the end once more.
                    addToHistory(mHistory_name);
                    MyLog.Loge("search_name---", mHistory_name);
                    searchText.setText(mHistory_name);
                    search();
                }
            });
            // Empties the shared list and the stored preference, then hides the section. The grid
            // is rebuilt only when getHistory runs again with words present.
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearHistory();
                    searchHisLy.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * addToHistory:添加历史数据. <br/>
     * @param name
     */

    private void addToHistory(String name) {
        // Removing before adding keeps each word once and moves a repeated word to the newest end.
        if (Constants.searchHistoryWords.contains(name)) {
            Constants.searchHistoryWords.remove(name);
        }
        Constants.searchHistoryWords.add(name);
        // Caps history at 8 words: when a ninth arrives, the element the iterator yields first is
        // removed.
        if (Constants.searchHistoryWords.size() > 8) {
            Iterator<String> it=Constants.searchHistoryWords.iterator();
            if(it.hasNext())
            {
                String str=it.next();
                it.remove();
            }
        }
        // Persists the whole list with "~~" after each word; for example, a and b are stored under
        // "s_history" as "a~~b~~".
        StringBuffer names = new StringBuffer();
        for(String str:Constants.searchHistoryWords)
        {
            names.append(str).append("~~");
        }
        StoragePreference.ShareInstance().put("s_history", names.toString());
    }

    /**
     * clearHistory:清空历史数据. <br/>
     */
    private void clearHistory() {
        Constants.searchHistoryWords.clear();
        // Stores an empty string so that the saved history matches the cleared list.
        StoragePreference.ShareInstance().put("s_history", "");
    }

    /**
     * Posts the request body to the catalog service through the shared Volley queue. Both
     * listeners call onRefreshComplete to end the pull-to-refresh indicator.
     */
    public void volleyPost(String req) {
        //获取请求队列
        RequestQueue queue = Request.getInstance().getQueue();
        //创建请求对象
        SimpleXmlRequest<String> simpleRequest = new SimpleXmlRequest<String>(com.android.volley.Request.Method.POST, "http://203.0.113.10:8080/video_catalog/catalog", req, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    ContentListBean contentListBean = new ContentListBean();
                    RequestAndParserXml.parserContentXml(response, contentListBean);
                    List<Content> contentList = contentListBean.getContentList();
                    // Sorting uses Content's own ordering, so results are displayed in that order
                    // rather than in the order the server sent them.
                    Collections.sort(contentList);
                    drawView(contentList);
                } else if (mPageIndex > 1) {
                    mPageIndex--;
                }
                    result_listView.onRefreshComplete();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same rollback as for a null body; for example, a failed request for page 4
                // leaves mPageIndex at 3.
                if (mPageIndex > 1) {
                    mPageIndex--;
                }
                result_listView.onRefreshComplete();
            }
        });
        queue.add(simpleRequest);
    }

/**
 * Inner task that posts the given XML body with xUtils to fetch hot words. On success it fills
 * mHotWordList, sets the search hint to the first word and binds the hot grid, whose taps search
 * the tapped word.
 */
class GetHotWordTask extends AsyncTask<String, Void, Void> {

    private String request = null;

    public GetHotWordTask(String request) {
        this.request = request;
    }

    @Override
    protected Void doInBackground(String... arg) {
        HttpUtils http = new HttpUtils();
        RequestParams mParams = new RequestParams();
        String xml_header = "application/xml";
        mParams.addHeader("Content-Type", xml_header);
        try {
            // If the body cannot be encoded, the exception is only printed and the request is sent
            // without a body.
            mParams.setBodyEntity(new StringEntity(this.request));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The callback, not doInBackground, fills the list and the views; doInBackground returns
        // null once the request is handed to send.
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/video_catalog/catalog", mParams, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (responseInfo.result != null) {
                    mHotWordList = new ArrayList<Hotword>();
                    RequestAndParserXml.parserHotWord(responseInfo.result.toString(), mHotWordList);
                    // An empty parse leaves the hint and the hot area unchanged, though
                    // mHotWordList now holds an empty list.
                    if (mHotWordList.size() > 0) {
                        searchHotLy.setVisibility(View.VISIBLE);
                        // This hint becomes the fallback keyword in search() whenever the box is
                        // empty.
                        searchText.setHint(mHotWordList.get(0).getName());
                        searchText.setHintTextColor(getResources().getColor(R.color.gray));
                        hot_gridView.setAdapter(new SearchHotAdapter(inflater, mHotWordList, true));
                        hot_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String hot_name = mHotWordList.get(position).getName();
                                addToHistory(hot_name);
                                MyLog.Loge("search_name---", hot_name);
                                searchText.setText(hot_name);
                                search();

                            }
                        });
                    }
                }
            }

            // Failure is ignored, and the screen keeps working without hot words or a hint.
            @Override
            public void onFailure(HttpException e, String s) {

            }

        });
        return null;
    }
}

    @Override
    public void onEpisodeClick(int index, Content content) {
        // Passes the chosen episode index and the content's folder code to the detail screen.
        ActivityDetail.launch(content, null, index,content.getFolder_code());
    }

    @Override
    public void onPlayClick(Content content) {
        // Play opens the detail screen at index 1.
        ActivityDetail.launch(content, null, 1,content.getFolder_code());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages without obj are ignored. Only what 1000 is acted on, by putting the text into
        // the box and searching.
        if (msg.obj != null) {
            switch (msg.what) {
                case 1000:
                    searchText.setText(msg.obj.toString());
                    search();
                    break;
                default:
                    break;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
