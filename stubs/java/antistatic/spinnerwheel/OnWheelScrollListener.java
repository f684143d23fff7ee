/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), which no registry
 * serves. Only the members the app calls.
 */
package antistatic.spinnerwheel;

/** Told when the wheel starts and stops moving to another item. */
public interface OnWheelScrollListener {
	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
