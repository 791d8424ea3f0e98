/*
 * Shows the detail pane for one video as a two-page ViewPager: the first page holds text fields
 * about the item and five rating marks, and the second lists related content as a ListView or a
 * GridView depending on the category. newInstance packs the inputs into arguments.
 * onActivityCreated reads them back, builds the views, wires the listeners and then pushes the
 * stored data through setData. Detail text and rating changes are sent as message codes to a
 * Handler bound to this fragment, and handleMessage applies them to the views. Chosen scores and
 * related items are handed to the host activity. A helper also splits an episode string into
 * 20-episode range tabs over a grid laid out in rows of five.
 */
package com.nornezo.hdvideo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.WasuDetailPlayerActivity;
import com.nornezo.hdvideo.adapter.DetailViewPagerAdapter;
import com.nornezo.hdvideo.adapter.EpisodeAdapter;
import com.nornezo.hdvideo.adapter.RelatedAdapter;
import com.nornezo.hdvideo.adapter.VarietyListAdapter;
import com.nornezo.hdvideo.model.CategoryDO;
import com.nornezo.hdvideo.model.RDJJDO;
import com.nornezo.hdvideo.model.RelatedListDO;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.TimeTools;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the page tabs and marks, and as the Handler callback that
 * applies message codes 1 to 5 (scores) and SET_INFO (detail text).
 */
public class FilmDetailFragment extends BaseFragment implements View.OnClickListener, Handler.Callback {
    
    private static final String TAG = "FilmDetailFragment";

    LinearLayout detailFilter = null;

    ViewPager detailVP = null;

    Button detail_filter1 = null;

    Button detail_filter2 = null;

    Button detail_filter3 = null;

    /**
     * Pages of detailVP in order: index 0 is the description view and index 1 is the related view,
     * matching the tab indexes used in onClick and onPageSelected.
     */
    List<View> mViewList = null;

    TextView tvFilmName;

    TextView tvFilmViewPoint;

    TextView tvFilmScore;

    TextView tvFilmHits;

    TextView tvFilmDirector;

    TextView tvFilmActor;

    TextView tvFilmArea;

    TextView tvFilmDesc;
    
    TextView tvFilmProduceYear;
    
    TextView tvEpiName;
    
    TextView tv_empty_msg;
    
    TextView tv_empty_title;
    
    /**
     * Set from the DETAIL argument or from setData type 1, and read by the SET_INFO branch of
     * handleMessage, which assumes it is non-null.
     */
    private ContentDetail mDetailData = null;

    LayoutInflater mInflater;

    String mCId;

    int mType;
    
    ImageView mark1;

    ImageView mark2;

    ImageView mark3;

    ImageView mark4;

    ImageView mark5;

    /**
     * Set after the first score is handled; onClick checks it so later mark taps send no message.
     */
    boolean hasScore = false;

    /**
     * Created in onCreateView with this fragment as callback, so setData and onClick only enqueue
     * codes and every view change runs in handleMessage.
     */
    Handler handler;

    /**
     * Kept apart from the score codes 1 to 5 so the same handleMessage switch can tell them apart.
     */
    private static final int SET_INFO = 10;

    private ListView listview = null;

    private LinearLayout series_detail_episode_range = null;

    private GridView series_detail_episode_gridview = null;

    private LayoutInflater inflater = null;

    private EpisodeAdapter episodeAdapter = null;

    VarietyListAdapter mVarietyAdapter;

    /**
     * Number of 20-episode range tabs built by drawEpisodes; the last tab index is count - 1.
     */
    private int count = 0;

    /**
     * Episode names taken from the trimmed episode string after its outer characters and double
     * quotes are removed.
     */
    private String[] epis = null;

    /**
     * Total number of entries in epis.
     */
    private int episodes = 0;

    private int selectedPos = 0;

    private ImageView episodeLeft = null;

    private RelativeLayout.LayoutParams LeftParams = null;
    
    private GridView gvFilmDetailRelated = null;
    
    RelatedAdapter mAdapter;
    
    HorizontalScrollView scroll_view;
    
    List<Content> mRelatedList;
    
    CategoryDO mCategoryType = null;
    
    /**
     * True for six fixed category names; it decides whether initViews inflates the list layout or
     * the grid layout, and which adapter setData builds.
     */
    boolean userListView = false;

    /**
     * True when the detail type equals "新闻/资讯"; SET_INFO then hides the viewpoint and description
     * and shows duration and publish time instead of actors and area.
     */
    boolean notFilm = false;
    
    /**
     * Stores the category, cid and type every time, but adds DETAIL and DETAILLIST only when
     * non-null, so onActivityCreated tests with containsKey and the absent keys are skipped.
     */
    public static FilmDetailFragment newInstance(CategoryDO c, ContentDetail obj, RelatedListDO objList, String cid, int type) {
        FilmDetailFragment newFragment = new FilmDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", c);
        bundle.putString("CID", cid);
        bundle.putInt("TYPE", type);
        if (obj != null) {
            bundle.putSerializable("DETAIL", obj);
        }
        if (objList != null) {
            bundle.putSerializable("DETAILLIST", objList);
        }
        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not applied until the
        // fragment framework attaches the view.
        View view = inflater.inflate(R.layout.fragment_film_detail, null);
        mInflater = inflater;
        // The handler is made here, before onActivityCreated, so setData calls coming from
        // initDatas can post to it.
        handler = new Handler(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be read before initViews, because userListView picks the second page
        // layout and notFilm shapes the SET_INFO output.
        if (getArguments() != null) {
            if (getArguments().containsKey("DATA")) {
                mCategoryType = (CategoryDO) getArguments().getSerializable("DATA");
                
                if(mCategoryType!=null){
                    // Any one of these six category names switches the related page to the list
                    // layout.
                    if("恶搞".equals(mCategoryType.name)||"纪录片".equals(mCategoryType.name)||"音乐".equals(mCategoryType.name)||"美女".equals(mCategoryType.name)||"娱乐".equals(mCategoryType.name)||"体育".equals(mCategoryType.name)){
                        userListView = true;
                    }
                }
            }

            if (getArguments().containsKey("CID")) {
                mCId = getArguments().getString("CID");
            }

            if (getArguments().containsKey("DETAIL")) {
                // Only put into the bundle when non-null, so getType is called on a real object
                // here.
                mDetailData = (ContentDetail) getArguments().getSerializable("DETAIL");
                if("新闻/资讯".equals(mDetailData.getType())){
                    notFilm = true;
                }
            }

            if (getArguments().containsKey("TYPE")) {
                mType = getArguments().getInt("TYPE");
            }

            if (getArguments().containsKey("DETAILLIST")) {
                RelatedListDO relatedListDO = (RelatedListDO) getArguments().getSerializable("DETAILLIST");
                // The related list is kept only when the wrapper and its datas are both present;
                // otherwise initDatas skips the type 2 call.
                if (relatedListDO != null && relatedListDO.datas != null) {
                    mRelatedList = relatedListDO.datas;
                }
            }

        }

        // Order matters: views must exist before listeners are set on them, and initDatas needs
        // both the pager views and, through setData, a non-null tvFilmName.
        initViews();
        initEvents();
        initDatas();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        inflater = LayoutInflater.from(getActivity());
        detail_filter1 = (Button)getView().findViewById(R.id.detail_filter1);
        detail_filter2 = (Button)getView().findViewById(R.id.detail_filter2);
        // Only the first and third filter buttons are used, for pages 0 and 1.
        detail_filter2.setVisibility(View.GONE);
        detail_filter3 = (Button)getView().findViewById(R.id.detail_filter3);
        detailFilter = (LinearLayout)getView().findViewById(R.id.detail_filter);
        detailVP = (ViewPager)getView().findViewById(R.id.detail_vp);

        mViewList = new ArrayList<View>();
        
        // Description page; its text views and the five mark images stay in fields for
        // handleMessage.
        View descView = mInflater.inflate(R.layout.film_detail_desc, null);
        tvFilmName = (TextView)descView.findViewById(R.id.film_detail_filmname);
        tvFilmViewPoint = (TextView)descView.findViewById(R.id.film_detail_viewpoint);
        tvFilmScore = (TextView)descView.findViewById(R.id.film_detail_score);
        tvFilmHits = (TextView)descView.findViewById(R.id.film_detail_filmhits);
        tvFilmProduceYear = (TextView)descView.findViewById(R.id.film_detail_filmProduceYear);
        tvFilmDirector = (TextView)descView.findViewById(R.id.film_detail_filmdirector);
        tvFilmActor = (TextView)descView.findViewById(R.id.film_detail_filmactor);
        tvFilmArea = (TextView)descView.findViewById(R.id.film_detail_filmarea);
        tvFilmDesc = (TextView)descView.findViewById(R.id.film_detail_filmdesc);

        mark1 = (ImageView)descView.findViewById(R.id.mark1);
        mark2 = (ImageView)descView.findViewById(R.id.mark2);
        mark3 = (ImageView)descView.findViewById(R.id.mark3);
        mark4 = (ImageView)descView.findViewById(R.id.mark4);
        mark5 = (ImageView)descView.findViewById(R.id.mark5);
        
        // Added first so it is page 0.
        mViewList.add(descView);
        
        if (userListView) {
            View relatedView = inflater.inflate(R.layout.amuse_detail_episodes, null);
            series_detail_episode_range = (LinearLayout)relatedView.findViewById(R.id.series_detail_episode_range);
            listview = (ListView)relatedView.findViewById(R.id.listview_detail_amuse);
            scroll_view = (HorizontalScrollView)relatedView.findViewById(R.id.scroll_view);
            // The horizontal range strip is hidden in the list layout.
            scroll_view.setVisibility(View.GONE);
            mViewList.add(relatedView);
        } else {
            View relatedView = mInflater.inflate(R.layout.film_detail_related, null);
            gvFilmDetailRelated = (GridView)relatedView.findViewById(R.id.film_detail_related_gridview);
            LinearLayout empty_view = (LinearLayout) relatedView.findViewById(R.id.empty_view);
            // The grid shows this empty view while it has no adapter items; its first two children
            // are taken as the title and message text views.
            gvFilmDetailRelated.setEmptyView(empty_view);
            tv_empty_title = (TextView) empty_view.getChildAt(0);
            tv_empty_msg = (TextView) empty_view.getChildAt(1);
            tv_empty_title.setText(R.string.empty_title);
            tv_empty_msg.setText(R.string.empty_message);
            // Either branch adds exactly one view, so mViewList always has two pages.
            mViewList.add(relatedView);
        }

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // The adapter is set before setData so both pages exist when their contents are filled.
        detailVP.setAdapter(new DetailViewPagerAdapter(mViewList));
        detailVP.setCurrentItem(0);
        if (mDetailData != null) {
            setData(mDetailData, mCId, 1);
        }

        // setData treats obj by type. Type 1 expects a ContentDetail, type 2 a List<Content>, and
        // other values are ignored. Each call here passes the type that matches its object.
        if (mRelatedList != null) {
            setData(mRelatedList, mCId, 2);
        }
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        detail_filter1.setOnClickListener(this);
        detail_filter3.setOnClickListener(this);
        // Keeps the two tab buttons in step with swipes: the button of the shown page gets the
        // selected background and tab_text_off color, the other the unselected ones.
        detailVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    detail_filter1.setTextColor(getResources().getColor(R.color.tab_text_off));
                    detail_filter3.setTextColor(getResources().getColor(R.color.text_series));
                    detail_filter1.setBackgroundResource(R.drawable.detail_select_bg);
                    detail_filter3.setBackgroundResource(R.drawable.detail_no_select_bg);
                } else if (position == 1) {
                    detail_filter1.setTextColor(getResources().getColor(R.color.text_series));
                    detail_filter3.setTextColor(getResources().getColor(R.color.tab_text_off));
                    detail_filter1.setBackgroundResource(R.drawable.detail_no_select_bg);
                    detail_filter3.setBackgroundResource(R.drawable.detail_select_bg);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
        });
        // All five marks share onClick, which maps each id to score code 1 to 5.
        mark1.setOnClickListener(this);
        mark2.setOnClickListener(this);
        mark3.setOnClickListener(this);
        mark4.setOnClickListener(this);
        mark5.setOnClickListener(this);
    }
    
    @Override
    public void setData(Object obj, String cid, int type) {
        super.setData(obj, cid, type);

        // Calls that come before initViews (no tvFilmName) or after the fragment leaves its
        // activity are dropped; the argument-held data is applied later by initDatas.
        if (obj == null || getActivity() == null || tvFilmName == null) {
            return;
        }

        if (type == 1) {
            mDetailData = (ContentDetail) obj;
            // Only stores the detail and posts SET_INFO; the views are filled when the handler
            // runs the message.
            handler.sendEmptyMessage(SET_INFO);
        } else if (type == 2) {
            List<Content> list = (List<Content>) obj;
            // In the list layout the adapter is created only on the first type 2 call; while
            // mVarietyAdapter is set, a later list does not replace it.
            if (userListView) {
                if (mVarietyAdapter == null) {
                    mVarietyAdapter = new VarietyListAdapter(inflater, list,userListView);
                    listview.setAdapter(mVarietyAdapter);
                    // A tapped row's Content is passed to the host activity, which must be the
                    // detail player activity for the cast to work.
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ((WasuDetailPlayerActivity)getActivity()).setRelatedDetail((Content)mVarietyAdapter.getItem(position));
                        }
                        
                    });
                }
            } else {
                // In the grid layout each type 2 call builds a new RelatedAdapter, replacing any
                // earlier list.
                mAdapter = new RelatedAdapter(mInflater, list);
                gvFilmDetailRelated.setAdapter(mAdapter);
                gvFilmDetailRelated.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((WasuDetailPlayerActivity)getActivity()).setRelatedDetail((Content)mAdapter.getItem(position));
                    }
                    
                });
            }
        } 
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tab buttons only move the pager; colors change in onPageSelected.
            case R.id.detail_filter1:
                detailVP.setCurrentItem(0);
                break;

            case R.id.detail_filter3:
                detailVP.setCurrentItem(1);
                break;

            case R.id.mark1:
                // Each mark sends its own number as the message code, e.g. tapping mark3 sends 3,
                // and nothing is sent once hasScore is true.
                if (!hasScore) {
                    handler.sendEmptyMessage(1);
                }
                break;

            case R.id.mark2:
                if (!hasScore) {
                    handler.sendEmptyMessage(2);
                }
                break;

            case R.id.mark3:
                if (!hasScore) {
                    handler.sendEmptyMessage(3);
                }
                break;

            case R.id.mark4:
                if (!hasScore) {
                    handler.sendEmptyMessage(4);
                }
                break;

            case R.id.mark5:
                if (!hasScore) {
                    handler.sendEmptyMessage(5);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Each score case fills marks 1 up to the chosen one, e.g. code 3 presses mark1 to
            // mark3, then reports that score to the host activity, sets hasScore and shows a toast
            // with the number.
            case 1:
                mark1.setBackgroundResource(R.drawable.mark_press);
                ((WasuDetailPlayerActivity)getActivity()).setScore(1);
                hasScore = true;
                Toast.makeText(getActivity(), "1分", Toast.LENGTH_SHORT).show();
                break;

            case 2:
                mark1.setBackgroundResource(R.drawable.mark_press);
                mark2.setBackgroundResource(R.drawable.mark_press);
                ((WasuDetailPlayerActivity)getActivity()).setScore(2);
                hasScore = true;
                Toast.makeText(getActivity(), "2分", Toast.LENGTH_SHORT).show();
                break;

            case 3:
                mark1.setBackgroundResource(R.drawable.mark_press);
                mark2.setBackgroundResource(R.drawable.mark_press);
                mark3.setBackgroundResource(R.drawable.mark_press);
                ((WasuDetailPlayerActivity)getActivity()).setScore(3);
                hasScore = true;
                Toast.makeText(getActivity(), "3分", Toast.LENGTH_SHORT).show();
                break;

            case 4:
                mark1.setBackgroundResource(R.drawable.mark_press);
                mark2.setBackgroundResource(R.drawable.mark_press);
                mark3.setBackgroundResource(R.drawable.mark_press);
                mark4.setBackgroundResource(R.drawable.mark_press);
                ((WasuDetailPlayerActivity)getActivity()).setScore(4);
                hasScore = true;
                Toast.makeText(getActivity(), "4分", Toast.LENGTH_SHORT).show();
                break;

            case 5:
                mark1.setBackgroundResource(R.drawable.mark_press);
                mark2.setBackgroundResource(R.drawable.mark_press);
                mark3.setBackgroundResource(R.drawable.mark_press);
                mark4.setBackgroundResource(R.drawable.mark_press);
                mark5.setBackgroundResource(R.drawable.mark_press);
                ((WasuDetailPlayerActivity)getActivity()).setScore(5);
                hasScore = true;
                Toast.makeText(getActivity(), "5分", Toast.LENGTH_SHORT).show();
                break;

            case SET_INFO:
                // Each field below follows one rule: set the labelled text when the value is
                // non-empty, otherwise hide the view so empty rows take no space.
                if (!TextUtils.isEmpty(mDetailData.getName())) {
                    tvFilmName.setText(mDetailData.getName());
                } else {
                    tvFilmName.setVisibility(View.GONE);
                }

                if (notFilm) {//新闻/资讯不显示观点；
                    tvFilmViewPoint.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(mDetailData.getViewpoints())) {
                        tvFilmViewPoint.setText(mDetailData.getViewpoints());
                    } else {
                        tvFilmViewPoint.setVisibility(View.GONE);
                    }
                }

                if (!TextUtils.isEmpty(mDetailData.getScore())) {
                    tvFilmScore.setText("评分 : " + mDetailData.getScore() + "分");
                } else {
                    tvFilmScore.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(mDetailData.getCount())) {
                    tvFilmHits.setText("播放量 : " + mDetailData.getCount() + "次");
                } else {
                    tvFilmHits.setVisibility(View.GONE);
                }
                
                if (!TextUtils.isEmpty(mDetailData.getProduced_year())) {
                    tvFilmProduceYear.setText("上映时间 : " + mDetailData.getProduced_year());
                } else {
                    tvFilmProduceYear.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(mDetailData.getDirector())) {
                    tvFilmDirector.setText("导演 : " + mDetailData.getDirector());
                } else {
                    tvFilmDirector.setVisibility(View.GONE);
                }

                // For the notFilm type the actor and area views are reused for the first media
                // file's play length and the publish time; if there is no media file or no publish
                // time, that view keeps its inflated state.
                if (notFilm) {
                    if (mDetailData.getMediaFiles() != null && mDetailData.getMediaFiles().size() > 0) {
                        tvFilmActor.setText("视频时长 : " + TimeTools.playLength2Time(mDetailData.getMediaFiles().get(0)));
                    }
                    if (!TextUtils.isEmpty(mDetailData.getPublish_time())) {
                        tvFilmArea.setText("发布时间 : " + mDetailData.getPublish_time());
                    }
                    
                    tvFilmDesc.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(mDetailData.getActors())) {
                        tvFilmActor.setText("主演 : " + mDetailData.getActors());
                    } else {
                        tvFilmActor.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(mDetailData.getOriginal_country())) {
                        // Area and type share one line, and both are hidden together when the
                        // country is empty.
                        tvFilmArea.setText("地区 : " + mDetailData.getOriginal_country() + "    " + "类型 : " + mDetailData.getType());
                    } else {
                        tvFilmArea.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(mDetailData.getDescription())) {
                        tvFilmDesc.setText("简介 :\n" + mDetailData.getDescription());
                    } else {
                        tvFilmDesc.setVisibility(View.GONE);
                    }
                }

                break;

            default:
                break;
        }
        // Returning false lets Handler fall through to its own handleMessage, which does nothing
        // for a plain Handler built with a callback.
        return false;
    }

    /**
     * 让选集显示完
     */
    private void drawEpisodes(RDJJDO obj) {
        // Works on the raw episode string, e.g. ["a","b","c"]; strings of five characters or fewer
        // after trimming produce no tabs.
        String episodesStr = obj.dramadata;
        if (episodesStr != null && episodesStr.trim().length() > 5) {
            // The first and last characters are cut, quotes removed and the rest split on commas,
            // so the example gives a, b, c and episodes = 3.
            epis = episodesStr.trim().substring(1, episodesStr.trim().length() - 1).replaceAll("\"", "").split(",");
            episodes = epis.length;
            int temp = 0;
            // Only the first 20 episodes show at once; rows of five give num = ceil(temp / 5),
            // e.g. 23 episodes give temp 20 and num 4.
            if (episodes > 20) {
                temp = 20;
            } else {
                temp = episodes;
            }

            int num = temp / 5;
            if (temp % 5 > 0) {
                num++;
            }

            // The left strip is 1dp wide and 48dp tall per row, so its height follows the visible
            // row count.
            LeftParams = new RelativeLayout.LayoutParams(Tools.dip2px(MyApplication.context, 1), Tools.dip2px(
                    MyApplication.context, 48) * num);
            episodeLeft.setLayoutParams(LeftParams);

            // One tab per started block of 20, e.g. 23 episodes give count 2 and 45 give count 3.
            count = episodes / 20;
            if (episodes % 20 > 0) {
                count++;
            }

            for (int index = 0; index < count; index++) {
                TextView txt = new TextView(getActivity());
                // The first tab starts highlighted to match the first block shown in the grid.
                if (index == 0) {
                    txt.setTextColor(getResources().getColor(R.color.tab_text_off));
                } else {
                    txt.setTextColor(getResources().getColor(R.color.text_series));
                }

                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                // The last tab ends at the real total, e.g. with 23 episodes the tabs read 1-20
                // and 21-23.
                if (index == count - 1) {
                    txt.setText(index * 20 + 1 + "-" + episodes);
                } else {
                    txt.setText(index * 20 + 1 + "-" + (index + 1) * 20);
                }

                // The tab index is stored as the tag so the click handler knows which block to
                // show.
                txt.setTag(index);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                if (index == 0) {
                    params.leftMargin = Tools.dip2px(getActivity(), 10);
                } else {
                    params.leftMargin = Tools.dip2px(getActivity(), 30);
                }

                txt.setGravity(Gravity.CENTER);
                txt.setLayoutParams(params);
                txt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Every range tab is reset to the normal color before the tapped one is
                        // highlighted, so only one stays marked.
                        int len = series_detail_episode_range.getChildCount();
                        TextView t = null;
                        for (int j = 0; j < len; j++) {
                            t = (TextView)series_detail_episode_range.getChildAt(j);
                            t.setTextColor(getResources().getColor(R.color.text_series));
                        }

                        TextView tv = (TextView)v;
                        tv.setTextColor(getResources().getColor(R.color.tab_text_off));
                        if (episodeAdapter != null) {
                            int temp = 0;
                            int num = 0;
                            int tag = (Integer)v.getTag();
                            // On the last tab the visible count is the remainder, with a full
                            // block when it divides evenly: 23 episodes give temp 3 and num 1, 40
                            // give temp 20 and num 4.
                            if (tag == (count - 1)) {
                                if (episodes % 20 == 0) {
                                    temp = 20;
                                } else {
                                    temp = episodes % 20;
                                }

                                num = temp / 5;
                                if (temp % 5 > 0) {
                                    num++;
                                }
                            } else {
                                if (episodes > 20) {
                                    temp = 20;
                                } else {
                                    temp = episodes;
                                }

                                num = temp / 5;
                                if (temp % 5 > 0) {
                                    num++;
                                }
                            }

                            LeftParams = new RelativeLayout.LayoutParams(Tools.dip2px(MyApplication.context, 1),
                                    Tools.dip2px(MyApplication.context, 48) * num);
                            episodeLeft.setLayoutParams(LeftParams);

                            // The adapter gets the item count for the block and the tab index,
                            // which the grid click uses as its page.
                            episodeAdapter.setData(temp, tag);
                            episodeAdapter.notifyDataSetChanged();
                        }
                    }
                });
                series_detail_episode_range.addView(txt);
            }

            // The grid starts on the first block, capped at 20 items.
            episodeAdapter = new EpisodeAdapter(inflater, (episodes <= 20) ? episodes
                    : 20);

            series_detail_episode_gridview.setAdapter(episodeAdapter);
            series_detail_episode_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Turns a grid position into an overall index by adding 20 per page, e.g. page
                    // 1, position 2 gives 22.
                    int pos = episodeAdapter.getPageId() * 20 + position;
                    selectedPos = pos;
                    episodeAdapter.setSelected(pos);
                    episodeAdapter.setP(pos);
                    episodeAdapter.notifyDataSetChanged();
                    MyLog.Loge("选中的集数", pos + "");
                }
            });
        }
    }

}
