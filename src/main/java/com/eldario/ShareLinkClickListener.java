/*
 * Menu item handler that shares a page's URL as plain text, with its title as the subject, through
 * the system chooser. Any exception while starting the chooser is swallowed, and false is always
 * returned.
 */
package com.eldario;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

class ShareLinkClickListener implements MenuItem.OnMenuItemClickListener{
	
	private String m_url;
	private String m_title;
	private Activity m_activity;
	
	public ShareLinkClickListener(Activity activity,
		String title,String url){
		
		m_activity = activity;
		m_title = title;
		m_url = url;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		try{
			
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT,m_url);
			intent.putExtra(Intent.EXTRA_SUBJECT,m_title);
			m_activity.startActivity(Intent.createChooser(intent, 
				m_activity.getResources().getString(R.string.share_by_page)));
		}
		catch(Exception e){}
		return false;
	}

}
