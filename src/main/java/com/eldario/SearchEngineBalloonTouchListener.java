/*
 * Consumes every touch that reaches the balloon base, so touches between its buttons are not
 * passed to its parent views.
 */
package com.eldario;

import android.view.MotionEvent;
import android.view.View;

class SearchEngineBalloonTouchListener implements View.OnTouchListener
{
	final SearchEngineBalloonHelper helper; 
	SearchEngineBalloonTouchListener(final SearchEngineBalloonHelper helper) {
		this.helper = helper;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}
}
