// A plain stand-in for the VisualOn OSMP player SDK (no decoder or display here): the listener
// the player and downloader stand-ins report their events to, on the main thread.
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerListener {
	VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VOOSMPType.VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj);
}
