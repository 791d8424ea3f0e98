/*
 * Binds a list of content items to a grid of posters, each showing the item's name and thumbnail.
 * The cell sizes come from the screen width minus 40 dp and are computed once when the adapter is
 * created. They are applied only when a cell is first inflated, because recycled cells keep their
 * layout params.
 */
package com.nornezo.hdvideo.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.sdk.models.item.Content;

import java.util.List;

public class FilmAdapter extends BaseAdapter{
	LayoutInflater mInflater = null;
	List<Content> mList = null;
	/**
	 * Cell width is a third of the usable width. For example, if 40 dp is 120 px on a 1080 px
	 * screen, the usable 960 px gives 320 px.
	 */
	private int sixwidth = (Constants.screen_width-Tools.dip2px(MyApplication.context, 40))/3;
	/**
	 * Cell height is usable width × 171 / 318, so 960 gives 516 after integer division.
	 */
	private int sixheight = (Constants.screen_width-Tools.dip2px(MyApplication.context, 40))*171/318;
	/**
	 * Inner frame height is usable width × 141 / 318, so 960 gives 425.
	 */
	private int sixsubheight = (Constants.screen_width-Tools.dip2px(MyApplication.context, 40))*141/318;

    public FilmAdapter(LayoutInflater inflater, List<Content> list){
    	mInflater = inflater;
    	mList = list;
    }
	@Override
	public int getCount() {
		return mList == null ? 0  : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers read items from their own list.
		return null;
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
		FViewHolder holder = null;
		if(null == view){
			view = mInflater.inflate(R.layout.item_category_series, parent, false);
			holder = new FViewHolder();
			holder.name = (TextView) view.findViewById(R.id.item_series_name);
			holder.update = (TextView) view.findViewById(R.id.item_series_upate);	
			holder.imageView = (SimpleDraweeView) view.findViewById(R.id.item_series_pic);	
			holder.one = (LinearLayout) view.findViewById(R.id.item_series_ly);
			holder.subone = (FrameLayout) view.findViewById(R.id.item_series_sub);
			// Sizes are set only on a fresh inflate, since recycled cells already carry them.
			holder.one.getLayoutParams().width = sixwidth;
			holder.one.getLayoutParams().height = sixheight;
			holder.subone.getLayoutParams().height = sixsubheight;
			view.setTag(holder);
		}else{
			holder = (FViewHolder) view.getTag();
		}
		// The update label is hidden on every bind, because this grid never shows it.
		holder.update.setVisibility(View.GONE);
		holder.name.setText(mList.get(position).getName());
		Uri uri = Uri.parse(mList.get(position).getThumbnail());
		holder.imageView.setImageURI(uri);
		return view;
	}
	
	class FViewHolder{
		TextView name;
		TextView update;
		SimpleDraweeView imageView;	
		LinearLayout one;
		FrameLayout subone;
	}

}
