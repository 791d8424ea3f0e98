/*
 * Feeds a list of download tasks to an Android list view. Each row shows the task's title,
 * thumbnail, percent or completion text, a progress bar and a pause or running icon. In edit mode
 * each row shows a check box, and a tap toggles that row's position in a shared set of selected
 * positions. Every bind or toggle posts that set to the handler given to the constructor, and each
 * toggle also reports the set size to the owning DownloadingActivity. selectAll and doNotSelectAll
 * set a flag that getView reads, so rows bound later join the selection as well.
 */
package com.nornezo.hdvideo.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.DownloadingActivity;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.DownloadingDO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadingAdapter extends BaseAdapter {
	private List<DownloadingDO> mList = null;
	private LayoutInflater mInflater = null;
	private boolean isEdit = false;
	/**
	 * Positions picked for deletion. The same set object is handed out by getSelected and sent in
	 * every handler message, so changes made here are seen by the caller.
	 */
	private Set<Integer> mSelectMap = null;
	public final static int SELECT_MAP = 1;
	Handler mHandler;
	/**
	 * While true, getView adds each position it binds. A single tap that deselects a row clears
	 * the flag.
	 */
	private boolean isSelectAll = false;
	private Activity activity = null;
	/**
	 * Positions whose icon is forced to the paused image, whatever the item's own pause field
	 * says.
	 */
	private Set<Integer> pauseIds = null;

	public DownloadingAdapter(LayoutInflater inflater, List<DownloadingDO> list,
			Set<Integer> map, Handler handler, Activity act) {
		mInflater = inflater;
		mList = list;
		mSelectMap = map;
		// A null set is replaced with an empty one so that later add, remove and clear calls have
		// a target.
		if (mSelectMap == null) {
			mSelectMap = new HashSet<Integer>();
		}
		activity = act;
		this.mHandler = handler;
	}

	public void setData(List<DownloadingDO> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void setPauseIds(Set<Integer> pauseids) {
		pauseIds = pauseids;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setEdit(boolean flag) {
		isEdit = flag;
	}

	/**
	 * Adds every current index, for example 0, 1 and 2 for three items, and sets the flag so that
	 * getView keeps adding rows as they are bound.
	 */
	public void selectAll() {
		isSelectAll = true;
		if (mList != null) {
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				mSelectMap.add(i);
			}
		}
	}

	/**
	 * Returns the live set rather than a copy.
	 */
	public Set<Integer> getSelected() {
		return mSelectMap;
	}

	public void setSelected(Set<Integer> map) {
		mSelectMap = map;
	}

	/**
	 * Clears the flag first, so rows bound afterwards are not added back, and then empties the
	 * set.
	 */
	public void doNotSelectAll() {
		isSelectAll = false;
		mSelectMap.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int i = position;
		View view = convertView;
		// Select-all is enforced at bind time as well as in selectAll.
		if (isSelectAll) {
			mSelectMap.add(i);
		}
		LcViewHolder holder = null;
		DownloadingDO item = mList.get(position);

		if (null == view) {
			view = mInflater.inflate(R.layout.item_local, parent, false);
			holder = new LcViewHolder();
			assert view != null;
			holder.pic = (ImageView) view
					.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) view
					.findViewById(R.id.local_more_item_pic);
			holder.pause = (ImageView) view
					.findViewById(R.id.local_more_item_pause);
			holder.statusRL = (RelativeLayout) view
					.findViewById(R.id.local_more_item_status_mask);
			holder.title = (TextView) view
					.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) view
					.findViewById(R.id.local_more_item_text);
			holder.processTotal = (FrameLayout) view
					.findViewById(R.id.process_total);
			holder.process = (ImageView) view
					.findViewById(R.id.process_current);
			holder.local_row_item = (ImageView) view
					.findViewById(R.id.local_row_item);
			holder.downloading_text = (TextView) view.findViewById(R.id.downloading_text);
			view.setTag(holder);
		} else {
			holder = (LcViewHolder) view.getTag();
		}
		// Covers a recycled view that carries no LcViewHolder tag. The row is inflated again
		// instead of reading null fields.
		if (holder == null) {
			view = mInflater.inflate(R.layout.item_local, parent, false);
			holder = new LcViewHolder();
			assert view != null;
			holder.pic = (ImageView) view
					.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) view
					.findViewById(R.id.local_more_item_pic);
			holder.pause = (ImageView) view
					.findViewById(R.id.local_more_item_pause);
			holder.statusRL = (RelativeLayout) view
					.findViewById(R.id.local_more_item_status_mask);
			holder.title = (TextView) view
					.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) view
					.findViewById(R.id.local_more_item_text);
			holder.processTotal = (FrameLayout) view
					.findViewById(R.id.process_total);
			holder.process = (ImageView) view
					.findViewById(R.id.process_current);
			holder.local_row_item = (ImageView) view
					.findViewById(R.id.local_row_item);
			holder.downloading_text =(TextView) view.findViewById(R.id.downloading_text);
			view.setTag(holder);
		} 
		holder.title.setSingleLine();
		
		holder.downloading_text.setVisibility(View.VISIBLE);
		// The stored episode number is shown one higher, so "0" becomes 第1集. A null or empty value
		// shows the name alone.
		if(item.getEpisode() != null && !item.getEpisode().equals("") ){
			int episode = Integer.valueOf(item.getEpisode()) + 1;
			holder.title.setText(item.name + "  第" + episode + "集");
		}else{
			holder.title.setText(item.name);
		}
		holder.local_row_item.setVisibility(View.GONE);
		holder.processTotal.setVisibility(View.VISIBLE);
		String process = item.process;
		int pause = item.pause;
		// A finished task shows the completion text, hides both bar images and removes the status
		// mask. The percent and icon steps of the other branch are skipped.
		if (process.equals("下载已完成")) {
			holder.text.setText("下载已完成");
			holder.text.setText(process);
			holder.processTotal.setVisibility(View.INVISIBLE);
			holder.process.setVisibility(View.INVISIBLE);
			holder.statusRL.setVisibility(View.GONE);
		} else {
			int curr = item.curr;
			int size = item.size;
			// The percent is truncated to an int. For example curr 30 and size 120 give 0.25 × 100
			// = 25, shown as "25%". A size of 0 or less shows 0% and avoids dividing by zero.
			int percent = size > 0 ? (int) ((double) curr / ((double) size) * 100) : 0;
			holder.text.setText(percent + "%");
			// The bar fills the same share of the track's current pixel width. A 300 px track with
			// curr 30 and size 120 gives 300 × 30 / 120 = 75 px.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					size > 0 ? holder.processTotal.getWidth() * curr / size : 0,
					FrameLayout.LayoutParams.MATCH_PARENT);
			holder.process.setLayoutParams(lp);
			if(item.pause == 1){
				holder.pause
				.setBackgroundResource(R.drawable.downloading_pause);
			}else{
				holder.pause
				.setBackgroundResource(R.drawable.downloading_processing);
			}
		}
		
		if(mList.get(position).pic != null &&  !mList.get(position).pic.equals("") ){
			holder.img.setImageURI(Uri.parse(mList.get(position).pic));
		}else{
			holder.img.setImageResource(R.drawable.default_logo_small);
		}
		// This runs after the item-based icon choice above, so pauseIds decides the final icon for
		// every row, finished ones included.
		if(pauseIds != null && pauseIds.contains(position)){
			holder.pause
			.setBackgroundResource(R.drawable.downloading_pause);
		}else{
			holder.pause
			.setBackgroundResource(R.drawable.downloading_processing);
		}
		// The position is stored on the check view so that the listener reads whichever row the
		// recycled view currently shows.
		holder.pic.setTag(position);
		holder.pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if (!mSelectMap.contains(pos)) {
					mSelectMap.add(pos);
					v.setBackgroundResource(R.drawable.local_chosen);
				} else {
					mSelectMap.remove(pos);
					// Deselecting any row ends select-all mode, so later binds stop re-adding
					// positions.
					isSelectAll = false;
					v.setBackgroundResource(R.drawable.local_to_choose);
				}
				// After a toggle the handler receives the updated set, and the activity receives
				// the new count. The cast requires the activity passed in to be a
				// DownloadingActivity.
				synSelectMap();
				((DownloadingActivity) activity).setDeleteCount(mSelectMap
						.size());
			}
		});
		if (isEdit) {
			holder.pic.setVisibility(View.VISIBLE);
		} else {
			holder.pic.setVisibility(View.GONE);
		}
		// A message is posted on every bind, not only on taps.
		synSelectMap();
		if (mSelectMap != null && mSelectMap.contains(position)) {
			holder.pic.setBackgroundResource(R.drawable.local_chosen);
		} else {
			holder.pic.setBackgroundResource(R.drawable.local_to_choose);
		}
		return view;
	}

	/**
	 * Wraps the live selection set in a SELECT_MAP message and sends it to the handler from the
	 * constructor.
	 */
	private void synSelectMap() {

		Message msg = new Message();
		msg.what = SELECT_MAP;
		msg.obj = mSelectMap;
		mHandler.sendMessage(msg);

	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	class LcViewHolder {
		ImageView pic;
		SimpleDraweeView img;
		ImageView process;
		ImageView pause;
		FrameLayout processTotal;
		TextView title;
		TextView text;
		RelativeLayout statusRL;
		ImageView local_row_item;
		TextView downloading_text;
	}

}
