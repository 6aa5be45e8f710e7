/*
 * Shows the warning catalog's news as a pull-to-refresh list, with a header holding a banner and a
 * grid of risk levels. onCreateView builds the list through initView, and onActivityCreated or
 * lazyLoad then call initNewsData, which creates the Handler and requests page 1. loadNewsData
 * fetches a page on a worker thread and posts the result: arg1 carries the action (1 first load, 2
 * pull refresh, 3 load more) and what carries the page size, or -1 on failure. The handler merges
 * the items into lvNewsData and updates the footer, curLvDataState, lvSumData, loadCount and
 * error, which the list listeners read to decide the next request.
 */
package com.lorvavik.app.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.lorvavik.app.adapter.GridViewNoScrollAdapter;
import com.lorvavik.app.adapter.NewsCommonListAdapter;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.constants.Constants;
import com.lorvavik.app.model.NewsList;
import com.lorvavik.app.model.NewsModle;
import com.lorvavik.app.view.GridViewNoScrollView;
import com.lorvavik.app.view.PullToRefreshListView;
import com.lorvavik.app.view.SlideBannerView;
import com.lorvavik.app.view.base.FooterLoadingLayout;
import com.lorvavik.app.view.base.ILoadingLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class NewsWarn extends BaseFragment {
	
	public View mLv_header = null;
	
	private SlideBannerView bannerView;
	
	private PullToRefreshListView mLv;//listview项
	private FooterLoadingLayout mLv_footer; //加载更多
	private NewsCommonListAdapter mAdapter; //数据适配器 详检
	private List<NewsModle> lvNewsData = new ArrayList<NewsModle>();// listview_Data
																	// 详检数据
	private Handler mHandler; //判断加载结果情况
	/**
	 * Count of items loaded so far; the next page is lvSumData / 20 + 1, e.g. 40 loaded gives page
	 * 3.
	 */
	private int lvSumData;//当前累加数所属catalog
	private int catalog = Constants.WARNING_ID;
	/**
	 * 1 = more can load, 2 = a load is running, 3 = all loaded, 4 = no data.
	 */
	private int curLvDataState; //标记当前listview状态
	public View rootView = null;
	public GridViewNoScrollView mGrid = null; //风险等级显示区域
	/**
	 * Set by the worker thread after any non-null result; decides between content and error view.
	 */
	private boolean isLoaded = false;
	/**
	 * Raised once per successful message; auto-loading on scroll stops once it exceeds 2.
	 */
	private int loadCount = 0; //加载的次数
	/**
	 * Set by a failed load; tapping the footer retries only while it is true.
	 */
	private boolean error = false; //上次加载是否失败
	
	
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
		//加载listview根视图
		rootView = inflater.inflate(R.layout.news_common, null);
		rootView.setOnClickListener(null);
		initView();
		Log.i("TAG", "WARN onCreateView");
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
		// Loads now only when the fragment is already visible; otherwise lazyLoad starts it.
		if (getUserVisibleHint() && mLv != null) {
			showLoadingView();
			initNewsData();
		} 		
	}
	
	/**
	 * 初始化视图结构
	 */
	public void initView() {
		// 底部加载本地尾部文件并赋值
		mLv_footer = new FooterLoadingLayout(getActivity());
		// 在rootview中找到listview
		mLv = (PullToRefreshListView) rootView.findViewById(R.id.news_common);
		// Must be inflated before initGrid, which looks up the grid inside this header.
		mLv_header = getActivity().getLayoutInflater().inflate(
				R.layout.banner_warn_grid, null);
		initGrid();
		// 将头部与尾部 添加到listview中
		mLv.addHeaderView(mLv_header);
		mLv.addFooterView(mLv_footer);
		// 设置尾部布局文件默认显示
		mLv_footer.show(true);
		mLv_footer.setText(getActivity().getString(R.string.load_more));
		// listview设置适配器
		mAdapter = new NewsCommonListAdapter(getActivity(), lvNewsData,
				R.layout.news_listitem);
		mLv.setAdapter(mAdapter);
		// State 1 lets the first scroll to the bottom request page 2.
		curLvDataState = 1;
		scroll();
		// banner 设置自动轮播控件
		bannerView = (SlideBannerView) mLv_header.findViewById(R.id.bannerView);
	}
	
	/**
	 * 设置风险等级的grid
	 */
	public void initGrid() {
		Resources res = getResources();
		// The click handler indexes warn and warn_id with the same position, so warn_id needs an
		// entry for each title.
		final String warn[] = res.getStringArray(R.array.warn);//获取风险等级文字
		final int warn_id[] = res.getIntArray(R.array.warn_level_id);//获取等级的id
		Integer[] resId = { R.drawable.news_mid_add_icon,
				R.drawable.news_mid_icon_skills, R.drawable.news_mid_home_icon,
				R.drawable.news_mid_icon_devices,
				R.drawable.news_mid_prevent_icon, R.drawable.news_mid_icon_play };
		mGrid = (GridViewNoScrollView) mLv_header
				.findViewById(R.id.noscroll_gridview);
		//为grid设置适配器
		mGrid.setAdapter(new GridViewNoScrollAdapter(getActivity(),warn,resId));
		//设置grid的监听(响应跳转)
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			 String title = warn[position];
			 UIHelper.showNewTLevel(getActivity(), title, warn_id[position]);

			}
			
		});	
	}
	
	/**
	 * 对listview事件进行处理
	 */
	public void scroll() {
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {	
				// Positions 0 and 1 are treated as header rows and ignored; news rows start at
				// position 2.
				if(position == 0||position == 1) {//点击head
					return ;
				}
				// 点击底部
				if (view == mLv_footer) {
					// A footer tap does nothing unless the last load failed; then it clears the
					// flag and retries the next page.
					if (error) {
						error = false;
						if (((AppContext) getActivity().getApplication()).isNetworkConnected()) {
							mLv_footer.setState(ILoadingLayout.State.REFRESHING);
							int currPageIndex = lvSumData / 20 + 1;							
							//取出数据
							loadNewsData(catalog, currPageIndex, mHandler,
									3);
						} else {
							UIHelper.ToastMessage(getActivity(),
									getString(R.string.network_connected_fail));
						}
					}
					return;
				}
				
				TextView tv = (TextView) view
					.findViewById(R.id.news_listitem_title);
				// The adapter is expected to tag the title view with its NewsModle; rows without a
				// tag are ignored.
				NewsModle post = (NewsModle) tv.getTag();
				if (post != null) {
					UIHelper.showNewsDetail(getActivity(), "NewsModle",
							post, 1);
				}
			}
		});
		
		// Image loading pauses while the user drags but not while flinging; every event is also
		// forwarded to mLv so its pull-to-refresh logic sees it.
		mLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				mLv.onScrollStateChanged(view, scrollState);
				if (lvNewsData.size() == 0 || loadCount > 2) {
					return;// 不需要加载 或者已经加载完毕
				}

				boolean scrollEnd = false;
				try {
					// The footer's position equals the last visible position only when scrolled to
					// the end; any exception leaves scrollEnd false.
					if (view.getPositionForView(mLv_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}	
				//判断是否滚动到底部
				if (scrollEnd && curLvDataState == 1) {
					mLv_footer.setState(ILoadingLayout.State.REFRESHING);
					// 2 while the page loads, so another scroll stop does not request it again.
					curLvDataState = 2;
					int currPageIndex = lvSumData / 20 + 1;
					loadNewsData(catalog, currPageIndex, mHandler,
							3);					
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				mLv.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		
		// 设置下拉刷新监听器
		mLv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Refresh always reloads page 1 with action 2, which makes the worker pass
				// isRefresh true.
				loadNewsData(catalog, 1, mHandler,
						2);
				//其实就是手动开启对自动滚动图片的调用
				bannerView.onRefresh();
			}
		});
		
		// 为ListView设置回收器--将处于不可视状态的视图存放在一个回收池里面，
		// 以便需要新视图时直接取用
		mLv.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.news_listitem_img);
				// Drops the old picture from a recycled row so it does not show briefly on another
				// item.
				iv.setImageDrawable(null);
			}
		});
		
		// Manual load-more, used once scroll auto-loading has stopped; the load-more item stays
		// hidden until the handler shows it again.
		mLv_footer.setOnClickMoreDate(new FooterLoadingLayout.OnClickMoreDate() {
			@Override
			public void click() {

				mLv_footer.setState(ILoadingLayout.State.REFRESHING);
				mLv_footer.setShowLoadMoreItem(false);
				int currPageIndex = lvSumData / 20 + 1;
				loadNewsData(catalog, currPageIndex, mHandler,
							3);						
				
			}

		});
	}
	
	/**
	 * 处理初始化”详检“数据
	 */
	private void initNewsData() {
		// Created on the calling (UI) thread, so handleMessage runs there and may touch views and
		// lvNewsData.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A result that arrives after the fragment has left its activity is dropped.
				if (getActivity() == null) return;
				// A page size of 0 or more means success; -1 means failure.
				if (msg.what >= 0) {
					NewsList list = (NewsList) msg.obj;//强制转化求得数据列表
					// 根据是刷新或者第一次加载界面等 对不同的数据处理
					switch (msg.arg1) {
					
					case 1:
					case 2:
						// An empty page keeps the old items; otherwise the list is replaced and
						// lvSumData restarts at the page size.
						if (list.getData() != null
								&& !list.getData().isEmpty()) {
							lvSumData = msg.what;
							lvNewsData.clear();// 先清除原有数据
							lvNewsData.addAll(list.getData());
						}
						break;
					case 3://更多加载数据
						// Items whose id already appears are skipped, e.g. holding ids 1–20 and
						// receiving 19–38 adds only 21–38, yet lvSumData still grows by the full
						// page size.
						lvSumData += msg.what;
						if (lvNewsData.size() > 0) {
							for (NewsModle modle1 : list.getData()) {
								boolean exists = false;
								for (NewsModle modle2 : lvNewsData) {
									if (modle1.getId() == modle2.getId()) {
										exists = true;
										break;
									}
								}
								if (!exists) lvNewsData.add(modle1);
							}
						} else {
							lvNewsData.addAll(list.getData());
						}
						break;
					}

					// Fewer than 20 means the last page; exactly 20 means more may exist. Any
					// other size changes neither the state nor the footer and does not refresh the
					// adapter.
					if (msg.what < 20) {//说明数据已经全部加载
						curLvDataState = 3;
						mAdapter.notifyDataSetChanged();
						mLv_footer.setState(ILoadingLayout.State.NO_MORE_DATA);
					} else if (msg.what == 20) {//仍有数据可以加载
						curLvDataState = 1;
						mAdapter.notifyDataSetChanged();
						mLv_footer.setState(ILoadingLayout.State.MORE);
					}
					//加载情况
					if (isLoaded && lvSumData<=20) {
						setContentShown(true);
					} else if (!isLoaded && lvSumData<=20) {
						showErrorView();
					}
					// Once auto-loading is about to stop, a full page brings back the manual
					// load-more item.
					if (loadCount >= 2 && msg.what >= 20) {				
						mLv_footer.setShowLoadMoreItem(true);
					}
					loadCount++;
				} else if (msg.what == -1) {
					// 加载失败
					curLvDataState = 1;
					mLv_footer.setState(ILoadingLayout.State.MORE);
					error = true;
					if (msg.obj != null) {
						((AppException) msg.obj).makeToast(getActivity());
					}
					if (!isLoaded && lvSumData<=20) {
						showErrorView();
					}
				}
				// Checked after every message, success or failure.
				if (lvNewsData.size() == 0) {
					// 无数据
					curLvDataState = 4;
					mLv_footer.setState(ILoadingLayout.State.NO_DATA);
				}
				if (msg.arg1 == 2) {
					AppContext ac=(AppContext)getActivity().getApplication();
					// The previous refresh time is read before the new one is stored, so the
					// header shows when the last refresh happened.
					String refreshTime=ac.getRefreshTime(catalog+"");
					ac.setRefreshTime(catalog+"");
					mLv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+refreshTime);
					mLv.setSelection(0);
				}
			}
		};
		
		loadNewsData(catalog, 1, mHandler, 1);
	}
	
	/**
	 * Holds only the latest worker; starting a new load drops the reference to the earlier one.
	 */
	Thread thread ;
	/**
	 * 获取新闻数据
	 * 
	 * @param catalog
	 *            新闻类别 int
	 * @param pageIndex
	 *            当前页数
	 * @param handler
	 *            操作
	 * @param action
	 *            行为类别
	 */
	private void loadNewsData(final int catalog, final int pageIndex,
			final Handler handler, final int action) {
		// Taken here, since the worker may run on after the fragment has left its activity.
		final AppContext ac = (AppContext) getActivity().getApplication();
		 thread = new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2)
					isRefresh = true;
				try {
					NewsList mNewsList = ac.getNewsList("http://news.example/remoting/cms/listcol.do", catalog, pageIndex, isRefresh);
					if( mNewsList != null) {					
					// The page size drives the handler's branches; a null list yields -1 with no
					// exception, so no toast is shown.
					msg.what = mNewsList.getPageSize();
					msg.obj = mNewsList;
					isLoaded = true;
					}else {
						msg.what = -1;
					}
				} catch (AppException e) {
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

	private void closeThread()
	{
		// interrupt only signals the thread; the worker may still post its message, which the
		// handler drops once the activity is gone.
		if(thread != null && thread.isAlive())
		{
			thread.interrupt();
			thread =null;
		}
	}

	@Override
	protected void invIsible() {
		// When the fragment becomes invisible, image memory is freed, the list returns to position
		// 1 and onPause interrupts any running load.
		ImageLoader.getInstance().clearMemoryCache();
		if (mLv != null && lvNewsData.size() > 0)
			mLv.setSelection(1);
		onPause();
	}

	@Override
	protected void lazyLoad() {
		// Only loads while the list is empty, so showing the fragment again does not reload it.
		if( mLv!= null && lvNewsData.size() == 0){
			showLoadingView();
			initNewsData();
		}
	}

	@Override
	protected void onErrorClick() {
		// The error view retries only while no load has returned data.
		if(!isLoaded)
		initNewsData();		
	}


}
