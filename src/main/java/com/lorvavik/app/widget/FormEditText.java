/*
 * Text field that draws a line under its content on every draw pass, after the normal rendering.
 */
package com.lorvavik.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawing a blue line along its bottom edge.
 */
public class FormEditText extends EditText {

	private Paint mPaint = new Paint();

	public FormEditText(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.BLUE);
	}

	public FormEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.BLUE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The line sits on the last pixel row; for a 200x48 view it runs from (0,47) to (199,47).
		// It uses a hairline stroke, because the paint's width is never set.
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight()- 1, mPaint);
	}
}
