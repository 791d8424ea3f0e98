// A working replacement of Cling's DIDL model (org.teleal.cling 1.x), called members only: what
// items and containers share, id, parent id, title, UPnP class and resources.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {
	private String id;
	private String parentID;
	private String title;
	private final String upnpClass;
	private final List<Res> resources = new ArrayList<Res>();

	protected DIDLObject(String upnpClass) {
		this.upnpClass = upnpClass;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpnpClass() {
		return upnpClass;
	}

	public List<Res> getResources() {
		return resources;
	}

	public void addResource(Res res) {
		resources.add(res);
	}

	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}
}
