/*
 * Closes the menu when a touch on its background is released, and consumes every touch event it
 * receives.
 */
package com.eldario;

import android.view.MotionEvent;
import android.view.View;

class OptionMenuTouchListener implements View.OnTouchListener
{
	final OptionMenu menu;
	OptionMenuTouchListener(final OptionMenu menu)
	{
		this.menu = menu;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			menu.dismiss();
		}
		return true;
	}
}
