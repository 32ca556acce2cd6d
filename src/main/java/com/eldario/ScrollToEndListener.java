/*
 * When the new-tab slide-in starts, scrolls the strip 1000 pixels right and starts a thread
 * running ScrollDelayRunnable, which later posts the hide step back through a Handler.
 */
package com.eldario;

import android.os.Handler;
import android.view.animation.Animation;

class ScrollToEndListener implements Animation.AnimationListener {
	final ViewChangeMenu viewChangeMenu;
	private final int target;

	ScrollToEndListener(ViewChangeMenu viewChangeMenu, int target) {
		this.viewChangeMenu = viewChangeMenu;
		this.target = target;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		viewChangeMenu.m_scrollBase.smoothScrollBy(1000, 0); {
			// Created on the callback thread so that the posted ShowMenuRunnable runs there rather
			// than on the worker thread.
			Handler handler = new Handler();
			new Thread(new ScrollDelayRunnable(this, handler, target)).start();
		}
	}
}
