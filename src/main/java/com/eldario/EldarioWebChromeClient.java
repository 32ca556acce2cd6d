/*
 * Routes a WebView's browser-chrome callbacks into the tabbed WebPage model and its menus. It
 * opens new windows as new tabs and mirrors progress, titles and favicons into the tab switcher
 * and, for the visible tab, the header and footers. It also writes each titled visit to history on
 * a worker thread and shows native dialogs for script alerts, prompts, geolocation and pop-ups.
 * Full-screen video is hosted in a container on the window's decor view: m_customView,
 * m_fullscreenContainer and m_customViewCallback are set together on show and cleared together on
 * hide, while m_surfaceCreated trails them through a delayed thread.
 */
package com.eldario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class EldarioWebChromeClient extends WebChromeClient
    {
    final WebPage webPage;
	/**
	 * Non-null exactly while full-screen video is shown; volatile because the delayed thread in
	 * setSurfaceCreated reads it off the UI thread.
	 */
	private volatile View m_customView;
	private FullscreenHolder m_fullscreenContainer;
    private CustomViewCallback m_customViewCallback;
    private Bitmap m_defaultPoster; 
    private ViewChangeMenu m_viewChangeMenu;
    private HeaderMenu m_headerMenu;
	FooterMenu m_footerMenu;
	FullScreenFooterMenu m_FSFooterMenu;  // FS: Full Screen 
	/**
	 * Written by that delayed thread about 2 s after a custom view appears, and read through
	 * getSurfaceCreated.
	 */
	volatile boolean m_surfaceCreated;
	/**
	 * Pending file-chooser callback, kept until read through getUploadMessage and dropped with
	 * clearUploadMessage; both chooser entry points end up storing a ValueCallback of Uri here.
	 */
	private ValueCallback m_uploadMessage;

    /**
     * Shared by the full-screen container and the video view inside it, so both fill their parent.
     */
    private FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
    		new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);    


    public EldarioWebChromeClient(WebPage webPage, HeaderMenu headerMenu, 
    		FooterMenu footerMenu, FullScreenFooterMenu FSFooterMenu,
    		ViewChangeMenu viewChangeMenu)
    	{    	
        this.webPage = webPage;
        m_headerMenu = headerMenu;
		m_footerMenu = footerMenu;
		m_FSFooterMenu = FSFooterMenu;
		m_viewChangeMenu = viewChangeMenu;
		
		m_fullscreenContainer = null;
	    m_customView = null;
	    m_defaultPoster = null;    
	    m_customViewCallback = null;
	    m_surfaceCreated = false;	    
	    m_uploadMessage = null;
    	}

	/**
	 * Forgets the pending callback without calling it, so any result must be delivered through
	 * getUploadMessage before this runs.
	 */
	public void clearUploadMessage()
    	{
    	m_uploadMessage = null;
    	} // public void clearUploadMessage()

	public View getCustomView()
	  {
      return m_customView;		  
	  } // public View getCustomView()
	
    @Override
    public Bitmap getDefaultVideoPoster()
	    {
	    // Decoded once on first request and cached, so later calls return the same Bitmap.
	    if (m_defaultPoster == null) 
	    	m_defaultPoster = BitmapFactory.decodeResource(webPage.m_activity.getResources(), R.drawable.default_video_poster);
	
	    return m_defaultPoster;
	    } // getDefaultVideoPoster()
    
	boolean getSurfaceCreated()
		{
		return m_surfaceCreated;
		} // boolean getSurfaceCreated()
	
	public ValueCallback getUploadMessage()
    	{
    	return m_uploadMessage;
    	} // public ValueCallback getUploadMessage()
    
    @Override 
    public View getVideoLoadingProgressView()    	
        {
        // The inflated view is cached on WebPage, so every tab's video shares one progress view.
        if (webPage.m_videoProgressView == null) 
        	{
            LayoutInflater inflater = LayoutInflater.from(webPage.m_activity);
            webPage.m_videoProgressView = inflater.inflate(R.layout.video_progress, null);          
        	}
                    
        return webPage.m_videoProgressView;
        } // public View getVideoLoadingProgressView() 

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID)
		{
		// Console messages from the home page trigger speed dial actions
		if (message != null && SpeedDial.ELDARIO_HOME_URL.equals(sourceID))
			{
			if (message.indexOf("addEldarioSpeedDial") >= 0)
				{
				(new JavaScriptAdapter(webPage)).addEldarioSpeedDial();					
				}
			else if (message.indexOf("loadUrlOnCurrentWebView") >= 0)
				{
				(new JavaScriptAdapter(webPage)).loadUrlOnCurrentWebView("eldario://home");
				}
			}
					
		EldarioWebChromeClient.super.onConsoleMessage(message, lineNumber, sourceID);
		} // public void onConsoleMessage(String message, int lineNumber, String sourceID)
	
    /**
     * Returning true tells the WebView that a window will be supplied through resultMsg. With a
     * user gesture the tab is made at once, or, at the tab limit, the link under the finger opens
     * in the current tab and false is returned. Without a gesture the user is asked first, and the
     * choice arrives after this method has returned.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, final Message resultMsg)
    	{  
    	boolean result = true;    	
    	
        if (userGesture) 
        	{
        	if (webPage.m_allWebViewsCount >=  webPage.WEBPAGE_MAX_NUM)
            	{
            	// Too many pages: open the link in the current page instead
    			WebView.HitTestResult hitTestResult = ((TitleBarWebView)webPage.m_webViewList.get(webPage.m_currentIndex)).getHitTestResult();
    			
    			// getExtra() is null when no link was hit; WebPage.loadUrl treats null as the home
    			// page.
    			if (hitTestResult != null)
    				webPage.loadUrl(hitTestResult.getExtra());
    			
    			result = false;
            	} 
            else 
            	{
            	boolean bOpenInBackground = webPage.getUserSetting().m_openInBackground;
            	            	
            	// An empty URL makes createWebView load nothing, leaving the new WebView blank for
            	// the transport to fill.
            	webPage.addWebPage("", bOpenInBackground);  
            	
        		m_viewChangeMenu.addWebPageButton(! bOpenInBackground);
				  
        		// m_currentIndex is the new tab only when it opened in the foreground; a
        		// background tab leaves the footer showing the current one.
        		m_footerMenu.renewFooterMenu
        			((WebView)(webPage.m_webViewList.get(webPage.m_currentIndex)),
        					(Integer)(webPage.m_progressList.get(webPage.m_currentIndex)), 
        				webPage.m_allWebViewsCount);
										
				m_FSFooterMenu.renewFooterMenu((WebView)(webPage.m_webViewList.get(webPage.m_currentIndex)));

				try
					{
					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					// The new tab is the last list entry: addWebPage raised m_allWebViewsCount and
					// appended its WebView, so that count is its index even in the background.
					// With 3 tabs open, for example, the new WebView sits at index 4.
					transport.setWebView((WebView)(webPage.m_webViewList.get(webPage.m_allWebViewsCount)));
					resultMsg.sendToTarget();				
					}
				catch (Exception e)
					{					
					return result;
					}
								
				// The new WebView was just added to the base layout on top, so the menus are
				// raised again above it.
				m_viewChangeMenu.bringToFront();
                m_footerMenu.bringToFront();
                m_headerMenu.bringToFront();
            	}
        	} 
        else 
        	{
        	 // The pop-up came without a user gesture, so the dialog decides; the tab limit is
        	 // checked again when Allow is tapped, because tabs may have been opened meanwhile.
        	 AlertDialog.Builder builder = new AlertDialog.Builder(webPage.m_activity);
			 
			 builder.setTitle(R.string.attention);
			 builder.setMessage(R.string.msg_open_a_new_window_dialog);			 			    
				 
			 builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener()
			        {
			        public void onClick(DialogInterface dialog, int whichButton)
			        	{
			        	try
			        		{
			                if (webPage.m_allWebViewsCount >=  webPage.WEBPAGE_MAX_NUM)
			                	{			                	
			        			new AlertDialog.Builder(webPage.m_activity)
			        				.setTitle(R.string.attention)
			        				.setMessage(R.string.msg_too_many_web_pages_dialog)
			        				.setPositiveButton(R.string.ok, null)
			        				.show();
			                	} 
			                else 
			        			{
			        			boolean bOpenInBackground = webPage.getUserSetting().m_openInBackground;
			                	            	
			                	webPage.addWebPage("", bOpenInBackground);  
			                	
			        		    m_viewChangeMenu.addWebPageButton(! bOpenInBackground);
			        					  
			        			m_footerMenu.renewFooterMenu
			        				((WebView)(webPage.m_webViewList.get(webPage.m_currentIndex)),
			        						(Integer)(webPage.m_progressList.get(webPage.m_currentIndex)), 
			        					webPage.m_allWebViewsCount);
			        											
			        			m_FSFooterMenu.renewFooterMenu((WebView)(webPage.m_webViewList.get(webPage.m_currentIndex)));

								WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			                	transport.setWebView((WebView)(webPage.m_webViewList.get(webPage.m_allWebViewsCount)));
								resultMsg.sendToTarget();
			                	}		                
			        	
			        		}
			        	catch (Exception e)
			        		{			        		
			        		}
			            }
			        }); // builder.setPositiveButton()
				 
			 builder.setNegativeButton(R.string.block, new DialogInterface.OnClickListener()
			        {
			        public void onClick(DialogInterface dialog, int whichButton)
			        	{			                			                	
			        	try
			        		{
			        		// Block returns the message with no WebView set in its transport.
			        		resultMsg.sendToTarget();	
			        		}
			        	catch (Exception e)
			        		{
			        		}
			        	}
				    }); // builder.setNegativeButton

			 builder.show(); 
			 
	            // Computed from the count at request time: true when a tab could still be added,
	            // false at the limit, in which case Allow only reports too many pages.
	            result =  (webPage.m_allWebViewsCount < WebPage.WEBPAGE_MAX_NUM);
	        	} // ( ! userGesture)
        	return result;
    	} // public boolean onCreateWindow()
    
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
    	{
    	// Every request gets the same 5 × 1024 × 1024 = 5,242,880 bytes, whatever estimatedSize
    	// asks for.
    	quotaUpdater.updateQuota(5 * 1024 * 1024);  // 5 MB
    	} // public void onExceededDatabaseQuota()
    
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // The user allows or blocks the page's location request; Back blocks it
        new AlertDialog.Builder(webPage.m_activity)
        	.setTitle(R.string.attention)
        	.setMessage(webPage.m_activity.getString(R.string.msg_geolocation_prompt, origin))
        	.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener()
        		{
        		public void onClick(DialogInterface dialog, int whichButton)
        			{
        			// The last argument false means the choice is not retained, so the same origin
        			// is asked again on its next request.
        			callback.invoke(origin, true, false);
        			}
        		})
        	.setNegativeButton(R.string.block, new DialogInterface.OnClickListener()
        		{
        		public void onClick(DialogInterface dialog, int whichButton)
        			{
        			callback.invoke(origin, false, false);
        			}
        		})
        	.setOnCancelListener(new DialogInterface.OnCancelListener()
        		{
        		public void onCancel(DialogInterface dialog)
        			{
        			callback.invoke(origin, false, false);
        			}
        		})
        	.show();
        } // public void onGeolocationPermissionsShowPrompt()
    
    @Override
	public void onHideCustomView()
	  {      
    	// Repeated hide calls, or a hide with no video shown, do nothing.
    	if (m_customView == null)
    		return;
    	
    	try 
			{			
		    ((FrameLayout)webPage.m_activity.getWindow().getDecorView()).removeView(m_fullscreenContainer);
		    m_fullscreenContainer = null;
		    m_customView = null;
		    m_customViewCallback.onCustomViewHidden();		    

		    // The window flag is dropped only when the activity is not in its own full-screen
		    // mode, so leaving a video keeps a full screen the user chose.
		    if (! webPage.m_activity.nowFullScreen())
		    	{
		    	webPage.m_activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    	}
		    
		    m_FSFooterMenu.setVisibility(true);

		    m_viewChangeMenu.bringToFront();
	        m_footerMenu.bringToFront();
	        m_headerMenu.bringToFront();

		    // Because m_customView is already null, a delayed thread still pending from
		    // onShowCustomView will not set the flag back to true.
		    setSurfaceCreated(false);			    
			} 
    	catch (Exception e)
			{
			}
	  } // public void onHideCustomView() 
    
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
		{		
		// withCancel false gives the alert only an OK button.
		showJsDialog(message, null, result, false);
		return true;
		} // public boolean onJsAlert()
	
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) 
		{
		showJsDialog(message, null, result, true);
		return true;
		} // public boolean onJsConfirm()
	
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		{	    
		// The text field starts with the page's default value, and OK returns whatever it holds
		// then.
		EditText input = new EditText(webPage.m_activity);
		input.setText(defaultValue);
		showJsDialog(message, input, result, true);
		return true;
		} // public boolean onJsPrompt()

	/**
	 * Shows a page's script dialog: OK confirms it (a prompt with the typed text), Cancel and Back
	 * cancel it.
	 */
	private void showJsDialog(String message, final EditText input, final JsResult result, boolean withCancel)
		{
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int whichButton)
				{
				result.cancel();
				}
			};
		AlertDialog.Builder builder = new AlertDialog.Builder(webPage.m_activity)
			.setMessage(message)
			.setView(input)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog, int whichButton)
					{
					// input is non-null only from onJsPrompt, whose result is a JsPromptResult, so
					// the cast holds.
					if (input != null)
						((JsPromptResult) result).confirm(input.getText().toString());
					else
						result.confirm();
					}
				})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
				public void onCancel(DialogInterface dialog)
					{
					result.cancel();
					}
				});
		if (withCancel)
			builder.setNegativeButton(R.string.cancel, cancel);
		builder.show();
		} // private void showJsDialog()
	
	@Override
	public void onProgressChanged(WebView view, int newProgress)
		{		
		// -1 means the view carries no index tag, so there is no tab to update.
		int idx = WebPage.getIndex(view);
		
		if (idx != -1)
			{		
			ViewChangeMenu viewChangeMenu = m_viewChangeMenu;
	       	
		    // Stored first because the footer below reads the progress back from the list.
		    webPage.m_progressList.set(idx, Integer.valueOf(newProgress));
			
			// Below 100 the tab button shows the loading title; at exactly 100 it shows the page
			// title and hides its bar.
			if (newProgress < 100)
				{
				viewChangeMenu.showProgressBar(idx, true);
				viewChangeMenu.showButtonText(idx, true);
				viewChangeMenu.renewTitle(idx, R.string.default_loading);
				}
			else if (newProgress == 100)
				{
				viewChangeMenu.showProgressBar(idx, false);
				viewChangeMenu.showButtonText(idx, true);
				viewChangeMenu.renewTitle(idx, view.getTitle());
				}		
			
			// Background tabs update only their switcher button; the header and footers follow the
			// visible tab.
			if (idx == webPage.m_currentIndex)
				{
				m_headerMenu.renewHeaderMenu(newProgress, (String)(webPage.m_urlList.get(webPage.m_currentIndex)), view.getFavicon());		
	        	m_footerMenu.renewFooterMenu(view, (Integer)(webPage.m_progressList.get(webPage.m_currentIndex)), webPage.m_allWebViewsCount);		
	        	m_FSFooterMenu.renewFooterMenu(view);
				}
			} // if (idx != -1)
		} // public void onProgressChanged()
	
	@Override
	public void onReceivedIcon(WebView view, Bitmap icon)
	    {
		// Falls back to an empty string when the view has no URL yet.
		String url = "";
		
		if (view != null)
			{
			url = view.getUrl();			
			if (url == null)
				url = "";
			}
		
		int tagInt = WebPage.getIndex(view);
		if (tagInt == -1)
			return;
		
		// Kept per tab so getCurrentFavicon still returns it after the user switches tabs.
		webPage.m_faviconList.set(tagInt, icon);
		
		WebPageHeader webPageHeader = (WebPageHeader)(webPage.m_webPageHeaderList.get(tagInt));
		webPageHeader.renewFavicon(icon, url);
		
		if (tagInt == webPage.m_currentIndex)
			m_headerMenu.renewFavicon(icon, url);
	    
		super.onReceivedIcon(view, icon);
	    } // public void onReceivedIcon()

	@Override
	public void onReceivedTitle(WebView view, String title)	    
		{		
		String url;
		
	    int idx = WebPage.getIndex(view);	    
	    if (idx == -1)
	    	return;
        webPage.m_titleToSaveList.set(idx, title);
        webPage.setUrlToSave(idx, view.getUrl()); 
        
        // Locale.ENGLISH keeps ASCII digits on every device; the pattern gives 19 characters, date
        // then 24-hour time.
        SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        url = webPage.getUrlToSave(idx);
		String currentDate = dateFormat.format(date); 

		// Store the visit in the history database in the background
		try 
			{
			// Each title event starts its own thread, and the runnable opens and closes its own
			// database handle.
			new Thread(new HistoryRunnable(webPage, title, url, currentDate)).start();
			} 
		catch (Exception e) 
			{
			}
	    } // public void onReceivedTitle()

	@Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) 
		{
		// The requested orientation is ignored; both entry points share one path.
		onShowCustomView(view, callback);
		} // onShowCustomView()

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) 
		{
	    // If a view already exists then immediately terminate the new one
	    if (m_customView != null) 
	    	{
	        callback.onCustomViewHidden();
	        return;
	    	}
	    
	    m_customView = view;	    
		try
			{
			FrameLayout decor = (FrameLayout)webPage.m_activity.getWindow().getDecorView();	    
			m_fullscreenContainer = new FullscreenHolder(webPage.m_activity);
			m_fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		    decor.addView(m_fullscreenContainer, COVER_SCREEN_PARAMS);
		    m_customViewCallback = callback;
		      
		    // onHideCustomView clears this flag unless the activity is in its own full-screen
		    // mode.
		    webPage.m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		      
		    m_FSFooterMenu.setVisibility(false);
		    		      
		    m_viewChangeMenu.showViewChangeMenu(webPage.getCurrentIndex(), false, false);

		    // Starts the 2 s delayed marking; hiding first cancels its effect.
		    setSurfaceCreated(true);
			}
		catch(Exception e)
			{  	
			}
	} // onShowCustomView()

	public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture)
    	{
    	m_uploadMessage = uploadMsg;
    	Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    	i.addCategory(Intent.CATEGORY_OPENABLE);
    	i.setType("*/*");
    	// Request code 5 is what the activity's onActivityResult receives for this chooser.
    	webPage.m_activity.startActivityForResult(Intent.createChooser(i, "File Browser"), 5);
    	} // public void openFileChooser()
    
   public void openFileChooser(ValueCallback uploadMsg)
    	{
    	openFileChooser(uploadMsg, "", ""); 	
    	} // public void openFileChooser()
   
   /**
    * Older signatures; the acceptType passed here is dropped as well.
    */
   public void openFileChooser(ValueCallback uploadMsg, String acceptType)
   		{
	   openFileChooser(uploadMsg, "", "");
   		} // public void openFileChooser()

   @Override
   public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
   		{
	   // Wraps the newer array callback in the single-Uri form, so at most one file is returned.
	   openFileChooser(new ValueCallback<Uri>()
	   		{
		   public void onReceiveValue(Uri value)
		   		{
			   // A cancelled pick (null) reaches the page as null rather than an empty array.
			   filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
		   		}
	   		}, "", "");
	   return true;
   		} // public boolean onShowFileChooser()
    
   /**
    * false applies at once; true is set only after 2000 ms and only if a custom view is still
    * shown then. If a video is shown at 0 s and hidden at 1 s, for example, the thread finds
    * m_customView null at 2 s and leaves the flag false.
    */
   void setSurfaceCreated(boolean surfaceCreated)
		{
		if (! surfaceCreated)
			{
			m_surfaceCreated = false;
	    	}	
		else
			{
			// Mark the surface as created after a short delay, unless the view was hidden meanwhile
			new Thread(new Runnable()
		    	{
		    	@Override
		    	public void run()
		    		{
		    		try
		    			{
		    			Thread.sleep(2000);
		    			if (m_customView != null)
		    				m_surfaceCreated = true;
		    			}
						catch (InterruptedException e)
						{
						e.printStackTrace();
						}
		    		}
		    	}).start();	
			}		
		} // void setSurfaceCreated()
    
    } //  class EldarioWebChromeClient extends WebChromeClient
