/*
 * A news list screen for the catalog Constants.SAFE_ID: a banner header above a pull-to-refresh
 * list that loads pages of 20 items on a worker thread. onCreateView builds the list through
 * initView, and scroll() wires item clicks, scroll-to-end paging, pull refresh, view recycling and
 * the footer click. initNewsData creates mHandler and requests page 1. loadNewsData fetches on a
 * thread and posts a Message whose what is the page size (or -1 on failure) and whose arg1 is the
 * action. The handler merges the page into lvNewsData and sets the footer and curLvDataState (1
 * ready, 2 loading, 3 no more, 4 empty); paging calls pass mHandler, so initNewsData must run
 * first.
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

public class NewsSafe extends BaseFragment{	
	private SlideBannerView bannerView;
	private PullToRefreshListView mLv;
	private FooterLoadingLayout mLv_footer;
	private NewsCommonListAdapter mAdapter;
	public View mLv_header = null;
	private List<NewsModle> lvNewsData = new ArrayList<NewsModle>();
	private Handler mHandler;
	/**
	 * lvSumData counts items received so far and gives the next page as lvSumData/20+1, e.g. 40
	 * items give page 3.
	 */
	private int lvSumData,curLvDataState; 
	private int catalog= Constants.SAFE_ID;
	public View rootView=null;
	Thread thread;
	/**
	 * Set by the worker once any fetch returns a list; it decides between the content and the
	 * error view, and whether onErrorClick retries.
	 */
	private boolean isLoaded=false;
	/**
	 * Counts successful responses; once it exceeds 2, scrolling stops loading pages and the
	 * footer's load-more item takes over.
	 */
	private int loadCount=0;
	private boolean error=false;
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
		// Inflated without a parent and handed to setContentView in onActivityCreated, while the
		// view returned here is the base layout that hosts it.
		rootView = inflater.inflate(R.layout.news_common, null);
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
		// Loads now only if the page is already visible; otherwise lazyLoad starts the first load
		// later.
		if (getUserVisibleHint()&&mLv!=null) {
			showLoadingView();
			initNewsData();
		}
	}
	
	public void initView(){
		mLv_header = getActivity().getLayoutInflater().inflate(R.layout.banner_safe, null);
		mLv_footer=new FooterLoadingLayout(getActivity());
		mLv =  (PullToRefreshListView)rootView.findViewById(R.id.news_common);
		mLv.addHeaderView(mLv_header);
		mLv.addFooterView(mLv_footer);
		mLv_footer.show(true);
		mLv_footer.setText(getActivity().getString(R.string.load_more));
		mAdapter=new NewsCommonListAdapter(getActivity(), lvNewsData, R.layout.news_listitem);
		mLv.setAdapter(mAdapter);
		curLvDataState = 1;
		scroll();
		bannerView=(SlideBannerView)mLv_header.findViewById(R.id.bannerView);
	}
	
	public void scroll(){
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
						if(position==0||position==1){

						}else{
							// A footer click retries only after a failed load, requesting the next
							// page as a load-more (action 3) when the network is up.
							if(view==mLv_footer){
								if(error){
									error=false;
									if(((AppContext)getActivity().getApplication()).isNetworkConnected()){
										mLv_footer.setState(ILoadingLayout.State.REFRESHING);
										int page=lvSumData/20+1;
										loadNewsData(catalog, page, mHandler, 3);
									}else{
										UIHelper.ToastMessage(getActivity(),getString(R.string.network_connected_fail));
									}
								}
							}else{
								TextView tv = (TextView) view.findViewById(R.id.news_listitem_title);
								// The row's item is read back from the title view's tag; a row
								// without a tag opens nothing.
								NewsModle post = (NewsModle) tv.getTag();
								if(post!=null){
									UIHelper.showNewsDetail(getActivity(), "NewsModle", post,1);
								}
							}
						}
				}
			
		});
		mLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,false) {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				mLv.onScrollStateChanged(view, scrollState);
				// After more than two responses, scrolling no longer pages; the footer click does
				// instead.
				if(lvNewsData.size()==0||loadCount>2)return;
				boolean scrollEnd = false;
				// getPositionForView can throw when the footer is not among the list's children,
				// which counts as not at the end.
				try {
					if (view.getPositionForView(mLv_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				if (scrollEnd&&curLvDataState == 1) {
					mLv_footer.setState(ILoadingLayout.State.REFRESHING);
					// 2 while the page loads, so another scroll stop does not request it again.
					curLvDataState = 2;
					int page=lvSumData/20+1;
					loadNewsData(catalog, page, mHandler, 3);
				}					
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				mLv.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				
			}
		});
		mLv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull refresh reloads page 1 as action 2, so the handler replaces the list
				// instead of appending.
				int page=1;
				loadNewsData(catalog, page, mHandler,
						2);
				//广告条刷新
				bannerView.onRefresh();
			}
		});
		
		mLv.setRecyclerListener(new AbsListView.RecyclerListener() {		
			@Override
			public void onMovedToScrapHeap(View view) {
				// Clears a recycled row's image so it cannot show a stale picture before its new
				// one loads.
				ImageView iv=(ImageView)view.findViewById(R.id.news_listitem_img);
				iv.setImageDrawable(null);
			}
		});
		mLv_footer.setOnClickMoreDate(new FooterLoadingLayout.OnClickMoreDate() {
			@Override
			public void click() {
				mLv_footer.setState(ILoadingLayout.State.REFRESHING);
				// Hides the load-more item while loading; the handler shows it again after a full
				// page once loadCount is at least 2.
				mLv_footer.setShowLoadMoreItem(false);
				int page=lvSumData/20+1;
				loadNewsData(catalog, page, mHandler,
						3);
				
			}
		});
	}
	
	private void initNewsData() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A result that arrives after the fragment has left its activity is dropped.
				if (getActivity() == null) return;
				if(msg.what>=0){
					NewsList list=(NewsList)msg.obj;
						// arg1: 1 = initial load, 2 = pull refresh, 3 = load more
						switch(msg.arg1){
						case 1:
						case 2:
							// An empty first page leaves the current items and lvSumData
							// unchanged.
							if(list.getData()!=null&& !list.getData().isEmpty()){
								lvSumData = msg.what;
								lvNewsData.clear();
								lvNewsData.addAll(list.getData());
							}
							break;
						case 3:
							// lvSumData grows by the full page size even when duplicates are
							// skipped, so the next page number follows the server's paging.
							lvSumData += msg.what;
							if (lvNewsData.size() > 0){
								// Items already present with the same id are dropped, so
								// overlapping pages do not repeat rows.
								for(NewsModle post1:list.getData()){
									boolean exists = false;
									for(NewsModle post2:lvNewsData){
										if(post1.getId() ==post2.getId() ){
											exists = true;
											break;
										}
									}
									if(!exists)
										lvNewsData.add(post1);
								}
							}else{
								lvNewsData.addAll(list.getData());
							}
					    break;	
					}
						// A page under 20 is the last one, e.g. 12 items give state 3 and
						// NO_MORE_DATA; exactly 20 allows more. A size above 20 changes neither
						// state nor footer.
						if(msg.what <20){
							curLvDataState =3;
							mLv_footer.setState(ILoadingLayout.State.NO_MORE_DATA);
							mAdapter.notifyDataSetChanged();
						}else if(msg.what == 20){
							curLvDataState = 1;
							mLv_footer.setState(ILoadingLayout.State.MORE);
							mAdapter.notifyDataSetChanged();
						}
						//地一次进入第一页小于20条
						if(isLoaded&&lvSumData<=20){
							setContentShown(true);
						}else if(!isLoaded&&lvSumData<=20){
							showErrorView();
						}
						if(loadCount>=2&&msg.what>=20){
							mLv_footer.setShowLoadMoreItem(true);
						}
						loadCount++;
				}else if(msg.what== -1){
					// 有异常--显示加载出错 & 弹出错误消息
					mLv_footer.setState(ILoadingLayout.State.MORE);
					curLvDataState = 1;
					error=true;
					if(msg.obj != null){
						((AppException)msg.obj).makeToast(getActivity());
					}
					if(!isLoaded&&lvSumData<=20){
						showErrorView();
					}
				}
				
				// Any message that leaves the list empty marks state 4, which stops scroll paging.
				if(lvNewsData.size()==0){
					curLvDataState = 4;
					mLv_footer.setState(ILoadingLayout.State.NO_DATA);
				}
				if (msg.arg1 == 2) {
					AppContext ac=(AppContext)getActivity().getApplication();
					// The stored time is read before it is updated, so the label shows the
					// previous refresh time.
					String date=ac.getRefreshTime(catalog+"");
					ac.setRefreshTime(catalog+"");
					mLv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+date);
					mLv.setSelection(0);
				}
			}
		};
		loadNewsData(catalog,1, mHandler,
					1);
	}
	
	private void loadNewsData(final int catalog, final int pageIndex,final Handler handler, final int action) {
		// Taken here, since the worker may run on after the fragment has left its activity.
		final AppContext ac = (AppContext) getActivity().getApplication();
		thread=new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Actions 2 and 3 pass isRefresh to getNewsList; the initial load (1) does not.
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
						NewsList mNewsList=ac.getNewsList("http://www.news.example/remoting/cms/listcol.do",catalog, pageIndex, isRefresh);
						if(mNewsList!=null){
							// The returned list's page size becomes msg.what, which the handler
							// uses both as item count and as the end-of-data test.
							msg.what = mNewsList.getPageSize();
							msg.obj = mNewsList;
							isLoaded=true;
						}else{
							msg.what = -1;
							msg.obj = null;
						}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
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
		// Only the most recently started thread is tracked, and interrupt only requests a stop; a
		// message posted after the activity is gone is dropped by the handler.
		if(thread!=null&&thread.isAlive()){
			thread.interrupt();
			thread=null;
		}
	}
	@Override
	protected void invIsible() {
		// When the page is hidden, the image memory cache is freed, the list moves to position 1
		// and any running load is interrupted through onPause.
		ImageLoader.getInstance().clearMemoryCache();
		if(mLv!=null&&lvNewsData.size()>0)mLv.setSelection(1);
		onPause();
	}
	@Override
	protected void lazyLoad() {
		// Loads only once the list view exists and still has no items.
		if(mLv!=null&&lvNewsData.size()==0){
			showLoadingView();
			initNewsData();
		}
	}
	@Override
	protected void onErrorClick() {
		// The error view retries the first load only while no fetch has yet succeeded.
		if(isLoaded==false){
			initNewsData();
		}
	}
}
