// A plain stand-in for the VisualOn OSMP player SDK (no HDMI port here): the HDMI connection types.
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerHDMI {

	enum VO_OSMP_HDMI_CONNECTION_STATUS {
		VO_OSMP_HDMISTATE_UNKNOWN, VO_OSMP_HDMISTATE_CONNECT, VO_OSMP_HDMISTATE_DISCONNECT
	}

	interface onHDMIConnectionChangeListener {
		VOOSMPType.VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(VO_OSMP_HDMI_CONNECTION_STATUS status);
	}
}
