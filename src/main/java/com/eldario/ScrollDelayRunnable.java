/*
 * Runs on a worker thread started by ScrollToEndListener. It waits 250 ms, then posts a
 * ShowMenuRunnable to the handler's thread, and it still posts when the sleep is interrupted.
 */
package com.eldario;

import android.os.Handler;

class ScrollDelayRunnable implements Runnable {
	private final Handler handler;
	private final int target;
	final ScrollToEndListener listener;

	ScrollDelayRunnable(ScrollToEndListener listener, Handler handler, int target) {
		this.listener = listener;
		this.handler = handler;
		this.target = target;
	}

	@Override
	public void run()
	{
		try {
			Thread.sleep(250);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.post(new ShowMenuRunnable(this, target));
	}
}
