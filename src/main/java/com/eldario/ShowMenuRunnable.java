/*
 * Last step after adding a tab: if the strip is still marked showing, it hides it with the
 * slide-out animation, since show is passed as false.
 */
package com.eldario;

class ShowMenuRunnable implements Runnable {
	private final int target;
	final ScrollDelayRunnable delayRunnable;

	ShowMenuRunnable(ScrollDelayRunnable delayRunnable, int target) {
		this.delayRunnable = delayRunnable;
		this.target = target;
	}

	@Override
	public void run() {
		if (delayRunnable.listener.viewChangeMenu.m_isShowing) {
			delayRunnable.listener.viewChangeMenu.showViewChangeMenu(target, false, true);
		}
	}
}
