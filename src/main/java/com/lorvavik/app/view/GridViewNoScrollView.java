package com.lorvavik.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid shown at its full height inside a list header, so it never scrolls itself.
 */
public class GridViewNoScrollView extends GridView {

	public GridViewNoScrollView(Context context) {
		super(context);
	}

	public GridViewNoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
