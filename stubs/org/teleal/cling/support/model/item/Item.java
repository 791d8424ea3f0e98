// A working replacement of Cling's DIDL model (org.teleal.cling 1.x), called members only: an item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class Item extends DIDLObject {

	public Item() {
		this("object.item");
	}

	protected Item(String upnpClass) {
		super(upnpClass);
	}
}
