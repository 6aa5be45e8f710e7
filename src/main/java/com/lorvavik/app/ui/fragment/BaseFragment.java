package com.lorvavik.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lorvavik.app.R;

/**
 * Pages built over fragment_base: a loading view, an error view and a container for the page's own
 * content. Pages load lazily: becoming visible calls lazyLoad, leaving calls invIsible.
 */
public abstract class BaseFragment extends Fragment {

	private View mProgressContainer, mProgress, mErrorImg, mErrorText;
	private ViewGroup mContentContainer;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgressContainer = view.findViewById(R.id.progress_container);
		mProgress = view.findViewById(R.id.progress_loading);
		mErrorImg = view.findViewById(R.id.loading_error_img);
		mErrorText = view.findViewById(R.id.loading_error_text);
		mContentContainer = (ViewGroup) view.findViewById(R.id.content_container);
		mProgressContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a tap on the error view retries; taps while loading are ignored.
				if (mErrorText.getVisibility() == View.VISIBLE) {
					onErrorClick();
				}
			}
		});
	}

	/**
	 * Puts the page's content into the container. A content view kept from an earlier view of
	 * this fragment is moved over from its old container.
	 */
	public void setContentView(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mContentContainer.removeAllViews();
		mContentContainer.addView(view);
	}

	public void showLoadingView() {
		mProgressContainer.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.VISIBLE);
		mErrorImg.setVisibility(View.GONE);
		mErrorText.setVisibility(View.GONE);
		mContentContainer.setVisibility(View.GONE);
	}

	public void showErrorView() {
		mProgressContainer.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mErrorImg.setVisibility(View.VISIBLE);
		mErrorText.setVisibility(View.VISIBLE);
		mContentContainer.setVisibility(View.GONE);
	}

	public void setContentShown(boolean shown) {
		mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
		mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			lazyLoad();
		} else {
			invIsible();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isHidden", isHidden());
	}

	/** 页面可见时加载数据 */
	protected abstract void lazyLoad();

	/** 页面不可见时释放资源 */
	protected abstract void invIsible();

	/** 点击错误页面时重新加载 */
	protected abstract void onErrorClick();
}
