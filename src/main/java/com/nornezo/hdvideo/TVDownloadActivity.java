/*
 * Shows the episodes of one series in a grid, lets the user pick those not yet downloaded, and
 * queues each picked episode for download. The series arrives as a ContentDetail intent extra.
 * drawEpisodes builds downloadedDOs in the same order as epis, so position i in the grid,
 * downloadedDOs and epis all refer to the same episode. For each picked episode,
 * parseStringFromUrl fetches its m3u8 playlist, writes a local copy whose segment lines point to
 * relative paths, and adds a Download carrying the absolute segment URLs to Constants.downloads.
 * The selection handlers and the download handler read downloadedDOs and seriesItems, so they
 * depend on drawEpisodes having run first.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.hdvideo.adapter.TvDownloadAdapter;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.model.DownloadedDO;
import com.nornezo.hdvideo.model.DownloadingDO;
import com.nornezo.hdvideo.panel.PanelInfo;
import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.DataBaseHelper;
import com.nornezo.hdvideo.utils.Download;
import com.nornezo.hdvideo.utils.MyLog;
import com.nornezo.hdvideo.utils.NetWork;
import com.nornezo.hdvideo.utils.ShowMessage;
import com.nornezo.hdvideo.utils.StatisticsTools;
import com.nornezo.hdvideo.utils.StringUtils;
import com.nornezo.hdvideo.utils.Tools;
import com.nornezo.hdvideo.utils.Util;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ImageFile;
import com.nornezo.sdk.models.item.SeriesItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ContentView(R.layout.download_series)
public class TVDownloadActivity extends RootActivity {

	private static final String TAG = "TVDownloadActivity";

	private LayoutInflater inflater = null;
	private ContentDetail mContentDetail = null;

	private List<SeriesItem> epis;

	@ViewInject(R.id.series_download_episode_gridview)
	private GridView d_gridview;

	private int episodeSize = 0;
	private TvDownloadAdapter episodeAdapter = null;
	private RelativeLayout.LayoutParams LeftParams = null;

	private Handler handler = null;

	private DbUtils dbUtils = null;

	/**
	 * Holds one entry per episode, in epis order; isDownloaded is true when a DownloadingDO row
	 * with the same cid exists, or once the user has queued that episode.
	 */
	private List<DownloadedDO> downloadedDOs = null;

	/**
	 * Holds the selected episodes; only entries whose isDownloaded is false are ever added.
	 */
	private Set<SeriesItem> seriesItems = null;

	@ViewInject(R.id.select_text)
	private TextView select;
	@ViewInject(R.id.delete_count)
	private TextView downLoad;

	private boolean isSelectedAll = false;
	private Context mContext;

	/**
	 * Position of the episode being queued; the download loop sets it before each
	 * parseStringFromUrl call.
	 */
	int index = 0;

	/**
	 * Comes from the "ItemIndex" extra (default 0) and is passed on to the adapter.
	 */
	private int episodeIndex;
	
	@ViewInject(R.id.download_back)
	private ImageView back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before ViewUtils.inject, because a window feature has to be requested before
		// the content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this);

		mContext = this;
		inflater = LayoutInflater.from(this);
		
		dbUtils = DataBaseHelper.getInstance(this);

		StatisticsTools.sendPgy(this);
		Intent intent = getIntent();
		// Without a ContentDetail extra, drawEpisodes is skipped and downloadedDOs and seriesItems
		// stay null.
		if (intent != null && intent.getSerializableExtra("ContentDetail") != null) {
			mContentDetail = (ContentDetail) intent.getSerializableExtra("ContentDetail");
			episodeIndex = intent.getIntExtra("ItemIndex", 0);
			drawEpisodes(mContentDetail);
		}
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});
		
		/**
		 * 全选或者取消全选
		 */
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between selecting and clearing every episode that is not downloaded.
				// Downloaded positions are skipped, so the set stays limited to episodes that can
				// be queued.
				int len = downloadedDOs.size();
				if (isSelectedAll) {
					isSelectedAll = false;
					for (int i = 0; i < len; i++) {
						if (!downloadedDOs.get(i).isDownloaded)
							seriesItems.remove(epis.get(i));
					}
					select.setText("全选");
				} else {
					isSelectedAll = true;
					for (int i = 0; i < len; i++) {
						if (!downloadedDOs.get(i).isDownloaded)
							seriesItems.add(epis.get(i));
					}
					select.setText("取消全选");
				}

				episodeAdapter.setSelected(seriesItems);
				episodeAdapter.notifyDataSetChanged();
			}
		});

		// 下载
		downLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Downloads are refused unless the Constants.isSwitchOn flag is set or wifi is
				// active.
				if (!Constants.isSwitchOn && !NetWork.isWifiActive(MyApplication.context)) {
					ShowMessage.TostMsg("只能在wifi模式下下载");
				} else {
					long ava = Util.getAvailableStoreValue();
					// Anything below 170 from Util.getAvailableStoreValue stops the download with
					// a low-space message.
					if (ava < 170) {
						ShowMessage.TostMsg("磁盘空间不足。");
					} else {
						if (seriesItems != null && seriesItems.size() > 0) {
							ShowMessage.TostMsg("开始下载");
							int len = downloadedDOs.size();
							// Each selected item is matched to its position by comparing cid with
							// the item's code. It is marked downloaded right away so the grid
							// reflects it before the request finishes; markNotDownloaded reverts
							// the mark if the request fails.
							for (SeriesItem item : seriesItems) {
								for (int i = 0; i < len; i++) {
									if (downloadedDOs.get(i).cid.equals(item.getCode())) {
										index = i;
										downloadedDOs.get(i).isDownloaded = true;
										break;
									}
								}

								if (item.getMediaFiles() != null) {
									MyLog.Logi(TAG, "下载 ### index " + index);

									parseStringFromUrl(mContentDetail, index);
								}
							}
							// After queuing, the selection and the select-all label are reset, and
							// the adapter gets the updated flags.
							seriesItems.clear();
							isSelectedAll = false;
							select.setText("全选");
							episodeAdapter.setData(downloadedDOs);
							episodeAdapter.notifyDataSetChanged();
						} else {
							ShowMessage.TostMsg("请选择要下载的剧集");
						}
					}
				}
			}
		});
	}

	/*
	 * 画剧集
	 */
	private void drawEpisodes(ContentDetail mContentDetail) {

		MyLog.Logi(TAG, "资产信息 ### " + mContentDetail.toString());
		// 剧集
		if (mContentDetail.getSeriesItems() != null) {
			epis = mContentDetail.getSeriesItems();

			if (epis.size() > 0) {
				episodeSize = epis.size();
				int lineNum = episodeSize / 5;

				if (episodeSize % 5 > 0)
					lineNum = lineNum + 1;
				seriesItems = new HashSet<SeriesItem>();
				downloadedDOs = new ArrayList<DownloadedDO>();

				for (int i = 0; i < episodeSize; i++) {
					DownloadedDO ddo = new DownloadedDO();
					ddo.cid = epis.get(i).getCode();
					ddo.isDownloaded = false;
					ddo.seriesItem = epis.get(i);
					downloadedDOs.add(ddo);
					try {
						// A row in the DownloadingDO table for this code marks the episode as
						// downloaded. On DbException the flag keeps its default of false.
						DownloadingDO dd = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", epis.get(i).getCode()));
						if (dd != null)
							ddo.isDownloaded = true;
						else
							ddo.isDownloaded = false;
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

				episodeAdapter = new TvDownloadAdapter(mContext, inflater, downloadedDOs, episodeIndex);
				d_gridview.setAdapter(episodeAdapter);
				d_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Tapping a downloaded episode only shows a message. Tapping any other
						// episode toggles it in the selection.
						if (!downloadedDOs.get(position).isDownloaded) {
							// ddo.seriesItem is the same object as epis.get(position), so checking
							// one and adding or removing the other act on the same set entry.
							if (seriesItems.contains(downloadedDOs.get(position).seriesItem))
								seriesItems.remove(epis.get(position));
							else
								seriesItems.add(epis.get(position));
							MyLog.Logi(TAG, "点击了 ### " + epis.get(position));

							if (seriesItems.size() > 0) {
								// The label switches to cancel-all only when the selection size
								// equals the count of episodes not yet downloaded.
								if (seriesItems.size() == countSelectable()) {
									isSelectedAll = true;
									select.setText("取消全选");
								} else {
									isSelectedAll = false;
									select.setText("全选");
								}

							} else {
								isSelectedAll = false;
								select.setText("全选");
							}

							episodeAdapter.setSelected(seriesItems);
							episodeAdapter.notifyDataSetChanged();

							MyLog.Logi(TAG, "所选剧集 ### " + seriesItems.toString());
						} else {
							ShowMessage.TostMsg("该集已下载");
						}
					}
				});
			}
		}
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves the key unhandled at panel level.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_Tvdownload;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Counts episodes not yet downloaded. For example, 10 episodes with 3 downloaded gives 7, so
	 * the label switches to cancel-all once 7 are selected.
	 */
	private int countSelectable() {
		int count = 0;
		for (DownloadedDO ddo : downloadedDOs) {
			if (!ddo.isDownloaded)
				count++;
		}
		return count;
	}

	/**
	 * Called from the asynchronous request callbacks, so the index is range-checked before the
	 * flag is reverted and the grid refreshed.
	 */
	private void markNotDownloaded(int index) {
		if (downloadedDOs != null && index >= 0 && index < downloadedDOs.size()) {
			downloadedDOs.get(index).isDownloaded = false;
			episodeAdapter.setData(downloadedDOs);
			episodeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据第一个的url，解析出所有的path，并下载完成每一个请求
	 */

	public void parseStringFromUrl(ContentDetail contentDetail, final int index) {
		final SeriesItem seriesItem = contentDetail.getSeriesItems().get(index);
		final String m3u8Url = Tools.findMediaFile(seriesItem.getMediaFiles()).getUrl();
		final String contentCode = seriesItem.getCode();
		final List<String> originalUrl = new ArrayList<String>();

		Constants.httpUtils.send(HttpRequest.HttpMethod.GET, m3u8Url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
					// The episode code under Constants.baseUrl names both the segment directory
					// and, with ".m3u8" added, the rewritten playlist next to it.
					String path = Constants.baseUrl + contentCode;

					InputStream inputStream = RequestAndParserXml.string2inputStream(responseInfo.result);

					BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

					BufferedWriter bw = null;
					try {
						File filedir = new File(path);
						if (!filedir.exists()) {
							filedir.mkdirs();
						}

						bw = new BufferedWriter(new FileWriter(new File(path + ".m3u8")));
						String line = null;
						while ((line = br.readLine()) != null) {

							// A line starting with "/hls" is a segment path. Its absolute URL is
							// kept for the Download, and the local playlist gets "./" + code + "/"
							// + the name from StringUtils.getFlipName instead. Every other line,
							// such as a tag, is copied unchanged.
							if (line.length() > 0 && line.startsWith("/hls")) {
								String lastName = StringUtils.getFlipName(line);

								line = "http://203.0.113.16" + line;
								originalUrl.add(line);

								bw.write("./" + contentCode + "/" + lastName);
								bw.newLine();
							} else {
								bw.write(line);
								bw.newLine();
							}
						}
						// Flushed and closed here so the file is complete before the Download is
						// created. The finally block closes it again for the error path.
						bw.flush();
						bw.close();
					} catch (IOException e) {
						// A write failure reverts the episode's flag and returns, so no Download
						// is queued for a partial playlist.
						e.printStackTrace();
						markNotDownloaded(index);
						ShowMessage.TostMsg("该视频无法下载");
						return;
					} finally {
						if (bw != null) {
							try {
								bw.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					// An empty list means the playlist had no "/hls" lines, so there is nothing to
					// fetch and the episode is reverted.
					if (originalUrl.size() > 0) {
						MyLog.Logi(TAG, "M3U8列表 ### " + originalUrl.toString());
						// The cover image is looked up with "3", "2" and "1" passed to
						// Tools.getImageUrl; pic stays "" when none is found.
						ImageFile imgfile = Tools.getImageUrl(mContentDetail.getImageFiles(), "3", "2", "1");
						String pic = "";
						if (imgfile != null)
							pic = imgfile.getUrl();
						// Gets the local directory, the playlist URL, the segment URLs, the
						// episode code, the series name, the cover URL, and the episode position
						// as a string.
						Download dld = new Download(Constants.baseUrl + seriesItem.getCode(), m3u8Url, originalUrl, seriesItem.getCode(), 0, "", mContentDetail.getName(), pic, String.valueOf(index));

						// Queues the download in the shared Constants.downloads list.
						Constants.downloads.add(dld);
					}else {
						ShowMessage.TostMsg("该视频无法下载");
						markNotDownloaded(index);
					}
				} else {
					// A null response body reverts the flag without showing a message.
					markNotDownloaded(index);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request reverts the optimistic mark so the episode can be selected
				// again.
				markNotDownloaded(index);
				ShowMessage.TostMsg("该视频无法下载");
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
		});
	}
}
