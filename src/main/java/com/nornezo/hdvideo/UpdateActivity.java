/*
 * Downloads an APK from the URL passed in the "updateFile" extra into an external-storage folder
 * named after SysInfo.sw_rel_ver, shows download progress, then opens the system package
 * installer. onCreate takes the file name from the URL and calls update, which creates the folder
 * and checks storage before downloadFile starts a background thread. That thread reports through
 * myhandler, which moves the progress bar or shows an error dialog on the main thread. Static
 * fields (pb, anzhFile, this_, apk_name, which_update) carry the current instance's state between
 * thread, handler and dialogs, and isCancel, set in onDestroy, stops the download loop and
 * silences the handler.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;

import com.nornezo.platform.bean.SysInfo;
import com.nornezo.platform.file.WasuFileManagerImpl;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.util.WasuLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class UpdateActivity extends Activity {
	private static final String TAG = "UpdateActivity";
	/**
	 * Values for Message.what handled by myhandler; arg1 carries a percentage only with
	 * PROGRESS_UPDATE.
	 */
	private static final int PROGRESS_UPDATE = 0;
	private static final int UPDATE_FAILURE = 1;
	private static final int SDCARD_EXCEPTION = 2;
	private static final int UPDATE_EXCEPTION = 3;
	private static String apk_name;
	private static String update_path = "documents/wasu/Upgrade";
	/**
	 * Built once at class initialization from sw_rel_ver, and is the same folder update() creates
	 * under update_path.
	 */
	private static String apk_path = "documents/wasu/Upgrade/" + SysInfo.sw_rel_ver;
	private static ProgressBar pb;
	private static File anzhFile;
	private static UpdateActivity this_;
	/**
	 * 0 makes any error dialog end the whole process; any other value returns RESULT_OK to the
	 * caller instead.
	 */
	private static int which_update = 0;
	private String softwareUrl;
	private boolean isCancel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_layout);
		this_ = this;
		pb = (ProgressBar) findViewById(R.id.pb);
		Intent intent = getIntent();
		which_update = intent.getIntExtra("which_update", 0);
		softwareUrl = intent.getStringExtra("updateFile");
		
		if (TextUtils.isEmpty(softwareUrl)) {
			sendMessage(UPDATE_EXCEPTION);
		} else {
			// Keeps the text after the last slash, e.g. ".../dl/app.apk" gives "app.apk"; with no
			// slash lastIndexOf is -1 and the whole string is used.
			apk_name = softwareUrl.substring(softwareUrl.lastIndexOf("/") + 1);
			update();
		}

	}
	
	@Override
	protected void onDestroy() {
		// Stops the download loop at its next chunk and makes myhandler drop later messages, so no
		// dialog opens on a destroyed activity.
		isCancel = true;
		super.onDestroy();
	}

	private void update() {
		WasuFileManagerImpl fileManager = new com.nornezo.platform.file.WasuFileManagerImpl();
		// 建立文件夹
		fileManager.createDirectory(SysInfo.sw_rel_ver, Environment.getExternalStorageDirectory()+File.separator+update_path);
		// Must be set before downloadFile, since the thread, install check and failure dialog all
		// read it.
		anzhFile = new File(Environment.getExternalStorageDirectory()+File.separator+apk_path+File.separator+apk_name);
		if (isExistSdcard())
			downloadFile();
		else
			sendMessage(SDCARD_EXCEPTION);
	}

	/**
	 * 判断SD卡是否已挂载且可写
	 */
	private static boolean isExistSdcard() {
		String state = Environment.getExternalStorageState();
		// 是否可以写
		if (Environment.MEDIA_MOUNTED.equals(state) && Environment.getExternalStorageDirectory().canWrite()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取指定路径所在存储的可用空间大小（字节）
	 */
	private static long getAvailableStore(String filePath) {
		StatFs stat = new StatFs(filePath);
		// Values are widened to long before the multiplications below, so large volumes do not
		// overflow int.
		long blockSize = stat.getBlockSize();// 取区块数据大小
		long totalBlocks = stat.getBlockCount();// 取区块总量
		long availableBlocks = stat.getAvailableBlocks();// 取可用区块数
		long allBytes = totalBlocks * blockSize;// 总空间
		long availaByte = availableBlocks * blockSize;// 可用空间
		return availaByte;
	}

	private void downloadFile() {
		Thread thread = new Thread() {

			// Every failure path leads here, which shows the network-error dialog through
			// myhandler.
			private void downException() {
				sendMessage(UPDATE_FAILURE);
			}

			public void run() {
				try {
					WasuLog.i(TAG, "softwareUrl="+softwareUrl);
					// Checked before each request so a closed activity does not start a new
					// download.
					if (isCancel) {
						return;
					}
					InputStream is = WasuWebUtils.doPostReturnAsStream(softwareUrl,
							null, 30 * 1000, 30 * 1000);
					// -1 marks an unknown size; the stream is treated as unusable unless a length
					// is found.
					long length = -1;
					if (null != is) {
						length = WasuWebUtils.getContentLength();
						WasuLog.i(TAG, "getContentLength="+length);
						WasuLog.i(TAG, "getResponseCode="+WasuWebUtils.getResponseCode());
						// 查看是否需要重定向
						if (length == -1)
							if (WasuWebUtils.getResponseCode().intValue() == HttpURLConnection.HTTP_MOVED_TEMP) {
								// Only one 302 redirect is followed; with no Location header the
								// first stream is kept and its length read again.
								if (WasuWebUtils.getLocation() == null
										|| WasuWebUtils.getLocation().length() <= 0) {
								} else {
									// 再一次请求该网址
									if (isCancel) {
										return;
									}
									is = WasuWebUtils.doPostReturnAsStream(WasuWebUtils.getLocation(),
											null, 30 * 1000, 30 * 1000);
								}

								if (null != is) {
									length = WasuWebUtils.getContentLength();
								}
							}
						WasuLog.i(TAG, "software length="+length);
						// An unknown length is a failure, since progress below divides by length.
						if (length == -1) {
							WasuLog.i(TAG, "downException");
							downException();
							return;
						}
						WasuLog.i(TAG, "software length="+length);
						// 已存在大小相同的文件则直接安装，否则删除
						if(anzhFile.exists()){
							WasuLog.i(TAG, "已经存在的版本大小="+anzhFile.length());
							WasuLog.i(TAG, "网关的版本大小="+length);
							WasuLog.i(TAG, "是否相同="+(length == anzhFile.length()));
							// A file whose byte count matches is taken as already complete and
							// installed without downloading; any other size is deleted.
							if(length == anzhFile.length()){
								WasuLog.i(TAG, "install");
								install();
								return ;
							}else{
								WasuLog.i(TAG, "delete");
								anzhFile.delete();
							}
						}
						WasuLog.i(TAG, "available");
						// 判断存储空间是否足够
						if (getAvailableStore(Environment.getExternalStorageDirectory().getPath()) / 1024 / 1024 < 10) {
							sendMessage(SDCARD_EXCEPTION);
							return;
						}
						WasuLog.i(TAG, "down");
						// 初始化文件
						long total = 0L;

						File fCurDir = new File(apk_path);

						if (!fCurDir.exists())
							fCurDir.mkdir();

						anzhFile.createNewFile();

						FileOutputStream fos = new FileOutputStream(anzhFile);
						try {
						int ch = 0;
						byte[] buf = new byte[1024];
						int progress = 0;
						// read returns -1 at end of stream; cancelling also ends the loop, leaving
						// a partial file.
						while (((ch = is.read(buf)) > 0) && !isCancel) {
							fos.write(buf, 0, ch);
							total += ch;
							// Percent done, e.g. 512000 of 1024000 bytes gives 50; a message is
							// sent only when this whole number changes.
							int temp = (int) (total * 100 / length);
							if (progress != temp) {
								Message msg = new Message();
								msg.arg1 = temp;
								msg.what = PROGRESS_UPDATE;
								myhandler.sendMessage(msg);
								progress = temp;
							}
							WasuLog.i(TAG, "down arg1="+progress+" total="+total+" length="+length);
						}
						fos.flush();
						} finally {
						if (fos != null) {
							fos.close();
						}
						}
						// An early end or cancel leaves total below length and is reported as
						// failure; the dialog's OK handler then deletes the partial file.
						if(total < length){
							downException();
							return;
						}
						// Final update so the bar shows the completed percentage before the
						// installer opens.
						Message msg = new Message();
						msg.arg1 = (int) (total * 100 / length);
						msg.what = PROGRESS_UPDATE;
						myhandler.sendMessage(msg);
						install();
					} else {
						WasuLog.i(TAG, "downException1");
						downException();
					}
				} catch (Exception e) {
					WasuLog.i(TAG, "eee="+e.toString());
					e.printStackTrace();
					downException();
				}finally {
					// Runs on every exit path, including the early returns above.
					WasuWebUtils.release();
				}
			}

		};
		thread.start();

	}

	private void install() {
		// install is called from the download thread, so starting the installer and finishing are
		// posted to the main thread.
		myhandler.post(new Runnable() {
			@Override
			public void run() {
				installFile();
				finish();
			}
		});

	}

	private void installFile() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+File.separator+apk_path+File.separator+apk_name)),
				"application/vnd.android.package-archive");
		// Needed to start the installer as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Created during instance initialization on the main thread, so all messages are handled on
	 * the UI thread.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isCancel) {
				return;
			}
			switch (msg.what) {
			case PROGRESS_UPDATE:
				pb.setProgress(msg.arg1);
				break;
			case UPDATE_FAILURE:
				// Not cancelable, so only the OK button, which decides between exit and returning
				// a result, closes it.
				new AlertDialog.Builder(this_).setMessage(R.string.update_network_error).setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (anzhFile.exists()) {
									anzhFile.delete();
								}
								if (which_update == 0) {
									this_.finish();
									System.exit(0);
								} else {
									setResult(RESULT_OK);
									this_.finish();
								}
							}
						}).create().show();
				break;
			case SDCARD_EXCEPTION:
				new AlertDialog.Builder(this_).setMessage(R.string.update_sdcard_error).setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (which_update == 0) {
									this_.finish();
									System.exit(0);
								} else {
									setResult(RESULT_OK);
									this_.finish();
								}
							}
						}).create().show();
				break;
			case UPDATE_EXCEPTION:
				new AlertDialog.Builder(this_).setMessage(R.string.update_error).setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (which_update == 0) {
									WasuLog.i(TAG,"which update");
									this_.finish();
									// Unlike the other dialogs, which_update 0 here opens
									// ActivityMain instead of ending the process.
									Intent intent = new Intent(UpdateActivity.this,ActivityMain.class);
									startActivity(intent);
								} else {
									WasuLog.i(TAG,"RESULT_OK");
									setResult(RESULT_OK);
									this_.finish();
								}
							}
						}).create().show();
				break;

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is RESULT_CANCELED; only that case for request 0 closes this activity.
		if (requestCode == 0 && resultCode == 0) {
			finish();
			setResult(RESULT_OK);
		}
	}

	/**
	 * Safe to call from any thread, since the message is queued to myhandler on the main thread.
	 */
	public void sendMessage(int messageType) {
		Message waitMessage = new Message();
		waitMessage.what = messageType;
		myhandler.sendMessage(waitMessage);
	}

}
