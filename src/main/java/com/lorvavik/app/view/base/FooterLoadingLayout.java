/*
 * Bottom footer for a pull-to-load list, whose text and spinner follow the load state. The
 * constructors call init, which looks up the child views and wires the "more data" row to an
 * optional callback. init then sets the RESET state. Each state hook sets the hint text from
 * string resources. onStateChanged hides the progress bar and hint before the superclass handles a
 * change, so each state starts from hidden views. setShowLoadMoreItem switches between a
 * tap-to-load row and the loading footer.
 */
package com.lorvavik.app.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvavik.app.R;

public class FooterLoadingLayout extends LoadingLayout {

	private ProgressBar mProgressBar;
	private TextView mHintView;
	private LinearLayout mClickDataLayout;
	private LinearLayout mFootLayout;

	private Context context;

	/**
	 * Optional callback run when the "more data" row is tapped; if it is null, taps do nothing.
	 */
	private OnClickMoreDate onClickMoreDate;

	public OnClickMoreDate getOnClickMoreDate() {
		return onClickMoreDate;
	}

	public void setOnClickMoreDate(OnClickMoreDate onClickMoreDate) {
		this.onClickMoreDate = onClickMoreDate;
	}

	public FooterLoadingLayout(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public FooterLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);

	}

	/**
	 * These lookups assume the footer layout is already part of this view when the superclass
	 * constructor returns, so they must run after super.
	 */
	private void init(Context context) {
		mProgressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
		mFootLayout = (LinearLayout) findViewById(R.id.pull_to_load_footer_content);
		mClickDataLayout = (LinearLayout) findViewById(R.id.click_more_data);
		mClickDataLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickMoreDate != null) {
					onClickMoreDate.click();
				}
			}
		});
		// Starting in RESET gives the footer its first visible hint text.
		setState(ILoadingLayout.State.RESET);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		return LayoutInflater.from(context).inflate(
				R.layout.pull_to_load_footer, null);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
	}

	@Override
	public int getContentSize() {
		View view = findViewById(R.id.pull_to_load_footer_content);
		if (null != view) {
			return view.getHeight();
		}
		return (int) (getResources().getDisplayMetrics().density * 40);
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		mProgressBar.setVisibility(View.GONE);
		mHintView.setVisibility(View.INVISIBLE);
		super.onStateChanged(curState, oldState);
	}

	public void setText(String s) {
		mHintView.setText(s);
	}

	/**
	 * 初始化时
	 */
	@Override
	protected void onReset() {
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(context.getString(R.string.load_ing));
	}

	@Override
	protected void onNoData() {
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(context.getString(R.string.load_empty));
	}


	/**
	 * Passing true hides the footer and shows the tap-for-more row. Passing false shows the footer
	 * and at once shows the spinner and loading text through onRefreshing.
	 */
	public void setShowLoadMoreItem(boolean state) {
		if (state) {
			mFootLayout.setVisibility(View.GONE);
			mClickDataLayout.setVisibility(View.VISIBLE);
		} else {
			mFootLayout.setVisibility(View.VISIBLE);
			mClickDataLayout.setVisibility(View.GONE);
			onRefreshing();
		}
	}
	/**
	 * 显示获取更多
	 */
	@Override
	protected void onMore() {
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(context.getString(R.string.load_more));
	}

	/**
	 * 上拉加载
	 */
	@Override
	protected void onPullToRefresh() {
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(context
				.getString(R.string.pull_to_refresh_up_label));
	}

	/**
	 * 释放加载
	 */
	@Override
	protected void onReleaseToRefresh() {
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(context
				.getString(R.string.pull_to_refresh_release_label));
	}

	/**
	 * 正在加载
	 */
	@Override
	protected void onRefreshing() {
		mProgressBar.setVisibility(View.VISIBLE);
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(context.getString(R.string.load_ing));
	}

	/**
	 * 没有更多数据
	 */
	@Override
	protected void onNoMoreData() {
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(context.getString(R.string.load_full));
	}

	@Override
	protected void onLoadingErrorData() {
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(context.getString(R.string.load_error));
	}

	public interface OnClickMoreDate {
		void click();
	}

}
