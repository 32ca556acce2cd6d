/*
 * Sets the given layout to GONE once an animation ends. This lets a slide-out play while the view
 * stays visible, and showViewChangeMenu attaches it to its hide animation.
 */
package com.eldario;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class HideLayoutAnimationListener implements Animation.AnimationListener {
	private final LinearLayout layout;
	final ViewChangeMenu viewChangeMenu;

	HideLayoutAnimationListener(ViewChangeMenu viewChangeMenu, LinearLayout layout) {
		this.viewChangeMenu = viewChangeMenu;
		this.layout = layout;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		layout.setVisibility(View.GONE);		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
