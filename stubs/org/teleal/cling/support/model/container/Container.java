// A working replacement of Cling's DIDL model (org.teleal.cling 1.x), called members only: a
// container (object.container) and the items in it.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

import java.util.ArrayList;
import java.util.List;

public class Container extends DIDLObject {
	private final List<Item> items = new ArrayList<Item>();

	public Container() {
		super("object.container");
	}

	public List<Item> getItems() {
		return items;
	}

	public void addItem(Item item) {
		items.add(item);
	}
}
