package com.lorvavik.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvavik.app.widget.window.ActionItem;

/**
 * A row of action items shown above an anchor view; a tap reports the item and closes it.
 */
public class QuickAction extends PopupWindow {

	private Context mContext;
	private LinearLayout mTrack;
	private OnActionItemClickListener mItemClickListener;

	/**
	 * orientation is the LinearLayout orientation of the row, 0 = horizontal.
	 */
	public QuickAction(Context context, int orientation) {
		super(context);
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation);
		mTrack.setBackgroundColor(0xEE333333);
		setContentView(mTrack);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background lets a touch outside or the back key close the pop-up.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addActionItem(final ActionItem action) {
		final int pos = mTrack.getChildCount();
		int padding = (int) (mContext.getResources().getDisplayMetrics().density * 10);
		TextView item = new TextView(mContext);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setGravity(Gravity.CENTER);
		item.setPadding(padding, padding, padding, padding);
		item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				dismiss();
			}
		});
		mTrack.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * The pop-up shows without its own animation, so the style is not used.
	 */
	public void setAnimStyle(int animStyle) {
	}

	/**
	 * Shows the row centred above the anchor.
	 */
	public void showAbove(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		mTrack.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int x = location[0] + (anchor.getWidth() - mTrack.getMeasuredWidth()) / 2;
		int y = location[1] - mTrack.getMeasuredHeight();
		showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(x, 0), y);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
