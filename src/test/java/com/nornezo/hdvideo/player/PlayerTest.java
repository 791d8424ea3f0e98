/*
 * Exercises the player wrapper CPlayer and its behaviour manager against config assets and a local
 * two-segment playlist. behaviourManager copies cap.xml and appcfg.xml, loads appcfg.xml, and
 * installs a delegate that records every behaviour event in the shared behaviours list. The second
 * test starts playback and waits in real time for the open to finish. It then drives pause, seek
 * and completion with the Robolectric clock.
 */
package com.nornezo.hdvideo.player;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManager.APP_BEHAVIOR_EVENT_ID;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManagerDelegate;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.nornezo.hdvideo.player.PlayerBehavior.AppBehaviorManagerImpl.OPTION_ID;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CPlayer.APP_UI_EVENT_ID;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CommonFunc;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player wrapper as the player screens drive it, with the assets ActivityMain copies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The delegate in behaviourManager fills this list, and JUnit makes a new instance per test,
	 * so events do not leak between tests.
	 */
	private final List<Object> behaviours = new ArrayList<Object>();

	private AppBehaviorManager behaviourManager() {
		CommonFunc.copyfile(app, "cap.xml", "cap.xml");
		CommonFunc.copyfile(app, "appcfg.xml", "appcfg.xml");
		AppBehaviorManager manager = new AppBehaviorManagerImpl(app);
		// The config is loaded from the user path after the copies, and loadCfgFile must report
		// success.
		assertTrue(manager.loadCfgFile(CommonFunc.getUserPath(app) + "/appcfg.xml"));
		manager.setDelegate(new AppBehaviorManagerDelegate() {
			@Override
			public VO_OSMP_RETURN_CODE handleBehaviorEvent(APP_BEHAVIOR_EVENT_ID id, String extra) {
				behaviours.add(id);
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
			}
		});
		return manager;
	}

	@Test
	public void appcfgGivesOptionsAndStopsOnAFailedStart() {
		AppBehaviorManager manager = behaviourManager();
		assertEquals(0, manager.getOptionItemByID(OPTION_ID.OPTION_LOOP_ID.getValue()).getSelect());
		assertEquals(0, manager.getOptionItemByID(OPTION_ID.OPTION_DOWNLOAD_ID.getValue()).getSelect());
		// A clean return code gives 0 and no event, while ERR_STATUS from a start gives 1 and asks
		// the delegate to stop playback.
		assertEquals(0, manager.processReturnCode("CPlayer start", VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()));
		assertTrue(behaviours.isEmpty());
		assertEquals(1, manager.processReturnCode("CPlayer start", VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS.getValue()));
		assertEquals(APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_STOP_PLAY, behaviours.get(0));
	}

	@Test
	public void playsAnEpisodeToItsEnd() throws Exception {
		String playlist = CommonFunc.getUserPath(app) + "/episode.m3u8";
		FileWriter w = new FileWriter(playlist);
		// Two segments of 5.0 s each, closed by an end tag, give a fixed range of 2 × 5000 = 10000
		// ms.
		w.write("#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:5.0,\n0.ts\n#EXTINF:5.0,\n1.ts\n#EXT-X-ENDLIST\n");
		w.close();
		final List<APP_UI_EVENT_ID> events = new ArrayList<APP_UI_EVENT_ID>();
		CPlayer player = new CPlayer(app);
		player.setBehavior(behaviourManager());
		player.setUIListener(new CPlayer.APPUIEventListener() {
			@Override
			public VO_OSMP_RETURN_CODE onEvent(APP_UI_EVENT_ID id, int p1, int p2, Object obj) {
				// Every UI event must be delivered on the main looper, whichever thread raised it.
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				events.add(id);
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
			}

			@Override
			public VO_OSMP_RETURN_CODE onDownloadEvent(APP_UI_EVENT_ID id, int p1, int p2, Object obj) {
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
			}
		});
		player.setPlayerURL(playlist);
		player.createPlayer();
		assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, player.start());
		// Waits up to 500 × 10 ms = 5 s of real time, idling the main looper each round so posted
		// events are delivered.
		for (int i = 0; i < 500 && !events.contains(APP_UI_EVENT_ID.APP_UI_EVENT_OPEN_FINISHED); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER, events.get(0));
		assertEquals(10000, player.getRightPosition() - player.getLeftPosition());
		assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player.getPlayerStatus());

		// Position follows the scheduler clock, so 3 s idled gives 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3000, player.getCurrentPosition());
		player.pause();
		// While paused, 20 s of clock leave the position at 3000 and playback does not complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(3000, player.getCurrentPosition());
		assertFalse(events.contains(APP_UI_EVENT_ID.APP_UI_EVENT_PLAY_COMPLETE));

		player.pause();
		// The seek fraction scales the 10000 ms range: 0.5 × 10000 = 5000. Playback runs again
		// after the second pause call and the seek, so 5 s more reaches 10000, the end.
		player.seekTo(0.5f);
		assertEquals(5000, player.getCurrentPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(APP_UI_EVENT_ID.APP_UI_EVENT_PLAY_COMPLETE, events.get(events.size() - 1));
		assertEquals(10000, player.getCurrentPosition());
		assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED, player.getPlayerStatus());
	}
}
