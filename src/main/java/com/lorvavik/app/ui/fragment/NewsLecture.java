/*
 * Shows a paged news list for the Constants.TEACH_ID catalog, with a banner header and a footer
 * that loads more. loadNewsData runs each request on a worker thread and posts a Message whose
 * what is the page size or -1 and whose arg1 is the action: 1 first load, 2 pull refresh, 3 next
 * page. The handler built in initNewsData merges the page into lvNewsData, then sets the footer
 * state and chooses between the content and error views. initView must run before initNewsData,
 * because the handler uses mLv, mAdapter and mLv_footer.
 */
package com.lorvavik.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.R;
import com.lorvavik.app.adapter.NewsCommonListAdapter;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.constants.Constants;
import com.lorvavik.app.model.NewsList;
import com.lorvavik.app.model.NewsModle;
import com.lorvavik.app.view.PullToRefreshListView;
import com.lorvavik.app.view.SlideBannerView;
import com.lorvavik.app.view.base.FooterLoadingLayout;
import com.lorvavik.app.view.base.ILoadingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲堂资讯列表
 */
public class NewsLecture extends BaseFragment {
	public View mLv_header = null;
	private PullToRefreshListView mLv;
	private FooterLoadingLayout mLv_footer;
	private NewsCommonListAdapter mAdapter;
	private Handler mHandler;
	private List<NewsModle> lvNewsData = new ArrayList<NewsModle>();
	private int catalog = Constants.TEACH_ID;
	/**
	 * Running total of page sizes received; the next page is lvSumData / 20 + 1, so 40 items gives
	 * page 3.
	 */
	private int lvSumData;
	/**
	 * 1 can load more, 2 loading, 3 last page reached, 4 list empty.
	 */
	private int curLvDataState;
	private SlideBannerView bannerView;
	public View rootView = null;
	private boolean isLoaded = false;
	/**
	 * Counts successful responses; it limits auto-loading on scroll and decides when the load-more
	 * item appears.
	 */
	private int loadCount = 0;
	/**
	 * Set after a failed load, so that a tap on the footer retries once.
	 */
	private boolean error = false;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If the saved state carries isHidden as true, the fragment is hidden through a new
		// transaction.
		if (outState != null && outState.getBoolean("isHidden")) {
			getFragmentManager().beginTransaction().hide(this).commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The content is inflated without a parent and installed later by setContentView in
		// onActivityCreated; the returned view is only the base frame.
		rootView = inflater.inflate(R.layout.news_common, null);
		// setOnClickListener makes the view clickable even with a null listener, so touches stop
		// here and do not reach views beneath it.
		rootView.setOnClickListener(null);
		initView();
		return inflater.inflate(R.layout.fragment_base, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(rootView);
		// A fragment that is not visible loads nothing here; lazyLoad starts its first load later.
		if (getUserVisibleHint()) {
			if (mLv != null) {
				showLoadingView();
				initNewsData();
			}
		}

	}

	public void initView() {
		mLv_header = getActivity().getLayoutInflater().inflate(R.layout.banner_teach, null);
		mLv_footer = new FooterLoadingLayout(getActivity()); // 加入上拉刷新
		mLv = (PullToRefreshListView) rootView.findViewById(R.id.news_common); // 消息列表
		mLv.addHeaderView(mLv_header);
		mLv.addFooterView(mLv_footer);
		mLv_footer.show(true);
		mLv_footer.setText(getActivity().getString(R.string.load_more));
		mAdapter = new NewsCommonListAdapter(getActivity(), lvNewsData, R.layout.news_listitem);
		mLv.setAdapter(mAdapter);
		curLvDataState = 1;
		scroll();
		bannerView = (SlideBannerView) mLv_header.findViewById(R.id.bannerView);
	}
	/**
	 * 监听事件
	 */
	public void scroll() {
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the first two list positions are ignored.
				if (position != 0 && position != 1) {
					if (view == mLv_footer) { // 加载更多
						// A footer tap retries only after a failure; with 20 items loaded, it asks
						// for page 2.
						if (error) {
							error = false;
							if (((AppContext) getActivity().getApplication()).isNetworkConnected()) {
								mLv_footer.setState(ILoadingLayout.State.REFRESHING);
								int curPageIndex = lvSumData / 20 + 1;
								loadNewsData(catalog, curPageIndex, mHandler, 3);
							} else {
								UIHelper.ToastMessage(getActivity(), getString(R.string.network_connected_fail));
							}
						} else {
							return;
						}
					} else { //查看详情
						TextView mTextView_title = (TextView) view.findViewById(R.id.news_listitem_title);

						// The entry is read from the title view's tag; a row without one opens
						// nothing.
						NewsModle summary = (NewsModle) mTextView_title.getTag();
						if (summary != null) {
							UIHelper.showNewsDetail(getActivity(), "NewsModle", summary, 1);
						}

					}
				}
			}
		});
		mLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				mLv.onScrollStateChanged(view, scrollState);
				if (lvNewsData.size() == 0) // 数据为空,不再继续判断和进行任何操作
				 return;
				// After three responses, scrolling no longer loads pages; the load-more item shown
				// from the handler takes over.
				if(loadCount>2){ //首次进入时，loadCount=0 ，还会有一次数据加载
					return;
				}
				boolean scrollEnd = false;
				// Any exception counts as not at the end, so no request is made.
				try {
					if (view.getPositionForView(mLv_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				if (scrollEnd && curLvDataState == 1) {
					mLv_footer.setState(ILoadingLayout.State.REFRESHING);
					// 2 while the page loads, so another scroll stop does not request it again.
					curLvDataState = 2;
					int curPageIndex = lvSumData/20 + 1;
					loadNewsData(catalog, curPageIndex, mHandler, 3);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				mLv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			}
		});
		mLv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull reloads page 1 as action 2, which replaces the list, and also refreshes
				// the banner.
				loadNewsData(catalog, 1, mHandler, 2);
				bannerView.onRefresh();
			}
		});

		mLv.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// Clears a recycled row's image so it does not show the previous entry's picture.
				ImageView iv = (ImageView) view.findViewById(R.id.news_listitem_img);
				iv.setImageDrawable(null);
			}
		});
		mLv_footer.setOnClickMoreDate(new FooterLoadingLayout.OnClickMoreDate() {
			@Override
			public void click() {
				mLv_footer.setState(ILoadingLayout.State.REFRESHING);
				// Hides the load-more item while its page loads.
				mLv_footer.setShowLoadMoreItem(false);
				int curPageIndex = lvSumData/20 + 1;
				loadNewsData(catalog, curPageIndex, mHandler, 3);

			}
		});
	}

	private void initNewsData() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A result that arrives after the fragment has left its activity is dropped.
				if (getActivity() == null) return;
				// what is the page size on success and -1 on failure.
				if (msg.what >= 0) {
					NewsList list = (NewsList) msg.obj;
					switch (msg.arg1) {
					case 1:
					case 2:
						// Actions 1 and 2 replace the list only when the page has entries, so an
						// empty reply keeps the old ones.
						if (list.getData() != null) {
							if (list.getData() != null && !list.getData().isEmpty()) {
								lvSumData = msg.what;
								lvNewsData.clear();// 先清除原有数据
								lvNewsData.addAll(list.getData());
							}
						}
						break;
					case 3:
						// Appended entries whose id is already in the list are skipped, so a page
						// that overlaps the last one adds no duplicates.
						lvSumData += msg.what;
						if (lvNewsData.size() > 0) {
							for (NewsModle newitem : list.getData()) {
								boolean exists = false;
								for (NewsModle olditem : lvNewsData) {
									if (newitem.getId() == olditem.getId()) {
										exists = true;
										break;
									}
								}
								if (!exists) lvNewsData.add(newitem);
							}
						} else {
							lvNewsData.addAll(list.getData());
						}
						break;
					}
					// A size of exactly 20 means more pages may follow; a size above 20 changes
					// neither the state nor the adapter.
					if (msg.what < 20) {//20为服务端分页设置条件(小于20则数据只有一页)
						curLvDataState = 3;
						mAdapter.notifyDataSetChanged();
						mLv_footer.setState(ILoadingLayout.State.NO_MORE_DATA);
					} else if (msg.what == 20) {
						curLvDataState = 1;
						mAdapter.notifyDataSetChanged();
						mLv_footer.setState(ILoadingLayout.State.MORE);
					}
					// isLoaded becomes true after any non-null list; with at most one page fetched,
					// this chooses between content and the error view.
					if (isLoaded && lvSumData <= 20) {
						setContentShown(true);
					} else if (!isLoaded && lvSumData <= 20) {
						showErrorView();
					}
					// With 20 or more on the page and at least two earlier responses, the footer
					// offers the load-more item.
					if (loadCount >= 2 && msg.what >= 20) { //进入页面自动加载二次
						mLv_footer.setShowLoadMoreItem(true);
					}
					loadCount++;
				} else if (msg.what == -1) {
					// Resetting the state to 1 lets a later scroll to the end try the same page
					// again.
					mLv_footer.setState(ILoadingLayout.State.MORE);
					curLvDataState = 1;
					error = true;
					if (msg.obj != null) {
						((AppException) msg.obj).makeToast(getActivity());
					}
					if (!isLoaded && lvSumData <= 20) {
						showErrorView();
					}
				}
				// An empty list overrides any earlier state and shows the no-data footer.
				if (lvNewsData.size() == 0) {
					curLvDataState = 4;
					mLv_footer.setState(ILoadingLayout.State.NO_DATA);
				}
				// After a pull, the label shows the previous refresh time, the stored time is
				// updated, and the list returns to the top.
				if (msg.arg1 == 2) {
					AppContext ac = (AppContext) getActivity().getApplication();
					String refreshTime = ac.getRefreshTime(catalog + "");
					ac.setRefreshTime(catalog + "");
					mLv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + refreshTime);
					mLv.setSelection(0);
				}
			}
		};
		loadNewsData(catalog, 1, mHandler, 1);
	}

	Thread thread;
	private void loadNewsData(final int catalog, final int pageIndex, final Handler handler, final int action) {
		// Taken here, since the worker may run on after the fragment has left its activity.
		final AppContext ac = (AppContext) getActivity().getApplication();
		thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Actions 2 and 3 request with the refresh flag set; action 1 requests without it.
				if (action == 2 || action == 3) isRefresh = true;
				try {
					NewsList list = ac.getNewsList(
							"http://www.newsportal.example/remoting/cms/listcol.do",
							catalog, pageIndex, isRefresh);
					if (list != null) {

						msg.what = list.getPageSize();
						msg.obj = list;
						// isLoaded is written on the worker thread and read by the handler after
						// the message arrives.
						isLoaded = true;
					} else {
						msg.what = -1;
						msg.obj = null;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The action travels in arg1, so the handler knows whether to replace or append.
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		closeThread();
	}

	@Override
	public void onStop() {
		super.onStop();
		closeThread();
	}

	private void closeThread(){
		// Only the most recent worker is kept in this field, so workers started by overlapping
		// loads are not interrupted.
		if(thread!=null&&thread.isAlive()){
			thread.interrupt();
			thread = null;
		}
	}

	@Override
	protected void invIsible() {
		// When the fragment is hidden, it frees cached images, moves the list back to position 1
		// and stops the worker through onPause.
		ImageLoader.getInstance().clearMemoryCache();
		if (mLv != null && lvNewsData.size() > 0) {
			mLv.setSelection(1);
		}
		onPause();
	}

	@Override
	protected void lazyLoad() {
		// Loads only when nothing is shown yet, so returning to the tab keeps the current list.
		if (mLv != null && lvNewsData.size() == 0) {
			showLoadingView();
			initNewsData();
		}
	}

	@Override
	protected void onErrorClick() {
		// The error view retries only while no load has succeeded.
		if (!isLoaded) {
			initNewsData();
		}
	}
}
