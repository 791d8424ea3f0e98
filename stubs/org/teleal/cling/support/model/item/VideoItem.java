// A working replacement of Cling's DIDL model (org.teleal.cling 1.x), called members only: a
// video item (object.item.videoItem).
package org.teleal.cling.support.model.item;

public class VideoItem extends Item {

	public VideoItem() {
		super("object.item.videoItem");
	}
}
