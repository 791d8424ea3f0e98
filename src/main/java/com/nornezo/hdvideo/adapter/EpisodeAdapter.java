/*
 * Shows one page of up to 20 episode numbers from a series list and highlights the selected
 * episode. The index in the list is pageId × 20 + position. setSelected records the overall
 * episode index, and both setSelected and setData recompute whether that index falls on the
 * current page. getView highlights the cell at pos % 20 only when it does.
 */
package com.nornezo.hdvideo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.R;
import com.nornezo.sdk.models.item.SeriesItem;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Cell count used for pages other than the first, set by setData.
	 */
	private int count = 0;
	private int pageId = 0;
	private List<SeriesItem> mDatas;
	/**
	 * Selected episode as an index into the whole list, not into the page.
	 */
	private int pos = 0;

	public EpisodeAdapter(LayoutInflater inflater, int num) {
		this.mInflater = inflater;
		this.count = num;
		this.mDatas = new ArrayList<SeriesItem>();
	}

	public EpisodeAdapter(LayoutInflater inflater, List<SeriesItem> episodesList) {
		mInflater = inflater;
		mDatas = episodesList;
		// Starts on page 0 with count 0. Page 0 ignores count anyway.
		setData(0, pageId);
	}

	@Override
	public int getCount() {
		int count  = 0;
		// Page 0 shows at most the first 20 episodes, for example 20 for a 35-episode list and 7
		// for a 7-episode list. Other pages rely on the count passed to setData.
		if(pageId == 0){
			count = mDatas.size() > 20?20:mDatas.size();
		}else{
			count  = this.count;
		}
		return count;
	}

	public void setData(int num, int page_Id){
		pageId = page_Id;
		this.count = num;
		// A page covers the indices from page × 20 to page × 20 + 19. With pos 45, page 2 (40 to
		// 59) is current and page 1 is not.
		if(pos >= pageId * 20 && pos < (pageId + 1) * 20){
			this.current = true;
		}else{
			current = false;
		}
	}

	public int getPageId() {
		return pageId;
	}
	
	public void setSelected(int pos){
		if(pos >= pageId * 20 && pos < (pageId + 1) * 20){
			this.current = true;
		}else{
			current = false;
		}
		this.pos = pos;
	}
	
	/**
	 * Has an empty body and does nothing.
	 */
	public void setP(int i){
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Whether the selected episode lies on the shown page. It is true until setData or setSelected
	 * recomputes it.
	 */
	private boolean current = true;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		EpViewHolder  holder = null;
		if(view == null){
			view = mInflater.inflate(R.layout.item_episode, null);
			holder = new EpViewHolder();
			holder.num = (TextView) view.findViewById(R.id.episode_num);
			view.setTag(holder);
		}else{
			holder = (EpViewHolder) view.getTag();
		}
		
		// Maps the grid cell to the whole list. On page 2, cell 5 shows episode index 45.
		holder.num.setText(mDatas.get(pageId * 20 + position).getIndex());
		if(current){
			// With pos 45 on page 2, cell 45 % 20 = 5 gets the highlight colours. The cells of
			// other pages all stay plain.
			if(position == pos%20){
				holder.num.setBackgroundColor(MyApplication.context.getResources().getColor(R.color.episode_y));
				holder.num.setTextColor(MyApplication.context.getResources().getColor(R.color.TextColorWhite));
			}else{
				holder.num.setBackgroundColor(MyApplication.context.getResources().getColor(R.color.background));
				holder.num.setTextColor(MyApplication.context.getResources().getColor(R.color.text_series));
			}
		}else{
			holder.num.setBackgroundColor(MyApplication.context.getResources().getColor(R.color.background));
			holder.num.setTextColor(MyApplication.context.getResources().getColor(R.color.text_series));
		}
		
		return view;
	}

	class EpViewHolder {
		TextView num;
	}
}
