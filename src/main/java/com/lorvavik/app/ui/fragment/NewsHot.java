/*
 * Shows a paged news list under a slide banner, fetching each page on a worker thread and applying
 * the result on the main thread. initNewsData installs the Handler and asks for page 1.
 * loadNewsData fetches a page through AppContext.getNewsList and posts one Message: what is the
 * page size, or -1 on failure, and arg1 is the action (1 first load, 2 pull refresh, 3 next page).
 * The handler replaces or merges lvNewsData, moves curLvDataState and the footer state, and shows
 * the content or the error view. Scroll stops, footer clicks and footer taps all pass mHandler, so
 * initNewsData has to have run first.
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

public class NewsHot extends BaseFragment {
	
	public View mLv_header = null;
	private PullToRefreshListView mLv;
	private FooterLoadingLayout mLv_footer;
	
	private SlideBannerView bannerView;
	private NewsCommonListAdapter mAdapter;

	private Handler mHandler;
	/**
	 * Running count of items received, used to derive the next page: 40 items gives 40/20 + 1 =
	 * page 3.
	 */
	private int lvSumData;
	private List<NewsModle> lvNewsData = new ArrayList<NewsModle>();
	/**
	 * 1 means more pages may exist, 2 that one is loading, 3 means the last page was short, 4 means
	 * the list is empty. Scroll-triggered loading runs only in state 1.
	 */
	private int curLvDataState ;
	
	private int catalog = Constants.HOT_ID;
	
	public View rootView = null;
	private boolean isLoaded=false;
	Thread thread;
	private int loadCount=0;
	private boolean error=false;
	
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		// Inflated with no parent and handed to setContentView in onActivityCreated; the view
		// returned here is the separate fragment_base layout.
		rootView=inflater.inflate(R.layout.news_common, null);
		// A null listener still marks the view clickable, so taps on empty areas are consumed
		// instead of falling through.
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
		// Loads at once only when the fragment is already visible; otherwise lazyLoad starts the
		// first fetch.
		if (getUserVisibleHint() && mLv!=null) {
			showLoadingView();
			initNewsData();
		}
	}  
	
	public void initView(){
		mLv_header = getActivity().getLayoutInflater().inflate(R.layout.banner_hot, null);
		mLv_footer = new FooterLoadingLayout(getActivity());
		
		mLv = (PullToRefreshListView)rootView.findViewById(R.id.news_common);
		mLv.addHeaderView(mLv_header);
		mLv.addFooterView(mLv_footer);      
		mLv_footer.show(true);
		mLv_footer.setText(getActivity().getString(R.string.load_more));
			
		mAdapter = new NewsCommonListAdapter(getActivity(), lvNewsData, R.layout.news_listitem);
		mLv.setAdapter(mAdapter);
		
		// Lets the scroll listener start loading once data exists.
		curLvDataState=1;
		scroll();
		
		bannerView = (SlideBannerView)mLv_header.findViewById(R.id.bannerView);
	}
	
	public void scroll(){
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 are not news rows and open nothing; the banner header sits
				// among them.
				if (position == 0) return;
				if (position == 1) return;
				
				// Tapping the footer starts a reload only after a failed fetch set error.
				if(view == mLv_footer){
					if(error)
					{
						error=false;
						if(((AppContext) getActivity().getApplication()).isNetworkConnected()){
							mLv_footer.setState(ILoadingLayout.State.REFRESHING);
							// Same page arithmetic as the scroll path: 20 items loaded asks for
							// page 2.
							int pageIndex = lvSumData/20 + 1;
							loadNewsData(catalog, pageIndex, mHandler, 3);
						}else{
							UIHelper.ToastMessage(getActivity(), getString(R.string.network_connected_fail));
						}
					}
				}else{
					// The news item is read from the title view's tag, so a row whose tag is null
					// opens nothing.
					TextView tv = (TextView)view.findViewById(R.id.news_listitem_title);
					
					NewsModle post = (NewsModle)tv.getTag();
					if(post != null){
						UIHelper.showNewsDetail(getActivity(),"NewsModle", post, 1);
					}
				}
			}	
		});
		
		mLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				mLv.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if(lvNewsData.size() == 0 ) return;
				// Scroll-triggered paging runs only for the first few results; after that the
				// footer's load-more item is shown instead.
				if(loadCount<=2) {
					boolean scrollEnd = false;
					try {
						// The footer being the last visible position means the list is scrolled to
						// its end; a lookup failure counts as not at the end.
						if(view.getPositionForView(mLv_footer) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
						
					if(scrollEnd && curLvDataState==1) {
						mLv_footer.setState(ILoadingLayout.State.REFRESHING);
						// 2 while the page loads, so another scroll stop does not request it again.
						curLvDataState = 2;
						int pageIndex = lvSumData / 20 + 1;
						loadNewsData(catalog, pageIndex, mHandler, 3);
					}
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
				// A pull refresh always restarts at page 1 with action 2, which replaces the list
				// rather than merging.
				int pageIndex = 1;
				loadNewsData(catalog, pageIndex, mHandler, 2 );
				bannerView.onRefresh();
			}
		}); 
		mLv.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// Clears the recycled row's picture so an old image doesn't show while the row is
				// reused.
				ImageView iv = (ImageView)view.findViewById(R.id.news_listitem_img);
				iv.setImageDrawable(null);
			}
		});
		mLv_footer.setOnClickMoreDate(new FooterLoadingLayout.OnClickMoreDate() {
			@Override
			public void click() {
				mLv_footer.setState(ILoadingLayout.State.REFRESHING);
				// Hidden while the request runs; the handler shows it again after a full page once
				// loadCount reaches 2.
				mLv_footer.setShowLoadMoreItem(false);
				int pageIndex = lvSumData / 20 + 1;
				loadNewsData(catalog, pageIndex, mHandler, 3);
			}
		});
	}
	
	
	private void initNewsData(){
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				// A result that arrives after the fragment has left its activity is dropped.
				if (getActivity() == null) return;
				// A non-negative what is a successful fetch carrying the page size.
				if(msg.what >= 0 ){	
					NewsList list = (NewsList)msg.obj;
						//数据处理
					switch (msg.arg1) {
					case 1:
					case 2:
						// An empty first page leaves the current list and lvSumData untouched.
						if(list.getData()!= null && !list.getData().isEmpty()){
							lvSumData = msg.what;
							lvNewsData.clear();//先清除原有数据
							lvNewsData.addAll(list.getData());
						}
						break;
					case 3:
						
						// Items whose id is already in the list are skipped, so overlapping pages
						// don't duplicate rows; the check compares each new item against the whole
						// list.
						lvSumData += msg.what;
						if(lvNewsData.size() > 0) {
							for(NewsModle new1 : list.getData()) {
								boolean exists = false;
								for(NewsModle new2 : lvNewsData) {
									if(new1.getId() == new2.getId()) {
										exists = true;
										break;
									}
								}
								if(!exists) lvNewsData.add(new1);
							}
						} 
						else {
							lvNewsData.addAll(list.getData());
						}
						break;
					}
				
				
					// Pages are 20 items: 13 items sets state 3 and "no more data"; exactly 20
					// sets state 1 and "more". A size above 20 changes neither.
					if(msg.what < 20){
						curLvDataState = 3;
						mAdapter.notifyDataSetChanged();
						
						mLv_footer.setState(ILoadingLayout.State.NO_MORE_DATA);
					}else if(msg.what == 20){
						curLvDataState = 1;
						mAdapter.notifyDataSetChanged();
						
						mLv_footer.setState(ILoadingLayout.State.MORE);
					}
					
					// isLoaded becomes true after any successful fetch. Until then, first-page
					// results show the error view.
					if(isLoaded&&lvSumData<=20)
						setContentShown(true);
					else if(!isLoaded&&lvSumData<=20)
						showErrorView();
					
					// From the third result on, a full page shows the footer's load-more item,
					// which replaces scroll paging.
					if(loadCount>=2&&msg.what>=20){
						mLv_footer.setShowLoadMoreItem(true);
					}
					loadCount++;
				}else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					curLvDataState = 1;
					mLv_footer.setState(ILoadingLayout.State.NO_LOADING_ERROR_DATA);
					error=true;
					if(msg.obj != null){
						((AppException)msg.obj).makeToast(getActivity());
					}
					if(!isLoaded && lvSumData<=20) showErrorView();
				}
				// An empty list overrides the state chosen above, which also stops scroll paging.
				if(lvNewsData.size()==0){
					curLvDataState = 4;
					mLv_footer.setState(ILoadingLayout.State.NO_DATA);
				}
				// The stored refresh time is read before it is updated, so the label shows the
				// previous refresh.
				if(msg.arg1 == 2){
					AppContext ac = (AppContext)getActivity().getApplication();
					String date = ac.getRefreshTime(catalog+"");
					ac.setRefreshTime(catalog+"");
					mLv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+date);
					mLv.setSelection(0);
				}
			}
		};
		this.loadNewsData(catalog, 1, mHandler, 1);
	}
	
	/**
	 * Runs one fetch per call on a new thread; thread keeps only the latest one, which closeThread
	 * interrupts.
	 */
	private void loadNewsData(int catalog, int pageIndex,final Handler handler,final int action){
		// Taken here, since the worker may run on after the fragment has left its activity.
		final AppContext ac = (AppContext) getActivity().getApplication();
		thread=new Thread(){
			public void run() {
				try {  
	                // Every fetch waits 500 ms first; an interrupt from closeThread only ends this
	                // wait, and the fetch still runs.
	                Thread.sleep(500); 
	            } catch (InterruptedException e) {  
	                e.printStackTrace();  
	            }
				Message msg = new Message();
				boolean isRefresh = false;
				// Only a pull refresh asks getNewsList for a refresh.
				if(action == 2)
				 isRefresh = true;
				try {
					NewsList mNewsList=ac.getNewsList("http://www.newsportal.example/remoting/cms/listhome.do",catalog, pageIndex, isRefresh);
					
					if (mNewsList!=null) {
						// The page size travels in what, which the handler uses both to count
						// items and to decide whether more pages exist.
						msg.what=mNewsList.getPageSize();
						msg.obj=mNewsList;
						// Set from the worker thread; the handler and onErrorClick read it to
						// choose between content and error view.
						isLoaded=true;
					} else {
						msg.what=-1;
						msg.obj=null;
			
					}
				} catch (AppException e) {
					msg.what=-1;
					msg.obj=e;
				}
				msg.arg1=action;
				handler.sendMessage(msg);
			};
		};thread.start();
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
	/**
	 * Only the most recent worker is interrupted, and dropping the reference does not stop a fetch
	 * already under way.
	 */
	private void closeThread() {
		if(thread != null && thread.isAlive()){
		  thread.interrupt();
		  thread = null;
		}
	}
	@Override
	protected void lazyLoad() {
		// Starts a first load only when the list is still empty, so returning to the tab keeps the
		// loaded data.
		if (mLv!=null&&lvNewsData.size()==0) {
			showLoadingView();
			initNewsData();
		}
	}


	@Override
	protected void invIsible() {
		// 清空内存缓存的图片
		ImageLoader.getInstance().clearMemoryCache();
		if (mLv!=null&&lvNewsData.size()>0) {
			// Moves the list to position 1 while the tab is hidden.
			mLv.setSelection(1);
		}
		// Goes through onPause so the running fetch thread is interrupted.
		onPause();
	}


	@Override
	protected void onErrorClick() {
		// A retry from the error view only happens before any fetch has succeeded.
		if(!isLoaded){
			initNewsData();
		}
	}
	
}
