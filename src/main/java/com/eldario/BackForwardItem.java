/*
 * Display row for one history entry, with its URL, title and icon normalized at construction.
 */
package com.eldario;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class BackForwardItem {
	private String m_title;
	private String m_url;
	private Bitmap m_favicon;

	final BackForwardBalloon bubble;

	public BackForwardItem(BackForwardBalloon p_bubble, String p_title,
			String p_url, Bitmap p_favicon) {
		super();

		bubble = p_bubble;

		if (p_url == null) {
			m_url = "";
		} else if (p_url.equals("file:///android_asset/home.html")) {
			m_url = "eldario://home";
		} else {
			m_url = p_url;
		}

		m_title = (p_title != null && p_title.length() > 0) ? p_title : m_url;

		if (m_url.equals("eldario://home")) {
			BitmapDrawable drawable = (BitmapDrawable) p_bubble.m_activity
					.getResources().getDrawable(R.drawable.blue_home_24);
			m_favicon = drawable.getBitmap();

		} else if (p_favicon == null) {
			BitmapDrawable defaultdrawable = (BitmapDrawable) p_bubble.m_activity
					.getResources().getDrawable(R.drawable.favicon);
			m_favicon = defaultdrawable.getBitmap();

		} else {
			m_favicon = p_favicon;

		}
	}

	public Bitmap getFavicon() {
		return m_favicon;
	}

	public String getTitle() {
		return m_title;
	}

	public String getUrl() {
		return m_url;
	}

}
