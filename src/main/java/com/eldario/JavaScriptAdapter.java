/*
 * Acts for page scripts, as the "android" object on newer devices, and for onConsoleMessage, which
 * calls it directly; each action is carried out only while the current tab shows the speed-dial
 * home page.
 */
package com.eldario;

class JavaScriptAdapter
	{
	final WebPage webPage;

	JavaScriptAdapter(WebPage webPage)	
		{ 
    	this.webPage = webPage;
		} // JavaScriptAdapter()
	
	/**
	 * Every page that the WebView loads sees the bridge; only the speed dial page may use it.
	 */
	private boolean onHomePage()
		{
		return SpeedDial.ELDARIO_HOME_URL.equals(webPage.getCurrentUrl());
		} // private boolean onHomePage()

	/**
	 * Adds a new Eldario Speed Dial.
	 */
	public void addEldarioSpeedDial()
		{
		// Bridge calls arrive off the UI thread, so the dialog is built on m_handlerForJS, the
		// thread that made WebPage. The home-page check runs there too, against the tab current
		// when the dialog would open.
		webPage.m_handlerForJS.post(new Runnable ()
	        {
	        public void run()
	        	{	            
	        	SpeedDialDialog speedDialDialog;	        	
	        	
	        	if (! onHomePage())
	        		return;
	        	speedDialDialog = new SpeedDialDialog(webPage.m_activity, SpeedDialDialog.TYPE_ADD, "");
	        	
	        	speedDialDialog.show();
	            }    	        	        
	    	});		
		} // public void addEldarioSpeedDial()
	
	/**
	 * Loads a chosen URL on the current WebView
	 * 
	 * @param url the chosen URL
	 */
	public void loadUrlOnCurrentWebView(final String url) 
		{
		// Unlike addEldarioSpeedDial, this runs on the caller's thread, with the tag stripped
		// before loading.
		if (onHomePage())
			webPage.loadUrl(SpeedDial.getUrlWithoutEldarioTag(url));
		} // public void loadUrlOnCurrentWebView()

	} // class JavaScriptAdapter
