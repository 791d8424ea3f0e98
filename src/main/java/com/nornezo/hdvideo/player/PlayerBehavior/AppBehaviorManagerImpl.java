/*
 * Loads the behaviour configuration from an XML file into three maps, then answers the player from
 * them at runtime. processEvent looks up the behaviour for an event number and hands it to the
 * delegate. processReturnCode does the same for a failed return code, falling back to the "any"
 * entry, and tells the caller whether to abandon playback. The maps are only ever added to, so
 * loading twice merges the files, and a later entry replaces an earlier one with the same key.
 */
package com.nornezo.hdvideo.player.PlayerBehavior;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nornezo.hdvideo.player.PlayerCommonFeatures.CPlayer.APP_UI_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads appcfg.xml:
 * <pre>
 * &lt;option id="0" name="Loop" select="0"/&gt;                 an option (OPTION_ID value, selection)
 * &lt;returncode value="any" behavior="STOP_PLAY"/&gt;         a failed return code (a number, or any)
 * &lt;event id="APP_UI_EVENT_..." behavior="PAUSE_PLAY"/&gt;   a player event
 * </pre>
 * behavior names an APP_BEHAVIOR_EVENT_ID without its APP_BEHAVIOR_ prefix.
 */
public class AppBehaviorManagerImpl implements AppBehaviorManager {
	private static final String TAG = "AppBehaviorManager";
	private static final String ANY_CODE = "any";

	public enum OPTION_ID {
		OPTION_LOOP_ID(0), OPTION_DOWNLOAD_ID(1);

		private final int value;

		OPTION_ID(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private final Context m_context;
	private AppBehaviorManagerDelegate m_delegate = null;
	private final Map<Integer, OptionItem> m_options = new HashMap<Integer, OptionItem>();
	/**
	 * Keyed by the value attribute as text, so numeric codes and "any" share one map.
	 */
	private final Map<String, APP_BEHAVIOR_EVENT_ID> m_returnCodes = new HashMap<String, APP_BEHAVIOR_EVENT_ID>();
	/**
	 * Keyed by the event's number from getValue, the same int that processEvent receives as
	 * eventId.
	 */
	private final Map<Integer, APP_BEHAVIOR_EVENT_ID> m_events = new HashMap<Integer, APP_BEHAVIOR_EVENT_ID>();

	public AppBehaviorManagerImpl(Context context) {
		m_context = context;
	}

	@Override
	public boolean loadCfgFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Only start tags are read. A missing attribute or an unknown name throws and is
			// caught below, so loadCfgFile returns false, but entries read before that point stay
			// loaded.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if ("option".equals(tag)) {
					int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
					m_options.put(id, new OptionItem(id, parser.getAttributeValue(null, "name"),
							Integer.parseInt(parser.getAttributeValue(null, "select"))));
				} else if ("returncode".equals(tag)) {
					m_returnCodes.put(parser.getAttributeValue(null, "value"), behavior(parser));
				} else if ("event".equals(tag)) {
					// id is the name of an APP_UI_EVENT_ID constant, stored under its number:
					// APP_UI_EVENT_PLAY_COMPLETE is stored under 0.
					m_events.put(APP_UI_EVENT_ID.valueOf(parser.getAttributeValue(null, "id")).getValue(),
							behavior(parser));
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "loadCfgFile " + path + " failed: " + e);
			return false;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}

	private static APP_BEHAVIOR_EVENT_ID behavior(XmlPullParser parser) {
		// For example, behavior="PAUSE_PLAY" becomes APP_BEHAVIOR_PAUSE_PLAY; an unknown name
		// throws IllegalArgumentException.
		return APP_BEHAVIOR_EVENT_ID.valueOf("APP_BEHAVIOR_" + parser.getAttributeValue(null, "behavior"));
	}

	@Override
	public void setDelegate(AppBehaviorManagerDelegate delegate) {
		m_delegate = delegate;
	}

	@Override
	public VO_OSMP_RETURN_CODE processEvent(int eventId, int param1, int param2, Object obj) {
		APP_BEHAVIOR_EVENT_ID behavior = m_events.get(eventId);
		if (behavior != null && m_delegate != null) {
			return m_delegate.handleBehaviorEvent(behavior, "event " + eventId + " (" + param1 + ", " + param2 + ")");
		}
		// An event with no configured behaviour, or with no delegate set, reports success.
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	public int processReturnCode(String where, int code) {
		// Success returns 0 at once, without logging or calling the delegate.
		if (code == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
			return 0;
		}
		// The exact code is tried first: code 5 looks up "5" and only then "any".
		APP_BEHAVIOR_EVENT_ID behavior = m_returnCodes.get(String.valueOf(code));
		if (behavior == null) {
			behavior = m_returnCodes.get(ANY_CODE);
		}
		Log.e(TAG, where + " returned " + code);
		if (behavior != null && m_delegate != null) {
			m_delegate.handleBehaviorEvent(behavior, where + " returned " + code);
		}
		// Returns 1 (abandon) when no behaviour matches the code or the behaviour is STOP_PLAY;
		// any other behaviour returns 0. The delegate's own return value does not affect the
		// result.
		return behavior == null || behavior == APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_STOP_PLAY ? 1 : 0;
	}

	@Override
	public OptionItem getOptionItemByID(int id) {
		return m_options.get(id);
	}
}
