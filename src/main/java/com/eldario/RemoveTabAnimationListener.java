/*
 * Runs when the close animation started by ViewChangeMenu.removeTab ends. It hides the animated
 * tab base, then posts a RemoveTabRunnable 100 ms later to do the real removal. Setting INVISIBLE
 * stops the faded-out button from drawing again at its layout position after the animation stops,
 * while it keeps its slot until removed.
 */
package com.eldario;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class RemoveTabAnimationListener implements Animation.AnimationListener {
	private final int targetIndex;
	private final HeaderMenu headerMenu;
	private final FooterMenu footerMenu;
	final ViewChangeMenu viewChangeMenu;

	RemoveTabAnimationListener(ViewChangeMenu viewChangeMenu, int targetIndex, HeaderMenu headerMenu, FooterMenu footerMenu) {
		this.viewChangeMenu = viewChangeMenu;
		this.targetIndex = targetIndex;
		this.headerMenu = headerMenu;
		this.footerMenu = footerMenu;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		((RelativeLayout)viewChangeMenu.m_tabBases.get(targetIndex)).setVisibility(View.INVISIBLE);
		// Remove the tab shortly after the closing animation has finished.
		Handler handler = new Handler();
		// The Handler binds to the thread running this callback, so the removal runs on that same
		// thread.
		handler.postDelayed(new RemoveTabRunnable(this, targetIndex, headerMenu, footerMenu), 100);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
