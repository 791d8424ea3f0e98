// A working replacement of Cling's DIDL model (org.teleal.cling 1.x), called members only: a
// resource of a DIDL object, its URI and protocolInfo.
package org.teleal.cling.support.model;

public class Res {
	private String value;
	private ProtocolInfo protocolInfo;

	public Res() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ProtocolInfo getProtocolInfo() {
		return protocolInfo;
	}

	public void setProtocolInfo(ProtocolInfo protocolInfo) {
		this.protocolInfo = protocolInfo;
	}
}
