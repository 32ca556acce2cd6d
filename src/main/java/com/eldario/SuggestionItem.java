/*
 * Holds one suggestion: its source type, title and URL. The constructor turns null into "" so that
 * callers can use equals without null checks, but the setters store values as given.
 */
package com.eldario;

class SuggestionItem {
	/**
	 * The type selects the row icon in SuggestListAdapter.
	 */
	public static final int BOOKMARK = 0;
	public static final int HISTORY = 1;
	public static final int GOOGLE = 2;
	
	private int m_type;
	private String m_title;
	private String m_url;
	
	public SuggestionItem(int type, String title, String url) {
		m_type = type;
		m_title = (title == null) ? "" : title;
		m_url = (url == null) ? "" : url;
	}

	public String getTitle() {
		return m_title;
	}

	public int getType() {
		return m_type;
	}

	public String getUrl() {
		return m_url;

	}

	public void setTitle(String title) {
		m_title = title;
	}

	public void setType(int type) {
		m_type = type;
	}

	public void setUrl(String url) {
		m_url = url;
	}
}
