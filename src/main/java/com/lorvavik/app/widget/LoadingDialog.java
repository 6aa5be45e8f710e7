/*
 * A dialog in the LogingDialog style that shows the widget_loading_dialog layout and is not closed
 * by a touch outside it.
 */
package com.lorvavik.app.widget;

import android.app.Dialog;
import android.content.Context;

import com.lorvavik.app.R;

/**
 * A spinner with a loading text.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.LogingDialog);
		setContentView(R.layout.widget_loading_dialog);
		setCanceledOnTouchOutside(false);
	}
}
