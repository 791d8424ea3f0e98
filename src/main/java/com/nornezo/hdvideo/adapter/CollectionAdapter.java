/*
 * Lists a user's saved CollectDO items and supports selecting several of them in an edit mode. The
 * selection is a Set of row positions shared with the caller, who can pass one in. Every click,
 * and every bind, posts that live set to the supplied Handler under SELECT_MAP. Each click also
 * reports the selection count to the owning CollectionActivity. While select-all is on, every row
 * that getView binds is added to the set, so rows appended later become selected as they are
 * shown.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornezo.hdvideo.CollectionActivity;
import com.nornezo.hdvideo.R;
import com.nornezo.hdvideo.model.CollectDO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionAdapter extends BaseAdapter {
	public static final int SELECT_MAP = 1;

	private List<CollectDO> mList = null;
	private LayoutInflater mInflater = null;

	/**
	 * Holds positions, not items, so a changed list order or content moves the selection onto
	 * whatever item now sits at each index.
	 */
	private Set<Integer> mSelectMap = null;

	private boolean isselectall = false;

	private boolean isEdit = false;
	private Activity activity = null;

	public CollectionAdapter(LayoutInflater inflater, List<CollectDO> list,
			Set<Integer> map, Handler handler, Activity act) {
		mInflater = inflater;
		this.mList = list;
		this.mSelectMap = map;

		// A caller-supplied set is used directly and changed in place; only a null one is replaced
		// by a new HashSet.
		if (mSelectMap == null) {
			mSelectMap = new HashSet<Integer>();
		}

		this.activity = act;
		this.mHandler = handler;

	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * Adds every current index and sets a flag, so getView keeps adding positions even for items
	 * added after this call.
	 */
	public void selectAll() {

		isselectall = true;

		if (mList != null) {
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				mSelectMap.add(i);
			}
		}

	}

	public void setData(List<CollectDO> list) {
		this.mList = list;
	}

	public void addData(List<CollectDO> list) {
		for (CollectDO item : list) {
			mList.add(item);
		}
	}

	public Set<Integer> getSelected() {
		return mSelectMap;
	}

	/**
	 * Clears the flag and empties the set, which the caller sees too because it is the same
	 * object.
	 */
	public void donotselectAll() {

		isselectall = false;
		mSelectMap.clear();

	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class HViewHolder {
		ImageView pic;
		SimpleDraweeView img;
		TextView title;
		TextView text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// While select-all is on, binding a row is enough to select it.
		if (isselectall) {
			mSelectMap.add(position);
		}

		HViewHolder holder;

		if (view == null) {
			view = mInflater.inflate(R.layout.item_collection, parent, false);

			holder = new HViewHolder();
			assert view != null;
			holder.pic = (ImageView) view
					.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) view
					.findViewById(R.id.local_more_item_img);
			holder.title = (TextView) view
					.findViewById(R.id.local_more_item_title);

			holder.text = (TextView) view
					.findViewById(R.id.local_more_item_text);

			view.setTag(holder);
		} else {
			holder = (HViewHolder) view.getTag();
		}

		// Handles a recycled view that carries no HViewHolder tag by inflating a new row in its
		// place.
		if (holder == null) {
			view = mInflater.inflate(R.layout.item_collection, parent, false);

			holder = new HViewHolder();
			assert view != null;
			holder.pic = (ImageView) view
					.findViewById(R.id.local_more_item_check);
			holder.img = (SimpleDraweeView) view
					.findViewById(R.id.local_more_item_img);
			holder.title = (TextView) view
					.findViewById(R.id.local_more_item_title);

			holder.text = (TextView) view
					.findViewById(R.id.local_more_item_text);

			view.setTag(holder);
		}

		// 当前项的数据对象
		CollectDO collectDO = mList.get(position);

		// Series items add the episode number to the title, as "episode N".
		if (collectDO.isSeries()) {
			holder.title.setText(collectDO.name + "   第 " + collectDO.episode
					+ " 集");
		} else {
			holder.title.setText(collectDO.name);
		}

		// 数据格式：yyyyMMdd
		String old = collectDO.date_time;

		// Needs date_time to be at least six characters, or substring throws
		// StringIndexOutOfBoundsException.
		String year = old.substring(0, 4);
		String mouth = old.substring(4, 6);
		String date = old.substring(6);

		holder.text.setText(year + "-" + mouth + "-" + date);

		// A null or empty pic clears the image.
		if (!(collectDO.pic == null || collectDO.pic.equals(""))) {
			holder.img.setImageURI(Uri.parse(collectDO.pic));
		} else {
			holder.img.setImageURI((Uri) null);
		}

		// The tag holds the current position, so a recycled checkbox acts on the row it now shows
		// and not the one it first showed.
		holder.pic.setTag(position);
		// 是否选中
		holder.pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos = (Integer) v.getTag();

				// Toggling an item off also turns select-all off, so later binds stop adding
				// positions on their own.
				if (!mSelectMap.contains(pos)) {
					mSelectMap.add(pos);
					v.setBackgroundResource(R.drawable.local_chosen);
				} else {
					mSelectMap.remove(pos);
					isselectall = false;
					v.setBackgroundResource(R.drawable.local_to_choose);
				}

				// The cast needs the activity passed to the constructor to be a
				// CollectionActivity, or the click throws ClassCastException.
				synSelectMap();
				((CollectionActivity) activity)
						.setDeleteCount(mSelectMap.size());
			}
		});

		if (isEdit) {
			holder.pic.setVisibility(View.VISIBLE);
		} else {
			holder.pic.setVisibility(View.GONE);
		}

		// 设置选中

		if (mSelectMap != null && mSelectMap.contains(position)) {
			holder.pic.setBackgroundResource(R.drawable.local_chosen);
		} else {
			holder.pic.setBackgroundResource(R.drawable.local_to_choose);
		}

		// Posts a message on each bind, so scrolling sends the handler repeated updates holding
		// the same set.
		synSelectMap();

		return view;
	}

	Handler mHandler;

	private void synSelectMap() {
		// msg.obj is the adapter's own set, so the handler sees later changes to it as well.
		Message msg = new Message();
		msg.what = SELECT_MAP;
		msg.obj = mSelectMap;
		mHandler.sendMessage(msg);
	}

}
