/*
 * A plain Button subclass with only the inflation constructor, so it can be named in layouts but
 * not built from a Context alone.
 */
package com.fenroLix.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The remove button of a scheduled-service row.
 */
public class MyButton extends Button {

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
