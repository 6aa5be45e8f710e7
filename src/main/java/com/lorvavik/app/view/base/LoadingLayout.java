package com.lorvavik.app.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the loading header and footer: holds the view made by createLoadingView, keeps the
 * state and calls the on*() hook of each new state.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private View mContainer;
	private State mCurState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Added here, so a subclass finds the loading view's children right after super().
		mContainer = createLoadingView(context, attrs);
		addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	public abstract void setLastUpdatedLabel(CharSequence label);

	/**
	 * Shows or hides the loading view; hidden, the layout takes no height.
	 */
	public void show(boolean show) {
		mContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setState(State state) {
		if (mCurState != state) {
			State oldState = mCurState;
			mCurState = state;
			onStateChanged(state, oldState);
		}
	}

	@Override
	public State getState() {
		return mCurState;
	}

	@Override
	public void onPull(float scrollValue) {
	}

	protected void onStateChanged(State curState, State oldState) {
		switch (curState) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		case NO_MORE_DATA:
			onNoMoreData();
			break;
		case NO_DATA:
			onNoData();
			break;
		case MORE:
			onMore();
			break;
		case NO_LOADING_ERROR_DATA:
			onLoadingErrorData();
			break;
		default:
			break;
		}
	}

	protected void onReset() {
	}

	protected void onPullToRefresh() {
	}

	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
	}

	protected void onNoMoreData() {
	}

	protected void onNoData() {
	}

	protected void onMore() {
	}

	protected void onLoadingErrorData() {
	}
}
