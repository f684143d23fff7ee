package com.fenroLix.io;

import android.os.Handler;

/**
 * Sends what 10 to the handler once its time has run out, unless kill() came first.
 */
public class ThreadTimer extends Thread {

	private final long mTime;
	private final Handler myHandler;
	private boolean killed = false;

	public ThreadTimer(int time, Handler handler) {
		mTime = time;
		myHandler = handler;
	}

	@Override
	public void run() {
		synchronized (this) {
			long end = System.currentTimeMillis() + mTime;
			long left = mTime;
			while (!killed && left > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					return;
				}
				left = end - System.currentTimeMillis();
			}
			if (killed) {
				return;
			}
		}
		myHandler.sendEmptyMessage(10);
	}

	public synchronized void kill() {
		killed = true;
		notifyAll();
	}
}
