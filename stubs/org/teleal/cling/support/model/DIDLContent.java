// A working replacement of Cling's DIDL model (org.teleal.cling 1.x), called members only: the
// items of a DIDL-Lite document.
package org.teleal.cling.support.model;

import org.teleal.cling.support.model.item.Item;

import java.util.ArrayList;
import java.util.List;

public class DIDLContent {
	private final List<Item> items = new ArrayList<Item>();

	public DIDLContent() {
	}

	public List<Item> getItems() {
		return items;
	}

	public void addItem(Item item) {
		items.add(item);
	}
}
