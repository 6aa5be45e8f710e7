/*
 * Shows a paged list of news articles for one column, whose title and id come from the launching
 * intent. Each load runs on a new daemon thread that fetches one page through the application
 * object. The thread posts the result to a main-thread Handler, tagged with an action code: 1 for
 * the first load, 2 for pull-to-refresh, 3 for the next page. The handler replaces or appends the
 * shared article list, compares the page size with 20 to decide whether more pages exist, and
 * switches between the loading, error and list views.
 */
package com.lorvavik.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.AppManager;
import com.lorvavik.app.R;
import com.lorvavik.app.adapter.NewsCommonListAdapter;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.NewsList;
import com.lorvavik.app.model.NewsModle;
import com.lorvavik.app.view.PullToRefreshListView;
import com.lorvavik.app.view.base.FooterLoadingLayout;
import com.lorvavik.app.view.base.ILoadingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 第二级栏目的文章 Activity
 */
public class NewsTLevelActivity extends BaseActivity {
	
	/**
	 * Only 1 lets the scroll listener request another page, 2 means one is loading; an error sets
	 * it back to 1 so the load can be retried.
	 */
	private int curLvDataState;// 1:还有更多数据 3:数据已全部加载
	/**
	 * Holds only the most recently started loader thread, which is the one onDestroy interrupts.
	 */
	private Thread thread;
	private LinearLayout mContentContainer;
	private FooterLoadingLayout mLv_footer;
	private TextView mTitle;
	private PullToRefreshListView mLv;
	private LinearLayout mBack;
	/**
	 * Running count of articles received, the sum of returned page sizes, reset by an initial or
	 * refresh load. The next page index is this divided by 20 plus one, so 40 items request page
	 * 3.
	 */
	private int lvSumData;
	private Handler mHandler;

	private List<NewsModle> lvNewsData = new ArrayList<NewsModle>();
	private NewsCommonListAdapter mAdapter;
	private View mProgressContainer;
	/**
	 * Column id from the intent, 0 if absent; passed to every fetch and used as the key for the
	 * stored refresh time.
	 */
	private int catalog = 0;
	/**
	 * Set true by a worker thread whenever a list is fetched; while false, tapping the progress
	 * area retries the first load.
	 */
	private boolean isLoaded = false;
	/**
	 * Number of successful results handled. Scroll-triggered loading stops once this passes 2, and
	 * from the third successful result on a full page shows the footer's load-more item instead.
	 */
	private int loadCount = 0;
	private ImageView errorImg;
	private TextView errorTitle;
	private boolean error = false;
	private View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_level_activity);
		String column = getIntent().getStringExtra("column");
		this.catalog = getIntent().getIntExtra("columnId", 0);
		initView();
		
		if (column != null) {
			mTitle.setText(column);
		} 
		// initView has already started the first fetch, but its result reaches the handler on the
		// main thread only after onCreate returns, so the loading view is shown first.
		showLoadingView();
	}
	/**
	 * Make sure that we have the sysContentView and progressContainer.
	 * 
	 * We need them both.
	 */
	private void ensureContent() {
		// Make sure that we have the sysContentView and progressContainer. We need them both.
		mContentContainer = (LinearLayout) findViewById(R.id.level_container);
		mProgressContainer = findViewById(R.id.progress_container);
		errorImg = (ImageView) findViewById(R.id.loading_error_img);
		errorTitle = (TextView) findViewById(R.id.loading_error_text);
		progress = findViewById(R.id.progress_loading);
		// Installed again on every ensureContent call, replacing the previous listener; it lets
		// the user retry the first load from the error view.
		mProgressContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isLoaded) {
					initNewsData();
				}
			}
		});
	}
	
	
	public void initView() {
		mTitle = (TextView) findViewById(R.id.level_head_title);
		mBack = (LinearLayout) findViewById(R.id.level_back);
		mLv_footer = new FooterLoadingLayout(this);
		mLv = (PullToRefreshListView) findViewById(R.id.news_common);
		// The footer is added before setAdapter, as ListView requires on older platform versions.
		mLv.addFooterView(mLv_footer);
		mLv_footer.show(true);
		mLv_footer.setText(getString(R.string.load_more));
		// 添加适配器
		mAdapter = new NewsCommonListAdapter(this, lvNewsData, R.layout.news_listitem);
		mLv.setAdapter(mAdapter);
		// Starting at 1 lets the first scroll to the end request page 2.
		this.curLvDataState = 1;
		this.ensureContent();
		// Installs the list listeners and starts the first page load.
		requestNews();
	}
	
	private void initNewsData() {
		// A new Handler is built on each call and replaces mHandler; a result already in flight is
		// still delivered to the old one.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A result that arrives after onDestroy has cleared the views is dropped.
				if (mLv == null) return;
				// what carries the returned page size on success and -1 on failure; arg1 carries
				// the action code.
				if (msg.what >= 0) {
					NewsList list = (NewsList) msg.obj;
					int limit = msg.what;
					switch (msg.arg1) {
					case 1:// 初始化
					case 2:// 刷新
						// Initial and refresh loads reset the count to this page's size and
						// replace the list.
						lvSumData = msg.what;
						lvNewsData.clear();// 先清除原有数据
						lvNewsData.addAll(list.getData());
						mAdapter.notifyDataSetChanged();
						break;
					case 3:// 滚动加载更多
						// Appends the next page; the list is redrawn in the page-size check below.
						lvSumData += msg.what;
						for (NewsModle ra : list.getData()) {
							lvNewsData.add(ra);
						}
						break;
					}
					// A short page means there is nothing more: 12 items end paging, while exactly
					// 20 keep it open.
					if (limit < 20) {
						curLvDataState = 3;
						mAdapter.notifyDataSetChanged();
						mLv_footer.setState(ILoadingLayout.State.NO_MORE_DATA);
					} else if (limit == 20) {
						curLvDataState = 1;
						mAdapter.notifyDataSetChanged();
						mLv_footer.setState(ILoadingLayout.State.MORE);
					}
					// Shows the list when the total still fits in one page, that is after the
					// first load or a refresh.
					if (isLoaded && lvSumData <= 20) {
						setContentShown(true);
					} else if (!isLoaded && lvSumData <= 20) {
						showErrorView();
					}
					if (loadCount >= 2 && limit >= 20) {
						mLv_footer.setShowLoadMoreItem(true);
					}
					loadCount++;
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					curLvDataState = 1;
					// The footer shows the error state, whose text the item-click handler checks
					// to offer a retry; the state reset to 1 above lets the scroll listener retry
					// as well.
					mLv_footer.setState(ILoadingLayout.State.NO_LOADING_ERROR_DATA);
					// Only an exception is passed as an object; a null list fails quietly, with no
					// toast or error view.
					if (msg.obj != null) {
						((AppException) msg.obj).makeToast(NewsTLevelActivity.this);
						if (!isLoaded && lvSumData <= 20) {
						showErrorView();
						}
					}
				}
				// Runs for refresh results whether they succeeded or not; the stored refresh time
				// is read before setRefreshTime is called, so the header shows the earlier time.
				if(msg.arg1 == 2){
					AppContext ac = (AppContext) getApplication();
					String date = ac.getRefreshTime(catalog+"");
					ac.setRefreshTime(catalog+"");
					mLv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+date);
					mLv.setSelection(0);
				}
			}
		};
		this.loadNewsData(catalog, 1, mHandler, 1);
	}
	private void loadNewsData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		thread = new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				try {
					if (action == 2) {
						isRefresh = true;
					}
					// Blocking network fetch; action 2 passes true as the refresh flag.
					NewsList mNewsList = ((AppContext) getApplication())
							.getNewsList("http://www.newsportal.example/remoting/cms/listcol.do", catalog, pageIndex, isRefresh);
					
					if (mNewsList != null) {
						msg.what = mNewsList.getPageSize();
						msg.obj = mNewsList;
						// Written on this worker thread and read on the main thread.
						isLoaded = true;
					} else {
						msg.what = -1;
						msg.obj = null;
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;// 告知handler当前action
				handler.sendMessage(msg);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}
	
	private void requestNews() {
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adaptView, View v,
					int position, long id) {
				// Tapping the footer retries the next page only when its hint text equals the
				// load-error string and the network is connected.
				if (v == mLv_footer) {
					TextView footText = (TextView)v.findViewById(R.id.pull_to_load_footer_hint_textview);
					if(footText.getText().equals(getString(R.string.load_error))) {
						if(((AppContext) getApplication()).isNetworkConnected()) {
						mLv_footer.setState(ILoadingLayout.State.REFRESHING);
						// Same next-page formula as scrolling: 20 items loaded give page 2.
						int pageIndex = lvSumData / 20 + 1;
						loadNewsData(catalog, pageIndex, mHandler, 3);
					} else {
							UIHelper.ToastMessage(NewsTLevelActivity.this, getString(R.string.network_connected_fail));
						}
					}
				} else {
					// Article rows keep their NewsModle as the title view's tag; rows without a
					// tag are ignored.
					TextView tv = (TextView) v.findViewById(R.id.news_listitem_title);
					
					NewsModle post = (NewsModle) tv.getTag();
					if (post != null) {
						UIHelper.showNewsDetail(NewsTLevelActivity.this, "NewsModle", post,2);
					}
				}
			}
		});

		// Pauses image loading while the finger scrolls but not during a fling, then forwards
		// every event to the pull-to-refresh list so it keeps its own scroll handling.
		mLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				mLv.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvNewsData.size() == 0 || loadCount > 2)
					return;

				boolean scrollEnd = false;
				try {
					// The footer is the last visible position only when the list is scrolled to
					// its end; any exception from the lookup counts as not at the end.
					if (view.getPositionForView(mLv_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				if (scrollEnd && curLvDataState == 1) {
					mLv_footer.setState(ILoadingLayout.State.REFRESHING);
					// 2 while the page loads, so another scroll stop does not request it again.
					curLvDataState = 2;
					int pageIndex = (lvSumData / 20)+1;
					loadNewsData(catalog, pageIndex, mHandler,
							3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			    super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				mLv.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		mLv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh always reloads page 1 with action 2, which replaces the list.
				int pageIndex = 1;
				loadNewsData(catalog, pageIndex, mHandler,
						2);
			}
		});
		mLv.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// Clears the image of a row sent to the scrap heap, so the reused view no longer
				// holds the previous item's image.
				ImageView iv = (ImageView) view.findViewById(R.id.news_listitem_img);
				iv.setImageDrawable(null);
			}
		});
		
		// Tapping the load-more item hides it and requests the next page as an append.
		mLv_footer.setOnClickMoreDate(new FooterLoadingLayout.OnClickMoreDate() {
			@Override
			public void click() {
				mLv_footer.setState(ILoadingLayout.State.REFRESHING);
				mLv_footer.setShowLoadMoreItem(false);
				int pageIndex = (lvSumData / 20)+1;
				loadNewsData(catalog, pageIndex, mHandler, 3);
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showMainHome(NewsTLevelActivity.this);
				NewsTLevelActivity.this.finish();
			}
		});
		this.initNewsData();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts only the last loader; any result that still arrives is dropped because mLv is
		// cleared below.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		
		 lvNewsData = null;
		 errorTitle = null;
		 errorImg = null;
		 progress = null;
		 mContentContainer = null;
		 mProgressContainer = null;
		 mAdapter = null;
		 mLv_footer = null;
		 mLv = null;
		 AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * Control whether the content is being displayed. You can make it not
	 * displayed if you are waiting for the initial data to show in it. During
	 * this time an indeterminant progress indicator will be shown instead.
	 * 
	 * @param shown Whether the content view should be shown or not.
	 
	 */
	public void setContentShown(boolean shown) {
		// Views are looked up again on every call.
		ensureContent();
		if (shown) {
			mProgressContainer.setVisibility(View.GONE);
			mProgressContainer.clearAnimation();
			mContentContainer.setVisibility(View.VISIBLE);
		} else {
			mContentContainer.setVisibility(View.GONE);
			mProgressContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示加载出错
	 */
	public void showErrorView() {
		// Keeps the progress container visible but swaps its spinner for the error image and text,
		// so a tap there retries the load.
		ensureContent();
		mProgressContainer.setVisibility(View.VISIBLE);
		errorImg.setVisibility(View.VISIBLE);
		errorTitle.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		mContentContainer.setVisibility(View.GONE);
	}
	
	/**
	 * 显示加载中
	 */
	public void showLoadingView() {
		// The reverse of the error view: spinner on, error image and text off.
		ensureContent();
		mProgressContainer.setVisibility(View.VISIBLE);
		errorImg.setVisibility(View.GONE);
		errorTitle.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		mContentContainer.setVisibility(View.GONE);
	}
}
