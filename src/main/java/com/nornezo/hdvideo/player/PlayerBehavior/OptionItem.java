package com.nornezo.hdvideo.player.PlayerBehavior;

/** One option of appcfg.xml: its id, name and selected value (0 = off, 1 = on). */
public class OptionItem {
	private final int m_nID;
	private final String m_strName;
	private final int m_nSelect;

	public OptionItem(int id, String name, int select) {
		m_nID = id;
		m_strName = name;
		m_nSelect = select;
	}

	public int getSelect() {
		return m_nSelect;
	}
}
