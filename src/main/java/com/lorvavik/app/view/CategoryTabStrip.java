package com.lorvavik.app.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of the pager; the current page's tab is red, and a tap moves the pager.
 * The column listener hears of each page change.
 */
public class CategoryTabStrip extends HorizontalScrollView {

	private static final int COLOR_SELECTED = 0xFFD33A31;
	private static final int COLOR_NORMAL = 0xFF333333;

	private LinearLayout mTabs;
	private ViewPager mPager;
	private OnColumnClickListener mColumnClickListener;

	public CategoryTabStrip(Context context) {
		super(context);
		init(context);
	}

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mTabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (getResources().getDisplayMetrics().density * 14);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setTextSize(16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
				if (mColumnClickListener != null) {
					mColumnClickListener.getPosition(position);
				}
			}
		});
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			((TextView) mTabs.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// Keeps the marked tab in the middle of the strip when it can.
		View tab = mTabs.getChildAt(position);
		smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
	}

	public void setOnColumnClickListener(OnColumnClickListener listener) {
		mColumnClickListener = listener;
	}

	public interface OnColumnClickListener {
		void getPosition(int position);
	}
}
