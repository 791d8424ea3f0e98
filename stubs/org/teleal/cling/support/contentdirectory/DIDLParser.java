// A working replacement of Cling's DIDL model (org.teleal.cling 1.x), called members only:
// generate() writes a DIDL-Lite document of the content's items.
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;

public class DIDLParser {

	public DIDLParser() {
	}

	public String generate(DIDLContent content) throws Exception {
		StringBuilder sb = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		for (Item item : content.getItems()) {
			sb.append("<item id=\"").append(escape(item.getId())).append("\" parentID=\"")
					.append(escape(item.getParentID())).append("\" restricted=\"1\">");
			sb.append("<dc:title>").append(escape(item.getTitle())).append("</dc:title>");
			sb.append("<upnp:class>").append(item.getUpnpClass()).append("</upnp:class>");
			for (Res res : item.getResources()) {
				sb.append("<res");
				if (res.getProtocolInfo() != null) {
					sb.append(" protocolInfo=\"").append(escape(res.getProtocolInfo().toString())).append('"');
				}
				sb.append('>').append(escape(res.getValue())).append("</res>");
			}
			sb.append("</item>");
		}
		return sb.append("</DIDL-Lite>").toString();
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
