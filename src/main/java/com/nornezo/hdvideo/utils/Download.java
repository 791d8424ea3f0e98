/*
 * Downloads a segmented video into a local folder one numbered file at a time, and keeps progress
 * in a database row keyed by cid. Segment URLs come from the caller, or from fetching the playlist
 * at mPath again and keeping the lines that start with /hls. Each success in downloadFilm stores
 * the index through setProcess and requests the next segment from inside the callback. The last
 * segment marks the row done and removes this object from Constants.downloads. Pause cancels the
 * current request and stores pause 1, and resume rereads curr from the row and restarts. The
 * static parseStringFromUrl separately fetches a playlist, saves a local copy and posts the URL
 * list to a Handler.
 */
package com.nornezo.hdvideo.utils;

import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.bean.RequestAndParserXml;
import com.nornezo.hdvideo.model.DownloadingDO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Download {
	private String mId = "";
	private String mName = "";
	/**
	 * Index of the next segment to fetch, and also its file name inside mLocalUrl, so segment 4 is
	 * saved as mLocalUrl/4.
	 */
	private int mCurr = 0;
	private String mProcess = "";
	private String mLocalUrl = "";
	private String mPath = "";
	private String mPic = "";
	private String mEpisode = "";
	private DbUtils dbUtils = null;
	private int mTimes = 0;
	/**
	 * Handle of the latest request only. Each downloadFilm call replaces it, so stop and pause
	 * cancel just that request.
	 */
	private HttpHandler handler = null;
	public boolean isPause = false;
	/**
	 * Pause state as stored, 0 for running and 1 for paused; the playlist callback starts a
	 * download only when it is 0.
	 */
	private int mPause;

	private List<String> mTsUrls;

	public Download(DownloadingDO dlo) {
		dbUtils = DataBaseHelper.getInstance(MyApplication.context);
		mPath = dlo.path;
		mName = dlo.name;
		mId = dlo.cid;
		mProcess = dlo.process;
		mPic = dlo.pic;
		mEpisode = dlo.episode;
		mLocalUrl = dlo.localUrl;
		mCurr = dlo.curr;
		mPause = dlo.pause;
		if(mPause == 1){
			isPause  = true;
		}else{
			isPause  = false;
		}
		
		// Deletes files mCurr through mCurr+2 so segments that may have been cut off are fetched
		// again; with curr 5 it removes files 5, 6 and 7.
		for(int i=mCurr;i<mCurr+3;i++){
			File f = new File(mLocalUrl +"/" + i);
			if(f.exists()){
				f.delete();
			}
		}
		
		// This constructor never assigns mTsUrls, so the playlist is always fetched again, and
		// downloading starts from that callback only when the stored pause is 0.
		if(mTsUrls == null){
			getTsUrlsAgain(dlo.path);
		}
	}

	public Download(String local, String path, List<String> tsUrls, String id, int pause, String process, String name, String pic, String episode) {
		mLocalUrl = local;
		mTsUrls = tsUrls;
		mPath = path;
		mName = name;
		mId = id;
		mProcess = process;
		mPic = pic;
		mEpisode = episode;
		mPause = pause;
		dbUtils = DataBaseHelper.getInstance(MyApplication.context);
		DownloadingDO downloadingDO = new DownloadingDO();
		downloadingDO.cid = id;
		downloadingDO.name = mName;
		downloadingDO.curr = mCurr;
		downloadingDO.size = tsUrls.size();
		downloadingDO.pause = pause;
		downloadingDO.process = mProcess;
		downloadingDO.localUrl = local;
		downloadingDO.path = path;
		downloadingDO.pic = mPic;
		downloadingDO.episode = mEpisode;
		try {
			DownloadingDO downloading = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", id));
			if (downloading != null) {
				mCurr = downloading.curr;
			}
			dbUtils.save(downloadingDO);
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (pause == 0) {
			downloadFilm(local, mCurr, tsUrls.get(mCurr));
		} else {
			isPause = true;
		}

	}

	public int getmCurr() {
		return mCurr;
	}

	public String getUrl() {
		return mLocalUrl;
	}

	public String getPath() {
		return mPath;
	}

	public String getId() {
		return mId;
	}

	public String getProcess() {
		return mProcess;
	}

	public void setProcess(int curr) {
		MyLog.e("Download setCurr = " + curr);
		try {
			DownloadingDO downloading = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mId));
			downloading.setCurr(curr);
			// The task is complete when the last index is stored: with size 10, storing curr 9
			// ends it. The row must already exist, since its fields are used without a null check.
			if (curr == downloading.size - 1) {
				mProcess = "下载已完成";
				downloading.setProcess(mProcess);
				stopDownloading();
				Constants.downloads.remove(this);
				
			}
			dbUtils.update(downloading);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void stopDownloading() {
		MyLog.e("Download stopDownloading    id=" + mId);
		if (handler != null) {
			handler.cancel();
		}
	}

	public void pauseDownloading() {
		MyLog.e("Download pauseDownloading "+isPause+"    id=" + mId);
		// With no request started yet, handler is null and nothing changes, not even isPause or
		// the stored row.
		if (handler != null) {
			handler.cancel();
			try {
				DownloadingDO downloading = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mId));
				downloading.setProcess(getProcess());
				downloading.setPause(1);
				dbUtils.update(downloading);
			} catch (DbException e) {
				e.printStackTrace();
			}
			isPause = true;
		}

		MyLog.e("Download pauseDownloading "+isPause+"    id=" + mId);
	}

	public void resumeDownloading() {
		MyLog.e("Download resumeDownloading    id=" + mId);
		DownloadingDO downloading;
		try {
			downloading = dbUtils.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", mId));

			if(downloading == null){
				return;
			}
			mPause = 0;
			mCurr = downloading.curr;
			isPause = false;
			
			// getTsUrlsAgain is asynchronous and, with mPause now 0, starts the download from its
			// own callback. mTsUrls stays null until that callback returns, so the check below
			// skips a second start.
			if(mTsUrls == null){
				getTsUrlsAgain(downloading.path);
			}
			
			// Removes the files for mCurr and mCurr+1, one fewer than the constructor clears; with
			// curr 5 that is files 5 and 6.
			for(int i=mCurr;i<mCurr+2;i++){
				File f = new File(mLocalUrl +"/" + i);
				if(f.exists()){
					f.delete();
				}
			}
			
			downloading.setPause(mPause);
			dbUtils.update(downloading);
			if (mTsUrls != null) {
				downloadFilm(mLocalUrl, mCurr, mTsUrls.get(mCurr));
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
	}

	public void downloadFilm(final String url, final int curr, final String path) {
		MyLog.e("downloading---url----"+url);
		MyLog.e("downloading---curr---"+curr);
		MyLog.e("downloading---path---"+path);
		handler = Constants.httpUtils.download(path, url + "/" + curr, true, false, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Works on the field mCurr, not the curr argument: the index is stored first, then
				// advanced, and the next segment is requested from inside this callback. With 3
				// segments, success on 2 stores 2, which completes the row, and mCurr 3 ends the
				// chain.
				setProcess(mCurr);
				MyLog.e("downloading---onSuccess---"+mCurr);
				mCurr++;
				if (mCurr < mTsUrls.size()) {
					downloadFilm(url, mCurr, mTsUrls.get(mCurr));
				} 
			}

		
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only a "Forbidden" failure retries the same segment. mTimes is never reset, so
				// there are at most 3 retries over the whole object. Any other failure pauses the
				// task.
				if ("Forbidden".equals(arg1) && mTimes < 3) {
					mTimes++;
					downloadFilm(url, curr, path);
				} else {
					isPause = true;
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
			}
		});
	}

	private void getTsUrlsAgain(String url) {
		Constants.httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The list is replaced before the null check, so a null result leaves an empty
				// list and no download starts.
				mTsUrls = new ArrayList<String>();
				if (responseInfo.result != null) {
					String m3u8Url = "http://203.0.113.16";
					InputStream stream = RequestAndParserXml.string2inputStream(responseInfo.result);
					BufferedReader bufReader = new BufferedReader(new InputStreamReader(stream));
					try {
						String line = "";
						while ((line = bufReader.readLine()) != null) {
							// Only lines starting with /hls are kept as segments, made absolute
							// with the host prefix above; tags and all other lines are dropped.
							if (line.length() > 0 && line.startsWith("/hls")) {
								line = m3u8Url + line;
								mTsUrls.add(line);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if (mPause == 0) {
						downloadFilm(mLocalUrl, mCurr, mTsUrls.get(mCurr));
					} 
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isPause = true;
			}
		});
	}

	public static void parseStringFromUrl(String url, final List<String> tsUrls, final Handler handler, final String contentCode) {
		Constants.httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
					String localM3u8Url = Constants.baseUrl + contentCode;
					InputStream stream = RequestAndParserXml.string2inputStream(responseInfo.result);
					BufferedReader bufReader = new BufferedReader(new InputStreamReader(stream));
					BufferedWriter writer = null;
					try {
						File fold = new File(localM3u8Url);
						if (!fold.exists()) {
							fold.mkdirs();
						}
						writer = new BufferedWriter(new FileWriter(new File(localM3u8Url + ".m3u8")));
						String line = "";
						while ((line = bufReader.readLine()) != null) {
							if (line.length() > 0 && line.startsWith("/hls")) {
								// In the local playlist a segment line becomes
								// ./contentCode/flipName, a path relative to the .m3u8 file; every
								// other line is copied unchanged.
								String flipName = StringUtils.getFlipName(line);
								line = "http://203.0.113.16" + line;
								tsUrls.add(line);
								writer.write("./" + contentCode + "/" + flipName);
								writer.newLine();
							} else {
								writer.write(line);
								writer.newLine();
							}
						}
						writer.flush();
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					// Posts what 2004 with the same tsUrls list object, so the receiver sees the
					// entries added here. Nothing is posted when the result is null or the request
					// fails.
					Message msg = new Message();
					msg.what = 2004;
					msg.obj = tsUrls;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
}
