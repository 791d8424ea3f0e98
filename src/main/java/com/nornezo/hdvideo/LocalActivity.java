/*
 * Lists finished downloads read from the database, plays one on tap, and offers an edit mode for
 * selecting and deleting entries together with their files on disk, while showing free against
 * total storage as text and as a proportional bar. onCreate only wires listeners. onResume reloads
 * the list and builds a fresh adapter each time. A self-rescheduling runnable on the shared
 * handler shows how many downloads are in progress and refreshes the disk bar. It is removed in
 * onPause, onStop and onDestroy and posted again on resume and after a deletion. Messages with
 * what 1 carry a selection set that is stored in mSelectMap.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.adapter.Local2Adapter;
import com.nornezo.hdvideo.model.DownloadingDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.request.BaseBuild;
import com.nornezo.hdvideo.request.HttpRequestConstant;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.Util;
import com.nornezo.sdk.models.item.Content;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地影片
 */
@ContentView(R.layout.activity_local)
public class LocalActivity extends RootActivity implements Handler.Callback {

	private LayoutInflater inflater = null;
	@ViewInject(R.id.downloading_archive_rl)
	private RelativeLayout downloadingArchive;
	@ViewInject(R.id.edit_tv)
	private TextView edit;
	@ViewInject(R.id.edit_img)
	private ImageView editImg;
	@ViewInject(R.id.downloading_num)
	private TextView downloadingNum;
	@ViewInject(R.id.local_disk_count)
	private RelativeLayout countlayout;
	@ViewInject(R.id.local_listview)
	private ListView listView = null;

	@ViewInject(R.id.local_back)
	private RelativeLayout back = null;
	@ViewInject(R.id.delete_text)
	private TextView deletetext = null;
	@ViewInject(R.id.delete_text_icon)
	private ImageView deleteicon = null;
	@ViewInject(R.id.delete_choose_ly)
	private LinearLayout deletely = null;
	@ViewInject(R.id.delete_count_ly)
	private LinearLayout delete = null;
	@ViewInject(R.id.download_empty_view)
	private LinearLayout allNone = null;
	@ViewInject(R.id.local_more_bottom)
	private LinearLayout bottom = null;

	/**
	 * True while the select-all toggle shows its cancel label; setDeleteCount recomputes it from
	 * the selected count.
	 */
	private boolean isselectall = false;
	private Local2Adapter adapter = null;
	/**
	 * While true, taps on rows do not start playback and the bottom delete bar is shown.
	 */
	private boolean isEdit = false;
	@ViewInject(R.id.delete_count)
	private TextView delete_count = null;
	@ViewInject(R.id.delete_count_icon)
	private ImageView countIcon = null;
	private DbUtils dbUtils = null;
	/**
	 * Completed downloads in display order; the positions in the adapter's selection set index
	 * into this list.
	 */
	private List<DownloadingDO> ddsList = null;
	@ViewInject(R.id.local_disk_count_text)
	private TextView counttext = null;
	@ViewInject(R.id.local_disk_count_avi)
	private ImageView diskavi = null;
	private Set<Integer> pauseIds = null;
	/**
	 * Last count passed to setDeleteCount; the delete button does nothing unless it is above zero.
	 */
	private int deleteCount = 0;
	private Set<Integer> pos = null;
	private Handler handler = null;
	/**
	 * Stays null until a message with what 1 arrives; it is handed to each new adapter and cleared
	 * when edit mode ends.
	 */
	private Set<Integer> mSelectMap = null;
	/**
	 * Delay in milliseconds between runs of the polling runnable.
	 */
	private int TIME = 2000;
	private Context context;

	/**
	 * Reschedules itself before doing any work, so an exception in the view updates is printed but
	 * the next run is still queued.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				handler.postDelayed(this, TIME);

				// For example, three entries in Constants.downloads show the banner with "3".
				int len = Constants.downloads.size();
				if (len > 0) {
					downloadingArchive.setVisibility(View.VISIBLE);
					downloadingNum.setText(len + "");
					refreshDiskCount();
				} else {
					downloadingArchive.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);

		dbUtils = DataBaseHelper.getInstance(this);
		inflater = LayoutInflater.from(this);
		handler = new Handler(this);
		pauseIds = new HashSet<Integer>();
		context = this;
		downloadingArchive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(PanelInfo.ID_DOWNLOADING,
						null);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (!isEdit) {
					DownloadingDO co = ddsList.get(position);
					play(co);
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		editImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isEdit) {
					isEdit = true;
					editImg.setVisibility(View.GONE);
					edit.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					// The adapter is created in onResume, which runs before any tap can reach this
					// listener.
					adapter.setEdit(isEdit);
					adapter.notifyDataSetChanged();
				}
			}
		});

		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdit) {
					isEdit = false;
					edit.setVisibility(View.GONE);
					editImg.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.GONE);
					// The set is still null if no selection message has arrived yet.
					if (mSelectMap != null) {
						mSelectMap.clear();
						adapter.setSelected(mSelectMap);
					}
					adapter.setEdit(isEdit);
					adapter.notifyDataSetChanged();

				}
			}
		});

		deletely.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isselectall) {
					isselectall = false;
					deletetext.setText("全选");
					setDeleteCount(0);
					adapter.doNotSelectAll();
					adapter.notifyDataSetChanged();
				} else {
					isselectall = true;
					deletetext.setText("取消全选");
					// Passing the adapter's count lets setDeleteCount see that it equals the list
					// size, so it sets isselectall and the label again.
					setDeleteCount(adapter.getCount());
					adapter.selectAll();
					adapter.notifyDataSetChanged();
				}
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Nothing happens unless something is selected.
				if (ddsList != null && deleteCount > 0) {
					Set<Integer> map = adapter.getSelected();
					int len = ddsList.size();

					List<DownloadingDO> temp = new ArrayList<DownloadingDO>();
					for (int i = 0; i < len; i++) {
						DownloadingDO col = ddsList.get(i);

						// Unselected rows are copied to temp in order. For example, four rows with
						// {1, 3} selected keep rows 0 and 2.
						if (!map.contains(i)) {
							temp.add(col);
						} else {

							try {
								if(handler != null)
								{
									// Polling is stopped before files are removed and is posted
									// again at the end of this handler.
									handler.removeCallbacks(runnable);
								}
								// Removes the download directory recursively, then the playlist
								// file named localUrl plus ".m3u8", then the database row. A
								// DbException is printed and the loop moves on to the next row.
								deleteDir(new File(col.localUrl));

								File f = new File(col.localUrl + ".m3u8");
								if (f.exists()) {
									f.delete();
								}
								dbUtils.delete(col);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}

					// The old list is non-empty here, so a count of 0 resets the toggle to its
					// select-all label.
					setDeleteCount(0);

					ddsList = temp;

					// With rows left the delete bar stays visible because edit mode continues;
					// with none left the empty view replaces the list and the edit icon is hidden.
					if (ddsList.size() > 0) {
						allNone.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						bottom.setVisibility(View.VISIBLE);
					} else {
						allNone.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						editImg.setVisibility(View.GONE);
						bottom.setVisibility(View.GONE);
					}
					adapter.setData(temp);
					adapter.doNotSelectAll();
					adapter.notifyDataSetChanged();

					refreshDiskCount();
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, TIME);
				}
			}
		});

		refreshDiskCount();
		handler.postDelayed(runnable, 100);
	}

	/**
	 * 播放本地影片
	 * 
	 * @param dldo
	 */
	private void play(DownloadingDO dldo) {
		// Builds a Content from the download's code and name. A non-empty local path gets ".m3u8"
		// appended so playback opens the playlist file; an empty path is passed on unchanged.
		Content content = new Content();
		content.setCode(dldo.cid);
		content.setName(dldo.name);
		String url = dldo.getLocalUrl();

		if (!TextUtils.isEmpty(url)) {
			url += ".m3u8";
		}

		ActivityDetail.launch(content, true, url);
	}

	/**
	 * Deletes depth-first and stops at the first child that fails to delete, returning false and
	 * leaving the rest in place. A plain file goes straight to delete.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// Selects only rows whose process column holds the completed-status text. On a
			// DbException, ddsList keeps its previous value.
			ddsList = dbUtils.findAll(Selector.from(DownloadingDO.class).where(
					"process", "=", "下载已完成"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (ddsList != null && ddsList.size() > 0) {
			allNone.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
			isEdit = false;
			edit.setVisibility(View.GONE);
			editImg.setVisibility(View.VISIBLE);
			countlayout.setVisibility(View.VISIBLE);
			// Shown in the reverse of the order the query returned.
			Collections.reverse(ddsList);

		} else {
			// The empty view appears only when nothing is downloading either; otherwise the banner
			// from the runnable stands in for it and the disk count is hidden.
			if (Constants.downloads.size() == 0) {
				allNone.setVisibility(View.VISIBLE);
			} else {
				allNone.setVisibility(View.GONE);
				countlayout.setVisibility(View.GONE);
			}

			listView.setVisibility(View.GONE);
			editImg.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			isEdit = false;
		}
		// A new adapter on every resume, given the current selection set and the handler.
		adapter = new Local2Adapter(inflater, ddsList, mSelectMap, handler,
				this);

		adapter.setEdit(isEdit);
		listView.setAdapter(adapter);

		// Removing first keeps only one polling chain alive.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 100);
	}

	/**
	 * 显示磁盘空间
	 */
	private void refreshDiskCount() {
		counttext.setText("剩余空间 " + Util.getAvailableStore() + "GB / 总空间 "
				+ Util.getAllStore() + "GB");

		// Both store strings are parsed as doubles and their ratio is kept to three decimals. For
		// example, 12.5 free of 50 total gives 0.250, and on a 1080-pixel-wide screen the bar is
		// 270 pixels.
		BigDecimal b1 = new BigDecimal(
				Double.toString(Double.parseDouble(Util.getAvailableStore())));
		BigDecimal b2 = new BigDecimal(Double.toString(Double
				.parseDouble(Util.getAllStore())));
		double rslt = b1.divide(b2, 3, BigDecimal.ROUND_HALF_DOWN).doubleValue();
		int length = (int) (Constants.screen_width * rslt);
		// A zero ratio still leaves a one-pixel bar.
		if (length <= 0) {
			length = 1;
		}
		diskavi.getLayoutParams().width = length;
	}

	/**
	 * 记录删除数量
	 */
	public void setDeleteCount(int c) {
		// The label includes the count when it is positive, for example "删除(2)". The select-all
		// label flips when the count equals the list size.
		deleteCount = c;
		if (c > 0) {
			delete_count.setText("删除(" + c + ")");
		} else {
			delete_count.setText("删除");
		}
		if (ddsList != null && ddsList.size() == c) {
			isselectall = true;
			deletetext.setText("取消全选");
		} else {
			isselectall = false;
			deletetext.setText("全选");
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
		return PanelInfo.ID_Local;
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onPause();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case HttpRequestConstant.CODE_SYN_SUCCESS:
		case HttpRequestConstant.CODE_SYN_FAILED:
			if (msg.arg1 == BaseBuild.Request_Success && msg.obj != null) {
				MyLog.Loge("wasu 剧集同步 success", "获取剧集同步数据成功");
			} else {
				MyLog.Loge("wasu 剧集同步 fail", "获取剧集同步数据为空");
			}

			break;
		// obj is expected to be a Set of selected positions. The reference itself is stored, not a
		// copy.
		case 1:
			if (msg.obj != null) {
				mSelectMap = (Set<Integer>) msg.obj;
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}
}
