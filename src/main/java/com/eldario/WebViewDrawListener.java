/*
 * Runs on each new picture a WebView draws, and works only once the tab's progress is 100 and its
 * picture counter is between 1 and 50. Past 50 pictures nothing more happens until onPageStarted
 * resets the counter. When the speed-dial state reaches DRAW_OK and the tab's dial URL is still
 * pending in WebPage, a worker thread waits 1.5 s and saves a 70 × 70 image for that dial.
 */
package com.eldario;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.webkit.WebView;

/*
 * PictureListener for the web pages.
 * <p>
 * Counts the pictures drawn by each WebView, refreshes the tab thumbnail
 * and captures the speed dial image once the page has been drawn.
 */
class WebViewDrawListener implements WebView.PictureListener
    {
    final WebPage webPage;
    private ViewChangeMenu m_viewChangeMenu;

    public WebViewDrawListener(WebPage webPage, ViewChangeMenu viewChangeMenu)   	
    	{
    	this.webPage = webPage;
    	m_viewChangeMenu = viewChangeMenu;
    	}
        
	@Override
	public void onNewPicture(WebView webView, Picture newPicture)    
    	{
		final int idx = WebPage.getIndex(webView);

		if (idx != -1)		 
			{
			// The first picture after a load moves the counter from LOADING (0) to PICTURED (1).
			if (webPage.getPictured(idx) == WebPage.STATUS_LOADING)
			    webPage.setPictured(idx, WebPage.STATUS_PICTURED);
		
			if ((((Integer)(webPage.m_progressList.get(idx))).intValue() == 100) && 
					(webPage.getPictured(idx) > WebPage.STATUS_LOADING) && 
					(webPage.getPictured(idx) <= WebPage.STATUS_PICTURED_AND_VIEWED_LIMIT)
					)
				{				
				webPage.updateSpeedDialUrlAndStatus(idx, "", WebPage.STATUS_SPEED_DIAL_ON_NEW_PIC);
				
				if (webPage.isSpeedDialDrawOK(idx))
					{	
					// An empty result means no dial is waiting for this URL, so nothing is
					// captured.
					final String url = webPage.getUrlWithTagToDrawDial(webPage.getSpeedDialUrl(idx));
					
					if (url.length() > 0)  
						{
						new Thread(new Runnable() 
				        	{
				        	@Override
				        	public void run() 
				        		{
				        		try
				        			{
					        		// DRAWING is set on the worker so later pictures' ON_NEW_PIC
					        		// leave it alone. A navigation within the 1.5 s resets the tab
					        		// to NA through onPageStarted, and the check below then skips
					        		// the capture.
					        		webPage.updateSpeedDialUrlAndStatus(idx, "", WebPage.STATUS_SPEED_DIAL_DRAWING);
					        		
					        		try
				        				{
				        				Thread.sleep(1500);	
				        				}
				        			catch (Exception e)
				        				{
				        				e.printStackTrace();
				        				}
				        			
					        		if (webPage.isSpeedDialDrawing(idx))					        		
								        {
								        String imageFilePath;
								        
								        imageFilePath = Utility.saveBmpFromUrl((WebView)(webPage.m_webViewList.get(idx)), webPage.m_activity, 70, 70, SpeedDial.getIdFromUrlWithTag(url));
								        
								        if (imageFilePath.length() > 0)
								        	{
								        	// The URL leaves the pending list only once SpeedDial
								        	// has stored the image path.
								        	if (SpeedDial.updateImagePath(webPage.m_activity, url, imageFilePath))
								        		webPage.removeUrlListToDrawDial(url);
								        	}
								        }
					        		
									// NA ends the capture whether or not an image was saved.
									webPage.updateSpeedDialUrlAndStatus(idx, "", WebPage.STATUS_SPEED_DIAL_NA);	
				        			} // try
									catch (Exception e) {
									// A failed capture ends the drawing status too
									webPage.updateSpeedDialUrlAndStatus(idx, "", WebPage.STATUS_SPEED_DIAL_NA);
									}
									} // public void run()              		                	
				        	}).start();      			
						}
					} // if (webPage.isSpeedDialDrawOK(idx))
					
				int cnt = webPage.getPictured(idx);
				
				// Refresh the tab thumbnail on the first pictures, then every third one
				if ((cnt <= 2) || (cnt % 3) == 0)
					{
		    	    // With this rule, pictures 1, 2, 3, 6 and 9 refresh the thumbnail while 4, 5,
		    	    // 7 and 8 do not.
		    	    Bitmap nailBitmap = Utility.createScreenshot(webView, webPage.m_activity, 78, 90);
		    	    m_viewChangeMenu.updateTabBtnImage(idx, nailBitmap);							
					}
					
				// Advanced last, so the thumbnail check above used the count before this picture.
				webPage.setPictured(idx, (webPage.getPictured(idx) + 1));					
				}
			} // if (idx != -1)
		} // public void onNewPicture()
    } // class WebViewDrawListener implements PictureListener
