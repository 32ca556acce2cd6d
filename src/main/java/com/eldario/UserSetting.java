/*
 * Holds each browser setting as a plain package-private field that other classes read and change
 * directly, with no getters or setters. The tests, for example, switch m_searchInNewWin and
 * m_userAgent on the live object. m_downloadDirectory takes its default from
 * DownloadDirectoryPreference when each object is built.
 */
package com.eldario;

/**
 * The user's settings as EldarioActivity.getUserSetting() reads them from the preferences. The
 * initial values are the preferences' defaults, since WebPage makes one before they are read.
 */
class UserSetting
{
	boolean m_recoveryTabs = true;
	String m_homepage = "eldario://home";
	String m_textSize = "NORMAL";
	String m_textEncoding = "UTF-8";
	String m_downloadDirectory = DownloadDirectoryPreference.getDefaultDir();
	int m_userAgent = 0;
	boolean m_loadPage = true;
	boolean m_blockPopups = false;
	boolean m_loadImages = true;
	boolean m_landscapeOnly = false;
	boolean m_javascriptEnable = true;
	int m_pluginsEnable = 0;
	boolean m_acceptCookies = true;
	boolean m_saveFormData = true;
	boolean m_rememberPasswords = true;
	boolean m_enableGeolocation = true;
	int m_searchEngine = 0;
	boolean m_searchInNewWin = true;
	boolean m_searchSuggest = true;
	boolean m_openInBackground = false;
	boolean m_keepScreenOn = false;
	int m_volumeButtonAction = 0;
}
