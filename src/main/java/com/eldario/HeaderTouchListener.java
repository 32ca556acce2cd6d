/*
 * Touch handler on the dialog's dimmed background: lifting a finger dismisses the whole search
 * header, and returning true consumes every touch event that reaches the background.
 */
package com.eldario;

import android.view.MotionEvent;
import android.view.View;

class HeaderTouchListener implements View.OnTouchListener{
	
	final SearchHeader searchHeader;
	
	HeaderTouchListener(final SearchHeader searchHeader){
		
		super();
		this.searchHeader = searchHeader;
	}
	
	
	/**
	 * タッチイベントを処理します。
	 */
	@Override
    public boolean onTouch(View v, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_UP){
			
			searchHeader.dismiss();
		}
		
        return true;
    }
}
