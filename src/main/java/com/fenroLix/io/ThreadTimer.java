/*
 * The deadline is fixed in the constructor, so time passes even before start(). run waits in 100
 * ms steps under the object's lock, and kill() wakes it.
 */
package com.fenroLix.io;

import android.os.Handler;
import android.os.SystemClock;

import com.fenroLix.Utils.Tags;

/**
 * Sends what 10 to the handler once its time, counted from its creation, has run out, unless
 * kill() came first.
 */
public class ThreadTimer extends Thread {

	private static final long STEP = 100;
	private final long end;
	private final Handler myHandler;
	private boolean killed = false;

	public ThreadTimer(int time, Handler handler) {
		// elapsedRealtime is monotonic, so wall-clock changes neither shorten nor stretch the
		// timer.
		end = SystemClock.elapsedRealtime() + time;
		myHandler = handler;
	}

	@Override
	public void run() {
		synchronized (this) {
			while (!killed && SystemClock.elapsedRealtime() < end) {
				try {
					// wait releases the lock, so kill() can enter and end it early with notifyAll.
					// Each step is bounded at 100 ms, so the deadline is checked again.
					wait(STEP);
				} catch (InterruptedException e) {
					// An interrupt ends the thread without sending anything.
					return;
				}
			}
			// Checked under the lock, so a kill that lands just as time runs out still stops the
			// message.
			if (killed) {
				return;
			}
		}
		myHandler.sendEmptyMessage(Tags.GPS_TIEMPO_EXPIRADO);
	}

	public synchronized void kill() {
		killed = true;
		notifyAll();
	}
}
