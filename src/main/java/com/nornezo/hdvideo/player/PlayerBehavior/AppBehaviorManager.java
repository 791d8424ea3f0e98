package com.nornezo.hdvideo.player.PlayerBehavior;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * Turns the player's events and return codes into behaviour events for its delegate, as the
 * configuration file (appcfg.xml) says, and holds the options the player screens read.
 */
public interface AppBehaviorManager {

	enum APP_BEHAVIOR_EVENT_ID {
		APP_BEHAVIOR_STOP_PLAY, APP_BEHAVIOR_CONTINUE_PLAY, APP_BEHAVIOR_PAUSE_PLAY,
		APP_BEHAVIOR_FAST_FORWARD_SECONDS, APP_BEHAVIOR_SWITCH_ENGINE
	}

	boolean loadCfgFile(String path);

	void setDelegate(AppBehaviorManagerDelegate delegate);

	/** eventId is a CPlayer.APP_UI_EVENT_ID value. */
	VO_OSMP_RETURN_CODE processEvent(int eventId, int param1, int param2, Object obj);

	/** Returns 1 when playback must be abandoned, else 0. */
	int processReturnCode(String where, int code);

	OptionItem getOptionItemByID(int id);
}
