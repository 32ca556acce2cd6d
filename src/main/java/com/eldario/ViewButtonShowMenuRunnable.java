/*
 * Posted 100 ms after a tab switch. If the strip is still marked showing, it hides it with the
 * slide-out animation, since show is passed as false.
 */
package com.eldario;

class ViewButtonShowMenuRunnable implements Runnable {
	private final int targetIndex;
	final ViewButtonClickListener listener;

	ViewButtonShowMenuRunnable(ViewButtonClickListener listener, int targetIndex) {
		this.listener = listener;
		this.targetIndex = targetIndex;
	}

	@Override
	public void run() {
		if (listener.viewChangeMenu.m_isShowing) {
			listener.viewChangeMenu.showViewChangeMenu(targetIndex, false, true);
		}
	}
}
