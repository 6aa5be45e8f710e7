/*
 * Shows one article's HTML body in a WebView inside the base fragment's content area. loadWeb
 * makes a handler and starts a named thread that asks AppContext for the page by url and id. The
 * handler then either loads the returned markup and tells NewsDetailActivity that loading
 * finished, or shows the error view and marks the load as failed so a tap can retry. The first
 * load starts from onActivityCreated only when the fragment is visible to the user, and pause or
 * stop interrupts a loader that is still running.
 */
package com.lorvavik.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.R;
import com.lorvavik.app.bean.Html5;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.ui.NewsDetailActivity;

@SuppressLint("ValidFragment")
public class DetailFrag extends BaseFragment {

	private WebView mWebView;
	private View rootView;
	private ScrollView mScrollview;

	/**
	 * Set by the handler after a failure or a missing record; read by onErrorClick.
	 */
	private boolean isLoadFailed = false;

	public DetailFrag(String url,int articleId) {
		mWebUrl = url;
		mArticleId = articleId;
	}

	private String mWebUrl = null;

	private int mArticleId = 0;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// rootView is inflated once and reused; onActivityCreated places it in the returned
			// base layout.
			rootView = inflater.inflate(R.layout.news_detail_web, null);
			rootView.setOnClickListener(null);
		}
		// Also on a later view: onDestroyView drops mWebView.
		initView();
		return inflater.inflate(R.layout.fragment_base, container, false);
	}

	public void initView() {
		 mWebView = (WebView) rootView.findViewById(R.id.detail_webview);
		 mWebView.getSettings().setSupportZoom(true);
		 mWebView.getSettings().setBuiltInZoomControls(true);
		 mWebView.getSettings().setDefaultFontSize(15);
		 mWebView.getSettings().setJavaScriptEnabled(true);
		 mWebView.getSettings().setAllowFileAccess(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(rootView);
		if (getUserVisibleHint()) {
			// mWebView comes from initView; a load only starts once it exists.
			if (mWebView != null) {
				showLoadingView();
                loadWeb(mWebUrl,mArticleId);
			}

		}
	}

	@Override
	protected void onErrorClick() {
		// isLoadFailed becomes true only after a failure or a missing record, so tapping the error
		// view retries only in those cases.
		if (isLoadFailed) {
			loadWeb(mWebUrl,mArticleId);
		}
	}

	private Handler mHandler;

	public void loadWeb(final String url,final int id) {

		// The handler binds to the looper of the calling thread, so handleMessage runs there. Each
		// call replaces mHandler, and the thread sends to the one current at send time.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A result is dropped once onDestroyView has cleared mWebView or the activity is
				// gone.
				if (mWebView == null || getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if (msg.what == 1) {// 有数据

					Html5 h = (Html5) msg.obj;
					// The markup is loaded as text/html in UTF-8 with no base URL.
					mWebView.loadDataWithBaseURL(null, h.getResponseBody(),"text/html", "utf-8", null);
					setContentShown(true);
					
					NewsDetailActivity parentActivity = (NewsDetailActivity) getActivity();
					parentActivity.loadFinish();

				} else if (msg.what == 2) {
					UIHelper.ToastMessage(getActivity(), "记录不存在");
					showErrorView();
					isLoadFailed = true;
				} else if (msg.what == -1) {// 有问题
					showErrorView();
					isLoadFailed = true;
					if (msg.obj != null) {
						((AppException) msg.obj).makeToast(getActivity());
					}
				}
				
			}
		};

		loadThread = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Html5 html5 = ((AppContext) getActivity().getApplication()).getNewHtml5(url,id);
					if (html5 != null) {
						msg.what = 1;
						msg.obj = html5;
					} else {
						// A null result without an exception means the record does not exist (what
						// 2).
						msg.what = 2;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		};
		loadThread.setName("web");
		loadThread.start();
	}

	private Thread loadThread;

	@Override
	protected void invIsible() {
	}

	@Override
	protected void lazyLoad() {
	}
	
	@Override
	public void onPause() {
		super.onPause();
		closeThread();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		closeThread();
	}
	private void closeThread(){
		if (loadThread != null && loadThread.isAlive()) {
			loadThread.interrupt();
			loadThread = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so a late handler result finds null and returns early.
		mWebView = null;
		mScrollview = null;
	}
	
}
