/*
 * A press records its x and clears the last result; a release compares x with it. The result lasts
 * until the next press, so a click listener run after the release still sees it.
 */
package com.fenroLix.Utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a horizontal swipe from a tap. It never consumes the touch, so the view's click listener
 * still runs and can ask swipeDetected() and getAction().
 */
public class SwipeDetector implements View.OnTouchListener {

	public enum Action {
		LR, // left to right
		RL, // right to left
		None
	}

	/**
	 * Pixels along x; a release exactly 100 away still counts as a tap.
	 */
	private static final int MIN_DISTANCE = 100;
	private float downX;
	private Action mSwipeDetected = Action.None;

	public boolean swipeDetected() {
		return mSwipeDetected != Action.None;
	}

	public Action getAction() {
		return mSwipeDetected;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			mSwipeDetected = Action.None;
			break;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			if (Math.abs(deltaX) > MIN_DISTANCE) {
				// Example: down at 50 and up at 200 gives deltaX 150, so LR; up at 120 gives 70
				// and stays None.
				mSwipeDetected = deltaX > 0 ? Action.LR : Action.RL;
			}
			break;
		default:
			break;
		}
		// False leaves the event to the view, so its own click handling still runs.
		return false;
	}
}
