package com.lorvavik.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorvavik.app.view.base.SlideDelItemView;

/**
 * A list of SlideDelItemView rows: a horizontal drag goes to the row under the finger, everything
 * else (vertical scrolling, item clicks) stays with the list.
 */
public class SlideDelListView extends ListView {

	private SlideDelItemView mFocusedItem;
	private boolean mSliding;

	public SlideDelListView(Context context) {
		super(context);
	}

	public SlideDelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideDelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			View row = getChildAt(position - getFirstVisiblePosition());
			mFocusedItem = row instanceof SlideDelItemView ? (SlideDelItemView) row : null;
			mSliding = false;
		}
		if (mFocusedItem != null && mFocusedItem.onRequireTouchEvent(event)) {
			if (!mSliding) {
				// The row took the gesture: the list drops its pending tap.
				mSliding = true;
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
