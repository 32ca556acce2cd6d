package com.eldario;

/**
 * Holds one bookmark row. Fields default to BOOKMARK_TYPE_BOOKMARK, the type the dialogs store,
 * and to empty strings rather than null.
 */
class BookmarkItem {
	private int		m_type			= Bookmark.BOOKMARK_TYPE_BOOKMARK;
	private String	m_belong		= "";
	private String	m_title			= "";
	private String	m_url			= "";
	private int		m_no;
	private int		m_index;

	public BookmarkItem() {
	}

	public String getBelong() {
		return m_belong;
	}
	public String getTitle() {
		return m_title;
	}
	public int getType() {
		return m_type;
	}
	public int getNo() {
		return m_no;
	}

	public void setNo(int no) {
		m_no = no;
	}

	public void setIndex(int index) {
		m_index = index;
	}

	public String getUrl() {
		return m_url;
	}
	public void setBelong(String belong) {
		m_belong = belong;
	}
	public void setTitle(String title) {
		m_title = title;
	}
	public void setUrl(String url) {
		m_url = url;
	}
	public void setType(int type) {
		m_type = type;
	}
}
