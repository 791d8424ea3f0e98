/*
 * Shows search results, each row a new SearchResultItem built for one of four display types.
 * getItemViewType maps each Content's type, given either as a numeric code or as a name, to a type
 * constant, and getView hands that constant to the row. Episode and play clicks from rows come
 * back to this adapter and are forwarded to the listener set by setOnSearchItemViewClickListener,
 * which must be set before any row is clicked.
 */
package com.nornezo.hdvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nornezo.hdvideo.components.SearchOnViewClickListener;
import com.nornezo.hdvideo.components.SearchResultItem;
import com.nornezo.sdk.models.item.Content;

import java.util.List;

public class SearchAdapter extends BaseAdapter implements SearchOnViewClickListener {

    /**
     * 电影
     */
    public static final int TYPE_MOVIE = 0;
    /**
     * 电视剧
     */
    public static final int TYPE_SERIES = 1;
    /**
     * 综艺
     */
    public static final int TYPE_VARIETY = 2;
    /**
     * 视频
     */
    public static final int TYPE_VIDEO = 3;

    private Context mContext;
    private SearchOnViewClickListener mListener;
    private List<Content> mList = null;

    public SearchAdapter(Context ctx, List<Content> list) {
        super();
        mContext = ctx;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each type is accepted in two spellings: "2" and its name both give TYPE_SERIES (1). A
        // null type, or any other value such as "3", falls through to TYPE_VIDEO.
        String type = mList.get(position).getType();
        if (type != null) {
            switch (type) {
                case "1":
                case "电影": {
                    return TYPE_MOVIE;
                }
                case "2":
                case "电视剧": {
                    return TYPE_SERIES;
                }
                case "4":
                case "电视剧专栏档": {
                    return TYPE_VARIETY;
                }
                default:
                    break;
            }
        }
        return TYPE_VIDEO;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the four constants 0 to 3; every value getItemViewType returns must stay below
        // this count.
        return 4;
    }

    // 重新设置数据源
    public void setData(List<Content> list) {
        mList = list;
    }

    // 添加数据源
    public void addData(List<Content> list) {
        // Appends in place, so mList must be non-null and mutable; nothing is notified here, so
        // the caller must call notifyDataSetChanged.
        for (Content c : list) {
            mList.add(c);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        // The four branches differ only in the type constant passed, and each call builds a new
        // row whatever convertView holds.
        switch (type) {

            case TYPE_MOVIE:
                convertView = new SearchResultItem(mContext, mList.get(position), TYPE_MOVIE);
                ((SearchResultItem) convertView).setOnSearchItemViewClickListener(this);
                break;
            case TYPE_SERIES:
                convertView = new SearchResultItem(mContext, mList.get(position), TYPE_SERIES);
                ((SearchResultItem) convertView).setOnSearchItemViewClickListener(this);
                break;
            case TYPE_VARIETY:
                convertView = new SearchResultItem(mContext, mList.get(position), TYPE_VARIETY);
                ((SearchResultItem) convertView).setOnSearchItemViewClickListener(this);
                break;
            case TYPE_VIDEO:
                convertView = new SearchResultItem(mContext, mList.get(position), TYPE_VIDEO);
                ((SearchResultItem) convertView).setOnSearchItemViewClickListener(this);
                break;

            default:
                break;
        }

        return convertView;

    }

    public void setOnSearchItemViewClickListener(SearchOnViewClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onEpisodeClick(int index, Content content) {
        mListener.onEpisodeClick(index, content);
    }

    @Override
    public void onPlayClick(Content content) {
        mListener.onPlayClick(content);
    }

}
