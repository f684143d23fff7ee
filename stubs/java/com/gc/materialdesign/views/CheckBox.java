/*
 * Stand-in for the Material Design library's views (com.gc.materialdesign.views), which no
 * registry serves.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/** A check box whose clicks toggle it and tell the OnCheckListener. */
public class CheckBox extends android.widget.CheckBox {

	public interface OnCheckListener {
		void onCheck(boolean check);
	}

	private OnCheckListener onCheckListener;

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOncheckListener(OnCheckListener listener) {
		onCheckListener = listener;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (onCheckListener != null) {
			onCheckListener.onCheck(isChecked());
		}
		return handled;
	}
}
