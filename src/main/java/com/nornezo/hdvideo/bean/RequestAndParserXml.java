package com.nornezo.hdvideo.bean;

import com.google.gson.Gson;
import com.nornezo.sdk.models.item.ClientUpdateMessage;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.ContentDetail;
import com.nornezo.sdk.models.item.ContentListBean;
import com.nornezo.sdk.models.item.ContentPlayUrl;
import com.nornezo.sdk.models.item.Folder;
import com.nornezo.sdk.models.item.Hotword;
import com.nornezo.sdk.models.item.Schedule;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import it.sauronsoftware.SecurityUtil;

/**
 * The catalogue protocol: builds the requests the app posts and parses the replies into the sdk
 * beans.
 *
 * Request (UTF-8 XML; characters outside ASCII are written as character references, so the body
 * is plain ASCII): one element, one child element per parameter given, a null parameter left out:
 *   <request command="COMMAND"><name>value</name>...</request>
 *   CONTENT_QUERY          code, site, folder_code            -> content detail
 *   CONTENT_URL_QUERY      code, site, folder_code, bitrate   -> play urls
 *   RELATIVE_CONTENT_QUERY code (folder), site, page_index (1-based), page_size -> content list
 *   RELATIVE_FOLDER_QUERY  code (folder), site                -> sub folders
 *   CONTENT_SEARCH         type ("" = all), keyword, folder_code, page_index, page_size -> content list
 *   CHANNEL_SCHEDULE_QUERY code (channel, Content.tags), date (yyyyMMdd) -> the channel's schedules
 *                          from today up to and including date, in time order
 *   FILTER_CONTENT_QUERY   folder_code, area, type, year ("" = any), sort (0 newest first, 1 most
 *                          viewed first), page_index, page_size -> content list
 *   QUERY_HOTWORD          count                              -> hot words
 *   SET_SCORE              code, folder_code, score ; SET_COUNT code, type, folder_code, item_code
 *   CLIENT_UPDATE          (none): the update service answers it in JSON (UpdataInfo: versionCode,
 *                          versionName, update, url, force, with "code":0), the catalogue with
 *                          an update message
 *   user content commands (Server.do, text/xml): command = the cmd given (collectionList,
 *   historyList, addCollection, addHistory, modifyHistory, identificationCollection,
 *   identificationHistory, deleteCollection, deleteHistory), children verification (the JSON of
 *   Verification: openId, timestamp) and value (SecurityUtil.encrypt(timestamp, json), json being
 *   {"page":1,"page_size":10} for the lists, the CollectionJsonObj for add/modify,
 *   {"ids":["a","b"]} for identification, {ids:[a, b]} for delete). Replies are JSON:
 *   {"code":"1000","result":...}.
 * Login (application/json, JSON both ways): {"command":"GET_CODE","phone":".."} and
 * {"command":"LOGIN","phone":"..","code":".."}; reply {"code":"0","msg":"..","openId":".."}.
 *
 * Reply: <response> with one of these children; each field is an element named as the bean
 * field, lists are an element named as the list field holding one element per item:
 *   <contents total_page="N"><content><code/><name/><type/>...<image_files><image_file><index/>
 *       <type/><url/></image_file></image_files></content>...</contents>
 *   <content> the detail fields, image_files, media_files (media_file: type, url, play_length),
 *       series_items (series_item: code, index, item_name, image_files, media_files), channels
 *       (channel: play_url) </content>
 *   <folders><folder><code/><name/><icon_url/><parent_folder_code/></folder></folders>
 *   <schedules><schedule><name/><begin_date/><begin_time/><duration/><descrition/></schedule>
 *       ...</schedules>
 *   <hotwords><hotword><name/></hotword></hotwords>
 *   <play_urls><play_url><url/><downurl/></play_url></play_urls>
 *   <update_message><version_code/><version_name/><message/><url/><force/></update_message>
 * A failed query is answered with an empty <response/>. The parsers fill the bean or list given
 * and leave it as it was on a failed, empty or unreadable reply; they never throw.
 */
public class RequestAndParserXml {

	private static final String[] PARAMS = {"code", "site", "folder_code", "date", "page_index", "page_size", "bitrate"};
	private static final String[] SEARCH_PARAMS = {"type", "keyword", "folder_code", "date", "page_index", "page_size", "bitrate"};

	public static String requestFactory(String command, String p1, String p2, String p3, String p4, String p5,
			String p6, String p7) {
		return request(command, "CONTENT_SEARCH".equals(command) ? SEARCH_PARAMS : PARAMS,
				p1, p2, p3, p4, p5, p6, p7);
	}

	public static String requestFactory2(String command, String count) {
		return request(command, new String[]{"count"}, count);
	}

	public static String requestFiler(String folderCode, String area, String type, String year, int sort,
			String pageIndex, String pageSize) {
		return request("FILTER_CONTENT_QUERY",
				new String[]{"folder_code", "area", "type", "year", "sort", "page_index", "page_size"},
				folderCode, area, type, year, String.valueOf(sort), pageIndex, pageSize);
	}

	public static String requestSetScore(String code, String folderCode, String score) {
		return request("SET_SCORE", new String[]{"code", "folder_code", "score"}, code, folderCode, score);
	}

	public static String requestSetCount(String code, String type, String folderCode, String itemCode) {
		return request("SET_COUNT", new String[]{"code", "type", "folder_code", "item_code"},
				code, type, folderCode, itemCode);
	}

	public static String requestUpdata() {
		return request("CLIENT_UPDATE", new String[0]);
	}

	public static String requestCode(String phone) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("command", "GET_CODE");
		map.put("phone", phone);
		return new Gson().toJson(map);
	}

	public static String requestLogin(String phone, String code) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("command", "LOGIN");
		map.put("phone", phone);
		map.put("code", code);
		return new Gson().toJson(map);
	}

	/**
	 * A user content command: the verification JSON and the encrypted value.
	 */
	public static String postString(String cmd, String verification, String value) {
		return request(cmd, new String[]{"verification", "value"}, verification, value);
	}

	public static String addCollectionValue(CollectionJsonObj obj, String timestamp) {
		return SecurityUtil.encrypt(timestamp, new Gson().toJson(obj));
	}

	public static String checkHistoryValue(String[] ids, String timestamp) {
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		map.put("ids", ids);
		return SecurityUtil.encrypt(timestamp, new Gson().toJson(map));
	}

	public static String collectionListValue(int page, int pageSize, String timestamp) {
		return SecurityUtil.encrypt(timestamp, "{\"page\":" + page + ",\"page_size\":" + pageSize + "}");
	}

	private static String request(String command, String[] names, String... values) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request command=\"");
		sb.append(escape(command)).append("\">");
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				sb.append('<').append(names[i]).append('>').append(escape(values[i]))
						.append("</").append(names[i]).append('>');
			}
		}
		return sb.append("</request>").toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
			int c = s.codePointAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else if (c > 126) sb.append("&#").append(c).append(';');
			else sb.append((char) c);
		}
		return sb.toString();
	}

	public static void parserContentXml(String xml, ContentListBean bean) {
		Element contents = child(response(xml), "contents");
		if (contents == null) {
			return;
		}
		try {
			bean.setTotal_page(Integer.parseInt(contents.getAttribute("total_page").trim()));
		} catch (NumberFormatException e) {
			// no page count: keep the bean's
		}
		for (Element e : children(contents, "content")) {
			bean.getContentList().add(fill(e, new Content()));
		}
	}

	public static void parserContentDetailXml(String xml, ContentDetail detail) {
		fill(child(response(xml), "content"), detail);
	}

	public static void parserContentPlayUrl(String xml, ContentPlayUrl playUrl) {
		fill(response(xml), playUrl);
	}

	public static void parserFolderXml(String xml, ArrayList<Folder> list) {
		for (Element e : children(child(response(xml), "folders"), "folder")) {
			list.add(fill(e, new Folder()));
		}
	}

	public static void parserHotWord(String xml, ArrayList<Hotword> list) {
		for (Element e : children(child(response(xml), "hotwords"), "hotword")) {
			list.add(fill(e, new Hotword()));
		}
	}

	public static void parserSchedualXml(String xml, ArrayList<Schedule> list) {
		for (Element e : children(child(response(xml), "schedules"), "schedule")) {
			list.add(fill(e, new Schedule()));
		}
	}

	public static void parserUpdateMessage(String xml, ClientUpdateMessage message) {
		fill(child(response(xml), "update_message"), message);
	}

	/**
	 * Generic JSON to object; null when the text is not such JSON.
	 */
	public static <T> T getPerson(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	public static InputStream string2inputStream(String s) {
		return new ByteArrayInputStream(s.getBytes(Charset.forName("UTF-8")));
	}

	/** The root element of a reply, or null when the text is no XML. */
	private static Element response(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()); // unreadable replies: no printout
			return builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	private static Element child(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The child elements of parent (all when tag is null); none when parent is null. */
	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	/**
	 * Sets each field of bean named as a child element of e: a String field to the element's text,
	 * a List field to one new item (its element type) per child, filled the same way. Elements
	 * without such a field are skipped.
	 */
	private static <T> T fill(Element e, T bean) {
		for (Element c : children(e, null)) {
			try {
				Field f = bean.getClass().getDeclaredField(c.getTagName());
				f.setAccessible(true);
				if (f.getType() == String.class) {
					f.set(bean, c.getTextContent().trim());
				} else if (f.getType() == List.class) {
					Class<?> type = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
					List<Object> list = new ArrayList<Object>();
					for (Element item : children(c, null)) {
						list.add(fill(item, type.newInstance()));
					}
					f.set(bean, list);
				}
			} catch (Exception ex) {
				// no such field: skipped
			}
		}
		return bean;
	}
}
