package com.lorvavik.app.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lorvavik.app.AppManager;

/**
 * The first back key shows a toast, a second one within 2 s leaves the app.
 */
public class DoubleClickExitHelper {

	private static final long INTERVAL = 2000;

	private final Activity mActivity;
	private final Handler mHandler = new Handler();
	private boolean isOnKeyBacking;
	private Toast mBackToast;

	private final Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isOnKeyBacking = false;
		}
	};

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (isOnKeyBacking) {
			mHandler.removeCallbacks(onBackTimeRunnable);
			isOnKeyBacking = false;
			mBackToast.cancel();
			AppManager.getAppManager().AppExit(mActivity);
			mActivity.finish();
		} else {
			isOnKeyBacking = true;
			mBackToast = Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT);
			mBackToast.show();
			mHandler.postDelayed(onBackTimeRunnable, INTERVAL);
		}
		return true;
	}
}
