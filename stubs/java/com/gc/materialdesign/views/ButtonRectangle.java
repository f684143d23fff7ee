/*
 * Stand-in for the Material Design library's views (com.gc.materialdesign.views), which no
 * registry serves. Only the members the app calls; com.gc.materialdesign.R comes from aapt.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A flat button with its text. */
public class ButtonRectangle extends Button {

	public ButtonRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
