/*
 * Shows a paged news list for one catalog in a pull-to-refresh list, with a slide banner as its
 * header and a loading footer. Each request runs loadNewsData on a new worker thread, which posts
 * a Message to mHandler: what holds the page size or -1, obj holds the list or the exception, and
 * arg1 holds the action (1 initial, 2 pull refresh, 3 load more). The handler merges the page into
 * lvNewsData and sets the footer. curLvDataState, lvSumData, loadCount and error are shared by the
 * scroll, click and handler paths. initNewsData must run before any load-more path, since those
 * paths pass mHandler.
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

public class NewsCenter extends BaseFragment {

	public View mLv_header = null;
	public View rootView = null;

	private PullToRefreshListView mLv;
	private NewsCommonListAdapter mAdapter;
	private List<NewsModle> lvNewsData = new ArrayList<NewsModle>();
	private FooterLoadingLayout mLv_footer;
	// 列表底部数据状态
	private int curLvDataState;
	private int catalog = Constants.CENTER_ID;
	/**
	 * Running item count built from page sizes; the next page is lvSumData / 20 + 1, so 40 loaded
	 * items request page 3.
	 */
	private int lvSumData;
	private boolean isLoaded = false;
	private Handler mHandler;
	/**
	 * Counts handled successful responses; past 2, scrolling to the end no longer loads, and the
	 * footer's load-more item is shown instead.
	 */
	private int loadCount=0;
	/**
	 * Set by a failed request; a tap on the footer retries only while this is true.
	 */
	private boolean error=false;
	
	private SlideBannerView bannerView;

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
		// Inflated without a parent and handed to setContentView in onActivityCreated; the view
		// returned here is the fragment_base layout.
		rootView = inflater.inflate(R.layout.news_common, null);
		rootView.setOnClickListener(null);
		initView();
		return inflater.inflate(R.layout.fragment_base, container,false);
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
		// A fragment that is not yet visible loads later, through lazyLoad.
		if (getUserVisibleHint()) {
			if (mLv != null) {
				showLoadingView();
				initNewsData();
			}
		}
	}
	
	public void initView() {
		mLv_header = getActivity().getLayoutInflater().inflate(R.layout.banner_center, null);
		mLv_footer = new FooterLoadingLayout(getActivity());

		mLv = (PullToRefreshListView) rootView.findViewById(R.id.news_common);

		mLv.addHeaderView(mLv_header);// 添加头部
		mLv.addFooterView(mLv_footer);// 添加底部
		mLv_footer.show(true);
		mLv_footer.setText(getActivity().getString(R.string.load_more));

		mAdapter = new NewsCommonListAdapter(getActivity(), lvNewsData,
				R.layout.news_listitem);
		mLv.setAdapter(mAdapter);

		curLvDataState = 1; // 条状数据读取状态
		
		scroll();
		
		// 设置幻灯片
		bannerView = (SlideBannerView) mLv_header.findViewById(R.id.bannerView);

	}

	public void scroll() {

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部栏无效
				if (position == 0 || position == 1)
					return;

				// 判断是否是底部栏
				if (view == mLv_footer) {
					// Clearing the flag first makes a second tap during the retry do nothing.
					if (error) {
						error=false;
						if (((AppContext) getActivity().getApplication()).isNetworkConnected()) {
							mLv_footer.setState(ILoadingLayout.State.REFRESHING);
							// With 20 items loaded, this asks for page 2.
							int pageIndex = lvSumData / 20 + 1;
							loadNewsData(catalog, pageIndex, mHandler, 3);
						} else {
							UIHelper.ToastMessage(getActivity(),getString(R.string.network_connected_fail));
						}
					}
				} else {
					// The row's model is read from the tag on its title view; rows without one
					// open nothing.
					TextView tv = (TextView) view.findViewById(R.id.news_listitem_title);
					NewsModle modle = (NewsModle) tv.getTag();
					if (modle != null)
						UIHelper.showNewsDetail(getActivity(), "NewsModle", modle, 1);
				}
			}
		});
		// Image loading pauses during touch scrolling but not during flings; each event is also
		// passed to mLv so its own scroll handling still runs.
		mLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),  true, false) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view,scrollState);
				mLv.onScrollStateChanged(view, scrollState);

				if (lvNewsData.size() == 0||loadCount>2)
					return;

				boolean scrollEnd = false;
				// The end is reached when the footer is the last visible row; any exception from
				// the lookup counts as not at the end.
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
					int pageIndex = lvSumData / 20 + 1;
					loadNewsData(catalog, pageIndex, mHandler, 3);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
				mLv.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
			}
		});
		mLv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always asks for page 1 with action 2, so the handler replaces the list
				// instead of appending.
				int pageIndex = 1;
				loadNewsData(catalog, pageIndex, mHandler, 2);
				bannerView.onRefresh();
			}
		});
		mLv.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// Clears the recycled row's picture so it does not show an old image before the
				// new one loads.
				ImageView img = (ImageView) view.findViewById(R.id.news_listitem_img);
				img.setImageDrawable(null);
			}
		});
		mLv_footer.setOnClickMoreDate(new FooterLoadingLayout.OnClickMoreDate() {
			@Override
			public void click() {
				mLv_footer.setState(ILoadingLayout.State.REFRESHING);
				mLv_footer.setShowLoadMoreItem(false);
				int pageIndex = lvSumData / 20 + 1;
				loadNewsData(catalog, pageIndex, mHandler, 3);
			}
		});
	}

	private void initNewsData() {

		// Each call builds a new handler; loads started later pass whichever handler is current.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A result that arrives after the fragment has left its activity is dropped.
				if (getActivity() == null) return;
				if (msg.what >= 0) {
					NewsList nlist = (NewsList) msg.obj;
					switch (msg.arg1) {
					case 1: // 初始化
					case 2: // 下拉刷新
						// An empty first page or refresh keeps the current list and count.
						if (nlist.getData() == null || nlist.getData().isEmpty())
							break;
						// The count restarts at the size of this page.
						lvSumData = msg.what;
						lvNewsData.clear();
						lvNewsData.addAll(nlist.getData());
						break;
					case 3: // 加载更多
						// An item is skipped when its id is already in the list, so pages that
						// overlap add no duplicate rows.
						lvSumData += msg.what;
						if (lvNewsData.size() > 0) {
							for (NewsModle newitem : nlist.getData()) {
								boolean exists = false;
								for (NewsModle olditem : lvNewsData) {
									if (newitem.getId() == olditem.getId()) {
										exists = true;
										break;
									}
								}
								if (!exists)
									lvNewsData.add(newitem);
							}
						} else {
							lvNewsData.addAll(nlist.getData());
						}
						break;
					}

					// A short page marks the end: a page of 12 sets state 3 and NO_MORE_DATA,
					// while exactly 20 sets state 1 and MORE.
					if (msg.what < 20) {
						curLvDataState = 3; // 点击底部栏无效
						mAdapter.notifyDataSetChanged();
						mLv_footer.setState(ILoadingLayout.State.NO_MORE_DATA);
					} else if (msg.what == 20) {
						curLvDataState = 1; // 解除点击底部栏
						mAdapter.notifyDataSetChanged();
						mLv_footer.setState(ILoadingLayout.State.MORE);
					}
					// isLoaded becomes true once any request returns a list, so while only the first
					// page is loaded this picks the content view or the error view.
					if (isLoaded && lvSumData<=20) {
						setContentShown(true);
					}else if(!isLoaded && lvSumData<=20){
						showErrorView();
					}
					// From the third response on, a full page shows the footer's load-more item,
					// because scroll loading has stopped.
					if (loadCount >= 2) {
						if (msg.what >= 20)
							mLv_footer.setShowLoadMoreItem(true);
					}
					loadCount++;
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					mLv_footer.setState(ILoadingLayout.State.MORE);
					curLvDataState = 1; // 解除点击底部栏
					// Enables the footer-tap retry in the item click listener.
					error=true;
					if (msg.obj != null) {
						((AppException) msg.obj).makeToast(getActivity());
					}
					if (!isLoaded && lvSumData<=20) {
						showErrorView();
					}
				}
				// An empty list sets state 4 after either a success or a failure.
				if (lvNewsData.size() == 0) {
					curLvDataState = 4; // 点击底部栏无效
					mLv_footer.setState(ILoadingLayout.State.NO_DATA);
				}
				// After a pull refresh the header shows the previous refresh time for this
				// catalog, then the current time is stored for next time.
				if (msg.arg1 == 2) {
					AppContext ac = (AppContext) getActivity().getApplication();
					String refreshTime = ac.getRefreshTime("" + catalog);
					ac.setRefreshTime("" + catalog);
					mLv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + refreshTime);
					mLv.setSelection(0);
				}
			}
		};
		loadNewsData(catalog, 1, mHandler, 1);
	}

	private void loadNewsData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		// Taken here, since the worker may run on after the fragment has left its activity.
		final AppContext ac = (AppContext) getActivity().getApplication();
		// Only the latest worker is kept here, and closeThread interrupts only that one.
		thread = new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Refresh and load more pass true to getNewsList; the initial load passes false.
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					NewsList nlist = ac.getNewsList("http://www.newsportal.example/remoting/cms/listcol.do", catalog, pageIndex, isRefresh);
					if (nlist != null) {
						// The page size is also the number of items the handler adds to lvSumData.
						msg.what = nlist.getPageSize();
						msg.obj = nlist;
						isLoaded = true;
					}else{
						msg.what = -1;
						msg.obj = null;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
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

	Thread thread;

	private void closeThread() {
		// An interrupt only sets the thread's flag, so the message may still arrive; the handler
		// drops it once the fragment has no activity.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			thread=null;
		}
	}
	
	@Override
	protected void invIsible() {
		// Frees cached images and scrolls back to row 1 when the fragment is hidden, then runs the
		// same thread cleanup as onPause.
		ImageLoader.getInstance().clearMemoryCache();
		if (mLv!=null) {
			if (lvNewsData.size() > 0)
				mLv.setSelection(1);
		}
		onPause();
	}
	
	@Override
	protected void lazyLoad() {
		if (mLv!= null) {
			// Loads only while the list is empty, so showing the fragment again keeps the data it
			// has.
			if (lvNewsData.size() == 0) {
				showLoadingView();
				initNewsData();
			}
		}
	}
	
	@Override
	protected void onErrorClick() {
		// Restarts the first load only if no request has yet returned a list.
		if (!isLoaded) {
			initNewsData();
		}

	}
}
