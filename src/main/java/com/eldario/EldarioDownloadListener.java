/*
 * Receives downloads that a WebView cannot show itself. An MP4 first raises a three-button dialog:
 * play it in an external app, download it, or cancel. Every other MIME type is downloaded at once.
 * Both download paths first put the current page's URL back into the header's address field. They
 * then pass the download URL, MIME type, disposition and user agent to a new
 * EldarioDownloadHelper.
 */
package com.eldario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Holds the tab model, for the activity and current URL, and the header menu, whose address field
 * is rewritten before each download.
 */
class EldarioDownloadListener implements DownloadListener
    {
    final WebPage webPage;
	HeaderMenu m_headermenu;

    public EldarioDownloadListener(WebPage webPage, HeaderMenu headermenu)
    	{    	
        this.webPage = webPage;
	    m_headermenu = headermenu;
    	}
    
	@Override
	public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, long contentLength) 		
		{
		// The match is exact and case-sensitive, so "video/mp4" raises the dialog while
		// "video/webm" or "VIDEO/MP4" goes straight to download; mimetype must not be null.
		if (mimetype.equals("video/mp4"))
			{
			  final AlertDialog.Builder alert = new AlertDialog.Builder(webPage.m_activity);
			  alert.setTitle(R.string.msg_title_unknown_video_dialog);
			  alert.setMessage(R.string.msg_unknown_video_dialog);
			  alert.setPositiveButton(R.string.msg_positive_button_text_play_unknown_video_dialog, new DialogInterface.OnClickListener()
		        {
		        public void onClick(DialogInterface dialog, int whichButton)
		        	{				
		        	try
		        		{		        		
		        		Uri uri = Uri.parse(url);				
						// Setting the type as well as the URI lets apps that register for
						// video/mp4 be offered, not only apps for the URL's scheme; any exception
						// from parsing or starting is swallowed and the dialog just closes.
						Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4"); 	
						
						// Play in an external player if one is available, else say there is none
						if (webPage.m_activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
							{
							webPage.m_activity.startActivity(intent);
							}
						else
							new AlertDialog.Builder(webPage.m_activity).setMessage(R.string.no_video_player).setPositiveButton(R.string.ok, null).show();
		        		}
		        	catch (Exception e) 
		        		{
		        		}
		        	}
		        }); // alert.setPositiveButton()
			  
			  alert.setNeutralButton(R.string.msg_neutral_button_text_play_unknown_video_dialog, new DialogInterface.OnClickListener()
			  	{
			  	public void onClick(DialogInterface dialog, int whichButton)
				  	{
				  	// Same two steps as the non-video branch below; url here is the file's
				  	// address, not the page's, which comes from getCurrentUrl.
				  	m_headermenu.getUrlTextView().setText(webPage.getCurrentUrl());
				  	EldarioDownloadHelper eldarioDLHelper = new EldarioDownloadHelper(webPage.m_activity);
					eldarioDLHelper.start(url, mimetype, contentDisposition, false, userAgent);			
				  	}
			  	}); // alert.setNeutralButton();
			  
			  // An empty listener still dismisses the dialog, so Cancel neither plays nor
			  // downloads.
			  alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			  	{
			  	public void onClick(DialogInterface dialog, int whichButton)
				  	{
				  	}
			  	}); 
			  
			  final AlertDialog alertDialog = alert.create();
			  alertDialog.show();
			}
		else
			{
			m_headermenu.getUrlTextView().setText(webPage.getCurrentUrl());
	        	        	        	        
			EldarioDownloadHelper eldarioDLHelper = new EldarioDownloadHelper(webPage.m_activity);
			eldarioDLHelper.start(url, mimetype, contentDisposition, false, userAgent);
			}
		} // public void onDownloadStart()

    } // class EldarioDownloadListener
