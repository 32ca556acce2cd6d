/*
 * Owns every browser tab as parallel lists indexed by tab number: WebView, URL, progress, favicon,
 * picture count, header, desktop-agent flag, title and URL to save, speed-dial URL and status.
 * Index 0 is a null placeholder, so tabs run from 1 to m_allWebViewsCount and each WebView's tag
 * holds its index. createWebView and createWebPage append one entry to every list and
 * removeWebPage removes one from each, so the lists must grow and shrink together. initClient must
 * run before the first tab, because every WebView shares its client objects.
 * updateSpeedDialUrlAndStatus runs the per-tab state machine that decides when a loaded page may
 * be captured as a speed-dial image.
 */
package com.eldario;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebPage
	{
	/**
	 * Raw lists, so every read casts to the element type; a placeholder or removed slot yields
	 * null.
	 */
	ArrayList m_webViewList = new ArrayList();
	ArrayList m_progressList = new ArrayList();
	ArrayList m_urlList = new ArrayList();	
	ArrayList m_faviconList = new ArrayList(); 
	/**
	 * STATUS_LOADING (0) until the first picture after a load, then a counter that
	 * WebViewDrawListener raises by one per picture.
	 */
	private ArrayList m_picturedList = new ArrayList(); 
	ArrayList m_webPageHeaderList = new ArrayList(); 
	private ArrayList m_uaDesktopList = new ArrayList();  // User Agent Desktop List
	ArrayList m_titleToSaveList = new ArrayList();
	private ArrayList m_urlToSaveList = new ArrayList();
	UserSetting m_webSetting;
	/**
	 * Static, so they are shared by every WebPage; the should* getters read them and only the
	 * setters and the constructor change them.
	 */
	private static boolean m_agentChanged;
	private static boolean m_cacheClear;
	private static boolean m_historyClear;
	private static boolean m_cookieClear;
	private static boolean m_formDataClear;
	private static boolean m_passwordsClear;

	View m_videoProgressView;
	/**
	 * Bound to the thread that constructs WebPage; JavaScriptAdapter posts dialog work to it.
	 */
	Handler m_handlerForJS;
	private EldarioWebViewClient m_webViewClient;
	private EldarioWebChromeClient m_webChromeClient;
	private WebViewDrawListener m_drawListener;	
	private EldarioDownloadListener m_dlListener;

	
	/**
	 * Synchronized because the dial-drawing thread removes entries while the UI thread adds them;
	 * callers walk it by index.
	 */
	private List m_urlListToDrawDial;
	private ArrayList m_sdUrl;
	private ArrayList m_sdStatus;
	private static boolean m_reloadEldarioHome;
	
	/**
	 * 0 until the first tab exists, then always a tab number from 1 up.
	 */
	int m_currentIndex;
	int m_allWebViewsCount;
	final public static int WEBPAGE_MAX_NUM = 12; 	
	private RelativeLayout m_baseLayout;
	EldarioActivity m_activity;	
	private static final String IPHONE_USERAGENT =
        "Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_0 like Mac OS X; en-us) AppleWebKit/532.9 (KHTML, like Gecko) Version/4.0.5 Mobile/8A293 Safari/6531.22.7";
	private static final String IPAD_USERAGENT =
		"Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A403 Safari/8536.25";
	private static final String DESKTOP_USERAGENT =
		"Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";

	/**
	 * Indexed by the user-agent setting: 0 gives null, the WebView's own agent, and 1 to 3 pick
	 * the constants in the order listed.
	 */
	private static final String[] USER_AGENTS =
		{
		null,
		DESKTOP_USERAGENT,
		IPHONE_USERAGENT,
		IPAD_USERAGENT
		};

	/**
	 * Capture and thumbnail work happen only while a tab's picture counter is between 1 and this
	 * value.
	 */
	final static public int STATUS_PICTURED_AND_VIEWED_LIMIT = 50;
	
    /**
     * Speed-dial states per tab; updateSpeedDialUrlAndStatus defines which transitions are
     * allowed.
     */
    final static public int STATUS_SPEED_DIAL_NA = 0;
    final static public int STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL = 1;
    final static public int STATUS_SPEED_DIAL_STARTED = 2;
    final static public int STATUS_SPEED_DIAL_FINISHED = 3;
    final static public int STATUS_SPEED_DIAL_ON_NEW_PIC = 4;
    final static public int STATUS_SPEED_DIAL_DRAW_OK = 5;
    final static public int STATUS_SPEED_DIAL_DRAWING = 6;
    final static public int STATUS_SPEED_DIAL_DRAW_DONE = 7;

    /**
     * Values stored in m_picturedList before counting starts.
     */
    final static public int STATUS_LOADING = 0;    
    final static public int STATUS_PICTURED = 1;

    public WebPage(EldarioActivity activity, RelativeLayout baseLayout)    
    	{
        // Index 0 is a placeholder; web pages are numbered from 1
        m_webViewList.add(null);
        // The speed-dial lists get their placeholders below, so every list starts with one entry.
        m_urlList.add(null);
        m_progressList.add(null);
        m_faviconList.add(null);
        m_picturedList.add(null);        
        m_webPageHeaderList.add(null); 
        m_uaDesktopList.add(null);
        m_titleToSaveList.add(null);
        m_urlToSaveList.add(null);

        m_webSetting = new UserSetting();
        
        // Each new WebPage resets these shared flags.
        m_agentChanged = false;
        m_cacheClear = false;
        m_historyClear = false;
        m_cookieClear = false;
        m_formDataClear = false;
        m_passwordsClear = false;
        
        // A Handler made with no Looper uses the current thread's, so the constructor must run on
        // a looper thread.
        m_handlerForJS = new Handler();
        m_urlListToDrawDial = Collections.synchronizedList(new ArrayList());

        m_sdUrl = new ArrayList();  // Speed Dial URL
        m_sdStatus = new ArrayList();  // Speed Dial Status
        m_sdUrl.add(null);
        m_sdStatus.add(null);
        m_reloadEldarioHome = false;
        m_currentIndex = 0;
        m_allWebViewsCount = 0;
        
        this.m_activity = activity;
        this.m_baseLayout = baseLayout;
		} // public WebPage()
    
    /**
     * createWebView appends the WebView, header and desktop flag; this appends to the eight other
     * lists, so every list ends one longer. The new tab's index is m_allWebViewsCount, already
     * raised by addWebPage. Its speed-dial state starts at SHOULD_OVER_RIDE_URL with an empty URL,
     * and its URL to save is the requested one, unnormalized.
     */
    private WebView createWebPage(Context context, String url)
	    {
    	WebView newWebView = createWebView(context, url);
    	
    	m_urlList.add("");
    	m_progressList.add(0);
    	m_faviconList.add(null);
    	m_picturedList.add(STATUS_LOADING);
    	m_titleToSaveList.add("");
    	m_urlToSaveList.add(url);
        m_sdUrl.add("");
        m_sdStatus.add(STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL);
        
        return newWebView;
    	} // private WebView createWebPage()

    private WebView createWebView(Context context, String url)
		{
		// All tabs share the client, chrome client, picture listener and download listener set by
		// initClient; they are null if initClient has not run.
		TitleBarWebView	webView = TitleBarWebView.getInstance(context);		
		/* Attach JavaScript Interface */
		// Only where the WebView keeps getClass from page scripts (KitKat on); before that the
		// speed dial page's call fails into the console, which onConsoleMessage handles.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			webView.addJavascriptInterface(new JavaScriptAdapter(this), "android");		        
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);		
		// Attach some default WebChromeClients and WebViewClients		
		webView.setWebViewClient(m_webViewClient);
		webView.setWebChromeClient(m_webChromeClient);		
		webView.setPictureListener(m_drawListener);
		webView.setOnCreateContextMenuListener(m_activity);		
		webView.setDownloadListener(m_dlListener);		
		webView.setLongClickable(true);
		webView.requestFocus();
		
		/* Web Setting */	
		UserSetting settings = m_webSetting;
		WebSettings webSettings = webView.getSettings();		
	      		      	
        setUserAgent(webSettings, settings.m_userAgent);
        webSettings.setLoadWithOverviewMode(settings.m_loadPage);
        webSettings.setJavaScriptEnabled(settings.m_javascriptEnable);
        // Scripts may open windows on their own only when popup blocking is off.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(!settings.m_blockPopups);        
        setPluginState(webSettings, settings.m_pluginsEnable);        
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(settings.m_loadImages);
        webSettings.setSaveFormData(settings.m_saveFormData);
        webSettings.setSavePassword(settings.m_rememberPasswords);
        // valueOf requires m_textSize to name a TextSize constant exactly, or it throws
        // IllegalArgumentException.
        webSettings.setTextSize(WebSettings.TextSize.valueOf(settings.m_textSize));
        webSettings.setDefaultTextEncodingName(settings.m_textEncoding);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);        
        
        // The app's data directory, parent of the files directory; the geolocation, app cache and
        // database stores all live under it.
        String path = m_activity.getFilesDir().getParentFile().getPath();
        webSettings.setGeolocationDatabasePath(path);	
        webSettings.setGeolocationEnabled(settings.m_enableGeolocation);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setSupportZoom(true);	
        webSettings.setLightTouchEnabled(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);        	

        webSettings.setAppCacheEnabled(true);
        // 8 × 1024 × 1024 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);  // 8 MB
        webSettings.setAppCachePath(path + "/cache");
        webSettings.setDatabaseEnabled(true);	        
        webSettings.setDatabasePath(path + "/database");		        
        
        // Hide the zoom buttons while keeping zoom enabled
        try
        	{
        	// If the field cannot be set, the fallback turns built-in zoom controls off
        	// altogether.
        	Field builtInZoomControls = webSettings.getClass().getDeclaredField("mBuiltInZoomControls");        	
        	builtInZoomControls.setAccessible(true);        		
        	builtInZoomControls.set(webSettings, false);
        	}
        catch (Exception e)
        	{
        	e.printStackTrace();    	        	
        	webSettings.setBuiltInZoomControls(false);        		 
        	} 
		            
		// Web Page Header Setting	
		WebPageHeader webPageHeader = new WebPageHeader(m_activity);
		// The header is embedded as the WebView's title bar and is kept at the same index in
		// m_webPageHeaderList.
		webView.setEmbeddedTitleBarCompat(webPageHeader.getWebPageHeaderLayout());

		// Load URL
		loadUrlFromWebView(webView, url);

		// Loading starts before the WebView enters the lists, and an empty url loads nothing.
		m_webViewList.add(webView);
		m_webPageHeaderList.add(webPageHeader);
		
		boolean uaDesktop;
		if (settings.m_userAgent == 1) // 1: Desktop
			uaDesktop = true;
		else
			uaDesktop = false;
		
		m_uaDesktopList.add(uaDesktop);

		// addWebPage raised the count before this call, so the tag equals the list index; with 2
		// tabs open, for example, the count is already 3 and the tag is "3".
		webView.setTag(String.valueOf(m_allWebViewsCount));
		
		return webView;		
		} // private WebView createWebView()

	/**
	 * A null view or a missing or empty tag gives -1; any other tag must be a decimal String, or a
	 * parse or cast exception is thrown.
	 */
	public static int getIndex(View view)
		{    
		String tagStr = (view == null) ? null : (String)(view.getTag()); 
	    int index = -1;	    
	    if ((tagStr != null) && (tagStr.length() > 0))
	    	index = Integer.parseInt(tagStr);
		
	    return index;
    	} // public static int getIndex()

	private void loadUrlFromWebView(WebView webView, String url)
		{
        if (url.length() > 0)
			{
			if (url.equalsIgnoreCase("eldario://home") || 
					SpeedDial.getUrlWithoutEldarioTag(url).equalsIgnoreCase("eldario://home"))
				loadEldarioHome(webView);
			else
				{
				if (url.startsWith("eldario://"))
					webView.loadUrl(SpeedDial.getUrlWithoutEldarioTag(url));
				else
					webView.loadUrl(url);
				}
			}
		} // private void loadUrlFromWebView()

	private void reload(int index)
		{
		TitleBarWebView	webView = (TitleBarWebView)(m_webViewList.get(index));
		webView.reload();
		} // private void reload()

	/**
	 * Plain flag setters, read back through the should* getters; setWebSetting consults the agent
	 * flag.
	 */
	public static void setAgentChanged(boolean agentChanged)
		{
		m_agentChanged = agentChanged;
		} // public static void setAgentChanged()

	public static void setCacheClear(boolean cacheClear)
		{
		m_cacheClear = cacheClear;
		} // public static void setCacheClear()

	public static void setCookieClear(boolean cookieClear)
		{
		m_cookieClear = cookieClear;
		} // public static void setCookieClear()

	public static void setFormDataClear(boolean formDataClear)
		{
		m_formDataClear = formDataClear;
		} // public static void setFormDataClear()

	public static void setHistoryClear(boolean historyClear)
		{
		m_historyClear = historyClear;
		} // public static void setHistoryClear()
	
	public static void setPasswordsClear(boolean passwordsClear)
		{
		m_passwordsClear = passwordsClear;
		} // public static void setPasswordsClear()
	
	@SuppressWarnings("deprecation")
	private void setPluginState(WebSettings webSettings, int pluginState)
		{
		// Before FROYO only on or off exists, so 0 means on and every other value off. From FROYO
		// on, 2 is OFF, 1 is ON_DEMAND and everything else is ON. For example, 1 disables plugins
		// on an old device but gives ON_DEMAND on a newer one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			{
			if (pluginState == 0) // On
				webSettings.setPluginsEnabled(true);
			else
				webSettings.setPluginsEnabled(false);
			}
		else
			{
			if (pluginState == 2) // Off
				webSettings.setPluginState(WebSettings.PluginState.OFF);
			else if (pluginState == 1) // On Demand
				webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
			else
				webSettings.setPluginState(WebSettings.PluginState.ON);			
			}
		
		} // private void setPluginState()

	public static void setReloadEldarioHome(boolean reloadEldarioHome)
		{
		m_reloadEldarioHome = reloadEldarioHome;
		} // public static void setReloadEldarioHome()
	
	public static boolean shouldAgentChanged()
		{
		return m_agentChanged;
		} // public static boolean shouldAgentChanged()
	
	public static boolean shouldCacheClear()
		{
		return m_cacheClear;
		} // public static boolean shouldCacheClear()
	
	public static boolean shouldCookieClear()
		{
		return m_cookieClear;
		} // public static boolean shouldCookieClear()

	public static boolean shouldFormDataClear()
		{
		return m_formDataClear;
		} // public static boolean shouldFormDataClear()

	public static boolean shouldHistoryClear()
		{
		return m_historyClear;
		} // public static boolean shouldHistoryClear()
	
	public static boolean shouldPasswordsClear()
		{
		return m_passwordsClear;
		} // public static boolean shouldPasswordsClear()
	
	public static boolean shouldReloadEldarioHome()
		{
		return m_reloadEldarioHome;
		} // public static boolean shouldReloadEldarioHome()
		
	/**
	 * Returns false and changes nothing at WEBPAGE_MAX_NUM tabs. Suppose 3 tabs are open and tab 2
	 * is current. In the foreground, tab 2 leaves the layout, the count becomes 4 and the new view
	 * becomes current and is added. In the background, tab 2 stays current and the new WebView is
	 * built but not added to the layout. The very first tab is always made current and shown.
	 */
	public boolean addWebPage(String url, boolean keepCurrentIndex)
		{
		boolean result = false;
		
		if (m_allWebViewsCount < WEBPAGE_MAX_NUM)
			{
			if (! keepCurrentIndex)
				{
				// Before the first tab, index 0 has no view to hide.
				if (m_currentIndex > 0)
					setWebPageVisibility(m_currentIndex, false);				
				}
			
			m_allWebViewsCount++;
			
			if ((! keepCurrentIndex) || (m_allWebViewsCount == 1))
				m_currentIndex = m_allWebViewsCount;
            
			WebView newWebView = createWebPage(m_activity, url);

						
			if ((! keepCurrentIndex) || (m_allWebViewsCount == 1))
				{
				RelativeLayout.LayoutParams layoutParams = Utility.layoutParamsR (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.ABOVE, 100);
				m_baseLayout.addView(newWebView, layoutParams);				
				}
				
			result = true;
			}
		
		return result;
		
		} // public boolean addWebPage()

	/**
	 * Duplicates are found ignoring case; any exception while scanning just skips the add.
	 */
	public void addUrlListToDrawDial(String url)
		{
		List urlList = m_urlListToDrawDial;

		try
			{
			int size = urlList.size();

			for (int i=0; i < size; i++)
				{
				if (((String)(urlList.get(i))).equalsIgnoreCase(url))
					return;
				}
			
			m_urlListToDrawDial.add(url);
			return;
			}
		catch (Exception e)
			{
			return;
			}
		
		} // public void addUrlListToDrawDial

	public void cacheClear()
		{
		int allWebViewsCount = m_allWebViewsCount;
		ArrayList webViewList = m_webViewList;
		
		// Loops from 1 to skip the placeholder slot.
		for (int i=1; i <= allWebViewsCount; i++)
			{
			TitleBarWebView	webView = (TitleBarWebView)(webViewList.get(i));
			// true also deletes the cache's disk files.
			webView.clearCache(true);
			}
		} // public void cacheClear()

	public void clearHistory()
		{
		int allWebViewsCount = m_allWebViewsCount;
		ArrayList webViewList = m_webViewList;
		
		for (int i=1; i <= allWebViewsCount; i++)
			{
			TitleBarWebView	webView = (TitleBarWebView)(webViewList.get(i));
			webView.clearHistory();			
			}
		} // public void clearHistory()
		
	public void cookieClear()
		{
		// Removes the cookies of every tab, since CookieManager is shared app-wide.
		CookieManager.getInstance().removeAllCookie();
		} // public void cookieClear()
	
	public void formDataClear()
		{
		Context context = m_activity;

		WebViewDatabase webViewDB = WebViewDatabase.getInstance(context);
		// Clears stored form data from the shared database, then from the current WebView.
		webViewDB.clearFormData();
		
		((TitleBarWebView)(m_webViewList.get(m_currentIndex))).clearFormData();
		} // public void formDataClear()

	public Bitmap getCurrentFavicon()
		{
		Bitmap bitmap = null;
				
		bitmap =(Bitmap)(m_faviconList.get(m_currentIndex));		
		return bitmap;
		} // public Bitmap getCurrentFavicon()

	public int getCurrentIndex()
		{
		return m_currentIndex;	
		} // public int getCurrentIndex()

	public int getCurrentProgress()
		{
		int progress = 0;		
		Integer num;
		// Needs a current tab, because the placeholder slot holds null and unboxing it throws.
		num = (Integer)(m_progressList.get(m_currentIndex));
		progress = num.intValue();
		return progress;	
		} // public int getCurrentProgress()
	
	public String getCurrentTitleToSave()
		{
		String currentTitleToSave = (String)(m_titleToSaveList.get(m_currentIndex));
		return currentTitleToSave;	
		} // public String getCurrentTitleToSave()
		
	public String getCurrentUrl()
		{
		String url = null;		
		url = (String)(m_urlList.get(m_currentIndex));		
		return url;		
		} // public String getCurrentUrl()
	
	public String getCurrentUrlToSave()
		{
		String currentUrlToSave = (String)(m_urlToSaveList.get(m_currentIndex));
		return currentUrlToSave;	
		} // public String getCurrentUrlToSave()

	public WebView getCurrentWebView()
		{
		WebView webView = (WebView)(m_webViewList.get(m_currentIndex));
		return webView;
		} // public WebView getCurrentWebView()

	public int getPictured(int index)
		{
		int pictured = 0;
		
		// An index past the end, or a null slot caught below, reads as 0, the same as
		// STATUS_LOADING.
		if (index > (m_picturedList.size() - 1))
			return 0;
		
		try
	    	{
	        pictured = ((Integer)(m_picturedList.get(index))).intValue();	            	
	        }
	    catch (Exception e)
	    	{
	    	}
		
		return pictured;
		} // public int getPictured()
		
	public String getSpeedDialUrl(int index)
		{
		return (String)m_sdUrl.get(index);
		} // String getSpeedDialUrl()
	
	public int getTabCount()
		{
		return m_allWebViewsCount;		
		} // public int getTabCount()


	public boolean getUADesktop(int index)
		{		
		// index must be a live tab; a null slot throws on unboxing.
		return (Boolean)(m_uaDesktopList.get(index));
		} // public boolean getUADesktop()

	/**
	 * A null view gives ""; a WebView with no page yet may still return null.
	 */
	public String getUrlFromWebView(WebView webView)
		{
		String url = "";
		
		if (webView == null)
			return url;
		
		url = webView.getUrl();
		return url;
		} // String getUrlFromWebView()
	
	public String getUrlToSave(int index)
		{
		return (String)m_urlToSaveList.get(index);
		} // public String getUrlToSave(int index)
	
	public String getUrlWithTagToDrawDial(String url)
		{		
		List listToDrawDial = m_urlListToDrawDial;
		
		try
			{
			int size = listToDrawDial.size();

			for (int i=0; i < size; i++)
				{
				// The URL is HTML-encoded before comparing, so "&" must match "&amp;" in the
				// stored entry; a match returns the tagged entry and no match returns "".
				if (SpeedDial.getUrlWithoutEldarioTag((String)(listToDrawDial.get(i))).equalsIgnoreCase(TextUtils.htmlEncode(url)))
					return (String)(listToDrawDial.get(i));
				}
			
			return "";
			}
		catch (Exception e)
			{
			return "";
			}
		} // public String getUrlWithTagToDrawDial(String url)
	
	public UserSetting getUserSetting()
		{
		return m_webSetting;
		} // public UserSetting getUserSetting()
	
	public EldarioWebChromeClient getWebChromeClient()
		{
		return m_webChromeClient;
		} // public EldarioWebChromeClient getWebChromeClient()
	
	/**
	 * Must run before addWebPage, since createWebView attaches these four objects to every new
	 * WebView.
	 */
	public void initClient(HeaderMenu headerMenu, FooterMenu footerMenu, FullScreenFooterMenu fsFooterMenu, ViewChangeMenu viewChangeMenu)
		{		
		m_webViewClient = new EldarioWebViewClient(this, headerMenu, footerMenu, fsFooterMenu, viewChangeMenu);
		m_webChromeClient = new EldarioWebChromeClient(this, headerMenu, footerMenu, fsFooterMenu, viewChangeMenu);
		m_drawListener = new WebViewDrawListener(this, viewChangeMenu);
		m_dlListener = new EldarioDownloadListener(this, headerMenu);	
		} // public void initClient()
	
	public boolean isSpeedDialDrawOK(int index)
		{
		String url = (String)m_sdUrl.get(index);
		// Ready to draw only in DRAW_OK with a non-empty dial URL.
		return (((Integer)m_sdStatus.get(index)).intValue() == WebPage.STATUS_SPEED_DIAL_DRAW_OK) && 
				url != null && !url.equals("");
		} // public boolean isSpeedDialDrawOK()	
	
	public boolean isSpeedDialDrawing(int index)
		{
		return ((Integer)m_sdStatus.get(index)).intValue() == WebPage.STATUS_SPEED_DIAL_DRAWING;
		} // public boolean isSpeedDialDrawing(int index)
	
	public void loadEldarioHome(WebView webView)
		{	
	    String urlToSave = "file:///android_asset/home.html";
	    webView.loadDataWithBaseURL
	    			("eldario://home", SpeedDial.getBaseHtml(), "text/html", "UTF-8", urlToSave);
	    } // public void loadEldarioHome()
	
	public void loadUrl(String url)
		{
		String urlToSave = "";
		
		// null also loads the home page.
		if (url == null || url.equalsIgnoreCase("eldario://home") || 
				SpeedDial.getUrlWithoutEldarioTag(url).equalsIgnoreCase("eldario://home"))
			{			
			urlToSave = "file:///android_asset/home.html";
			
			loadEldarioHome((WebView)(m_webViewList.get(m_currentIndex)));		
			}
		else
			{
			if (url.startsWith("eldario://")) // ELDARIO Speed Dial
				((TitleBarWebView)(m_webViewList.get(m_currentIndex))).loadUrl(SpeedDial.getUrlWithoutEldarioTag(url));
			else
				((TitleBarWebView)(m_webViewList.get(m_currentIndex))).loadUrl(url);
		
			urlToSave = url;
			}
				    
	    setUrl(m_currentIndex, urlToSave);
		m_progressList.set(m_currentIndex, 0);
		} // public void loadUrl()
	
	public void passwordsClear()
		{
		try
			{
			Context context = m_activity;

			WebViewDatabase webViewDB = WebViewDatabase.getInstance(context);
			webViewDB.clearUsernamePassword();
			webViewDB.clearHttpAuthUsernamePassword();
			}
		catch (Exception e)
			{
			}
		} // public void passwordsClear()
		
	public void reload()
		{
		TitleBarWebView	webView = (TitleBarWebView)(m_webViewList.get(m_currentIndex));		
		webView.reload();
		} // public void reload()

	public void reloadAllExceptEldarioHome()
		{
		int allWebViewsCount = m_allWebViewsCount;
		
		for (int i=1; i <= allWebViewsCount; i++)
			{
			// Compares the normalized URL stored by setUrl, and needs every slot from 1 to the
			// count to be live.
			if (! ((String)(m_urlList.get(i))).equals("eldario://home"))			
				reload(i);
			}
		} // public void reloadAllExceptEldarioHome()
	
	public void reloadAllEldarioHome()
		{
		int allWebViewsCount = m_allWebViewsCount;
		
		for (int i=1; i <= allWebViewsCount; i++)
			{
			if (((String)(m_urlList.get(i))).equals("eldario://home"))			
				reload(i);
			}
		} // public void reloadAllEldarioHome()

	public void removeUrlListToDrawDial(String url)
		{
		List listToDrawDial = m_urlListToDrawDial;

		try
			{
			int size = listToDrawDial.size();

			for (int i=0; i < size; i++)
				{
				// Removes entries equal to url ignoring case; any exception simply ends the scan.
				if (((String)(listToDrawDial.get(i))).equalsIgnoreCase(url))
					m_urlListToDrawDial.remove(i);
				}
			
			return;
			}
		catch (Exception e)
			{
			return;
			}
		} // public void removeUrlListToDrawDial
	
	/**
	 * The clients are detached before destroy, so the dying WebView no longer calls the shared
	 * clients. Every list loses its entry at index, and later tabs shift down by one.
	 */
	public void removeWebPage(int index)
		{		
		TitleBarWebView	webView = (TitleBarWebView)(m_webViewList.get(index));
		
		webView.stopLoading();		
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();
		
		((WebPageHeader)(m_webPageHeaderList.get(index))).destroy();		 
		
		m_webViewList.set(index, null);
		m_progressList.set(index, null);
		m_urlList.set(index, null);
		m_faviconList.set(index, null);
		m_picturedList.set(index, null);
		m_webPageHeaderList.set(index, null);
		m_uaDesktopList.set(index, null);
		m_titleToSaveList.set(index, null);
		m_urlToSaveList.set(index, null);
		m_sdUrl.set(index, null);
		m_sdStatus.set(index, null);
		
		m_webViewList.remove(index);
		m_progressList.remove(index);
		m_urlList.remove(index);
		m_faviconList.remove(index);
		m_picturedList.remove(index);
		m_webPageHeaderList.remove(index);
		m_uaDesktopList.remove(index);
		m_titleToSaveList.remove(index);
		m_urlToSaveList.remove(index);
		m_sdUrl.remove(index);
		m_sdStatus.remove(index);
		 		
		// Renumbering Tag
		int allWebViewsCount = getTabCount();
										
		// The loop runs to getTabCount(), so the caller must already have lowered the count with
		// setTabCount. With tabs 1 to 4 and tab 2 removed, for example, the count is set to 3 and
		// the former tabs 3 and 4 get tags "2" and "3".
		for (int i=index; i <= allWebViewsCount; i++)
			{
			TitleBarWebView	view = (TitleBarWebView)(m_webViewList.get(i));
			view.setTag(String.valueOf(i));			
			}
		} // public void removeWebPage(int index)
	
	public void setCurrentIndex(int currentIndex)
		{
		// No range check; the caller also handles showing and hiding the tabs.
		m_currentIndex = currentIndex;		
		} // public void setCurrentIndex(int currentIndex)
	
	public void setPictured(int index, int pictured)
		{
		try
			{
			m_picturedList.set(index, Integer.valueOf(pictured));
			}
		catch (Exception e)
			{
			}
		
		} // public void setPictured()

	public void setTabCount(int tabCount)
		{
		m_allWebViewsCount = tabCount;
		} // public void setTabCount(int tabCount)

	public void setUADesktop(int index, boolean status)
		{
		m_uaDesktopList.set(index, status);		
		} // public void setUADesktop()

	public void setUrl(int index, String url)
		{
		String tmpUrl = url; 
		
		if (tmpUrl == null)
			tmpUrl = "";
		
		if (tmpUrl.equalsIgnoreCase("file:///android_asset/home.html"))
			tmpUrl = "eldario://home";	            			
		
		m_urlList.set(index, tmpUrl);
		} // void setUrl()
	
	public void setUrlToSave(int index, String url)
		{
		String tmpUrl = url; 
		
		if (tmpUrl == null)
			tmpUrl = "";
				
		if (tmpUrl.equalsIgnoreCase("file:///android_asset/home.html"))
			tmpUrl = "eldario://home";	            			
		
		m_urlToSaveList.set(index, tmpUrl);
		} // void setUrlToSave()
	
	public void setUserAgent(WebSettings webSettings, int defaultUserAgent)
		{
		// Indexes 0 to 3 pick from USER_AGENTS and any higher index gives null; a negative index
		// throws.
		if (defaultUserAgent < USER_AGENTS.length)
			webSettings.setUserAgentString(USER_AGENTS[defaultUserAgent]);
		else
			webSettings.setUserAgentString(null);
		
		} // public void setUserAgent(WebSettings webSettings, int defaultUserAgent)
	
	/**
	 * Showing adds the view to the layout, raises its render priority and applies the same
	 * JavaScript rule as onPageStarted. Hiding removes it and lowers the priority. Errors such as
	 * adding a view that already has a parent are swallowed.
	 */
	public void setWebPageVisibility(int index, boolean visible)
		{
		if (visible)
			{			        	
			try
				{
		        RelativeLayout.LayoutParams layoutParams = Utility.layoutParamsR (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.ABOVE, 100);
		        
		        m_baseLayout.addView(((WebView)(m_webViewList.get(index))), layoutParams);
		        
				((WebView)(m_webViewList.get(index))).getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
								
				WebSettings webSetting = ((WebView)(m_webViewList.get(index))).getSettings();
				String url = (String)(m_urlList.get(index));	
				
				if (url.equals("eldario://home") || 
					url.equals("file:///android_asset/home.html"))					
				    webSetting.setJavaScriptEnabled(true);
				else
					webSetting.setJavaScriptEnabled(m_webSetting.m_javascriptEnable);
				} 
			catch(Exception e)
				{			  	
				}
			
			((WebView)(m_webViewList.get(index))).requestFocus();	
			}
		
		else // ! visible
			{
			try
				{
				m_baseLayout.removeView(((WebView)(m_webViewList.get(index))));
				((WebView)(m_webViewList.get(index))).getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);  
				}
			catch (Exception e)
				{	
				}
			}
		} // public void setWebPageVisibility()

	public void setWebSetting(UserSetting userSetting)
		{
		m_webSetting = userSetting;		
		int allWebViewsCount = m_allWebViewsCount; 
		ArrayList webViewList = m_webViewList; 
	
		for (int i=1; i <= allWebViewsCount; i++)
			{
			// Agents change only when the flag is set, with each tab's desktop flag kept in step;
			// the flag is not cleared here.
			if (shouldAgentChanged()) 
				{
				setUserAgent(((WebView)(webViewList.get(i))).getSettings(), userSetting.m_userAgent);
				
				if (userSetting.m_userAgent == 1) // 1: Desktop
					setUADesktop(i, true);			
				else
					setUADesktop(i, false);
				}
			
			((WebView)(webViewList.get(i))).getSettings().setLoadWithOverviewMode(userSetting.m_loadPage);
			((WebView)(webViewList.get(i))).getSettings().setJavaScriptCanOpenWindowsAutomatically(!userSetting.m_blockPopups);
			((WebView)(webViewList.get(i))).getSettings().setLoadsImagesAutomatically(userSetting.m_loadImages);
			((WebView)(webViewList.get(i))).getSettings().setJavaScriptEnabled(userSetting.m_javascriptEnable);
			setPluginState(((WebView)(webViewList.get(i))).getSettings(), userSetting.m_pluginsEnable);		
			((WebView)(webViewList.get(i))).getSettings().setSaveFormData(userSetting.m_saveFormData);
			((WebView)(webViewList.get(i))).getSettings().setSavePassword(userSetting.m_rememberPasswords);
			((WebView)(webViewList.get(i))).getSettings().setGeolocationEnabled(userSetting.m_enableGeolocation);
			((WebView)(webViewList.get(i))).getSettings().setTextSize(WebSettings.TextSize.valueOf(userSetting.m_textSize));
			((WebView)(webViewList.get(i))).getSettings().setDefaultTextEncodingName(userSetting.m_textEncoding);
			}
		// Cookie acceptance is app-wide, so it is set once after the loop.
		CookieManager.getInstance().setAcceptCookie(userSetting.m_acceptCookies);
		} // public void setWebSetting()
	
	public void stopLoading()
		{	
		// Set to NA before stopping, so a half-loaded page is never captured as a dial.
		updateSpeedDialUrlAndStatus(m_currentIndex, "", STATUS_SPEED_DIAL_NA);
		((TitleBarWebView)(m_webViewList.get(m_currentIndex))).stopLoading();
		} // public void stopLoading()

	public void updateSpeedDialStatusToNA()
		{
		int tabCount = getTabCount();
		
		for (int i=1; i <= tabCount; i++)
			{
			// Starts at 1 to leave the placeholder slot untouched.
			m_sdStatus.set(i, STATUS_SPEED_DIAL_NA);
			m_sdUrl.set(i, "");			
			}			
		} // public void updateSpeedDialStatusToNA()
	
	/**
	 * The url argument is used only with SHOULD_OVER_RIDE_URL. A speed-dial link goes
	 * SHOULD_OVER_RIDE_URL with its URL, then STARTED, FINISHED, DRAW_OK on a new picture,
	 * DRAWING, and finally NA. A plain navigation asks for STARTED from NA and so stays NA.
	 */
	public void updateSpeedDialUrlAndStatus(int index, String url, int status)
		{		
        if (status == STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL)
        	{       		
        	m_sdUrl.set(index, url);   	       			
	    	m_sdStatus.set(index, status);
        	}
	    else if (status == STATUS_SPEED_DIAL_STARTED)
	    	{
	    	// STARTED is accepted only after SHOULD_OVER_RIDE_URL or a repeated STARTED; anything
	    	// else, DRAWING included, resets the tab.
	    	int currentStatus = ((Integer)(m_sdStatus.get(index))).intValue();
	    	
	    	if (currentStatus == STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL ||
	    			currentStatus == STATUS_SPEED_DIAL_STARTED)
	    		m_sdStatus.set(index, status);
	    	else
	    		{
	    		m_sdUrl.set(index, "");
	    		m_sdStatus.set(index, STATUS_SPEED_DIAL_NA);	    		
	    		}	    		    	        	
	    	}
	    else if (status == STATUS_SPEED_DIAL_FINISHED)
	    	{
	    	// FINISHED is accepted only from STARTED.
	    	if (((Integer)(m_sdStatus.get(index))).intValue() == STATUS_SPEED_DIAL_STARTED)    			
	        	m_sdStatus.set(index, status);
	        else
	        	{
	    		m_sdUrl.set(index, "");
	    		m_sdStatus.set(index, STATUS_SPEED_DIAL_NA);
	    		}
	    	}
        else if (status == STATUS_SPEED_DIAL_ON_NEW_PIC)
        	{
        	// A new picture turns FINISHED into DRAW_OK. It leaves SHOULD_OVER_RIDE_URL and
        	// DRAWING unchanged and resets every other state.
        	if (((Integer)(m_sdStatus.get(index))).intValue() == STATUS_SPEED_DIAL_FINISHED)    			
        		m_sdStatus.set(index, STATUS_SPEED_DIAL_DRAW_OK);               
	        else if (((Integer)(m_sdStatus.get(index))).intValue() == STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL)    			
        		m_sdStatus.set(index, STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL);
        	else if (((Integer)(m_sdStatus.get(index))).intValue() != STATUS_SPEED_DIAL_DRAWING)
        	    {
				m_sdUrl.set(index, "");
	    		m_sdStatus.set(index, STATUS_SPEED_DIAL_NA);
	    	    }
			}
        else if (status == STATUS_SPEED_DIAL_DRAWING)
			{
			m_sdStatus.set(index, STATUS_SPEED_DIAL_DRAWING);
			}        
        else
        	{
        	// NA and any other value are stored as given, with the dial URL cleared.
        	m_sdStatus.set(index, status);
        	m_sdUrl.set(index, "");
        	}
        } // public void updateSpeedDialUrlAndStatus()  
	
} // public class WebPage
