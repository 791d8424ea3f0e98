/*
 * Shows the downloads whose stored process is not "下载已完成" and lets the user pause, resume, select
 * and delete them, while keeping their progress and a disk-space bar current. onResume loads these
 * rows from the database through DbUtils and reverses them. It then matches each row's cid against
 * the tasks in Constants.downloads to build the set of paused positions that the adapter draws. A
 * Runnable on mHandler repeats every TIME milliseconds, copying each task's current progress into
 * the rows and redrawing. mPauseIds, pos and the adapter's selection all hold indexes into
 * mDownloadingDOList, so every step that replaces the list rebuilds them.
 */
package com.nornezo.hdvideo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.nornezo.hdvideo.adapter.DownloadingAdapter;
import com.nornezo.hdvideo.model.DownloadingDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.Util;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载管理页面--下载中 Downloading
 */
@ContentView(R.layout.activity_downloading)
public class DownloadingActivity extends RootActivity implements
		Handler.Callback {

	@ViewInject(R.id.local_back)
	private RelativeLayout mBack;
	@ViewInject(R.id.edit_img)
	private ImageView mEditImg;
	@ViewInject(R.id.edit_tv)
	private TextView mEdit;
	@ViewInject(R.id.all_pause_text)
	private TextView mAllPause;
	@ViewInject(R.id.all_start_text)
	private TextView mAllStart;
	@ViewInject(R.id.downloading_listView)
	private ListView mListView;
	@ViewInject(R.id.local_more_bottom)
	private LinearLayout mBottomLl;

	@ViewInject(R.id.local_disk_count_text)// 剩余空间
	private TextView mCountText;
	@ViewInject(R.id.local_disk_count_avi)// 空间剩余比例avi
	private ImageView mDiskAvi;
	@ViewInject(R.id.choose_all)// 全选文本
	private TextView mChooseAll;
	@ViewInject(R.id.delete_count)// 删除文本
	private TextView mDelete;

	private LayoutInflater mInflater;
	private DownloadingAdapter mAdapter;
	/**
	 * Selection set handed over by the adapter through handleMessage; it stays null until such a
	 * message arrives, which is why the edit-exit handler checks it.
	 */
	private Set<Integer> mSelectMap;
	private boolean isEdit = false;// 是否是编辑模式

	private DbUtils mDbUtils;

	private List<DownloadingDO> mDownloadingDOList;// 下载数据的列表
	private Handler mHandler;
	private boolean isSelectAll = false;// 是否全选
	/**
	 * Delay in milliseconds between polling runs, and the delay before polling restarts after a
	 * deletion.
	 */
	private int TIME = 2000;
	/**
	 * Number of selected rows as last given to setDeleteCount; the delete handler does nothing
	 * while it is zero.
	 */
	private int mDeleteCount = 0;
	/**
	 * Positions in mDownloadingDOList whose task is paused; the adapter uses this set to choose
	 * each row's icon.
	 */
	private Set<Integer> mPauseIds; // 播放暂停图标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mDbUtils = DataBaseHelper.getInstance(this);
		mInflater = LayoutInflater.from(this);
		// The activity is the callback, so messages the adapter sends on this handler reach
		// handleMessage.
		mHandler = new Handler(this);
		mPauseIds = new HashSet<Integer>();// 播放暂停图标
		initListener();
		refreshDiskCount();
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The runnable re-posts itself, so a second pending copy would keep running and double the
		// polling rate; removing every pending copy first leaves exactly one.
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
			mHandler.postDelayed(runnable, 100);
		}

		try {
			// On DbException the method returns early, leaving the previous list and adapter as
			// they were.
			mDownloadingDOList = mDbUtils.findAll(Selector.from(
					DownloadingDO.class).where("process", "!=", "下载已完成"));
		} catch (DbException e) {
			e.printStackTrace();
			return;
		}

		if (mDownloadingDOList != null && mDownloadingDOList.size() > 0) {
			// All position sets below are built after the reversal, so they index the reversed
			// order.
			Collections.reverse(mDownloadingDOList);

			// pos is rebuilt with every non-null position; the polling runnable walks only these
			// positions.
			pos = new HashSet<Integer>();
			mPauseIds.clear();

			int len = mDownloadingDOList.size();
			int count = Constants.downloads.size();

			for (int i = 0; i < len; i++) {
				if (mDownloadingDOList.get(i) != null) {
					pos.add(i);

					// The first task whose id equals the row's cid decides its state. For example,
					// if row 0 has cid "a" and the task "a" is paused, 0 goes into mPauseIds.
					for (int k = 0; k < count; k++) {
						if (Constants.downloads.get(k).getId()
								.equals(mDownloadingDOList.get(i).cid)) {
							if (Constants.downloads.get(k).isPause) {
								mPauseIds.add(i);
							} else {
								mPauseIds.remove(i);
							}
							break;
						}
					}
				}
			}

			// The first load creates the adapter with mSelectMap, which may still be null; later
			// loads only swap in the new list.
			if (mAdapter == null) {
				mAdapter = new DownloadingAdapter(mInflater,
						mDownloadingDOList, mSelectMap, mHandler,
						DownloadingActivity.this);
				mAdapter.setEdit(isEdit);
				mAdapter.setPauseIds(mPauseIds);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setData(mDownloadingDOList);
				mAdapter.notifyDataSetChanged();
			}
		} else if (mAdapter != null) {
			mAdapter.setData(mDownloadingDOList);
			mAdapter.notifyDataSetChanged();
		}
	}



	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Polling stops whenever the activity leaves the foreground.
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Here and in onStart the runnable is posted without first removing it. On a restart,
		// onRestart and onStart queue two copies, and onResume then removes both and posts one.
		mHandler.postDelayed(runnable, 100);
		super.onRestart();
	}

	@Override
	protected void onStart() {
		mHandler.postDelayed(runnable, 100);
		super.onStart();
	}

	/**
	 * 逻辑
	 */
	private void initListener() {

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button pops the current panel.
				PanelManage.getInstance().PopView(null);
			}
		});

		mEditImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering edit mode swaps the edit icon for the text button and shows the bottom
				// bar with select-all and delete.
				if (!isEdit) {
					isEdit = true;
					mEditImg.setVisibility(View.GONE);
					mEdit.setVisibility(View.VISIBLE);
					mBottomLl.setVisibility(View.VISIBLE);
					mAdapter.setEdit(isEdit);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		mEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdit) {
					isEdit = false;
					mEdit.setVisibility(View.GONE);
					mEditImg.setVisibility(View.VISIBLE);
					mBottomLl.setVisibility(View.GONE);
					// The selection is cleared on leaving edit mode, so the next edit session
					// starts with nothing chosen.
					if (mSelectMap != null) {
						mSelectMap.clear();
						mAdapter.setSelected(mSelectMap);
					}
					mAdapter.setEdit(isEdit);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		mAllStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For each task, the first row with the same cid is located, provided the task is
				// not finished. A paused task is resumed and that row's position leaves mPauseIds.
				int len = Constants.downloads.size();
				if (len > 0) {
					for (int i = 0; i < len; i++) {

						for (int j = 0; j < mDownloadingDOList.size(); j++) {
							if (mDownloadingDOList.get(j).cid
									.equals(Constants.downloads.get(i).getId())
									&& !Constants.downloads.get(i).getProcess()
											.equals("下载已完成")) {
								if (Constants.downloads.get(i).isPause) {
									Constants.downloads.get(i)
											.resumeDownloading();
									Constants.downloads.get(i).isPause = false;
									mPauseIds.remove(j);
								}

								mAdapter.setPauseIds(mPauseIds);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		});

		mAllPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int len = Constants.downloads.size();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						for (int j = 0; j < mDownloadingDOList.size(); j++) {
							if (mDownloadingDOList.get(j).cid
									.equals(Constants.downloads.get(i).getId())
									&& !Constants.downloads.get(i).getProcess()
											.equals("下载已完成")) {
								// This mirrors start-all: each unfinished, running task is paused
								// and its row position is added to mPauseIds.
								if (!Constants.downloads.get(i).isPause) {
									Constants.downloads.get(i)
											.pauseDownloading();
									Constants.downloads.get(i).isPause = true;
									mPauseIds.add(j);
								}
								mAdapter.setPauseIds(mPauseIds);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Outside edit mode, tapping a row toggles the first unfinished task with the
				// row's cid between paused and running. In edit mode this listener does nothing.
				if (!isEdit) {
					DownloadingDO co = mDownloadingDOList.get(position);
					int len = Constants.downloads.size();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							if (co.cid.equals(Constants.downloads.get(i)
									.getId())
									&& !Constants.downloads.get(i).getProcess()
											.equals("下载已完成")) {
								if (!Constants.downloads.get(i).isPause) {
									Constants.downloads.get(i)
											.pauseDownloading();
									Constants.downloads.get(i).isPause = true;
									mPauseIds.add(position);
								} else {
									Constants.downloads.get(i)
											.resumeDownloading();
									Constants.downloads.get(i).isPause = false;
									mPauseIds.remove(position);
								}
								mAdapter.setPauseIds(mPauseIds);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		});

		mChooseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This toggles select-all. setDeleteCount then sets the label and the select-all
				// flag again from the count it receives.
				if (isSelectAll) {
					isSelectAll = false;
					mChooseAll.setText("全选");
					setDeleteCount(0);
					mAdapter.doNotSelectAll();
					mAdapter.notifyDataSetChanged();
				} else {
					isSelectAll = true;
					mChooseAll.setText("取消全选");
					setDeleteCount(mAdapter.getCount());
					mAdapter.selectAll();
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unselected rows are copied to temp, and their pause flags move to their new
				// indexes. For example, with rows 0 to 3, row 1 selected and rows 2 and 3 paused,
				// rows 0, 2 and 3 become 0, 1 and 2, so keptPauseIds is {1, 2}.
				if (mDownloadingDOList != null && mDeleteCount > 0) {
					Set<Integer> map = mAdapter.getSelected();
					int len = mDownloadingDOList.size();
					List<DownloadingDO> temp = new ArrayList<DownloadingDO>();
					Set<Integer> keptPauseIds = new HashSet<Integer>();
					DownloadingDO col;
					for (int i = 0; i < len; i++) {
						col = mDownloadingDOList.get(i);
						if (!map.contains(i)) {
							if (mPauseIds.contains(i)) {
								keptPauseIds.add(temp.size());
							}
							temp.add(col);
						} else {
							try {
								// For a selected row, the matching task is stopped, its stored
								// record is found by cid, and its folder and .m3u8 file are
								// removed. The record is then deleted and the task is dropped from
								// Constants.downloads.
								if (Constants.downloads.size() > 0) {
									for (int k = 0; k < Constants.downloads
											.size(); k++) {
										if (Constants.downloads.get(k).getId()
												.equals(col.cid)) {
											Constants.downloads.get(k)
													.stopDownloading();

											DownloadingDO dl = mDbUtils
													.findFirst(Selector.from(
															DownloadingDO.class)
															.where("cid",
																	"=",
																	Constants.downloads
																			.get(k)
																			.getId()));
											if (dl != null) {
												// 删除m3u8文件和视频文件
												if (mHandler != null) {
													// Polling stops before any files are removed.
													// It is posted again once the deletion is done.
													mHandler.removeCallbacks(runnable);
												}
												deleteDir(new File(
														dl.localUrl));
												File f = new File(dl.localUrl
														+ ".m3u8");
												if (f.exists()) {
													f.delete();
												}

												mDbUtils.delete(dl);

												mPauseIds.remove(i);
												Constants.downloads.remove(k);
												mAdapter.setPauseIds(mPauseIds);
											}
										} else {
											// 删除m3u8文件和视频文件
											if (mHandler != null) {
												// For every task whose id differs, the row's files
												// are also removed. A later pass finds them gone,
												// because deleteDir and the exists check both handle
												// missing paths.
												mHandler.removeCallbacks(runnable);
											}
											deleteDir(new File(col.localUrl));
											File f = new File(col.localUrl
													+ ".m3u8");
											if (f.exists()) {
												f.delete();
											}
										}
									}
								} else {
									// 删除m3u8文件和视频文件
									deleteDir(new File(col.localUrl));
									File f = new File(col.localUrl + ".m3u8");
									if (f.exists()) {
										f.delete();
									}
								}

								// The row's own record is deleted whether or not a task matched. A
								// DbException is logged and the loop moves on to the next row.
								mDbUtils.delete(col);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					setDeleteCount(0);
					mDownloadingDOList = temp;
					mPauseIds.clear();
					mPauseIds.addAll(keptPauseIds);
					mAdapter.setPauseIds(mPauseIds);
					// pos is rebuilt for the shortened list so that polling never reads an index
					// past its end.
					pos = new HashSet<Integer>();
					for (int i = 0; i < temp.size(); i++) {
						if (temp.get(i) != null) {
							pos.add(i);
						}
					}
					// When every row has been deleted, the list, edit button and bottom bar are
					// hidden.
					if (mDownloadingDOList.size() > 0) {
						mListView.setVisibility(View.VISIBLE);
						mEdit.setVisibility(View.VISIBLE);
						mBottomLl.setVisibility(View.VISIBLE);
					} else {
						mListView.setVisibility(View.GONE);
						mEdit.setVisibility(View.GONE);
						mBottomLl.setVisibility(View.GONE);
					}
					mAdapter.setData(temp);
					mAdapter.doNotSelectAll();
					mAdapter.notifyDataSetChanged();
					refreshDiskCount();
					// Polling resumes TIME milliseconds after the deletion instead of right away.
					if (mHandler != null) {
						mHandler.removeCallbacks(runnable);
						mHandler.postDelayed(runnable, TIME);
					}
				}
			}
		});

	}

	/**
	 * 重新获取磁盘剩余空间
	 */
	private void refreshDiskCount() {
		mCountText.setText("剩余空间 " + Util.getAvailableStore() + "GB / " + "总空间 "
				+ Util.getAllStore() + "GB");

		// Both sizes are strings, parsed here and divided to three decimals. For example, 12.5 GB
		// free of 50 gives 0.250, and on a screen 1080 pixels wide that makes a 270-pixel bar. A
		// result of zero is raised to 1 pixel.
		BigDecimal b1 = new BigDecimal(
				Double.toString(Double.parseDouble(Util.getAvailableStore())));
		BigDecimal b2 = new BigDecimal(
				Double.toString(Double.parseDouble(Util.getAllStore())));

		final double result = b1.divide(b2, 3, BigDecimal.ROUND_HALF_DOWN)
				.doubleValue();
		int length = (int) (Constants.screen_width * result);
		length = length <= 0 ? 1 : length;
		mDiskAvi.getLayoutParams().width = length;
	}

	/**
	 * Sets the delete label and keeps the select-all state matching the count. For example, 3
	 * selected out of 3 rows shows "取消全选", while 2 of 3 shows "全选".
	 */
	public void setDeleteCount(int c) {
		mDeleteCount = c;
		if (c > 0) {
			mDelete.setText("删除(" + c + ")");
		} else {
			mDelete.setText("删除");
		}
		if (mDownloadingDOList != null && mDownloadingDOList.size() == c) {
			isSelectAll = true;
			mChooseAll.setText("取消全选");
		} else {
			isSelectAll = false;
			mChooseAll.setText("全选");
		}
	}

	/**
	 * Deletes depth-first and stops at the first child that fails, returning false with the
	 * remaining entries left in place. A path that does not exist returns false.
	 */
	private boolean deleteDir(File path) {
		if (path.isDirectory()) {
			String[] children = path.list();
			for (int i = 0; i < children.length; i++) {
				// 递归删除目录中的子目录下
				boolean success = deleteDir(new File(path, children[i]));
				if (!success) {
					return false;// 递归有问题就出返回false
				}
			}
		}
		// 目录此时为空，可以删除
		return path.delete();// 删除最里层
	}

	/**
	 * Posted 100 ms after onStart, onRestart and onResume, and again after a deletion. Removed in
	 * onPause, onStop and onDestroy.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				// Posting the next run first keeps polling alive even if the rest of this run
				// throws; the catch below only logs.
				mHandler.postDelayed(this, TIME);
				int len = Constants.downloads.size();
				if (len > 0) {
					if (pos != null && pos.size() > 0
							&& mDownloadingDOList != null
							&& mDownloadingDOList.size() > 0) {
						int temp = -1;
						for (Integer p : pos) {

							temp = -1;
							for (int i = 0; i < len; i++) {
								// No break: if several tasks share the cid, the last one's
								// progress wins. A finished task's row is removed from the paused
								// set.
								if (mDownloadingDOList.get(p).cid
										.equals(Constants.downloads.get(i)
												.getId())) {
									if (Constants.downloads.get(i).getProcess()
											.equals("下载已完成")) {
										temp = p;
									}
									mDownloadingDOList.get(p).curr = Constants.downloads
											.get(i).getmCurr();
								}
							}

							if (temp >= 0) {
								mPauseIds.remove(temp);
								mAdapter.setPauseIds(mPauseIds);
							}
						}
					}

					mAdapter.setData(mDownloadingDOList);
					mAdapter.notifyDataSetChanged();
					refreshDiskCount();
				} else {
					// When no tasks remain, every row is marked finished in memory only; no
					// database write happens here.
					if (mDownloadingDOList != null) {
						int ddslen = mDownloadingDOList.size();
						boolean flag = false;
						for (int i = 0; i < ddslen; i++) {
							flag = true;
							mDownloadingDOList.get(i).process = "下载已完成";
						}
						if (flag) {
							mAdapter.setData(mDownloadingDOList);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Indexes of non-null rows in mDownloadingDOList, rebuilt in onResume and after each deletion.
	 */
	private Set<Integer> pos;

	@Override
	public boolean handleMessage(Message msg) {
		// Message what 1 carries the adapter's selection set. Returning false lets the handler
		// process the message as it normally would.
		switch (msg.what) {
		case 1:
			mSelectMap = (Set<Integer>) msg.obj;
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_DOWNLOADING;
	}
}
