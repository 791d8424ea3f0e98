package com.nornezo.hdvideo.dlna.mediaserver;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/** One node of the media server's content tree: a container or an item. */
public class ContentNode {
	private final String mId;
	private final Container mContainer;
	private final Item mItem;

	public ContentNode(String id, Container container) {
		mId = id;
		mContainer = container;
		mItem = null;
	}

	public ContentNode(String id, Item item) {
		mId = id;
		mContainer = null;
		mItem = item;
	}

	public String getId() {
		return mId;
	}

	public Container getContainer() {
		return mContainer;
	}

	public Item getItem() {
		return mItem;
	}
}
