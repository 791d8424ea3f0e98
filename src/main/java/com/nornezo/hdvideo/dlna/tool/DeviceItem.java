package com.nornezo.hdvideo.dlna.tool;

import org.teleal.cling.standin.TVRenderer;

/** One TV (renderer) found on the network; the same object for as long as the TV stays found. */
public class DeviceItem {
	private final TVRenderer mRenderer;

	public DeviceItem(TVRenderer renderer) {
		mRenderer = renderer;
	}

	public TVRenderer getRenderer() {
		return mRenderer;
	}

	/** The TV's name, as the menu shows it. */
	@Override
	public String toString() {
		return mRenderer.getFriendlyName();
	}
}
