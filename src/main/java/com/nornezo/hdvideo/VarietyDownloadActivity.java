/*
 * Shows the episodes of the ContentDetail passed in the intent, lets the user pick the ones not
 * yet downloaded, and queues a download for each pick. onCreate builds downloadedDOs in step with
 * episodeList, flagging each episode that already has a DownloadingDO row, and wires the back,
 * select-all, download and row listeners. The selection lives in seriesItems, and isSelectedAll is
 * kept in step with the select label. The download button calls parseStringFromUrl for each pick.
 * That method fetches the episode's m3u8 playlist, writes a local copy whose segment lines point
 * to local files, and adds a Download to Constants.downloads; on failure unmarkDownloaded clears
 * the row's flag again.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.nornezo.hdvideo.adapter.VarietyDldListAdapter;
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

@ContentView(R.layout.download_variety)
public class VarietyDownloadActivity extends RootActivity {

	private static final String TAG = "VarietyDownloadActivity";
	private Context mContext;
	private LayoutInflater inflater = null;

	@ViewInject(R.id.download_back)
	private ImageView back = null;

	@ViewInject(R.id.listview_detail_amuse)
	private ListView listView;

	@ViewInject(R.id.download_count)
	private TextView downLoad;

	@ViewInject(R.id.select_text)
	private TextView select;

	/**
	 * Position i here, in downloadedDOs and in the list rows all refer to the same episode, and
	 * the listeners index both lists with the same position.
	 */
	private List<SeriesItem> episodeList = null;

	private VarietyDldListAdapter dldListAdapter = null;

	private DbUtils dbUtils = null;

	private boolean isSelectedAll = false;

	/**
	 * Selected episodes not yet downloaded; it is only created when the episode list is non-empty,
	 * so it stays null for an empty list.
	 */
	private Set<SeriesItem> seriesItems = null;

	/**
	 * Row index from the intent's "ItemIndex" extra (0 when absent), handed to the adapter.
	 */
	private int episodeIndex;

	private int episodeSize = 0;

	private ContentDetail mContentDetail = null;

	/**
	 * One entry per episode, with isDownloaded set when the episode is stored, queued here or
	 * being fetched; flagged rows cannot be selected.
	 */
	private List<DownloadedDO> downloadedDOs = null;

	/**
	 * Position of the last episode whose cid matched during the download loop; parseStringFromUrl
	 * receives it as the episode to fetch.
	 */
	private int index = 0;

	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.MATCH_PARENT);

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fills the @ViewInject fields, so it has to run before the listeners below are set on
		// back, downLoad and select.
		ViewUtils.inject(this);
		mContext = this;
		inflater = LayoutInflater.from(this);
		dbUtils = DataBaseHelper.getInstance(this);
		StatisticsTools.sendPgy(this);

		params.gravity = Gravity.CENTER;
		params2.gravity = Gravity.CENTER;
		params.leftMargin = Tools.dip2px(MyApplication.context, 10);
		params2.leftMargin = Tools.dip2px(MyApplication.context, 30);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PopView(null);
			}
		});

		downLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Unless Constants.isSwitchOn is set, a connection other than Wi-Fi blocks the
				// download with a toast.
				if (!Constants.isSwitchOn) {
					if (!NetWork.isWifiActive(MyApplication.context)) {
						ShowMessage.TostMsg("只能在wifi模式下下载");
						return;
					}
				}

				// A value from Util.getAvailableStoreValue below 170 stops the download before any
				// episode is touched.
				if (Util.getAvailableStoreValue() < 170) {
					ShowMessage.TostMsg("磁盘空间不足。");
					return;
				}

				if (seriesItems != null && seriesItems.size() > 0) {

					ShowMessage.TostMsg("开始下载");

					for (SeriesItem si : seriesItems) {

						// Finds the row for this episode by cid and flags it at once, so it can't
						// be picked again while its playlist is being fetched.
						int len = downloadedDOs.size();
						for (int i = 0; i < len; i++) {

							// 找到CID对应的集数对象
							if (downloadedDOs.get(i).cid.equals(si.getCode())) {
								index = i;
								downloadedDOs.get(i).isDownloaded = true;
								break;
							}
						}

						// Only episodes with media files start a request; the flag set above is
						// left on either way.
						if (si.getMediaFiles() != null) {

							MyLog.Logi(TAG, "下载 ### index " + index);

							parseStringFromUrl(mContentDetail, index);

						}
					}
					// After the requests are sent the selection is emptied and the button count
					// and select label are reset to their initial text.
					seriesItems.clear();
					downLoad.setText("开始下载(0)");
					isSelectedAll = false;
					select.setText("全选");
					dldListAdapter.notifyDataSetChanged();

				} else {
					ShowMessage.TostMsg("请选择要下载的剧集");
				}
			}
		});

		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The adapter is only built when there are episodes, so a null adapter means there
				// is nothing to select.
				if (dldListAdapter == null) {
					return;
				}
				int len = episodeSize;

				// Toggles between selecting and clearing every unflagged episode; for example,
				// with 5 episodes of which 2 are flagged, select-all adds 3 items, and the second
				// press removes those 3 again.
				if (isSelectedAll) {
					isSelectedAll = false;
					for (int i = 0; i < len; i++) {
						if (!downloadedDOs.get(i).isDownloaded) {
							seriesItems.remove(episodeList.get(i));
						}
					}
					select.setText("全选");
				} else {
					isSelectedAll = true;
					for (int i = 0; i < len; i++) {
						if (!downloadedDOs.get(i).isDownloaded) {
							seriesItems.add(episodeList.get(i));
						}
					}
					select.setText("取消全选");
				}

				dldListAdapter.setSelected(seriesItems);
				dldListAdapter.notifyDataSetChanged();
			}
		});

		Intent intent = getIntent();

		if (intent != null) {
			if (intent.getSerializableExtra("ContentDetail") != null) {
				episodeIndex = intent.getIntExtra("ItemIndex", 0);

				mContentDetail = (ContentDetail) intent
						.getSerializableExtra("ContentDetail");

				episodeList = mContentDetail.getSeriesItems();

				episodeSize = episodeList.size();

				// With no episodes, the adapter, selection set and row listener are never created.
				if (episodeSize > 0) {

					seriesItems = new HashSet<SeriesItem>();

					downloadedDOs = new ArrayList<DownloadedDO>();

					for (int i = 0; i < episodeSize; i++) {
						DownloadedDO ddo = null;
						try {
							ddo = new DownloadedDO();
							ddo.cid = episodeList.get(i).getCode();
							// Looks up a DownloadingDO row by this episode's cid; finding one
							// marks the episode as already downloaded.
							DownloadingDO downloadingDO = dbUtils
									.findFirst(Selector
											.from(DownloadingDO.class)
											.where("cid",
													"=",
													episodeList.get(i)
															.getCode()));
							if (downloadingDO != null) {
								ddo.isDownloaded = true;
							} else {
								ddo.isDownloaded = false;
							}
							ddo.seriesItem = episodeList.get(i);
							downloadedDOs.add(ddo);
						} catch (DbException e) {
							e.printStackTrace();
							ddo.isDownloaded = false;
							ddo.seriesItem = episodeList.get(i);
							downloadedDOs.add(ddo);
						}
					}

					dldListAdapter = new VarietyDldListAdapter(mContext,
							inflater, downloadedDOs, episodeIndex);

					listView.setAdapter(dldListAdapter);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {

							// Taps on flagged rows only show a toast; other taps add the episode
							// to the selection or remove it.
							if (!downloadedDOs.get(position).isDownloaded) {
								if (seriesItems
										.contains(downloadedDOs.get(position).seriesItem)) {
									seriesItems.remove(episodeList
											.get(position));
								} else {
									seriesItems.add((SeriesItem) episodeList
											.get(position));
								}
								MyLog.Logi(TAG,
										"点击了 ### " + episodeList.get(position));

								if (seriesItems.size() > 0) {
									// The label changes to cancel-all only when every episode not
									// yet downloaded is selected.
									int selectable = 0;
									for (DownloadedDO ddo : downloadedDOs) {
										if (!ddo.isDownloaded)
											selectable++;
									}
									// For example, with 4 episodes of which 1 is flagged, the
									// label switches to cancel-all once the third unflagged
									// episode is picked.
									if (seriesItems.size() == selectable) {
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

								dldListAdapter.setSelected(seriesItems);
								dldListAdapter.notifyDataSetChanged();

								MyLog.Logi(TAG, "所选剧集 ### "
										+ seriesItems.toString());
							} else {
								ShowMessage.TostMsg("该集已下载");
							}
						}
					});
				}
			}
		}
	}

	public void parseStringFromUrl(final ContentDetail contentDetail,
			final int i) {

		// i must index the same series list used to build downloadedDOs, since failures unflag
		// downloadedDOs at i.
		final SeriesItem seriesItem = contentDetail.getSeriesItems().get(i);

		// The playlist URL comes from the media file that Tools.findMediaFile picks; the request
		// runs asynchronously, so the callbacks below may arrive after the download loop has
		// ended.
		final String m3u8url = Tools.findMediaFile(seriesItem.getMediaFiles())
				.getUrl();
		final String cid = seriesItem.getCode();
		final List<String> originalUrl = new ArrayList<String>();

		Constants.httpUtils.send(HttpRequest.HttpMethod.GET, m3u8url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// An empty response unflags the row so it can be selected again.
						if (responseInfo.result == null) {
							unmarkDownloaded(i);
							return;
						}

						// The local copy goes to Constants.baseUrl + cid + ".m3u8", beside a
						// directory named baseUrl + cid that holds the segment files.
						String query = Constants.baseUrl + cid;
						String suffix = ".m3u8";
						InputStream is = RequestAndParserXml
								.string2inputStream(responseInfo.result);
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is));

						String line = "";

						BufferedWriter bw = null;
						try {
							File file = new File(query);
							if (!file.exists())
								file.mkdirs();

							bw = new BufferedWriter(
									new FileWriter(new File(query + suffix)));

							// rewrite segment paths to local files, remembering the remote URLs
							while ((line = br.readLine()) != null) {
								// Lines starting with "/hls" are segment references and are
								// rewritten to "./<cid>/" plus the name from
								// StringUtils.getFlipName; every other line is copied unchanged.
								if (line.length() > 0 && line.startsWith("/hls")) {
									String flipName = StringUtils
											.getFlipName(line);
									// The remote form of the segment path, with a fixed host
									// prefix, goes into the download list.
									line = "http://203.0.113.16"
											+ line;
									originalUrl.add(line);

									bw.write("./" + cid + "/" + flipName);
									bw.newLine();
								} else {
									bw.write(line);
									bw.newLine();
								}
							}
							bw.flush();
							bw.close();
						} catch (IOException e) {
							e.printStackTrace();
							// A write error empties the segment list, so the branch below treats
							// the episode as not downloadable.
							originalUrl.clear();
						} finally {
							if (bw != null) {
								try {
									bw.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						// Any collected segment makes a Download; none at all (for example, a
						// playlist with no "/hls" lines) shows a toast and unflags the row.
						if (originalUrl.size() > 0) {
							MyLog.Logi(TAG, "M3U8列表 ### " + originalUrl.toString());
							
							// Uses the URL of the image picked from the content's image files, or
							// an empty string when none is found.
							ImageFile imageUrl = Tools.getImageUrl(mContentDetail.getImageFiles(), "3", "2", "1");
							String url = "";
							if(imageUrl != null){
								url = imageUrl.getUrl();
							}
							
							Download dld = new Download(Constants.baseUrl
									+ seriesItem.getCode(), m3u8url,
									originalUrl, seriesItem.getCode(), 0, "",
									seriesItem.getItem_name(), url, "");
							// Constants.downloads is a shared list; WelcomeActivity clears it on
							// each start.
							Constants.downloads.add(dld);
						} else {
							ShowMessage.TostMsg("该视频无法下载");
							unmarkDownloaded(i);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						unmarkDownloaded(i);
						ShowMessage.TostMsg("该视频无法下载");
					}
				});
	}

	/**
	 * Clears the flag set by the download button and redraws the list, so the episode can be
	 * picked again.
	 */
	private void unmarkDownloaded(int i) {
		downloadedDOs.get(i).isDownloaded = false;
		dldListAdapter.notifyDataSetChanged();
	}

	@Override
	protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public int getPanelID() {
		return PanelInfo.ID_VarietyDownload;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
