/*
 * Layout that guesses whether the soft keyboard is showing from the height it is offered during
 * measurement. On each onMeasure it subtracts the visible frame's top, taken as the status bar,
 * and the proposed height from the screen height. It reports the result to the listener and then
 * measures normally. The context must be an Activity.
 */
package com.eldario;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

class DetectableSoftKeyLayout extends RelativeLayout {
	private OnSoftKeyShownListener listener;
	
	public interface OnSoftKeyShownListener {
		public void onSoftKeyShown(boolean shown);
	}
	
	public DetectableSoftKeyLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
		Activity activity  = (Activity)getContext();
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int alltop     = rect.top;
		int statusBarHeight = alltop;
		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		// Example: screen 800, top 38 and proposed height 400 give 362, reported as shown; a
		// proposed height of 762 gives 0, reported as hidden.
		int diff = (screenHeight - statusBarHeight) - proposedheight;
		
		// 100px以上縮んでいればソフトキーボード表示中とみなす
		if (listener != null) {
			listener.onSoftKeyShown(diff > 100 ? true : false);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setListener(OnSoftKeyShownListener listener) {
		this.listener = listener;
	}
}
