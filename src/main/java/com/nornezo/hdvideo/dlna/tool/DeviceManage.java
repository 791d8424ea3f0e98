package com.nornezo.hdvideo.dlna.tool;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.teleal.cling.standin.TVRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds the TVs (renderers) on the network and holds the one cast to. Observers hear of each
 * change on the handler given to init (the main thread).
 */
public class DeviceManage {
	public static final int STATUS_SCAN_FINISHED = 3;
	public static final int STATUS_DEVICE_ADDED = 4;
	public static final int STATUS_DEVICE_REMOVED = 10;
	public static final int STATUS_PROJECTION_DEVICE_CHANGED = 11;
	/** Port of the local media server, on the Wi-Fi address. */
	public static final int MEDIA_SERVER_PORT = 8192;

	public interface statusChangeObserver {
		/** data: the DeviceItem concerned, or null. */
		void notify(int status, Object data);
	}

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext = null;
	private final List<statusChangeObserver> mObservers = new ArrayList<statusChangeObserver>();
	private final List<DeviceItem> mDevices = new ArrayList<DeviceItem>();
	private DeviceItem mProjectionDevice = null;

	public void init(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;
	}

	public void registerObserver(statusChangeObserver observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void unregisterObserver(statusChangeObserver observer) {
		mObservers.remove(observer);
	}

	/** The UPnP side here is the search alone: starting it is a scan. */
	public void startUpnpService() {
		scanTVDevice();
	}

	/** Searches the network; TVs found are added, TVs gone are removed, then the scan finishes. */
	public void scanTVDevice() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<TVRenderer> found = TVRenderer.discover();
				for (Iterator<DeviceItem> it = mDevices.iterator(); it.hasNext(); ) {
					DeviceItem item = it.next();
					if (!found.remove(item.getRenderer())) {
						it.remove();
						if (item == mProjectionDevice) {
							mProjectionDevice = null;
						}
						notifyObservers(STATUS_DEVICE_REMOVED, item);
					}
				}
				for (TVRenderer renderer : found) {
					DeviceItem item = new DeviceItem(renderer);
					mDevices.add(item);
					notifyObservers(STATUS_DEVICE_ADDED, item);
				}
				notifyObservers(STATUS_SCAN_FINISHED, null);
			}
		});
	}

	public int getCount() {
		return mDevices.size();
	}

	public DeviceItem getItem(int index) {
		return mDevices.get(index);
	}

	public void setProjectionDevice(DeviceItem item) {
		mProjectionDevice = item;
		notifyObservers(STATUS_PROJECTION_DEVICE_CHANGED, item);
	}

	public DeviceItem getProjectionDevice() {
		return mProjectionDevice;
	}

	/** The TV the remote controls is the one cast to. */
	public DeviceItem getRemoteControlDevice() {
		return mProjectionDevice;
	}

	/** "ip:port" of the local media server on the Wi-Fi network. */
	public String getMediaServerAddress() {
		WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff)
				+ ":" + MEDIA_SERVER_PORT;
	}

	private void notifyObservers(int status, Object data) {
		for (statusChangeObserver observer : new ArrayList<statusChangeObserver>(mObservers)) {
			observer.notify(status, data);
		}
	}
}
