/*
 * Keeps the media server's content nodes in one static map keyed by id, seeded when the class
 * loads with root "0" (parent "-1") and the video container "1" under it. Reads and writes are
 * synchronized on the class.
 */
package com.nornezo.hdvideo.dlna.mediaserver;

import org.teleal.cling.support.model.container.Container;

import java.util.HashMap;
import java.util.Map;

/** The local media server's content: root "0" holding the video container "1" and its items. */
public class ContentTree {
	public static final String ROOT_ID = "0";
	public static final String VIDEO_ID = "1";

	private static final Map<String, ContentNode> sNodes = new HashMap<String, ContentNode>();

	static {
		Container root = new Container();
		root.setId(ROOT_ID);
		root.setParentID("-1");
		root.setTitle("Root");
		Container video = new Container();
		video.setId(VIDEO_ID);
		video.setParentID(ROOT_ID);
		video.setTitle("Videos");
		sNodes.put(ROOT_ID, new ContentNode(ROOT_ID, root));
		sNodes.put(VIDEO_ID, new ContentNode(VIDEO_ID, video));
	}

	public static synchronized ContentNode getNode(String id) {
		return sNodes.get(id);
	}

	/**
	 * A repeated id replaces the node stored before it, and getNode returns null for an id never
	 * added.
	 */
	public static synchronized void addNode(String id, ContentNode node) {
		sNodes.put(id, node);
	}
}
