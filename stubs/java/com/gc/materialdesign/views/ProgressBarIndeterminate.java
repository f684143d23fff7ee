/*
 * Stand-in for the Material Design library's views (com.gc.materialdesign.views), which no
 * registry serves.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A progress bar that runs without an end. */
public class ProgressBarIndeterminate extends ProgressBar {

	public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(true);
	}
}
