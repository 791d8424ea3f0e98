// A plain stand-in for the VisualOn OSMP player SDK (no HDMI port here): detection can be switched
// but never reports a change.
package com.visualon.OSMPPlayerImpl;

import android.content.Context;

import com.visualon.OSMPPlayer.VOCommonPlayerHDMI;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public class VOCommonPlayerHDMIImpl implements VOCommonPlayerHDMI {
	private boolean mEnabled;

	public VO_OSMP_RETURN_CODE enableHDMIDetection(Context context, boolean enable) {
		mEnabled = enable;
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
}
