/*
 * Touch handler for the URL field: on touch down it closes an open search engine balloon. It
 * returns false so the field still gets its normal touch handling.
 */
package com.eldario;

import android.view.MotionEvent;
import android.view.View;

class UrlTouchListener implements View.OnTouchListener{
	
	final SearchHeader searchHeader;
	
	UrlTouchListener(final SearchHeader searchHeader){
		
		super();
		this.searchHeader = searchHeader;
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN &&
			searchHeader.m_balloonHelper.isVisible()){

			searchHeader.m_balloonHelper.setVisibility(false,true);
		}
		return false;
	}
}
