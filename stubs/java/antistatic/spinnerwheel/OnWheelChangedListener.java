/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), which no registry
 * serves. Only the members the app calls.
 */
package antistatic.spinnerwheel;

/** Told when the wheel's current item changes. */
public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
