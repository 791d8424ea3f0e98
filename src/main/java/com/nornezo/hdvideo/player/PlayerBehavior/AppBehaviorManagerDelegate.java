package com.nornezo.hdvideo.player.PlayerBehavior;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/** Carries out the behaviour events of an AppBehaviorManager; extra tells what caused them. */
public interface AppBehaviorManagerDelegate {
	VO_OSMP_RETURN_CODE handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID id, String extra);
}
