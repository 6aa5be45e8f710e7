/*
 * Shows a picture under a shaded overlay with a square frame, lets the user drag and pinch it, and
 * cuts out the framed part. setImg decodes the file into mBitmap, show gives it to the ImageView,
 * and fit sets the starting matrix once both a picture and a view size exist. mMatrix maps picture
 * pixels to view pixels; the scale listener, the drag code and fit change it, and clip draws
 * through a copy of it. frame() is worked out from the current size on each call, so drawing,
 * fitting and clipping agree.
 */
package com.lorvavik.app.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a picture under a square frame to zoom and move; clip() returns the part inside it.
 */
public class ClipImageLayout extends FrameLayout {

	private ImageView mImageView;
	private Bitmap mBitmap;
	/**
	 * The ImageView fills this layout from its origin, so its coordinates equal this view's, which
	 * clip relies on.
	 */
	private final Matrix mMatrix = new Matrix();
	private final Paint mShadePaint = new Paint();
	private final Paint mFramePaint = new Paint();
	private ScaleGestureDetector mScaleDetector;
	// Space left and right of the frame.
	private int mPadding;
	private float mLastX;
	private float mLastY;
	/**
	 * Finger count of the current move; 0 after a lift or cancel, so the next touch always takes a
	 * fresh start point.
	 */
	private int mLastPointerCount;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		mPadding = (int) (20 * density);
		mShadePaint.setColor(0xAA000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * density);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = detector.getScaleFactor();
						// Scales about the pinch centre, so the spot under the fingers stays in
						// place.
						mMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
						mImageView.setImageMatrix(mMatrix);
						return true;
					}
				});
	}

	/**
	 * Reads the picture, sampled down to about the screen width. An unreadable file leaves no
	 * picture.
	 */
	public void setImg(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This first pass only fills outWidth and outHeight; no pixels are decoded.
			decode(path, options);
			int side = getResources().getDisplayMetrics().widthPixels;
			options.inSampleSize = 1;
			// Doubles the sample size only while one more halving keeps the shorter side at or
			// above the screen width. Example: 4000x3000 on a 1080-wide screen: 3000/2 = 1500 >=
			// 1080 gives 2, then 3000/4 = 750 stops, so about 2000x1500 is decoded.
			while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= side) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			mBitmap = decode(path, options);
		} catch (IOException e) {
			mBitmap = null;
		}
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	public void show() {
		mImageView.setImageBitmap(mBitmap);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	// The picture starts centred and just covering the frame.
	private void fit() {
		// show and onSizeChanged both call here, so whichever comes second, with a picture and a
		// size, sets the matrix.
		if (mBitmap == null || getWidth() == 0) {
			return;
		}
		int side = frame().width();
		// The larger ratio makes the picture cover the frame: frame 960, picture 2000x1500 gives
		// max(0.48, 0.64) = 0.64, so 1280x960.
		float scale = Math.max((float) side / mBitmap.getWidth(), (float) side / mBitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
				(getHeight() - mBitmap.getHeight() * scale) / 2);
		mImageView.setImageMatrix(mMatrix);
	}

	private Rect frame() {
		int side = getWidth() - 2 * mPadding;
		int top = (getHeight() - side) / 2;
		return new Rect(mPadding, top, mPadding + side, top + side);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Moves with the centre of the fingers; a new finger count starts a new move.
		int count = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != mLastPointerCount) {
			mLastPointerCount = count;
			mLastX = x;
			mLastY = y;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			mImageView.setImageMatrix(mMatrix);
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Rect r = frame();
		canvas.drawRect(0, 0, getWidth(), r.top, mShadePaint);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, mShadePaint);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mShadePaint);
		canvas.drawRect(r, mFramePaint);
	}

	/**
	 * The framed part of the picture as it is shown, frame-sized. Draws from the picture, not the
	 * view, so it may run off the UI thread.
	 */
	public Bitmap clip() {
		Rect r = frame();
		// Needs a picture from setImg; the translate moves the frame's top-left corner to the
		// output's origin.
		Bitmap clipped = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clipped);
		canvas.translate(-r.left, -r.top);
		canvas.drawBitmap(mBitmap, new Matrix(mMatrix), new Paint(Paint.FILTER_BITMAP_FLAG));
		return clipped;
	}
}
