/*
 * Holds one menu row: its action id, its icon and title resource ids, and its switch state.
 * OptionMenu changes the icon, title and check before each show, and OptionMenuListAdapter reads
 * them when it draws a row.
 */
package com.eldario;

class OptionMenuItem
{
	private int m_id;
	private int m_icon;
	private int m_title;
	private boolean m_hasCheck;
	private boolean m_checkOn;
	/**
	 * The owning menu, or null when the item is built through the shorter constructor.
	 */
	final OptionMenu menu;
	
	public OptionMenuItem(
			final OptionMenu menu,
			int id,
			int icon,
			int title,
			boolean hasCheck,
			boolean checkOn
		)
	{
		this.menu = menu;
		m_id = id;
		m_icon = icon;
		m_title = title;
		m_hasCheck = hasCheck;
		m_checkOn = checkOn;
	}
	
	public OptionMenuItem(int id, int icon, int title, boolean hasCheck, boolean checkOn)
	{
		this(null, id, icon, title, hasCheck, checkOn);
	}

	public boolean getCheckOn() {
		return m_checkOn;
	}
	public boolean getHasCheck() {
		return m_hasCheck;
	}
	public int getIcon() {
		return m_icon;
	}
	public int getId() {
		return m_id;
	}
	public int getTitle() {
		return m_title;
	}
	public void setCheckOn(boolean mCheckOn) {
		m_checkOn = mCheckOn;
	}
	public void setHasCheck(boolean mHasCheck) {
		m_hasCheck = mHasCheck;
	}
	public void setIcon(int mIcon) {
		m_icon = mIcon;
	}
	public void setTitle(int mTitle) {
		m_title = mTitle;
	}
}
