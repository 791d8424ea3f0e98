/*
 * Shows one recommendation column as a pull-to-refresh list: a banner made from the first item of
 * one catalog query, followed by rows of two items each from a second, paged query. The flag
 * argument picks the pair of catalog IDs through initID: mID1 for the header and mID2 for the
 * list. Loading is a chain. requestData posts an XML query, and the callback hands the result to
 * processResult. For a header ID, processResult stores the header and then requests the first list
 * page. For a list ID, it stores or appends contents, sets row layout and image type, and advances
 * mCurrentPage before updateListView refreshes the adapter. CommonFragmentData holds everything
 * LVAdapter reads, and mCurrentPage and mTotalPage are shared by paging and by the end-of-list
 * footer.
 */
package com.nornezo.hdvideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.components.MainBanner;
import com.nornezo.hdvideo.components.MainFooterView;
import com.nornezo.hdvideo.components.MainRecommendHorizontalLayout;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentListBean;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 推荐四级目录相关内容Fragment
 */
public class MainCommonFragment extends Fragment {
    /**
     * Values passed to newInstance; initID maps each to a pair of catalog IDs, and any other value
     * leaves both IDs null, so requestData stops without sending anything.
     */
    public static final int FLAG_4K = 1;
    public static final int FLAG_CINEMA = 2;
    public static final int FLAG_RECORDS = 3;
    public static final int FLAG_VARIETY = 4;
    public static final int FLAG_THEATER = 5;

    // 管理数据，提供必要参数给Adapter使用
    private CommonFragmentData mData;
    /**
     * Every row count, view type and row payload comes from mData, so the adapter shows nothing
     * until mData exists.
     */
    private LVAdapter mAdapter;

    private PullToRefreshListView mListView;

    /**
     * Appended below the list by updateListView once every page has loaded, and removed again on
     * pull-down so a reload starts without it.
     */
    private MainFooterView mFootView;

    /**
     * mID1 is queried for the single header item, and mID2 is queried page by page for the list;
     * initID sets both.
     */
    private String mID1;
    private String mID2;

    private static final String ARG_FLAG = "flag";

    /**
     * The flag travels in the arguments Bundle, which Android restores when it re-creates the
     * fragment, rather than in a field.
     */
    public static MainCommonFragment newInstance(int flag) {
        MainCommonFragment fragment = new MainCommonFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FLAG, flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_common, container, false);
        mListView = (PullToRefreshListView) view.findViewById(R.id.fragment_ptrlv);
        // BOTH lets pull-down reload header and first page while pull-up fetches the next list
        // page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mListView.getRefreshableView().removeFooterView(mFootView);
                // Resetting to page 1 makes the next list response replace mContents and re-read
                // mTotalPage instead of appending; the header query asks for page 1 with size 1.
                mCurrentPage = 1;
                requestData(mID1, 1, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // mCurrentPage already names the next page, because processResult increments it
                // after each list page is stored.
                requestData(mID2, mCurrentPage, DEFAULT_PAGE_SIZE);
            }
        });
        // 创建并设置adapter
        mAdapter = new LVAdapter();
        mListView.setAdapter(mAdapter);

        // Created here but attached only in updateListView when the last page has been passed.
        mFootView = new MainFooterView(getActivity());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 根据传递过来的参数决定需要请求哪个栏目的信息，一级目录key不一样，用以区分
        if (getArguments() != null) {
            // 初始化栏目数据管理类
            mData = new CommonFragmentData();
            // IDs must be set before requestData, which returns early on an empty id.
            initID(getArguments().getInt(ARG_FLAG));

            // Starts the chain with the header query; its result, success or not, triggers the
            // first list query.
            requestData(mID1, 1, 1);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initID(int flag) {
        switch (flag) {
            case FLAG_4K:
                mID1 = "1000784";
                mID2 = "1000687";
                break;
            case FLAG_CINEMA:
                mID1 = "1000787";
                mID2 = "1000684";
                break;
            case FLAG_RECORDS:
                mID1 = "1000786";
                mID2 = "1000688";
                break;
            case FLAG_THEATER:
                mID1 = "1000785";
                mID2 = "1000682";
                break;
            case FLAG_VARIETY:
                mID1 = "1000788";
                mID2 = "1000686";
                break;
            default:
                break;
        }
    }

    /**
     * Twenty items per list page, which fill ten two-item rows.
     */
    private final int DEFAULT_PAGE_SIZE = 20;
    /**
     * mCurrentPage is the next page to request; mTotalPage starts at 1 so the first page passes
     * the check below before the server's total is known, then is replaced from the first page
     * response.
     */
    private int mCurrentPage = 1;
    private int mTotalPage = 1;

    /**
     * 请求数据
     * @param id 栏目目录id
     * @param currentPage 当前要请求的页数
     * @param pageSize 传递给服务提供者的一次请求pageSize
     */
    private void requestData(final String id, int currentPage, int pageSize) {
        // Example: with mTotalPage 3, loading page 3 leaves mCurrentPage at 4, so a later pull-up
        // ends here. The refresh indicator is still stopped, posted to the list's queue, so the
        // gesture does not hang.
        if(TextUtils.isEmpty(id) || currentPage > mTotalPage) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });
            return;
        }

        try {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("Content-Type", "application/xml");
            // requestFactory builds the XML body from the query type, id, and page number and size
            // as strings; the StringEntity constructor declares UnsupportedEncodingException,
            // hence the catch.
            requestParams.setBodyEntity(new StringEntity(RequestAndParserXml.requestFactory("RELATIVE_CONTENT_QUERY", id, "wasu", null, null, String.valueOf(currentPage), String.valueOf(pageSize), null)));
            // The reply arrives asynchronously, and both callbacks pass the same id so
            // processResult can tell header and list responses apart.
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/wasu_catalog/catalog", requestParams, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    // A null or empty body is handled exactly like a network failure.
                    if (responseInfo != null && responseInfo.result != null && !TextUtils.isEmpty(responseInfo.result.toString())) {
                        processResult(id, true, responseInfo.result.toString());
                    } else {
                        processResult(id, false, null);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    processResult(id, false, null);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Reported like a failed request so the header-to-list chain still continues.
            processResult(id, false, null);
        }

    }

    /**
     * Routes a response by id: it is compared against the five header IDs and the five list IDs
     * that initID can assign, and an id matching neither is ignored.
     */
    private void processResult(String id, boolean success, String result) {
        // Skipped once the fragment has no activity, since the branches below call getResources
        // and touch the views.
        if(getActivity() != null) {
            List<Content> contentList = null;
            ContentListBean contentListBean = null;
            if(success &&!TextUtils.isEmpty(result)) {
                contentListBean = new ContentListBean();
                RequestAndParserXml.parserContentXml(result, contentListBean);
                contentList = contentListBean.getContentList();
            }

            // A parsed, non-empty list counts as success; a parse that yields null or an empty
            // list falls to the failure branch.
            if(contentList != null && !contentList.isEmpty()) {
                // success
                if("1000784".equals(id) || "1000787".equals(id) || "1000786".equals(id)
                        || "1000785".equals(id) || "1000788".equals(id)) {
                    // update header and start next quest
                    mData.setHeader(contentList.get(0));
                    // Overrides the default header image type "3" that MainBanner would otherwise
                    // receive.
                    mData.setHeaderImageType("5");
                    // With no list id the chain ends here; otherwise the list query follows, so
                    // one pull-down refreshes both parts.
                    if(TextUtils.isEmpty(mID2)) {
                        updateListView();
                    } else {
                        requestData(mID2, mCurrentPage, DEFAULT_PAGE_SIZE);
                    }
                } else if("1000687".equals(id) || "1000684".equals(id)
                        || "1000688".equals(id) || "1000682".equals(id)
                        || "1000686".equals(id)) {
                    // add Content And start next quest
                    if(mCurrentPage == 1) {
                        // Only the first page supplies the total page count and replaces the old
                        // contents, which is how pull-down discards earlier pages.
                        mTotalPage = contentListBean.getTotal_page();
                        mData.setContents(contentList);
                    } else {
                        mData.addContents(contentList);
                    }

                    // Two of the list IDs get posters sized by the common_measure_224dp and
                    // common_measure_140dp resources with image type "3"; the others use
                    // common_measure_224dp by common_measure_280dp with type "2", both with
                    // 11dp-resource side margins.
                    if("1000688".equals(id) || "1000686".equals(id)) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.common_measure_224dp), getResources().getDimensionPixelOffset(R.dimen.common_measure_140dp));
                        params.setMargins(getResources().getDimensionPixelOffset(R.dimen.common_measure_11dp), 0, getResources().getDimensionPixelOffset(R.dimen.common_measure_11dp), 0);
                        mData.setItemParams(params);

                        mData.setImageType("3");
                    } else {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.common_measure_224dp), getResources().getDimensionPixelOffset(R.dimen.common_measure_280dp));
                        params.setMargins(getResources().getDimensionPixelOffset(R.dimen.common_measure_11dp), 0, getResources().getDimensionPixelOffset(R.dimen.common_measure_11dp), 0);
                        mData.setItemParams(params);

                        mData.setImageType("2");
                    }

                    // Example: total 2 pages; after page 1 mCurrentPage is 2 and no footer
                    // appears, after page 2 it is 3, so updateListView adds the footer.
                    mCurrentPage++;

                    updateListView();
                }
            } else {
                // fail
                if("1000784".equals(id) || "1000787".equals(id) || "1000786".equals(id)
                        || "1000785".equals(id) || "1000788".equals(id)) {
                    // start request next content
                    if(TextUtils.isEmpty(mID2)) {
                        // A failed header still leads to the list query, so a missing banner does
                        // not leave the list empty.
                        updateListView();
                    } else {
                        requestData(mID2, mCurrentPage, DEFAULT_PAGE_SIZE);
                    }
                } else if("1000687".equals(id) || "1000684".equals(id)
                        || "1000688".equals(id) || "1000682".equals(id)
                        || "1000686".equals(id)) {
                    // update and pull to refresh stop
                    updateListView();
                }
            }
        }
    }

    /**
     * Closes out a load: shows the footer once all pages are in, stops the refresh indicator and
     * redraws the rows from mData.
     */
    private void updateListView() {
        if(mCurrentPage > mTotalPage) {
            // add footer view
            mListView.getRefreshableView().addFooterView(mFootView);
            // Hides the divider the ListView would otherwise draw above the footer.
            mListView.getRefreshableView().setFooterDividersEnabled(false);
        }

        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        });
        // Makes the ListView re-query getCount, so new pages and a new header appear.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter数据管理类
     */
    class CommonFragmentData {
        /**
         * Position 0 is the banner only while a header exists; every other position is a two-item
         * row.
         */
        public static final int TYPE_NORMAL_ITEM = 0;
        public static final int TYPE_BANNER_ITEM = 1;

        private Content mHeader;
        /**
         * Defaults used until processResult sets the types for the chosen column.
         */
        private String imageType = "2";
        private String headerImageType = "3";
        /**
         * setContents keeps the given list itself, and addContents appends later pages into that
         * same list.
         */
        private List<Content> mContents;
        private LinearLayout.LayoutParams mItemParams;

        public void setHeader(Content content) {
            mHeader = content;
        }

        public void setContents(List<Content> contentList) {
            mContents = contentList;
        }

        /**
         * A null page is ignored, and the first non-null page is adopted as the list itself.
         */
        public void addContents(List<Content> contentList) {
            if(contentList != null) {
                if (mContents != null) {
                    mContents.addAll(contentList);
                } else {
                    mContents = contentList;
                }
            }
        }

        public void setImageType(String type) {
            imageType = type;
        }

        public String getImageType() {
            return imageType;
        }

        public String getHeaderImageType() {
            return headerImageType;
        }

        public void setHeaderImageType(String headerImageType) {
            this.headerImageType = headerImageType;
        }

        public void setItemParams(LinearLayout.LayoutParams params) {
            this.mItemParams = params;
        }

        public LinearLayout.LayoutParams getItemParams() {
            return mItemParams;
        }

        /**
         * Rows are the item count divided by two, rounded up, plus one for the header. Example:
         * header and 5 items give 5/2 = 2, plus 1 for the odd item, plus 1 = 4 rows.
         */
        public int getCount() {
            int size = 0;
            if(mContents != null && !mContents.isEmpty()) {
                int tempSize = mContents.size();
                size = tempSize/2;
                if(tempSize%2 != 0) {
                    size += 1;
                }
            }

            if(hasHeader()) {
                size += 1;
            }

            return size;
        }

        private boolean hasHeader() {
            return mHeader != null;
        }

        /**
         * Must agree with getCount's header row, so position 0 maps to the banner only when
         * mHeader is set.
         */
        public int getItemViewType(int position) {
            int itemType = TYPE_NORMAL_ITEM;
            if(mHeader != null && position == 0) {
                itemType = TYPE_BANNER_ITEM;
            }

            return itemType;
        }

        public Content getHeader() {
            return mHeader;
        }

        /**
         * Drops the header row, then takes the two items for that row; the last row may hold one.
         * Example: header and 5 items, position 3 gives row 2, startPos 4, endPos min(6, 5) = 5,
         * so one item. The result is a subList view of mContents.
         */
        public List<Content> getItemData(int position) {
            if(hasHeader()) {
                position -= 1;
            }

            int startPos = position*2;
            int endPos = (position*2+2) > mContents.size() ? mContents.size() : position*2+2;

            return mContents.subList(startPos, endPos);
        }
    }

    /**
     * Bridges CommonFragmentData to the ListView, building either a MainBanner or a
     * MainRecommendHorizontalLayout per position.
     */
    class LVAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // mData is created in onActivityCreated, so until then the list reports zero rows.
            return mData == null ? 0 : mData.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Nothing reads items through here; getView pulls row data straight from mData.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return mData.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two TYPE constants, 0 and 1, so the ListView recycles banner and row
            // views in separate pools.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemType = getItemViewType(position);
            // A view is built only when none can be recycled; a recycled one is already of this
            // type, because recycling follows getItemViewType.
            if(convertView == null) {
                switch(itemType) {
                    case CommonFragmentData.TYPE_NORMAL_ITEM:
                        convertView = new MainRecommendHorizontalLayout(getActivity());
                        convertView.setBackgroundResource(R.color.white);
                        break;
                    case CommonFragmentData.TYPE_BANNER_ITEM:
                        MainBanner mainBanner = new MainBanner(getActivity());
                        // The banner image spans the full width at the height of the
                        // common_measure_215dp resource, with the same 11dp-resource side margins
                        // as rows.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.common_measure_215dp));
                        params.setMargins(getResources().getDimensionPixelOffset(R.dimen.common_measure_11dp), 0, getResources().getDimensionPixelOffset(R.dimen.common_measure_11dp), 0);
                        mainBanner.setImageContainerParams(params);
                        mainBanner.setBackgroundResource(R.color.white);

                        convertView = mainBanner;
                        break;
                }
            }

            // Binding runs on every call, because a recycled view still shows the data of the
            // position it last held.
            switch(itemType) {
                case CommonFragmentData.TYPE_NORMAL_ITEM:
                    MainRecommendHorizontalLayout mainRecommendHorizontalLayout = (MainRecommendHorizontalLayout) convertView;
                    mainRecommendHorizontalLayout.setData(mData.getItemData(position), mData.getImageType());

                    mainRecommendHorizontalLayout.setItemPosterParams(mData.getItemParams());
                    break;
                case CommonFragmentData.TYPE_BANNER_ITEM:
                    MainBanner mainBanner = (MainBanner) convertView;
                    mainBanner.setData(mData.getHeader(), mData.getHeaderImageType());
                    break;
            }

            return convertView;
        }
    }
}
