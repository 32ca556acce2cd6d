/*
 * Reports every touch as handled, so touches never reach the views underneath.
 */
package com.eldario;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
