package com.eldario;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

class EldarioWebViewClient extends WebViewClient
    {
    final WebPage webPage;
	HeaderMenu m_headerMenu;
    private ViewChangeMenu m_viewChangeMenu;
	FooterMenu m_footerMenu;
	FullScreenFooterMenu m_FSFooterMenu;  // FS: Full Screen
  
    
    public EldarioWebViewClient(WebPage webPage,  HeaderMenu headerMenu, 
    		FooterMenu footerMenu, FullScreenFooterMenu fSFooterMenu,
    		ViewChangeMenu viewChangeMenu)
    	{        
    	this.webPage = webPage;
    	m_headerMenu = headerMenu ;
        m_footerMenu = footerMenu;
    	m_FSFooterMenu = fSFooterMenu;
    	m_viewChangeMenu = viewChangeMenu;
    	} // public EldarioWebViewClient()
    
    @Override    
    public void onLoadResource(WebView webView, String url)
		{
    	// Hand "vnd" resources to an external application if one can handle them
    	if (url.indexOf("vnd") == 0)
    		{
    		try
            	{
        		Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				
				if (webPage.m_activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
					{				
					// Rebuilt with the same action and URI as the intent just queried.
					intent = new Intent(Intent.ACTION_VIEW, uri);				
					webPage.m_activity.startActivity(intent);
					webView.goBack();
					}
            	}
        	catch (Exception e)
        		{
        		}
    		}		
		} // public void onLoadResource()
	
    @Override
    public void onPageFinished(WebView webView, String url)
        {    	    
    	ViewChangeMenu viewChangeMenu = m_viewChangeMenu;
    	int idx = WebPage.getIndex(webView); 
    	
    	if (idx != -1)
    		{
    		// Takes the WebView's own URL, which may differ from the url argument after redirects.
    		webPage.setUrl(idx, webPage.getUrlFromWebView(webView));			
    		// FINISHED sticks only if the tab was in STARTED; any other state drops back to NA
    		// with no dial URL.
    		webPage.updateSpeedDialUrlAndStatus(idx, "", WebPage.STATUS_SPEED_DIAL_FINISHED);
    		// Forces 100 so WebViewDrawListener's progress test passes even if onProgressChanged
    		// never reported 100.
    		webPage.m_progressList.set(idx, Integer.valueOf(100));
            webPage.m_faviconList.set(idx, webView.getFavicon());
    		String url2 = (String)(webPage.m_urlList.get(idx));
    		
    		WebPageHeader webPageHeader = (WebPageHeader)(webPage.m_webPageHeaderList.get(idx));
			webPageHeader.renewHeaderMenu(url2, webView.getFavicon());
			
    		viewChangeMenu.renewTitle(idx, webView.getTitle());    		
    		viewChangeMenu.showProgressBar(idx, false);
    		
    		if (url2.equals("eldario://home"))
	    		{	    			
	    		// Runs the script from SpeedDial in the home page to fill in the dials, and logs
	    		// an analytics event.
	    		webView.loadUrl(SpeedDial.getInsertDialsJavaScript(webPage.m_activity));	    			
	    		FlurryAgent.logEvent("Eldario Home Loaded", false);
	            } // if (url2.equals("eldario://home"))

    		if (idx == webPage.m_currentIndex) 
				{
				m_headerMenu.renewHeaderMenu(100, url2, webView.getFavicon());					
				m_footerMenu.renewFooterMenu(webView, (Integer)(webPage.m_progressList.get(webPage.m_currentIndex)), webPage.m_allWebViewsCount);					
				m_FSFooterMenu.renewFooterMenu(webView);				
				} // if (idx == webPage.m_currentIndex) 
	        } // if (idx != -1)	        
        
        super.onPageFinished(webView, url);

        } // public void onPageFinished()
    
    @Override  
    public void onPageStarted(WebView webView, String url, Bitmap favicon)    	
		{
    	// JavaScript is decided anew for each load because the settings object is per WebView; the
    	// home page gets it whatever the user setting says.
    	WebSettings settings = webView.getSettings();		
		boolean javaScriptEnabled  = false;  
		
		// The home page always needs JavaScript
		if ((url != null) && (url.equals("eldario://home") || 
				url.equals("file:///android_asset/home.html")))					
		    javaScriptEnabled  = true;
		else
			javaScriptEnabled  = webPage.m_webSetting.m_javascriptEnable;
		
		settings.setJavaScriptEnabled(javaScriptEnabled );
    	
		ViewChangeMenu viewChangeMenu = m_viewChangeMenu;
		int idx = WebPage.getIndex(webView); 
		 
    	if (idx != -1)
    		{
    		// The requested URL for now; onPageFinished replaces it with the WebView's final URL.
    		webPage.setUrl(idx, url);
            // STARTED is kept only after SHOULD_OVER_RIDE_URL or STARTED, so an ordinary
            // navigation clears any pending dial capture.
            webPage.updateSpeedDialUrlAndStatus(idx, "", WebPage.STATUS_SPEED_DIAL_STARTED);
    		webPage.m_progressList.set(idx, Integer.valueOf(0));
    		webPage.m_faviconList.set(idx, null);			
    		// Resets the picture counter that WebViewDrawListener advances, so thumbnails and dial
    		// capture start over for the new page.
    		webPage.setPictured(idx, WebPage.STATUS_LOADING);    		    		
    		((WebPageHeader)(webPage.m_webPageHeaderList.get(idx))).renewHeaderMenu((String)(webPage.m_urlList.get(idx)), null);

            viewChangeMenu.showButtonText(idx, true);            			
        	viewChangeMenu.renewTitle(idx, R.string.default_loading);
        	viewChangeMenu.showProgressBar(idx, true);
    		if (idx == webPage.m_currentIndex) 
    			{      			
	    		m_headerMenu.renewHeaderMenu(0, (String)(webPage.m_urlList.get(idx)), favicon);
	        	m_footerMenu.renewFooterMenu(webView, (Integer)(webPage.m_progressList.get(webPage.m_currentIndex)), webPage.m_allWebViewsCount);
	        	m_FSFooterMenu.renewFooterMenu(webView);
	    		viewChangeMenu.bringToFront();
	            m_footerMenu.bringToFront();
	            m_headerMenu.bringToFront();
	            }
    		}
    	
		super.onPageStarted(webView, url, favicon);
		} // public void onPageStarted()

	/**
	 * Errors are ignored, so the WebView's own error display stands.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	    {
	    } // public void onReceivedError()
	    
	@Override
	public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm)   
    	{  
    	// Credentials stored for this host and realm are used only when exactly two values (name
    	// and password) come back.
    	String[] haup = view.getHttpAuthUsernamePassword(host, realm);
    					
		if (haup != null && haup.length == 2) 
			{
			handler.proceed(haup[0], haup[1]);
			return;
			}
    	  
		// No stored credentials: ask the user
        AlertDialog.Builder builder = new AlertDialog.Builder(webPage.m_activity);
        builder.setTitle(host); 
        
        final LayoutInflater factory = LayoutInflater.from(webPage.m_activity);

        final View httpAuthDailog = 
        	factory.inflate(R.layout.http_authentication_dialog, (ViewGroup) webPage.m_activity.findViewById(R.id.http_authentication_dialog));
      
        builder.setView(httpAuthDailog);
        final EditText etName = (EditText) httpAuthDailog.findViewById(R.id.etUserName);
        final EditText etPassword = (EditText) httpAuthDailog.findViewById(R.id.etPassword);
        
        if (httpAuthDailog != null)
        	{
        	builder.setPositiveButton(webPage.m_activity.getText(R.string.save_password_label),
				new DialogInterface.OnClickListener() 
					{
					public void onClick(DialogInterface dialog, int whichButton) 
						{
						String name = etName.getText().toString();
						String password = etPassword.getText().toString();
						// Saving before proceeding lets the next request for this host and realm
						// take the stored-credentials path above without a dialog.
						view.setHttpAuthUsernamePassword(host, realm, name, password);
					
						handler.proceed(name, password);
						}
					}
        		);
        	}
        
        builder.setNegativeButton(webPage.m_activity.getText(R.string.cancel),
			new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog, int whichButton)
					{
					handler.cancel();
					}
				});
		// Back cancels the request as the Cancel button does, so the page does not wait for ever
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
			public void onCancel(DialogInterface dialog)
				{
				handler.cancel();
				}
			});
		builder.show();
    	} // onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, ...
    
    @Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
		try 
			{
			// Cancels for every SSL error, so such pages never load; an exception from the handler
			// is swallowed.
			handler.cancel();
			}
		catch (Exception e) 
			{
			}
		} // public void onReceivedSslError()
    
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) 
		{
		// true means the app has handled the URL and the WebView must not load it.
		boolean result = true;
		
		if (url.startsWith("market://"))
			{
			try
				{
				// If the store is unavailable or starting it fails, the URL falls through the
				// checks below, matches none and is left to the WebView (result false).
				if (Utility.isMarketAvailable(webPage.m_activity, true))
					{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					webPage.m_activity.startActivity(intent);	          
					return result;
					}
				}
			catch (Exception e)
				{
				}
			}
			
    	if (url.startsWith("about:")) 
    		{
    		// for about:, do nothing and load the page so WebCore can handle it.
    		result = false;
    		} 
    	else if (url.startsWith("mailto:") || 
    			url.startsWith("tel:"))
    		{
    		// The URL counts as handled even when no app takes it, so the WebView never tries to
    		// load mail or phone links.
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		try
    			{
    			webPage.m_activity.startActivity(intent);	          
    			}
    		catch (ActivityNotFoundException e)
    			{
    			// No app for the link on this device: nothing to hand it to
    			}
    		}
    	else if (url.startsWith("eldario://") && (! url.equals("eldario://home")))
    		{
            // The stripped URL is recorded with SHOULD_OVER_RIDE_URL, so the onPageStarted that
            // follows can move the tab on to STARTED.
            String urlWithoutEldarioTag = SpeedDial.getUrlWithoutEldarioTag(url);
            int index = WebPage.getIndex(webView);
            
            if (index != -1)            	
            	webPage.updateSpeedDialUrlAndStatus(index, urlWithoutEldarioTag, WebPage.STATUS_SPEED_DIAL_SHOULD_OVER_RIDE_URL);
    		            
            // The stripped form may itself be the home page, which is built locally rather than
            // loaded.
            if (! urlWithoutEldarioTag.equals("eldario://home"))
            	webView.loadUrl(urlWithoutEldarioTag);
			else
				webPage.loadEldarioHome (webView);
    		} // else if (url.startsWith("eldario://"))    			
    	else if (url.equals("eldario://home"))
    		{
			webPage.loadEldarioHome (webView);
    		}
    	else
    		result = false;
			
		return result;		
		} // public boolean shouldOverrideUrlLoading()
    
    } // class EldarioWebViewClient extends WebViewClient
