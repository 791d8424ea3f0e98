/*
 * Binds Content items to grid cells inflated from the series item layout, showing name, poster
 * and, for one content type, an episode line. Cell sizes are computed once per adapter from the
 * screen width and applied when a cell is first inflated. Recycled cells reach their child views
 * through the ReViewHolder kept in the view tag. setData only swaps the list reference, so the
 * caller must notify the view of the change.
 */
package com.nornezo.hdvideo.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ImageFile;

import java.util.List;

public class RelatedAdapter extends BaseAdapter {

    LayoutInflater mInflater = null;
    List<Content> mList = null;

    /**
     * All three sizes start from the screen width less 40dp; for 954px this gives cell width 954/3
     * = 318, cell height 954*171/318 = 513 and inner frame height 954*141/318 = 423, with integer
     * division truncating.
     */
    private int sixwidth = (Constants.screen_width - Tools.dip2px(MyApplication.context, 40)) / 3;
    private int sixheight = ((Constants.screen_width - Tools.dip2px(MyApplication.context, 40))) * 171 / 318;
    private int sixsubheight = (Constants.screen_width - Tools.dip2px(MyApplication.context, 40)) * 141 / 318;

    public RelatedAdapter(LayoutInflater inflater, List<Content> list) {
        mInflater = inflater;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return mList != null && mList.size() > position ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<Content> list) {
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ReViewHolder holder = null;
        Content content = mList.get(position);
        if (view == null) {
            view = mInflater.inflate(R.layout.item_category_series, parent, false);
            holder = new ReViewHolder();

            holder.name = (TextView) view.findViewById(R.id.item_series_name);
            holder.update = (TextView) view.findViewById(R.id.item_series_upate);
            holder.imageView = (ImageView) view.findViewById(R.id.item_series_pic);
            holder.one = (LinearLayout) view.findViewById(R.id.item_series_ly);
            holder.subone = (FrameLayout) view.findViewById(R.id.item_series_sub);
            // Sizes are applied only to newly inflated cells; a recycled cell already carries
            // them.
            holder.one.getLayoutParams().width = sixwidth;
            holder.one.getLayoutParams().height = sixheight;
            holder.subone.getLayoutParams().height = sixsubheight;
            view.setTag(holder);
        } else {
            holder = (ReViewHolder) view.getTag();
        }

        // For this one type the label shows the total when the item count equals the updated
        // count, else the updated count. Other types hide it, so a recycled cell never keeps a
        // stale label.
        if ("电视剧".equals(content.getType())) {
            holder.update.setVisibility(View.VISIBLE);
            if (content.getItems().equals(content.getUpdate_items())) {
                holder.update.setText(content.getItems() + "集全");
            } else {
                holder.update.setText("更新到第" + content.getUpdate_items() + "集");
            }
        } else {
            holder.update.setVisibility(View.GONE);
        }

        holder.name.setText(content.getName());

        // The image is cleared first and set only if the list is non-empty and a matching file is
        // found, so a recycled row never shows the previous item's image.
        holder.imageView.setImageURI((Uri) null);
        if (mList.get(position).getImage_files() != null && mList.get(position).getImage_files().size() > 0) {
            // Tools.getImageUrl picks one file from the list using the three keys given; a null
            // result leaves the image cleared above.
            ImageFile img = Tools.getImageUrl(mList.get(position).getImage_files(), "2", "3", "1");
            if (img != null) {
                holder.imageView.setImageURI(Uri.parse(img.getUrl()));
            }
        }
        return view;
    }

    /**
     * Caches the cell's child views so rebinding a recycled cell skips findViewById.
     */
    class ReViewHolder {
        @SuppressWarnings("unused")
        LinearLayout one;
        @SuppressWarnings("unused")
        FrameLayout subone;
        ImageView imageView;
        TextView update;
        TextView name;
    }

}
