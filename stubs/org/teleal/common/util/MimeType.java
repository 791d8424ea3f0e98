// A working replacement of Cling's org.teleal.common.util.MimeType, called members only: a
// type/subtype pair, "*/*" when made without one.
package org.teleal.common.util;

public class MimeType {
	private final String type;
	private final String subtype;

	public MimeType() {
		this("*", "*");
	}

	public MimeType(String type, String subtype) {
		this.type = type;
		this.subtype = subtype;
	}

	@Override
	public String toString() {
		return type + "/" + subtype;
	}
}
