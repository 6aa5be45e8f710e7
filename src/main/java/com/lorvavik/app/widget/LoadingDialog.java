package com.lorvavik.app.widget;

import android.app.Dialog;
import android.content.Context;

import com.lorvavik.app.R;

/**
 * 加载中对话框: a spinner with the text "加载中…".
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.LogingDialog);
		setContentView(R.layout.widget_loading_dialog);
		setCanceledOnTouchOutside(false);
	}
}
