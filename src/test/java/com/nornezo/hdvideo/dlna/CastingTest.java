/*
 * Runs the casting path end to end: device discovery through the shared DeviceManage, DIDL
 * metadata built with Cling, and playback control through the TVProjectionPlayer singleton.
 * Results arrive through observer and callback lists. The test reads those lists only after idling
 * the main looper.
 */
package com.nornezo.hdvideo.dlna;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.nornezo.hdvideo.dlna.tool.DeviceItem;
import com.nornezo.hdvideo.dlna.tool.DeviceManage;
import com.nornezo.hdvideo.dlna.tool.TVProjectionPlayer;
import com.nornezo.hdvideo.dlna.tool.profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Casting as ActivityDetail does it: scan, pick the TV, send the video with its DIDL, play. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CastingTest {

	@Test
	public void scanFindsTheTVWhichPlaysWhatIsSent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<Integer> statuses = new ArrayList<Integer>();
		DeviceManage manage = profile.getInstance().getDeviceManage();
		// The Handler is created on the test's main looper, so status notices are only seen once
		// that looper is idled.
		manage.init(new Handler(), app);
		manage.registerObserver(new DeviceManage.statusChangeObserver() {
			@Override
			public void notify(int status, Object data) {
				statuses.add(status);
			}
		});
		manage.startUpnpService();
		shadowOf(Looper.getMainLooper()).idle();
		// Status 4 arrives before 3, and the list records the order, so swapping them fails the
		// test.
		assertEquals(Arrays.asList(4, 3), statuses);
		assertEquals(1, manage.getCount());
		DeviceItem tv = manage.getItem(0);
		assertEquals("Living Room TV", tv.toString());
		manage.setProjectionDevice(tv);
		// Identity, not equality: the chosen item itself must become the remote-control device.
		assertTrue(manage.getRemoteControlDevice() == tv);

		String url = "http://media.example/hls/movie.m3u8";
		VideoItem item = new VideoItem();
		item.setTitle("Movie");
		item.setId("Movie");
		item.setParentID("1");
		Res res = new Res();
		res.setValue(url);
		res.setProtocolInfo(new ProtocolInfo(new MimeType()));
		item.addResource(res);
		DIDLContent didl = new DIDLContent();
		didl.addItem(item);
		String metaData = new DIDLParser().generate(didl);
		assertTrue(metaData.contains("<res protocolInfo=\"http-get:*:*/*:*\">" + url + "</res>"));

		final List<Object[]> results = new ArrayList<Object[]>();
		TVProjectionPlayer player = TVProjectionPlayer.getInstance();
		player.setCallBack(new TVProjectionPlayer.TVProjectionPlayerCallBack() {
			@Override
			public void actionResult(int actionType, boolean success, String errMsg, Object data) {
				results.add(new Object[]{actionType, success, data});
			}
		});
		player.setTVMode(true);
		assertTrue(player.setMultimediaURI(url, metaData, 0));
		player.play();
		shadowOf(Looper.getMainLooper()).idle();
		// Each result is {actionType, success, data}, and only the first two are compared. Action
		// 0 and then action 1 must both succeed.
		assertEquals(Arrays.asList(0, true), Arrays.asList(results.get(0)).subList(0, 2));
		assertEquals(Arrays.asList(1, true), Arrays.asList(results.get(1)).subList(0, 2));
		assertTrue(profile.isCastingNow);

		// Thirty seconds of scheduler time pass, so the position query comes back as action 6 with
		// 30 elapsed seconds of a 45 × 60 = 2700 second track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		player.getPositionInfo();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, results.get(2)[0]);
		PositionInfo position = (PositionInfo) results.get(2)[2];
		assertEquals(30, position.getTrackElapsedSeconds());
		assertEquals(45 * 60, position.getTrackDurationSeconds());
	}
}
