package com.lorvavik.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Tells from its size changes whether the soft keyboard opened (-3) or closed (-2); the window
 * must resize for the keyboard (adjustResize).
 */
public class KeyboardLayout extends LinearLayout {

	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	private onKybdsChangeListener mListener;

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout; a change of at least 100dp counts as the keyboard.
		if (mListener == null || oldh == 0) {
			return;
		}
		int limit = (int) (getResources().getDisplayMetrics().density * 100);
		if (oldh - h > limit) {
			mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
		} else if (h - oldh > limit) {
			mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
		}
	}

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}
}
