/*
 * Shows a paged news list for one fixed catalog, with a banner and a six-icon grid as the list
 * header. A worker thread started by loadNewsData fetches a page and posts a Message to the
 * Handler built in initNewsData. In that Message, what holds the page size or -1, and arg1 holds
 * the action: 1 for the first load, 2 for pull-to-refresh, 3 for load-more. The handler merges the
 * page into lvNewsData, then sets curLvDataState and the footer state. initNewsData must run
 * before any scroll or click load, since mHandler is first created there.
 */
package com.lorvavik.app.ui.fragment;

import android.content.res.Resources;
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

public class NewsDifficult extends BaseFragment {
	
	private PullToRefreshListView mLv;//新闻列表控件
	private NewsCommonListAdapter mAdapter;//新闻列表适配器
	private FooterLoadingLayout mLv_footer;//新闻列表的底部view
	public View mLv_header = null;
	public View rootView = null;
	public  GridViewNoScrollView mGrid = null;
	
	private SlideBannerView bannerView;//滑动广告栏
	private List<NewsModle> lvNewsData = new ArrayList<NewsModle>();
	private int lvSumData;//新闻数据数目
	private int catalog = Constants.DIFFICULT_ID;
	private int curLvDataState;//新闻列表当前的状态 1--可加载更多  2--正在加载  3--所有数据加载完毕，没有更多的数据啦  4--没有数据
	private Handler mHandler;
	
	/**页面是否加载过数据**/
	private boolean isLoaded = false;
	
	/**
	 * Counts handled successful responses; scroll auto-loading stops once this passes 2.
	 */
	private int loadCount = 0;
	/**
	 * Most recent worker; closeThread interrupts it.
	 */
	Thread thread;
	private boolean error = false;//底部加载数据失败
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Hides this fragment when the outgoing bundle already holds isHidden true; this method
		// only reads that flag.
		if (outState != null && outState.getBoolean("isHidden")) {
			getFragmentManager().beginTransaction().hide(this).commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    // Inflated without a parent and kept until onActivityCreated passes it to setContentView;
	    // onDestroyView drops it.
	    this.rootView = inflater.inflate(R.layout.news_common, null);
	    this.rootView.setOnClickListener(null);
	    initView();
	    // The base layout is returned, and the news content replaces its body later through
	    // setContentView.
	    return inflater.inflate(R.layout.fragment_base, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.rootView = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(this.rootView);
		// 如果界面加载完成当前又处于显示状态的时候加载数据
		if (this.getUserVisibleHint() && mLv!= null) {
			showLoadingView();
			initNewsData();
		}
	}
	
	public void initView(){
		
		mLv_header = getActivity().getLayoutInflater().inflate(R.layout.banner_diff_grid, null);
		initGrid();
		
		mLv_footer = new FooterLoadingLayout(getActivity());
		
		mLv = (PullToRefreshListView)rootView.findViewById(R.id.news_common);
		
		mLv.addHeaderView(mLv_header);
		mLv.addFooterView(mLv_footer);
		
		mLv_footer.show(true);//开启底部
		mLv_footer.setText(getActivity().getString(R.string.load_more));
		
		mAdapter = new NewsCommonListAdapter(getActivity(), lvNewsData, R.layout.news_listitem);
		mLv.setAdapter(mAdapter);
		//第一次初始化数据
		curLvDataState = 1;
		scroll();
		
		bannerView = (SlideBannerView)mLv_header.findViewById(R.id.bannerView);
	}
	
	public void initGrid(){
		
		Resources res = getResources();
		// diff and diff_id are parallel arrays indexed by grid position, so a tapped cell sends
		// its title and its level id together.
		final String[] diff = res.getStringArray(R.array.diff);
		final int[] diff_id = res.getIntArray(R.array.diff_level_id);
		              
        final Integer[] resId = {
        		R.drawable.diff_mid_add_icon,R.drawable.diff_mid_home_icon,R.drawable.diff_mid_icon_devices,
        		R.drawable.diff_mid_icon_play,R.drawable.diff_mid_icon_skills,R.drawable.diff_mid_icon_setting  };
        mGrid = (GridViewNoScrollView) mLv_header.findViewById(R.id.noscroll_gridview);
        mGrid.setAdapter(new GridViewNoScrollAdapter(getActivity(), diff, resId));
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String title = diff[position];
				UIHelper.showNewTLevel(getActivity(), title, diff_id[position]);
			}
		});
	}
	
	public void scroll(){
		//点击列表
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the first two positions do nothing.
				if(position == 0 || position == 1)
					return;
				if (view == mLv_footer) {//如果点击的是新闻列表底部
					// Tapping the footer retries only after a failed load, and the flag is reset
					// first so repeated taps send one request.
					if(error) {
						error = false;//还原错误状态
						//判断是否有网络
						if(((AppContext)getActivity().getApplication()).isNetworkConnected()) {
							mLv_footer.setState(ILoadingLayout.State.REFRESHING);
							//当前pageIndex
							int pageIndex = lvSumData/20 + 1;
							loadNewsData(catalog, pageIndex, mHandler, 3);
						} else {
							UIHelper.ToastMessage(getActivity(), getString(R.string.network_connected_fail));
						}
					}
				} else {
					TextView tv = (TextView)view.findViewById(R.id.news_listitem_title);
					// The row's title view tag is read as its NewsModle; a row without one opens
					// nothing.
					NewsModle post = (NewsModle)tv.getTag();
					if(post != null)
						//跳转页面
						UIHelper.showNewsDetail(getActivity(), "NewsModle", post , 1);
				}
			}
		});	
		
		//滚动监听--为了滑动时停止加载图片
		mLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				// Also forwarded to mLv's own scroll handling.
				mLv.onScrollStateChanged(view, scrollState);
				//有数据且加载次数不超过2次时，滚动到底部自动加载数据
				if(lvNewsData.size()==0 || loadCount>2)
					return;
				//是否滚动到了列表底部
				boolean scrollEnd = false;
				try {
					// Any exception here leaves scrollEnd false, so no load starts.
					if(view.getPositionForView(mLv_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}//滚动到最后一条，并数据没有加载完毕状态，加载数据
				if(scrollEnd && curLvDataState == 1 ){
					mLv_footer.setState(ILoadingLayout.State.REFRESHING);
					// 2 while the page loads, so another scroll stop does not request it again.
					curLvDataState = 2;
					//当前pageIndex
					int pageIndex = lvSumData/20 + 1;
					loadNewsData(catalog, pageIndex, mHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				mLv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		//下拉刷新监听
		mLv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				//更新列表数据
				int pageIndex = 1;
				loadNewsData(catalog, pageIndex, mHandler, 2);
				bannerView.onRefresh();
			}
		});
		
		mLv.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				ImageView iv = (ImageView)view.findViewById(R.id.news_listitem_img);
				// A recycled row drops its image so the old picture is not shown on its next item.
				iv.setImageDrawable(null);
			}
		});
		mLv_footer.setOnClickMoreDate(new FooterLoadingLayout.OnClickMoreDate() {
			@Override
			public void click() {
				mLv_footer.setState(ILoadingLayout.State.REFRESHING);
				// A manual load-more hides the load-more item until the handler shows it again.
				mLv_footer.setShowLoadMoreItem(false);
				int pageIndex = lvSumData/20 + 1;
				loadNewsData(catalog, pageIndex, mHandler, 3);
			}
		});
	}
	/**
     * 初始化加载新闻数据
     */
	private void initNewsData() {
	    // Each call builds a new handler and replaces mHandler, which later scroll and click loads
	    // use.
	    mHandler = new Handler() {
		    @SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// A result that arrives after the fragment has left its activity is dropped.
				if (getActivity() == null) return;
				// Zero or more is a success and holds the page size; -1 is a failure.
				if (msg.what >= 0) {
					NewsList list = (NewsList) msg.obj;
					// arg1: 1--初始化 2--下拉刷新 3--加载更多
					switch (msg.arg1) {
					case 1:
					case 2:
						// An empty page on first load or refresh keeps the old list.
						if (list.getData() != null
								&& !list.getData().isEmpty()) {
							// 当前列表获得的数据数量
							lvSumData = msg.what;
							lvNewsData.clear();// 清除原有数据
							lvNewsData.addAll(list.getData());
						}
						break;
					case 3:
						boolean exists = false;
						lvSumData += msg.what;
						if (lvNewsData.size() > 0) {
							// Only ids not already listed are appended: with ids 1 and 2 shown and
							// a page of 2 and 3, only 3 is added.
							for (NewsModle news1 : list.getData()) {
								exists = false;
								for (NewsModle news2 : lvNewsData) {
									if (news1.getId() == news2.getId()) {
										exists = true;
										break;
									}
								}
								if (!exists) {
									lvNewsData.add(news1);
								}
							}
						} else {
							lvNewsData.addAll(list.getData());
						}
						break;
					}
					
					// Fewer than 20 means the last page, and exactly 20 means more may follow; any
					// other size leaves the state unchanged and the adapter un-notified.
					if (msg.what < 20) {
						curLvDataState = 3;
						mAdapter.notifyDataSetChanged();
						mLv_footer.setState(ILoadingLayout.State.NO_MORE_DATA);
					} else if (msg.what == 20) {
						curLvDataState = 1;
						mAdapter.notifyDataSetChanged();
						mLv_footer.setState(ILoadingLayout.State.MORE);
					}
					// isLoaded is set by the worker on any non-null result.
					if (isLoaded && lvSumData<=20) {
						setContentShown(true);
					} else if (!isLoaded && lvSumData <= 20) {
						showErrorView();
					}
					// From the third response on, a full page shows the load-more item.
					if(loadCount>=2 && msg.what>=20) {//加载数据两次且还有更多新闻数据，显示加载更多
						mLv_footer.setShowLoadMoreItem(true);
					}
					loadCount++;
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					mLv_footer.setState(ILoadingLayout.State.MORE);
					curLvDataState = 1;
					 error = true;
					if (msg.obj != null) {
						((AppException) msg.obj)
								.makeToast(getActivity());
					}
					if (!isLoaded && lvSumData <= 20) {
						showErrorView();
					}
				}
				// An empty list is state 4 whatever the response was.
				if (lvNewsData.size() == 0) {
					curLvDataState = 4;
					mLv_footer.setState(ILoadingLayout.State.NO_DATA);
				}
				// 下拉刷新完成后更新刷新时间
				if (msg.arg1 == 2) {
					AppContext ac = (AppContext) getActivity()
							.getApplication();
					// The previous refresh time is read before the new one is stored, and the
					// completion label shows the previous one.
					String ts = ac.getRefreshTime(catalog + "");
					ac.setRefreshTime(catalog + "");
					mLv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + ts);// 刷新完成
					mLv.setSelection(0);
				}
			}
		};
	    loadNewsData(catalog, 1, mHandler, 1);
    }
    
    /**
     * 线程加载新闻列表
     * @param catalog 新闻分类
     * @param pageIndex 当前页数
     * @param handler 
     * @param action 加载动作
     */
    private void loadNewsData(final int catalog, final int pageIndex, final Handler handler, final int action) {
		// Taken here, since the worker may run on after the fragment has left its activity.
		final AppContext ac = (AppContext) getActivity().getApplication();
		thread = new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Both refresh and load-more pass true; only the first load passes false.
				if (action == 2
						|| action == 3)
					isRefresh = true;
				try {
					NewsList mNewsList = ac.getNewsList("http://www.news-site.example/remoting/cms/listcol.do", catalog, pageIndex, isRefresh);
					if (mNewsList != null) {
						// The page size becomes what, so the handler can tell a full page from the
						// last one.
						msg.what = mNewsList.getPageSize();
						msg.obj = mNewsList;
						// Written from the worker thread.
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
				msg.arg1 = action;// 告知handler当前执行的动作
				// The handler was created on the main thread, so handleMessage runs there.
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

	private void closeThread() {
		if (thread != null && thread.isAlive()) {
			// interrupt only asks the worker to stop; if the fetch still finishes, its message is
			// still sent and dropped when the activity is gone.
			thread.interrupt();
			thread = null;
		}
	}	

	@Override
	protected void invIsible() {
		// 跳到别的页面清空内存
		ImageLoader.getInstance().clearMemoryCache();
    	//切换回到顶部
		if(mLv != null &&  lvNewsData.size()>0) {
			// Moves the selection back to position 1 whenever items exist.
			mLv.setSelection(1);
		}
		// Calls onPause directly, which stops the worker.
		this.onPause();
	}

	@Override
	protected void lazyLoad() {
		// Loads only while the list is empty, so returning to this page keeps the rows already
		// loaded.
		if (mLv != null && lvNewsData.size()==0) {
			showLoadingView();
			initNewsData();
		}
	}

	@Override
	protected void onErrorClick() {
		// Retries the first load only if no fetch has returned data yet.
		if(!isLoaded){
			initNewsData();
		}
	}
}
