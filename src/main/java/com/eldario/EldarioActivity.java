/*
 * Runs the main browser screen: it builds the tabbed WebPage with its header, footer, full-screen
 * footer and tab-switcher menus, reads preferences into a UserSetting, and routes URLs from the
 * search header, intents, context menus and returning activities into the current tab or a new
 * one. Context-menu items that need the real link target ask the WebView through
 * requestFocusNodeHref, and the reply reaches m_handler with the action's string resource id as
 * msg.what. Open tab URLs are saved to url_tab_N preferences on pause and restored on create.
 * Exiting can wipe cache and history, then unregisters both receivers and kills the process.
 */
package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Date;
import java.util.regex.Pattern;

public class EldarioActivity extends Activity
{

	/**
	 * DownloadStartReceiver checks for this action, but onCreate registers the receiver with the
	 * same literal string rather than this constant, so the two must change together.
	 */
	public static final String BROADCAST_DOWNLOAD_START = "com.eldario.exsoulactivity.download_start";

	protected static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile("(?i)" + "((?:http|https|file|eldario):\\/\\/|(?:inline|data|about|content|javascript):)" + "(.*)");

	/**
	 * Window in milliseconds used together with timer_menu for repeated MENU key-downs.
	 */
	private static final long LONG_PRESS_TIME_MENU = 200;

	/**
	 * Set in onCreate from the display metrics. Because it is static, it holds the value from the
	 * most recently created activity.
	 */
	public static float DENSITY;
	/**
	 * Time of the first MENU key-down of a press. It is static and onKeyUp resets it to 0.
	 */
	private static long timer_menu = 0;

	/**
	 * Created the first time a cache clear runs after returning with request code 2, then reused
	 * for later clears.
	 */
	ProgressDialog m_progressDialogForClearCache;
	private SearchHeader m_searchHeader;
	private DetectableSoftKeyLayout m_baseLayout;
	private HeaderMenu m_headerMenu;
	FooterMenu m_footerMenu;
	private ViewChangeMenu m_viewChangeMenu;
	private FullScreenFooterMenu m_FSFooterMenu;
	private OptionMenu m_optionMenu;
	private FindDialog m_findDialog;
	private TranslateDialog m_transDialog;

	private BackForwardBalloon m_backForwardBalloon;
	/**
	 * Holds every tab and the current WebView. It is package-visible so the listener classes can
	 * load URLs and read state through it.
	 */
	WebPage m_webPage;

	/**
	 * True from doFullScreen until exitFullScreen. The BACK-key handling reads it, and so does the
	 * soft-keyboard listener through nowFullScreen.
	 */
	private boolean m_nowFullScreen;

	/**
	 * Created by startHandler in onCreate. onCreateContextMenu adds no items while it is null,
	 * because every requestFocusNodeHref reply is posted here.
	 */
	Handler m_handler;
	/**
	 * True only while the pre-Honeycomb FindDialog is open. SoftKeyShownListerner reads it to keep
	 * the footer visible while the keyboard is up.
	 */
	boolean m_nowFindDialog;
	private DownloadStartReceiver m_downloadStartReceiver;
	private LicenseKeyReceiver m_licenseKeyReceiver;

	private SoftKeyShownListerner m_softKeylistner;

	/**
	 * Reads the fallback text encoding from string resources. getUserSetting uses it when the
	 * stored preference is missing or empty.
	 */
	public static String getDefaultTextEncoding(Activity context) {
		return context.getResources().getString(R.string.default_text_encoding);
	}

	/**
	 * Asks the launcher, by broadcast, to create a home-screen shortcut that opens url with
	 * ACTION_VIEW under the given title. Nothing reports back whether the shortcut was made.
	 */
	public static void addShortCut(Activity activity, String title, String url)
	{//ショートカット登録ロジック)
		Intent shortcutIntent = new Intent();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		long urlHash = url.hashCode();
		long shortcutId = intent.hashCode();
		// The URL hash goes into the high 32 bits and the view intent's hash into the low bits.
		// For example, a URL hash of 1 and an intent hash of 5 give (1 << 32) | 5 = 4294967301.
		String shortcutIdStr = Long.toString((urlHash << 32) | shortcutId);//一意のショートカットIDとする
		intent.putExtra("com.android.browser.application_id", shortcutIdStr);//他とかぶらないようにするためのショートカットID

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.eldario_shortcut));

		shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");//ショートカット設定アクションに指定

		activity.sendBroadcast(shortcutIntent);//ショートカット設定アクションの送信
	}

	/**
	 * 引数のディレクトリ以下の最終更新日が掃除をした日より過去のファイルを削除する。
	 * @param dir
	 *            処理をするディレクトリ
	 * @param daysOfUnusedForClear
	 *            指定した日数分使用していないキャッシュ又はファイルを掃除してよい(0のときは全部削除)
	 * @return 削除したファイルの数
	 */
	static int clearCacheFolder(final File dir, final int daysOfUnusedForClear)
	{
		// Counts only entries whose delete call succeeded, including those removed inside
		// subdirectories through the recursive call.
		int deletedFiles = 0;
		if (dir != null)
		{
			if (dir.isDirectory())
			{
				try
				{
					// listFiles returns null for an unreadable directory. The resulting exception,
					// like any other thrown inside the loop, ends the walk and the count so far is
					// returned.
					for (File child : dir.listFiles())
					{

						// Subdirectories are emptied first so that the directory itself, tested
						// right after, can be deleted. File.delete fails on a directory that still
						// has entries.
						if (child.isDirectory())
						{
							deletedFiles += clearCacheFolder(child, daysOfUnusedForClear);
						}
						long fileLastModified = child.lastModified();
						// The age limit is computed in long so large day counts do not overflow
						// int; 7 days gives 604800000 ms. With 0, everything last modified before
						// the current moment qualifies.
						long nday = (long) daysOfUnusedForClear * 24 * 60 * 60 * 1000;
						long currentTime = (new Date()).getTime();
						boolean isDelete = fileLastModified < (currentTime - nday);
						boolean isDeleteCompleted = false;
						if (isDelete)
						{
							isDeleteCompleted = child.delete();
							if (isDeleteCompleted)
							{
								deletedFiles++;
							}
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		return deletedFiles;
	}

	/**
	 * Calls finish first, then deletes everything under the app's cache folder (age limit 0)
	 * and/or clears the WebPage history and the stored History. All of this runs on the calling
	 * thread. Both callers follow it with finishActivity, which ends the process.
	 */
	final void clearCacheOrHistory(final boolean clearCache, final boolean clearHistory)
	{
		finish();
		if (clearCache)
		{
			// The cache folder is taken as the cache sibling of the app's files directory, i.e.
			// the data directory followed by /cache.
			final String cacheDir = EldarioActivity.this.getFilesDir().getParentFile().getPath() + "/cache";
			final File cache = new File(cacheDir);
			int daysOfUnused = 0;
			clearCacheFolder(cache, daysOfUnused);
		}
		if (clearHistory)
		{
			getWebPage().clearHistory();
			History.clearAllHistory(EldarioActivity.this);
		}
	}

	/**
	 * Called when BACK is pressed on the last tab and it cannot go back further. With confirmation
	 * turned off, it clears according to the saved preferences and exits at once. Otherwise it
	 * shows a dialog with three checkboxes preset from the preferences, and OkOnExitClickListener
	 * saves and applies the choices. All three preferences default to true.
	 */
	public void comfirmClearHistoryAndExit()
	{

		// キャッシュ、履歴クリア関連の各項目の取得
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EldarioActivity.this);
		boolean clearCache = sp.getBoolean("clear_cache_on_close", true);
		boolean clearHistory = sp.getBoolean("clear_history_on_close", true);
		boolean doConfirm = sp.getBoolean("confirm_clear_history_on_close", true);

		if (!doConfirm)
		{
			clearCacheOrHistory(clearCache, clearHistory);
			finishActivity();
		}
		else
		{
			// ダイアログの表示とキャッシュ、履歴の選択
			AlertDialog.Builder builder = new AlertDialog.Builder(EldarioActivity.this);
			builder.setTitle(R.string.label_clear_history_when_close);
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.dialog_confirm_clear_history_on_exit, (ViewGroup) findViewById(R.id.layout_root));
			CheckBox cacheChbx = (CheckBox) layout.findViewById(R.id.DLG_COMFIRM_CLEAR_CACHE);
			CheckBox histChbx = (CheckBox) layout.findViewById(R.id.DLG_COMFIRM_CLEAR_HISTORY);
			CheckBox confirmChbx = (CheckBox) layout.findViewById(R.id.DLG_COMFIRM_AGAIN);
			cacheChbx.setChecked(clearCache);
			histChbx.setChecked(clearHistory);
			// This box always starts checked, since the dialog only shows when doConfirm is true.
			// Unchecking it makes later exits skip the dialog.
			confirmChbx.setChecked(doConfirm);

			builder.setView(layout);
			// OK ボタンとコールバックの設定

			if (layout != null)
			{
				builder.setPositiveButton(getText(R.string.label_do_comfirm_clear_history_when_close), new OkOnExitClickListener(this, sp, cacheChbx, histChbx, confirmChbx));
			}
			// Cancel ボタンとコールバックの設定
			builder.setNegativeButton(getText(R.string.label_cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// 何もしない
				}
			});
			builder.show();

		}
	}

	/**
	 * Unregisters both receivers and kills the process. The two unregister calls share one try
	 * block, so if the first one throws, the second is skipped, but the process kill still runs.
	 */
	final void finishActivity()
	{
		try
		{
			this.unregisterReceiver(this.m_downloadStartReceiver);
			this.unregisterReceiver(this.m_licenseKeyReceiver);
		}
		catch (Exception e)
		{
		}

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static String getPerfectUrl(String url)
	{
		if (url.length() > 0 && !ACCEPTED_URI_SCHEMA.matcher(url).matches())
		{
			// Any colon counts as a scheme here, so "localhost:8080" is returned untouched and not
			// prefixed.
			int colonIndex = url.indexOf(':');
			int spaceIndex = url.indexOf(' ');
			// スキームも空白も無い場合は http:// を補う
			if (colonIndex == -1 && spaceIndex == -1)
			{
				url = new StringBuffer().append("http://").append(url).toString();
			}
		}
		return url;
	}

	/**
	 * Appends the URI-encoded query to the template at selectedIndex, taken from the mobile or
	 * desktop array depending on the user-agent setting, and logs the engine name to Flurry. For
	 * example, the query "a b" is appended as "a%20b". selectedIndex must be valid for both URL
	 * arrays and for search_engine_entries.
	 */
	private String getSearchUrl(int selectedIndex, final String s)
	{
		String[] url = null;
		if (isUserAgentMobile())
		{
			url = this.getResources().getStringArray(R.array.search_urls_for_mobile);
		}
		else
		{
			url = this.getResources().getStringArray(R.array.search_urls);
		}
		String result = url[selectedIndex] + Uri.encode(s);
		FlurryAgent.logEvent("Search from " + this.getResources().getStringArray(R.array.search_engine_entries)[selectedIndex], false);
		return result;
	}

	/**
	 * Copies all browser preferences into a new UserSetting. setDefaultValues runs before any
	 * read, so first-run defaults from the preference XML are in place, and the fallbacks given to
	 * each get call only matter for keys missing from that XML. As a side effect it applies the
	 * landscape-only orientation, so each call also updates the screen orientation.
	 */
	private UserSetting getUserSetting()
	{
		UserSetting ret = new UserSetting();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		PreferenceManager.setDefaultValues(this, R.xml.preference, false);

		ret.m_recoveryTabs = sp.getBoolean("recovery_tabs", true);

		String homepage = sp.getString("homepage2", "");
		if (homepage.equals(""))
		{
			homepage = "eldario://home";
		}
		ret.m_homepage = homepage;

		String textSize = sp.getString("text_size", "");
		if (textSize.equals(""))
		{
			textSize = "NORMAL";
		}
		ret.m_textSize = textSize;

		String textEncoding = sp.getString("default_text_encoding", getDefaultTextEncoding(this));
		if (textEncoding.equals(""))
		{
			textEncoding = getDefaultTextEncoding(this);
		}
		ret.m_textEncoding = textEncoding;

		String downloadDirectory = sp.getString("download_directory", DownloadDirectoryPreference.getDefaultDir());
		if (downloadDirectory.equals(""))
		{
			downloadDirectory = DownloadDirectoryPreference.getDefaultDir();
		}
		ret.m_downloadDirectory = downloadDirectory;

		// Numeric choices are stored as strings and parsed here. A stored value that is not an
		// integer throws NumberFormatException.
		String value = sp.getString("user_agent", "0");
		ret.m_userAgent = Integer.parseInt(value);
		ret.m_loadPage = sp.getBoolean("load_page", true);
		ret.m_blockPopups = sp.getBoolean("block_popup_windows", false);
		ret.m_loadImages = sp.getBoolean("load_images", true);
		ret.m_landscapeOnly = sp.getBoolean("landscape_only", false);
		ret.m_javascriptEnable = sp.getBoolean("enable_javascript", true);
		// The plugin fallback is 1 before Honeycomb and 0 from Honeycomb on. It is used only when
		// no value is stored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			String enablePlugin = sp.getString("enable_plugins2", "1");
			ret.m_pluginsEnable = Integer.parseInt(enablePlugin);
		}
		else
		{
			String enablePlugin = sp.getString("enable_plugins2", "0");
			ret.m_pluginsEnable = Integer.parseInt(enablePlugin);
		}
		ret.m_acceptCookies = sp.getBoolean("accept_cookies", true);
		ret.m_saveFormData = sp.getBoolean("save_formdata", true);
		ret.m_rememberPasswords = sp.getBoolean("remember_passwords", true);

		ret.m_enableGeolocation = sp.getBoolean("enable_geolocation", true);

		String searchEngine = sp.getString("search_engine", "0");
		ret.m_searchEngine = Integer.parseInt(searchEngine);
		ret.m_searchInNewWin = sp.getBoolean("search_in_new_win", true);
		ret.m_searchSuggest = sp.getBoolean("search_suggest", true);

		ret.m_openInBackground = sp.getBoolean("open_in_background", false);

		ret.m_keepScreenOn = sp.getBoolean("keep_screen_on", false);

		String volumeButtonAction = sp.getString("volume_button_action", "0");
		ret.m_volumeButtonAction = Integer.parseInt(volumeButtonAction);

		if (ret.m_landscapeOnly)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		return ret;
	}

	/**
	 * Reads the setting held by WebPage, not the preferences, so it reflects the last
	 * setWebSetting call. Agent values 0 and 2 select the mobile search templates.
	 */
	private boolean isUserAgentMobile()
	{
		return m_webPage.getUserSetting().m_userAgent == 0 || m_webPage.getUserSetting().m_userAgent == 2;
	}

	/**
	 * Creates, on the calling UI thread, the handler that receives requestFocusNodeHref replies.
	 * msg.what is the string resource id of the chosen action, and the data bundle carries url and
	 * title. A missing url becomes an empty string, so no case sees null.
	 */
	private void startHandler()
	{
		m_handler = new Handler()
		{

			@Override
			public void handleMessage(android.os.Message msg)
			{
				String url = msg.getData().getString("url");
				if (url == null)
				{
					url = "";
				}
				switch (msg.what)
				{
				case R.string.contextmenu_openlink:
					m_webPage.loadUrl(url);
					break;
				case R.string.open_in_new_tab:
					loadUrlInNewWindow(url, false, true);
					break;
				case R.string.open_in_background:
					loadUrlInNewWindow(url, true, false);
					break;
				case R.string.menu_download:
					EldarioDownloadHelper downloadHelper = new EldarioDownloadHelper(EldarioActivity.this);
					// A link is downloaded as text/html using the current tab's user-agent string.
					downloadHelper.start(url, "text/html", null, false, m_webPage.getCurrentWebView().getSettings().getUserAgentString());
					break;
				case R.string.context_menu_copy_link_url:
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					if (url != null)
					{
						cm.setText(url);
					}
					break;
				case R.string.add_bookmark:
					// A missing title becomes an empty string before the bookmark dialog opens.
					String title = msg.getData().getString("title");
					if (title == null)
					{
						title = "";
					}
					BookmarkDialog bookmarkDialog = new BookmarkDialog(EldarioActivity.this, 1, null, title, url);
					bookmarkDialog.show();
					break;
				case R.string.menu_share:
					// Unlike the bookmark case, a null title is passed through as the subject. Any
					// failure to start the chooser is ignored.
					String title2 = msg.getData().getString("title");
					try
					{
						Intent send = new Intent(Intent.ACTION_SEND);
						send.setType("text/plain");
						send.putExtra(Intent.EXTRA_TEXT, url);
						send.putExtra(Intent.EXTRA_SUBJECT, title2);
						startActivity(Intent.createChooser(send, getResources().getString(R.string.menu_share)));
					}
					catch (Exception e)
					{
					}
					break;
				// set_to_speed_dial opens SpeedDialDialog in TYPE_EDIT mode and add_to_speed_dial
				// opens it in TYPE_DELETE mode, each with the link URL.
				case R.string.set_to_speed_dial:
					new SpeedDialDialog(EldarioActivity.this, SpeedDialDialog.TYPE_EDIT, url).show();
					break;
				case R.string.add_to_speed_dial:
					new SpeedDialDialog(EldarioActivity.this, SpeedDialDialog.TYPE_DELETE, url).show();
					break;

				}
			}
		};

	}

	public Drawable getCurrentSearchEngineDrawable()
	{
		return getSearchEngineDrawable(m_webPage.getUserSetting().m_searchEngine);
	}

	/**
	 * Maps an engine index to its button icon. Indices outside 0 to 6 fall back to the same icon
	 * as index 0.
	 */
	public Drawable getSearchEngineDrawable(int index)
	{
		switch (index)
		{
		case 0:
			return getResources().getDrawable(R.drawable.btn_search_engine_google);
		case 1:
			return getResources().getDrawable(R.drawable.btn_search_engine_yahoo);
		case 2:
			return getResources().getDrawable(R.drawable.btn_search_engine_bing);
		case 3:
			return getResources().getDrawable(R.drawable.btn_search_engine_duckduckgo);
		case 4:
			return getResources().getDrawable(R.drawable.btn_search_engine_twitter);
		case 5:
			return getResources().getDrawable(R.drawable.btn_search_engine_facebook);
		case 6:
			return getResources().getDrawable(R.drawable.btn_search_engine_youtube);
		default:
			return getResources().getDrawable(R.drawable.btn_search_engine_google);
		}
	}

	public WebPage getWebPage()
	{
		return m_webPage;
	}

	public void loadUrlFromSearchHeader(String urlToLoad)
	{
		if (urlToLoad.indexOf(".") > 0)
		{
			urlToLoad = getPerfectUrl(urlToLoad);
		}
		else
		{
			if (!urlToLoad.startsWith("eldario://"))
			{
				UserSetting userSetting = m_webPage.getUserSetting();
				int searchEngine = userSetting.m_searchEngine;
				urlToLoad = getSearchUrl(searchEngine, urlToLoad);
			}
		}
		UserSetting userSetting = m_webPage.getUserSetting();
		boolean openLinkInNewWindow = userSetting.m_searchInNewWin;
		if (openLinkInNewWindow)
		{
			boolean inBackground = m_webPage.getUserSetting().m_openInBackground;
			// Foreground opens switch to the new tab and background opens keep the current one, so
			// changeTab is always the opposite of inBackground here.
			loadUrlInNewWindow(urlToLoad, inBackground, !inBackground);
		}
		else
		{
			m_webPage.stopLoading();
			m_webPage.loadUrl(urlToLoad);
		}
	}

	/**
	 * Opens urlToLoad in a new tab and adds a switcher button for it. Once WEBPAGE_MAX_NUM tabs
	 * exist, the URL is loaded into the current tab instead, and no button or footer refresh
	 * happens.
	 */
	public void loadUrlInNewWindow(String urlToLoad, final boolean inBackground, final boolean changeTab)
	{
		// 新しいwebviewを追加する(最大12まで)
		if (WebPage.WEBPAGE_MAX_NUM <= m_webPage.getTabCount())
		{
			m_webPage.loadUrl(urlToLoad);
		}
		else
		{
			m_webPage.addWebPage(urlToLoad, inBackground);
			m_viewChangeMenu.addWebPageButton(changeTab);
			// refresh footer menu
			WebView wv = m_webPage.getCurrentWebView();
			// Both footers are refreshed for whatever WebView is current after the add, which is
			// the new tab only when it was opened in the foreground.
			m_footerMenu.renewFooterMenu(wv, m_webPage.getCurrentProgress(), m_webPage.getTabCount());
			m_FSFooterMenu.renewFooterMenu(wv);
			// Each bringToFront puts that view above the ones before it, so this order leaves the
			// header on top and the footer above the tab switcher.
			m_viewChangeMenu.bringToFront();
			m_footerMenu.bringToFront();
			m_headerMenu.bringToFront();
		}
	}

	/**
	 * Handles results by requestCode. Codes 1, 3 and 4 return a URL to open. Code 2 re-reads
	 * preferences and performs the one-shot clear and reload requests flagged on WebPage. Code 5
	 * completes a pending file upload from a page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1 || requestCode == 3 || requestCode == 4)
		{
			if (resultCode == RESULT_OK)
			{
				// data and its URL_TO_LOAD extra are dereferenced without checks, so these callers
				// must return both whenever they report RESULT_OK.
				boolean isBackgroundClicked = data.getBooleanExtra("BACKGROUND", false);
				boolean isNewWindowClicked = data.getBooleanExtra("NEW_WINDOW", false);
				String urlToLoad = data.getCharSequenceExtra("URL_TO_LOAD").toString();
				if (urlToLoad != null)
				{
					if (urlToLoad.length() > 0)
					{
						if (isNewWindowClicked)
						{
							// Background opens keep the current tab and foreground opens switch to
							// the new one. The footer text is then re-initialised.
							loadUrlInNewWindow(urlToLoad, isBackgroundClicked, isBackgroundClicked ? false : true);
							m_footerMenu.initFooterMenuString();
						}
						else
						{
							m_webPage.loadUrl(urlToLoad);
						}
					}
				}
				if (WebPage.shouldReloadEldarioHome())
				{
					// The static flag is reset before the reload, so each request is handled once.
					WebPage.setReloadEldarioHome(false);
					m_webPage.reloadAllEldarioHome();
				}
			}
		}
		else if (requestCode == 2)
		{
			// Preferences may have changed, so they are re-read, pushed into WebPage, and
			// keep-screen-on is applied to the window to match.
			UserSetting userSetting = getUserSetting();
			m_webPage.setWebSetting(userSetting);
			if (m_webPage.getUserSetting().m_keepScreenOn)
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			// キャッシュクリア
			if (WebPage.shouldCacheClear())
			{
				// Each WebPage flag below is a one-shot request that is reset before acting, so a
				// later return with code 2 does not repeat the work.
				WebPage.setCacheClear(false);
				// The spinner is created once and reused. The worker thread dismisses it through a
				// Handler made here on the UI thread, because dialogs must be changed on that
				// thread.
				if (m_progressDialogForClearCache == null)
				{
					m_progressDialogForClearCache = new ProgressDialog(this);
					m_progressDialogForClearCache.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					m_progressDialogForClearCache.setMessage(getText(R.string.label_clearing_cache));
				}
				m_progressDialogForClearCache.show();
				final Handler handler = new Handler();
				// The cache folder and the favicon database are cleared on a plain background
				// thread. Nothing waits for it except the spinner dismissal it posts at the end.
				Thread deleteCacheThread = new Thread(new Runnable()
				{
					public void run()
					{
						int daysOfUnused = 0;
						String cacheDir = EldarioActivity.this.getFilesDir().getParentFile().getPath() + "/cache";
						clearCacheFolder(new File(cacheDir), daysOfUnused);
						//favicon を消す。
						WebIconDatabase.getInstance().removeAllIcons();
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								m_progressDialogForClearCache.dismiss();
							}
						});

					}
				});
				deleteCacheThread.start();
			}
			if (WebPage.shouldHistoryClear())
			{
				WebPage.setHistoryClear(false);
				m_webPage.clearHistory();
				// The in-memory WebPage history is cleared at once, while the stored History is
				// wiped on a background thread. The footers are refreshed right away, without
				// waiting for that thread.
				Thread deleteHistoryThread = new Thread(new Runnable()
				{
					public void run()
					{
						History.clearAllHistory(EldarioActivity.this);
					}
				});
				deleteHistoryThread.start();
				m_footerMenu.renewFooterMenu(m_webPage.getCurrentWebView(), m_webPage.getCurrentProgress(), m_webPage.getTabCount());
				m_FSFooterMenu.renewFooterMenu(m_webPage.getCurrentWebView());
			}
			if (WebPage.shouldCookieClear())
			{
				WebPage.setCookieClear(false);
				m_webPage.cookieClear();
			}
			if (WebPage.shouldFormDataClear())
			{
				WebPage.setFormDataClear(false);
				m_webPage.formDataClear();
			}
			if (WebPage.shouldPasswordsClear())
			{
				WebPage.setPasswordsClear(false);
				m_webPage.passwordsClear();
			}
			if (WebPage.shouldAgentChanged())
			{
				WebPage.setAgentChanged(false);
				// After a user-agent change the tabs are reloaded through
				// reloadAllExceptEldarioHome.
				m_webPage.reloadAllExceptEldarioHome();
			}
		}
		else if (requestCode == 5)
		{
			// Gives the waiting upload callback the chosen file's Uri, or null when the picker was
			// cancelled or returned nothing, then clears it. If no callback is waiting, the result
			// is dropped.
			ValueCallback<Uri> msg = m_webPage.getWebChromeClient().getUploadMessage();

			if (msg != null)
			{
				Uri result = null;
				if (data != null && resultCode == RESULT_OK)
				{
					result = data.getData();
				}
				msg.onReceiveValue(result);
				m_webPage.getWebChromeClient().clearUploadMessage();
			}
		}

	}

	/**
	 * Builds the whole UI and calls setContentView last. requestWindowFeature must come before
	 * that call. WebPage is created before the menus that take it, and initClient runs only after
	 * all four menus exist. Tabs are then opened from the saved url_tab_N keys, the home page or
	 * the launching intent. Finally the download and license receivers and the crash handler are
	 * installed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.m_nowFullScreen = false;

		// タイトルバーを非表示にする。
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Favicons are kept in the app-private icons directory.
		WebIconDatabase.getInstance().open(getDir("icons", Context.MODE_PRIVATE).getPath());

		EldarioActivity.DENSITY = this.getResources().getDisplayMetrics().density;

		// スピードダイアルの一覧登録
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EldarioActivity.this);
		// Default speed dials are added once. A preference flag, committed right after, makes
		// later launches skip this step.
		if (!sp.getBoolean("default_speed_dial", false))
		{
			SpeedDial.addDefaultSpeedDialsToDB(this);
			sp.edit().putBoolean("default_speed_dial", true).commit();
		}

		// The cookie sync manager is created here, before the getInstance calls in onPause and
		// onResume.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();

		this.m_baseLayout = new DetectableSoftKeyLayout(this);
		this.m_baseLayout.setBackgroundColor(Color.WHITE);

		this.m_webPage = new WebPage(this, this.m_baseLayout);

		this.m_headerMenu = new HeaderMenu(this);
		this.m_headerMenu.addHeaderMenu(this.m_baseLayout);

		this.m_searchHeader = new SearchHeader(this);

		this.m_footerMenu = new FooterMenu(this);
		this.m_footerMenu.addFooterMenu(this.m_baseLayout);

		this.m_FSFooterMenu = new FullScreenFooterMenu(this);
		this.m_FSFooterMenu.addFullScreenFooterMenu(this.m_baseLayout);

		this.m_viewChangeMenu = new ViewChangeMenu(this, this.m_webPage);
		this.m_viewChangeMenu.addViewChangeMenu(this.m_baseLayout);

		this.m_optionMenu = new OptionMenu(this);

		// The soft-keyboard listener gets the same menu instances, so it can hide the tab switcher
		// and footer while the keyboard is up.
		m_softKeylistner = new SoftKeyShownListerner(this, this.m_webPage, this.m_headerMenu, this.m_footerMenu, this.m_viewChangeMenu);
		this.m_baseLayout.setListener(m_softKeylistner);

		this.m_webPage.initClient(this.m_headerMenu, this.m_footerMenu, this.m_FSFooterMenu, this.m_viewChangeMenu);

		UserSetting userSetting = getUserSetting();
		m_webPage.setWebSetting(userSetting);

		this.m_footerMenu.setOnClickListener(this.m_webPage, this.m_viewChangeMenu);
		this.m_FSFooterMenu.setOnClickListener(this.m_webPage, this.m_viewChangeMenu);
		this.m_viewChangeMenu.setOnClickLister(this.m_headerMenu, this.m_footerMenu);

		startHandler();
		// 開発モードの設定の“アクティビティを保持しない”ONのチェック
		if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) == 1)
		{
			// The dialog only offers a shortcut to the developer settings; startup continues
			// whichever button is pressed.
			new AlertDialog.Builder(this).setMessage(R.string.message_always_finish_activities).setTitle(R.string.warning_dialog_title).setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				}
			}).setNegativeButton(R.string.label_cancel, null).show();
		}

		// recovery tabs on start.
		if (userSetting.m_recoveryTabs)
		{
			// Restores url_tab_1, url_tab_2 and so on as background tabs, stopping at the first
			// empty key. If url_tab_1 is empty, the home page opens instead. For example, stored
			// values "a", "b" and "" open two tabs and stop.
			for (int index = 1; index <= WebPage.WEBPAGE_MAX_NUM; index++)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("url_tab_");
				sb.append(String.valueOf(index));
				final String urlToSave = sp.getString(sb.toString(), "");
				if (index == 1 && urlToSave.equals(""))
				{
					loadUrlInNewWindow(m_webPage.getUserSetting().m_homepage, true, false);
					break;
				}
				else if (urlToSave.equals(""))
				{
					break;
				}
				else
				{
					// 新しいウィンドウで開く
					loadUrlInNewWindow(urlToSave, true, false);
				}
			}
		}
		// オープンウィンドウ関係終了

		// Handle the incoming intent
		String action = getIntent().getAction();
		// A launch that is not MAIN, such as a VIEW intent, opens its data URI, or the home page
		// when it has none, in an extra new tab even after tabs were restored. A MAIN launch opens
		// the home page only when restoring is off, since restoring always opens at least one tab.
		if (!Intent.ACTION_MAIN.equals(action))
		{
			final Uri data = getIntent().getData();
			if (data != null)
			{
				loadUrlInNewWindow(data.toString(), false, false);
			}
			else
			{
				loadUrlInNewWindow(m_webPage.getUserSetting().m_homepage, false, false);
			}
		}
		else
		{
			if (!userSetting.m_recoveryTabs)
			{
				boolean inBackground = m_webPage.getUserSetting().m_openInBackground;
				loadUrlInNewWindow(m_webPage.getUserSetting().m_homepage, inBackground, false);

			}
		}

		m_viewChangeMenu.bringToFront();
		m_footerMenu.bringToFront();
		m_headerMenu.bringToFront();

		m_nowFindDialog = false;

		// Both receivers are registered dynamically here and unregistered in finishActivity.
		this.m_downloadStartReceiver = new DownloadStartReceiver(this);
		IntentFilter intentFilter = new IntentFilter("com.eldario.exsoulactivity.download_start");
		this.registerReceiver(this.m_downloadStartReceiver, intentFilter);

		this.m_licenseKeyReceiver = new LicenseKeyReceiver(this);
		IntentFilter filter = new IntentFilter("com.eldario_browser.licensekey.authorize");
		this.registerReceiver(this.m_licenseKeyReceiver, filter);

		// クラッシュ情報の取得
		UncaughtExceptionHandler handler = new CsUncaughtExceptionHandler(getApplicationContext());
		// Replaces the process-wide handler for uncaught exceptions. onStart sends any saved
		// report through CsUncaughtExceptionHandler.SendBugReport.
		Thread.setDefaultUncaughtExceptionHandler(handler);

		this.setContentView(this.m_baseLayout);
	}

	/**
	 * Builds the long-press menu from the current WebView's hit test. Items that need the real
	 * link target post to m_handler through requestFocusNodeHref. Items that can use the hit-test
	 * extra directly get listener objects that carry it. No items are added when there is no extra
	 * or the handler does not exist yet.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		WebView.HitTestResult result = m_webPage.getCurrentWebView().getHitTestResult();
		if (result != null && result.getExtra() != null && m_handler != null)
		{
			final int type = result.getType();
			final String extra = result.getExtra();

			if (m_webPage.getCurrentUrl().equals("eldario://home"))
			{
				// スピードダイアルを追加するだけ
				if (extra.startsWith("file:///android_asset/speed_dial_add.png"))
				{
					return;
				}
				if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE)
				{
					final MenuItem openInWindowItem = menu.add(getText(R.string.open_in_new_tab));
					openInWindowItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.open_in_new_tab));
							return true;
						}
					});

					final MenuItem openInWindowBackItem = menu.add(getText(R.string.open_in_background));
					openInWindowBackItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.open_in_background));
							return true;
						}
					});
					final MenuItem setToSpeedDialItem = menu.add(getText(R.string.set_to_speed_dial));
					setToSpeedDialItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.set_to_speed_dial));
							return true;
						}
					});
					final MenuItem addToSpeedDialItem = menu.add(getText(R.string.add_to_speed_dial));
					addToSpeedDialItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.add_to_speed_dial));
							return true;
						}
					});
				}
			}
			else
			{
				// For a text link the extra is the link URL itself, so the open, download and copy
				// items can use it directly.
				if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.ANCHOR_TYPE)
				{
					menu.setHeaderTitle(extra);
					final MenuItem openInWindowItem = menu.add(getText(R.string.open_in_new_tab));
					OpenLinkClickListener listener = new OpenLinkClickListener(this, extra, true, false);
					openInWindowItem.setOnMenuItemClickListener(listener);

					final MenuItem openInWindowBackItem = menu.add(getText(R.string.open_in_background));
					openInWindowBackItem.setOnMenuItemClickListener(new OpenLinkClickListener(this, extra, true, true));

					final MenuItem bookmarkItem = menu.add(getText(R.string.add_bookmark));
					bookmarkItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.add_bookmark));
							return true;
						}
					});

					final MenuItem downloadItem = menu.add(getText(R.string.menu_download));
					downloadItem.setOnMenuItemClickListener(new SaveLinkClickListener(this, extra, "text/html", false));

					final MenuItem shareLinkItem = menu.add(getText(R.string.menu_share));
					shareLinkItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.menu_share));
							return true;
						}
					});

					final MenuItem copyLinkItem = menu.add(getText(R.string.context_menu_copy_link_url));
					copyLinkItem.setOnMenuItemClickListener(new CopyLinkClickListener(this, extra));

					final MenuItem selectTextItem = menu.add(getText(R.string.menu_select_text_on_page));
					selectTextItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							return selectText();
						}
					});
				}
				// For an image link the extra is the image source, not the link. The link actions
				// therefore ask the WebView for the href through the handler, and only the
				// save-image and load-image items use the extra.
				if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE)
				{
					menu.setHeaderTitle(extra);
					final MenuItem openInWindowItem = menu.add(getText(R.string.open_in_new_tab));
					openInWindowItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.open_in_new_tab));
							return true;
						}
					});

					final MenuItem openInWindowBackItem = menu.add(getText(R.string.open_in_background));
					openInWindowBackItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.open_in_background));
							return true;
						}
					});

					final MenuItem bookmarkItem = menu.add(getText(R.string.add_bookmark));
					bookmarkItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.add_bookmark));
							return true;
						}
					});

					final MenuItem downloadItem = menu.add(getText(R.string.menu_download));
					downloadItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.menu_download));
							return true;
						}
					});

					final MenuItem shareLinkItem = menu.add(getText(R.string.menu_share));
					shareLinkItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.menu_share));
							return true;
						}
					});

					final MenuItem copyLinkItem = menu.add(getText(R.string.context_menu_copy_link_url));
					copyLinkItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						public boolean onMenuItemClick(MenuItem item)
						{
							m_webPage.getCurrentWebView().requestFocusNodeHref(m_handler.obtainMessage(R.string.context_menu_copy_link_url));
							return true;
						}
					});

					final MenuItem saveImage = menu.add(getText(R.string.menu_save_image));
					saveImage.setOnMenuItemClickListener(new SaveImageClickListener(this, this, extra));

					final MenuItem loadImage = menu.add(getText(R.string.menu_load_image));
					loadImage.setOnMenuItemClickListener(new OpenLinkClickListener(this, extra, false, false));

				}

				// A plain image only offers saving it or opening its URL in the current tab.
				if (type == WebView.HitTestResult.IMAGE_TYPE)
				{
					menu.setHeaderTitle(extra);
					final MenuItem saveImage = menu.add(getText(R.string.menu_save_image));
					saveImage.setOnMenuItemClickListener(new SaveImageClickListener(this, this, extra));

					final MenuItem loadImage = menu.add(getText(R.string.menu_load_image));
					loadImage.setOnMenuItemClickListener(new OpenLinkClickListener(this, extra, false, false));
				}
			}
			super.onCreateContextMenu(menu, v, menuInfo);
		}
		else
		{
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Every destroy path ends the process through finishActivity.
		finishActivity();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// BACK is handled in priority order: hide an open tab switcher, go back in the tab's
		// history, close a custom view, leave full screen, close the current tab when more than
		// one is open, and finally offer to exit. Held BACK repeats are swallowed so one long
		// press does not step through several of these. MENU opens the option menu unless a custom
		// view is showing.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() > 0)
		{
			result = true;
			return result;
		}

		WebPage webPage = m_webPage;
		if (keyCode == KeyEvent.KEYCODE_BACK && m_viewChangeMenu.isViewChangeMenuVisible() && webPage.getWebChromeClient().getCustomView() == null && !m_nowFullScreen)
		{
			m_viewChangeMenu.showViewChangeMenu(1, false, true);
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && webPage.getCurrentWebView().canGoBack() && webPage.getWebChromeClient().getCustomView() == null)
		{
			webPage.getCurrentWebView().goBack();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && webPage.getWebChromeClient().getCustomView() != null)
		{
			// The custom view is hidden only once its surface exists. Otherwise BACK is consumed
			// without any effect.
			if (webPage.getWebChromeClient().getSurfaceCreated())
			{
				webPage.getWebChromeClient().onHideCustomView();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && m_nowFullScreen)
		{
			exitFullScreen();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && webPage.getTabCount() > 1)
		{
			// This tab-closing branch comes before the exit branch, so BACK closes tabs down to
			// one before asking to quit.
			ViewChangeMenu.doRemoveTab(webPage.getCurrentIndex(), m_viewChangeMenu, webPage, m_headerMenu, m_footerMenu);
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU && webPage.getWebChromeClient().getCustomView() != null)
		{
			// カスタムビュー表示中は無視する
			result = true;
			return result;

		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (!isOptionMenuShowing())
			{
				showOptionMenu();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (timer_menu == 0)
			{
				timer_menu = System.currentTimeMillis();
				result = false;
			}
			else if (System.currentTimeMillis() - timer_menu <= LONG_PRESS_TIME_MENU)
			{
				timer_menu = System.currentTimeMillis();
				result = false;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && webPage.getTabCount() == 1 && !webPage.getCurrentWebView().canGoBack() && !m_nowFullScreen)
		{
			comfirmClearHistoryAndExit();
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Releasing MENU resets the press timer, so the next press starts a new timing.
			timer_menu = 0;
		}

		return super.onKeyUp(keyCode, event);

	}

	/**
	 * The volume keys are taken over when volume_button_action is 1 (page up or down) or 2 (next
	 * or previous tab), unless a custom view is showing. In those modes both the DOWN and UP
	 * events are consumed, so the system volume does not change. Any other setting, and every
	 * other key, goes through normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
		boolean result = false;
		WebPage webPage = m_webPage;

		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
		{
			if (webPage.getWebChromeClient().getCustomView() == null)
			{
				int volumeButtonAction = webPage.getUserSetting().m_volumeButtonAction;
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (volumeButtonAction == 1)
					{
						webPage.getCurrentWebView().pageUp(false);
						result = true;
					}
					else if (volumeButtonAction == 2)
					{
						int changeIndex = webPage.getCurrentIndex() + 1;
						// Tab indices are 1-based and wrap around; with 3 tabs, volume up on tab 3
						// moves to tab 1.
						if (changeIndex > webPage.getTabCount())
						{
							changeIndex = 1;
						}
						m_viewChangeMenu.getButtonBase(changeIndex).performClick();
						result = true;
					}
				}
				else if (event.getAction() == KeyEvent.ACTION_UP)
				{
					if (volumeButtonAction == 1 || volumeButtonAction == 2)
					{
						result = true;
					}
				}
			}
			if (!result)
			{
				result = super.dispatchKeyEvent(event);
			}
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			if (webPage.getWebChromeClient().getCustomView() == null)
			{
				int volumeButtonAction = webPage.getUserSetting().m_volumeButtonAction;
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (volumeButtonAction == 1)
					{
						webPage.getCurrentWebView().pageDown(false);
						result = true;
					}
					else if (volumeButtonAction == 2)
					{
						int changeIndex = webPage.getCurrentIndex() - 1;
						// Volume down on tab 1 wraps to the last tab, e.g. tab 3 of 3.
						if (changeIndex <= 0)
						{
							changeIndex = webPage.getTabCount();
						}
						m_viewChangeMenu.getButtonBase(changeIndex).performClick();
						result = true;
					}
				}
				else if (event.getAction() == KeyEvent.ACTION_UP)
				{
					if (volumeButtonAction == 1 || volumeButtonAction == 2)
					{
						result = true;
					}
				}
			}

			if (!result)
			{
				result = super.dispatchKeyEvent(event);
			}
		}
		else
		{
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Handles intents delivered to the running activity. Web searches go through the same
		// dot-or-search rule as the search header, and any intent that is not MAIN opens its data
		// URI in a foreground new tab. A null intent, query or data throws inside the try block
		// and is swallowed, so the intent is ignored.
		super.onNewIntent(intent);
		String action = null;
		try
		{
			if (intent != null)
			{
				action = intent.getAction();
			}
			if (Intent.ACTION_WEB_SEARCH.equals(action))
			{
				String query = intent.getStringExtra(SearchManager.QUERY);
				loadUrlFromSearchHeader(query);
			}
			else if (!Intent.ACTION_MAIN.equals(action))
			{
				final Uri data = intent.getData();
				loadUrlInNewWindow(data.toString(), false, true);
			}
		}
		catch (Exception e)
		{
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Any custom view is closed, cookies are flushed and the open tab URLs are saved on every
		// pause, so onCreate can restore the tabs after the process is killed.
		if (m_webPage.getWebChromeClient().getCustomView() != null)
		{
			m_webPage.getWebChromeClient().onHideCustomView();
		}
		CookieSyncManager.getInstance().sync();
		saveWebPageInfo();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Location reporting is turned off before the Flurry session starts; onStop ends the
		// session.
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// バグレポートの自動送信
		CsUncaughtExceptionHandler.SendBugReport(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void openSearchHeader()
	{
		m_searchHeader.show(m_webPage.getCurrentUrl());

	}

	/**
	 * Writes one url_tab_N key for each index from 1 to WEBPAGE_MAX_NUM. Keys beyond the current
	 * tab count are set to empty strings, so the restore loop in onCreate stops at the first of
	 * them. For example, with 2 open tabs, keys 3 and up are emptied. Each key is committed
	 * separately.
	 */
	public void saveWebPageInfo()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		for (int index = 1; index <= WebPage.WEBPAGE_MAX_NUM; index++)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("url_tab_");
			sb.append(String.valueOf(index));
			String key = sb.toString();
			if (index > m_webPage.getTabCount())
			{
				sp.edit().putString(key, "").commit();
			}
			else
			{
				final String urlToSave = m_webPage.getUrlToSave(index);
				sp.edit().putString(key, urlToSave).commit();
			}
		}
	}

	/**
	 * Starts text selection in the current WebView using the first approach that does not throw.
	 * From Jelly Bean on an Enter key-down is dispatched; before that WebView.selectText is called
	 * by reflection. Failures fall back to a reflective emulateShiftHeld call, then to dispatching
	 * a left-shift key-down. Returns false only when that last dispatch throws, so true does not
	 * prove that selection started.
	 */
	public boolean selectText()
	{
		m_webPage.getCurrentWebView().requestFocus();

		try
		{
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					KeyEvent enterPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0);
					enterPressEvent.dispatch(m_webPage.getCurrentWebView());
				}
				else
				{
					WebView.class.getMethod("selectText").invoke(m_webPage.getCurrentWebView());
				}
			}
			catch (Exception e)
			{
				// selectText が使えない場合はシフト押下を模擬する
				WebView.class.getMethod("emulateShiftHeld").invoke(m_webPage.getCurrentWebView());
			}
		}
		catch (Exception e)
		{
			try
			{
				KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
				shiftPressEvent.dispatch(m_webPage.getCurrentWebView());
			}
			catch (Exception e1)
			{
				return false;
			}
		}
		return true;
	}

	public void showOptionMenu()
	{
		m_optionMenu.show();
	}

	public void updateFullScreenFooterMenuOnChangeTab(WebView webView)
	{
		m_FSFooterMenu.bringToFront();
		m_FSFooterMenu.renewFooterMenu(webView);
	}

	public HeaderMenu getHeaderMenu()
	{
		return this.m_headerMenu;
	}

	public BackForwardBalloon getBackForwardBalloon()
	{
		if (m_backForwardBalloon == null)
		{
			m_backForwardBalloon = new BackForwardBalloon(this);
		}
		return m_backForwardBalloon;
	}

	/**
	 * From Honeycomb on, the WebView's built-in find bar is used. Earlier versions show the app's
	 * FindDialog: they hide the tab switcher, shrink the footer to the dialog's height and set
	 * m_nowFindDialog until closeFind runs. setFindIsUp is then called by reflection, and any
	 * failure there is ignored.
	 */
	public void findOnPage()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			m_webPage.getCurrentWebView().showFindDialog(null, true);
		}
		else
		{

			m_nowFindDialog = true;

			if (m_findDialog == null)
			{
				m_findDialog = new FindDialog(this);
			}
			if (this.m_viewChangeMenu.isViewChangeMenuVisible())
			{
				this.m_viewChangeMenu.showViewChangeMenu(m_webPage.getCurrentIndex(), false,false);
			}
			m_findDialog.setWebView(m_webPage.getCurrentWebView());
			m_findDialog.show();
			m_footerMenu.setLayoutHeight(m_findDialog.getHeight());
			try
			{
				WebView.class.getMethod("setFindIsUp", boolean.class).invoke(m_webPage.getCurrentWebView(), true);
			}
			catch (Throwable e)
			{

			}
		}
	}

	/**
	 * Undoes the find-mode layout: the footer returns to full height and is shown again.
	 */
	public void closeFind()
	{
		m_nowFindDialog = false;
		m_footerMenu.setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		m_footerMenu.setVisibility(true);
	}

	public boolean isOptionMenuShowing()
	{
		return m_optionMenu.isShowing();
	}

	public void showTranslateDialog()
	{

		// The translate dialog is created on first use and reused after that.
		if (m_transDialog == null)
		{
			m_transDialog = new TranslateDialog(this);
		}
		m_transDialog.show();
	}

	public boolean nowFullScreen()
	{
		return this.m_nowFullScreen;
	}

	/**
	 * Hides the tab switcher and the normal footer, shows the full-screen footer refreshed for the
	 * current tab, and sets the window's fullscreen flag. exitFullScreen reverses these steps and
	 * refreshes the normal footer with the current progress and tab count.
	 */
	public void doFullScreen()
	{
		this.m_nowFullScreen = true;

		this.m_viewChangeMenu.showViewChangeMenu(this.m_webPage.getCurrentIndex(), false, false);
		this.m_footerMenu.setVisibility(false);
		m_FSFooterMenu.renewFooterMenu(m_webPage.getCurrentWebView());
		this.m_FSFooterMenu.setVisibility(true);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	public void exitFullScreen()
	{
		this.m_nowFullScreen = false;
		this.m_FSFooterMenu.setVisibility(false);
		WebPage webPage = m_webPage;
		m_footerMenu.renewFooterMenu(webPage.getCurrentWebView(), webPage.getCurrentProgress(), webPage.getTabCount());
		this.m_footerMenu.setVisibility(true);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
