package com.lorvavik.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the app's plain screens: each draws its own header, so no title bar is shown.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
