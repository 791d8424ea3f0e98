// A working replacement of Cling's DIDL model (org.teleal.cling 1.x), called members only: the
// protocolInfo of a resource, "http-get:*:<mime type>:*".
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class ProtocolInfo {
	private final MimeType contentFormat;

	public ProtocolInfo(MimeType contentFormat) {
		this.contentFormat = contentFormat;
	}

	@Override
	public String toString() {
		return "http-get:*:" + contentFormat + ":*";
	}
}
