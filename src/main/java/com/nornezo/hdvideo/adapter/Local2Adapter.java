/*
 * Shows local download entries (DownloadingDO) in the item_local layout with title, thumbnail,
 * completion state and a pause marker, and offers an edit mode where rows are checked for
 * deletion. The selection is a set of row positions shared with the caller through the constructor
 * and getSelected. Each bind and each check toggle posts that set to the handler as a SELECT_MAP
 * message, and a toggle also reports the set's size to the hosting LocalActivity. selectAll marks
 * every current position, and while its flag stays on, getView keeps adding positions as rows are
 * drawn. Unchecking any row clears that flag.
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
import com.nornezo.hdvideo.LocalActivity;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.DownloadingDO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Local2Adapter extends BaseAdapter {
	private List<DownloadingDO> mList = null;
	private LayoutInflater mInflater = null;
	private boolean isEdit = false;
	/**
	 * Holds positions into mList, not item identities, so each entry refers to whatever sits at
	 * that index. A null set passed to the constructor is replaced by an empty one.
	 */
	private Set<Integer> mSelectMap = null;
	private boolean isSelectAll = false;
	private Activity activity = null;
	/**
	 * Row positions whose entries are drawn with the pause marker. Null means none.
	 */
	private Set<Integer> pauseIds = null;
	Handler mHandler;
	/**
	 * Message.what used by synSelectMap. The handler receives the selection set itself as obj.
	 */
	public static final int SELECT_MAP = 1;

	public Local2Adapter(LayoutInflater inflater, List<DownloadingDO> list,
			Set<Integer> map, Handler handler, Activity act) {
		super();
		mInflater = inflater;
		mList = list;
		mSelectMap = map;

		if (mSelectMap == null) {
			mSelectMap = new HashSet<Integer>();
		}

		activity = act;

		mHandler = handler;
	}

	/**
	 * Replaces the list reference only. The selection set and pause ids are left as they are.
	 */
	public void setData(List<DownloadingDO> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void setPauseIds(Set<Integer> pauseids) {
		this.pauseIds = pauseids;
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
		this.isEdit = flag;
	}

	public void selectAll() {
		isSelectAll = true;

		if (mList != null) {
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				mSelectMap.add(i);
			}
		}
	}

	public Set<Integer> getSelected() {
		return mSelectMap;
	}

	public void setSelected(Set<Integer> map) {
		this.mSelectMap = map;
	}

	public void doNotSelectAll() {
		isSelectAll = false;
		mSelectMap.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// While select-all is on, each row drawn is added, so rows appended after selectAll are
		// picked up when they are shown.
		if (isSelectAll) {
			mSelectMap.add(position);
		}

		DownloadingDO item = mList.get(position);

		LcViewHolder holder = null;
		if (view == null) {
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
			holder.title = (TextView) view.findViewById(R.id.local_more_item_title);

			holder.text = (TextView) view.findViewById(R.id.local_more_item_text);
			holder.processTotal = (FrameLayout) view
					.findViewById(R.id.process_total);
			holder.process = (ImageView) view.findViewById(R.id.process_current);
			holder.local_row_item = (ImageView) view.findViewById(R.id.local_row_item);

			view.setTag(holder);
		} else {
			holder = (LcViewHolder) view.getTag();

		}

		// A recycled view with no tag yields a null holder. A fresh view is then inflated, so the
		// binding below always has its fields.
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
			holder.title = (TextView) view.findViewById(R.id.local_more_item_title);
			holder.text = (TextView) view.findViewById(R.id.local_more_item_text);
			holder.processTotal = (FrameLayout) view
					.findViewById(R.id.process_total);
			holder.process = (ImageView) view.findViewById(R.id.process_current);
			holder.local_row_item = (ImageView) view.findViewById(R.id.local_row_item);
			view.setTag(holder);
		}

		holder.title.setMaxLines(2);
		// The stored episode is shown one higher: "3" appears as 第4集. Integer.valueOf throws
		// NumberFormatException on a non-numeric value.
		if (item.getEpisode() != null && !item.getEpisode().equals("")) {
			int episode = Integer.valueOf(item.getEpisode()) + 1;
			holder.title.setText(item.name + "  第" + episode + "集");

		} else {
			holder.title.setText(item.name);
		}

		// Defaults for every row before the status checks: the row arrow is hidden and the
		// progress frame is shown.
		holder.local_row_item.setVisibility(View.GONE);
		holder.processTotal.setVisibility(View.VISIBLE);
		String process = item.process;
		int pause = item.pause;
		// Only when the process text equals the fixed completion string does this method set the
		// status text, hiding the progress bar and status mask. For other values no text is set
		// here.
		if (process.equals("\u4e0b\u8f7d\u5df2\u5b8c\u6210")) {
			holder.text.setText("\u4e0b\u8f7d\u5df2\u5b8c\u6210");
			holder.text.setText(process);
			 holder.processTotal.setVisibility(View.INVISIBLE);
			 holder.process.setVisibility(View.INVISIBLE);
			holder.statusRL.setVisibility(View.GONE);

		}
		// A missing or empty picture URL falls back to the bundled default logo.
		if (mList.get(position).pic == null
				|| mList.get(position).pic.equals("")) {
			holder.img.setImageResource(R.drawable.default_logo_small);
		} else {
			holder.img.setImageURI(Uri.parse(mList.get(position).pic));

		}
		if (pauseIds != null && pauseIds.contains(position)) {
			holder.statusRL.setVisibility(View.INVISIBLE);
			holder.pause.setBackgroundResource(R.drawable.downloading_pause);
		}

		holder.pic.setTag(position);
		// The position is read back from the view tag at click time, because the tag is reset on
		// each bind and the view may now show another row.
		holder.pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer pos = (Integer) v.getTag();
				if (!mSelectMap.contains(pos)) {
					mSelectMap.add(pos);
					v.setBackgroundResource(R.drawable.local_chosen);
				} else {
					mSelectMap.remove(pos);
					// Unchecking one row turns select-all off, so later binds stop re-adding
					// positions.
					isSelectAll = false;
					v.setBackgroundResource(R.drawable.local_to_choose);
				}
				synSelectMap();
				((LocalActivity) activity).setDeleteCount(mSelectMap.size());
			}
		});
		if (isEdit) {
			holder.pic.setVisibility(View.VISIBLE);
		} else {
			holder.pic.setVisibility(View.GONE);
		}

		// Posted on every bind, so scrolling sends one message per drawn row.
		synSelectMap();
		if (mSelectMap != null && mSelectMap.contains(position)) {
			holder.pic.setBackgroundResource(R.drawable.local_chosen);
		} else {
			holder.pic.setBackgroundResource(R.drawable.local_to_choose);
		}
		return view;

	}

	class LcViewHolder {
		SimpleDraweeView img;
		TextView title;
		TextView text;
		ImageView pic;
		RelativeLayout statusRL;
		ImageView pause;
		FrameLayout processTotal;
		ImageView process;
		ImageView local_row_item;
	}

	/**
	 * Sends the live set, not a copy, so the handler also sees changes made after posting.
	 */
	private void synSelectMap() {
		Message msg = new Message();
		msg.what = SELECT_MAP;
		msg.obj = mSelectMap;
		mHandler.sendMessage(msg);
	}

}
