/*
 * A FrameLayout banner that fetches news items on a background thread and shows up to IMAGE_COUNT
 * of them as ViewPager pages, with one dot per page and the current page's title. The constructor
 * reads the category attribute, builds the image options, calls initData, which starts onRefresh,
 * and then starts a single-thread scheduler. The fetch thread posts the items to bHandler: the
 * first message builds the layout and pages, and later ones retag, add or drop pages. Each timer
 * tick advances currentItem and posts to handler, which moves the pager. The page listener keeps
 * currentItem, the dots and the title in step. imageViewsList, dotViewsList and model share one
 * index per item.
 */
package com.lorvavik.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavik.app.AppContext;
import com.lorvavik.app.AppException;
import com.lorvavik.app.R;
import com.lorvavik.app.common.BitmapManager;
import com.lorvavik.app.common.UIHelper;
import com.lorvavik.app.model.NewsList;
import com.lorvavik.app.model.NewsModle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideBannerView extends FrameLayout { 
    /** * 自动轮播启用开关 */  
    private static final boolean isAutoPlay = true;

    /** * 轮播图片数量 */  
    private static final int IMAGE_COUNT = 5;
    
    /**轮播时间间隔*/
    private static final int TIME_INTERVAL = 5;

    /** * 轮播banner的集合 */  
    private List<ImageView> imageViewsList;
    
    /** * 轮播点的集合 */  
    private List<View> dotViewsList;

    /** * 任务调度 */  
    private ScheduledExecutorService scheduledExecutorService;
    
    private List<NewsModle> model;
    
    private Context context;
    
    private ViewPager viewPager;
    
    private TextView mTextView;
    
	private BitmapManager bmpManager;
	
	private DisplayImageOptions options;
	
	private MyPagerAdapter adapter;  
	
	/**
	 * Stays true until the first fetch thread finishes, whether it succeeded or not, so only that
	 * first fetch sends message 1.
	 */
	private boolean init = true;
      
    // 当前轮播页  
    private int currentItem  = 0;
    
    private Integer category;
    
    public SlideBannerView(Context context) {  
       this(context,null);  
    }
    
    public SlideBannerView(Context context, AttributeSet attrs) {  
       this(context,attrs,0);  
    }
  
    public SlideBannerView(Context context, AttributeSet attrs,int defStyle) {  
    super(context, attrs,defStyle);  
    this.context = context;
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.banner);
    // The banner's category attribute, defaulting to 1. onRefresh picks the hothome URL only when
    // this is 0, and the hotcol URL otherwise.
    category = typedArray.getInteger(R.styleable.banner_category, 1);  // 0 code recomd , 1 topnews
    bmpManager = new BitmapManager();
	// An empty URI shows default_banner_bg, bitmaps are cached in memory and on disk, and RGB_565
	// takes 2 bytes per pixel instead of the 4 of ARGB_8888.
	options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.default_banner_bg)
	.cacheInMemory(true)  
	.cacheOnDisk(true)  
	.bitmapConfig(Bitmap.Config.RGB_565)  
	.build();
    // The field initializers, including bHandler, have already run at this point, so the fetch
    // thread started here always has a handler to post to.
    initData();
    //判断是否轮播  
    if(isAutoPlay){  
	    startPlay();
    }
    typedArray.recycle();
    }  
      
    /** 
    * 开始轮播图切换 
    */  
    private void startPlay(){  
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
        // The first tick comes after 1 second, and later ticks come every TIME_INTERVAL - 1
        // seconds, which is 4.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, TIME_INTERVAL -1, TimeUnit.SECONDS);  
    }  
      
    /** 
    * 停止轮播图切换 
    */  
    private void stopPlay(){  
        // Shutdown stops any further ticks, but the executor cannot be restarted, so
        // onAttachedToWindow creates a fresh one through startPlay.
        scheduledExecutorService.shutdown();  
    }  

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rotation stops while the banner is off the window and starts again when it comes back.
        if (isAutoPlay && scheduledExecutorService.isShutdown()) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlay();
    }
      
    /** 
    * 初始化相关Data 
    */  
    private void initData(){  
    	imageViewsList = new ArrayList<ImageView>();  
    	dotViewsList = new ArrayList<View>(); 
    	model = new ArrayList<NewsModle>();
    	onRefresh();
    }
      
    /** 
    * 初始化Views等UI 
    */  
    private void initUI(Context context){  
    	// With no items, nothing is inflated and viewPager stays null, so timer ticks do nothing
    	// and the next message from bHandler runs a full build again.
    	if(model == null || model.isEmpty()) return;
        // The layout is inflated straight into this FrameLayout, and the finds that follow look it
        // up from here.
        LayoutInflater.from(context).inflate(R.layout.main_slideshow, this,true);
        mTextView = (TextView) findViewById(R.id.banner_title);
        
        LinearLayout dotLayout = (LinearLayout) this.findViewById(R.id.dotLayout);  
        dotLayout.removeAllViews();
        
    	int size = model.size();
    	// Pages and dots are added in item order, so index i means the same item in model,
    	// imageViewsList and dotViewsList.
    	for(int i=0;i<size;i++)
        {  
        	addImageView(model.get(i));
        	addImageDotView(dotLayout);
        }  
    	
    	if(size > 0)
    	mTextView.setText(model.get(0).getTitle());
    	
        viewPager = (ViewPager) findViewById(R.id.viewImagePager);
        viewPager.setFocusable(true);
        adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter); 
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }
    
    private void addImageView(final NewsModle model){
    	ImageView imageView = new ImageView(context);
		// The tag holds the image URL. instantiateItem loads the bitmap from it, and bHandler
		// compares it with new URLs to decide whether a page needs retagging.
		imageView.setTag(model.getBiglogo());
    	imageView.setBackgroundResource(R.drawable.default_banner_bg);
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	imageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(model != null){
					// The item opened is the one this page shows now, which a refresh may have
					// changed.
					UIHelper.showNewsDetail(context, "NewsModle", SlideBannerView.this.model.get(imageViewsList.indexOf(v)), 1);
				}
			}});
    	imageViewsList.add(imageView);
    }
    
    private void addImageDotView(LinearLayout dotLayout){
    	// A dot gets no drawable here; it gets dot_focus or dot_blur only when onPageSelected
    	// runs.
    	ImageView dotView = new ImageView(context);  
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	    		LinearLayout.LayoutParams.WRAP_CONTENT);  
	    
	    layoutParams.leftMargin = 2;  
	    layoutParams.rightMargin = 2;  
	    layoutParams.topMargin = 3;  
	    dotLayout.addView(dotView, layoutParams);
	    
	    dotViewsList.add(dotView);  
    }
    
    /**
     * Rebuilds only the dots, so their count matches imageViewsList again after pages were added
     * or removed. The pages themselves are left as they are.
     */
    private void resetUI(){
    	LinearLayout dotLayout = (LinearLayout) this.findViewById(R.id.dotLayout);  
    	dotLayout.removeAllViews();
    	dotViewsList.clear();
    	
    	int size = imageViewsList.size();
    	for(int i=0;i<size;i++)
        {   	
	    	addImageDotView(dotLayout);
        }
    }
    
	/** 
    * 轮播任务 
    */  
    private class SlideShowTask implements Runnable{  
		@Override  
		public void run() {  
			// nothing to rotate until the banner data has been loaded
			if (viewPager == null || imageViewsList.isEmpty()) return;
			synchronized (viewPager) {  
			    // The index wraps at the end: with 5 pages, going from 4 gives (4 + 1) % 5 = 0, so
			    // the banner returns to the first page.
			    currentItem = (currentItem+1)%imageViewsList.size();  
			    // The pager must be moved on the handler's looper thread, so this thread only
			    // posts an empty message, and handleMessage reads currentItem there.
			    handler.obtainMessage().sendToTarget();  
			}
	  	}   
    } 
     
     /**
    * Handler 
    */  
    private Handler handler = new Handler(){  
		@Override  
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    viewPager.setCurrentItem(currentItem);
	  	}   
    };
    
    /**
	 * 填充ViewPager页面的适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			// The page itself is removed, since a refresh may have dropped its position.
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Pages are the stored ImageViews, reused as they are, and the bitmap is reloaded from
			// the tag each time a page is instantiated. That reload is how a changed URL takes
			// effect.
			ImageView imageView = imageViewsList.get(position);
			bmpManager.imageLoadBitmap("" + imageView.getTag(), imageView, options);
			((ViewPager) container).addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// Every page is built again on a refresh, so retagged pages load their new images.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
    

private class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
	// 是否开启 手动切换页面   
	boolean settling = false;

	@Override
	public void onPageScrollStateChanged(int state) {  
	    // A drag that settles onto a page sets the flag. A drag that ends without settling, which
	    // happens when pulling past either end, wraps around to the other end.
	    switch (state) {   
		case ViewPager.SCROLL_STATE_DRAGGING: // 手势滑动，开始播放图片，切换播放模式   
		    settling = false;   
		    break;   
		case ViewPager.SCROLL_STATE_SETTLING: // 自动滑动，停止播放图片，切换播放模式   
		    settling = true;   
		    break;   
		case ViewPager.SCROLL_STATE_IDLE: // 当前界面结束滑动   
		    // 判断是否是最后一帧图片 ，如果是最后一帧则，跳到第一帧图片   
		    if (viewPager.getCurrentItem() == viewPager.getAdapter()   
		             .getCount() - 1 && !settling) {   
		         viewPager.setCurrentItem(0);   
		    }    
		    // 判断是否是第一帧图片，如果是第一帧图片则，跳到最后一帧图片   
		    else if (viewPager.getCurrentItem() == 0 && !settling) {   
		         viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);   
		    }   
		    break;   
	    }
  	}   
  
	@Override  
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
  	}   
  
	@Override  
	public void onPageSelected(int pos) {  
	    // This also runs for timer moves, so the next tick counts on from the page that is
	    // actually shown, including one the user dragged to.
	    currentItem = pos;   
	    for (int i = 0; i < dotViewsList.size(); i++) {   
		    if (i == pos) {   
		    	dotViewsList.get(pos).setBackgroundResource(R.drawable.dot_focus);
		    	// The title comes from the item at the same index, or is a single space when model
		    	// has fewer items than there are dots.
		    	if(model != null && !model.isEmpty() && model.size() > i){
		    		mTextView.setText(model.get(i).getTitle());
		    	}else{
		    		mTextView.setText(" ");
		    	}
		    } else {   
		    	dotViewsList.get(i).setBackgroundResource(R.drawable.dot_blur);  
		  	}   
	  	}
	}

} 

    private Handler bHandler = new Handler() {  
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 // A message with what 1, or any while no pages are built yet, builds the whole UI. A
			 // message with what 2 reconciles the existing pages in place.
			 if(msg.what==1 || viewPager == null){
			 	// msg.obj is the list posted by onRefresh. It is copied into model, which initUI
			 	// then uses to append one page and one dot per item.
			 	List<NewsModle> imgData = (List<NewsModle>) msg.obj;
			 	model.clear();
				model.addAll(imgData);
			 	initUI(context);
			 }else if(msg.what==2){
			 	List<NewsModle> imgData = (List<NewsModle>) msg.obj;
			 	// A null or empty list leaves the current pages, model and dots untouched.
			 	if(imageViewsList == null || imgData == null || imgData.isEmpty()) return;
			 	model.clear();
				model.addAll(imgData);
				boolean isRefresh = false;
				// When the count is the same, only pages whose URL changed are retagged, and the
				// adapter is refreshed only if at least one page changed.
				if(imageViewsList.size() == imgData.size()){
					for(int i=0;i< imageViewsList.size();i++){
						String imgUrl = imageViewsList.get(i).getTag().toString();
						String new_imgUrl = imgData.get(i).getBiglogo();
						if(!imgUrl.equals(new_imgUrl)){
							imageViewsList.get(i).setTag(new_imgUrl);
							isRefresh = true;
						}
					}
				}
				// For example, with 5 pages and 3 items, lastIndex is 2: pages 3 and 4 are
				// removed, pages 0 to 2 are retagged where needed, and the dots are rebuilt as 3.
				if(imageViewsList.size() > imgData.size())
				{
					int lastIndex = imgData.size()-1;
					isRefresh = true;
					for(int i=0;i< imageViewsList.size();i++){
						if(i > lastIndex){
							//删除
							ImageView imageView = imageViewsList.get(i);
							Drawable drawable = imageView.getDrawable();
							if (drawable != null)drawable.setCallback(null);
						    imageViewsList.remove(i);
						    // the next item has moved into index i
						    i--;
						}else{
							String imgUrl = imageViewsList.get(i).getTag().toString();
							String new_imgUrl = imgData.get(i).getBiglogo();
							if(!imgUrl.equals(new_imgUrl)){
								imageViewsList.get(i).setTag(new_imgUrl);
							}
						}
					}
					
					resetUI();
				}
				
				// For example, with 3 pages and 5 items, lastIndex is 2: new pages are made for
				// items 3 and 4, pages 0 to 2 are retagged where needed, and the dots are rebuilt
				// as 5.
				if(imageViewsList.size() < imgData.size())
				{
					int lastIndex = imageViewsList.size()-1;
					isRefresh = true;
					for(int i=0;i< imgData.size();i++){
						if(lastIndex < i){
							//添加
							addImageView(imgData.get(i));
						}else{
							String imgUrl = imageViewsList.get(i).getTag().toString();
							String new_imgUrl = imgData.get(i).getBiglogo();
							if(!imgUrl.equals(new_imgUrl)){
								imageViewsList.get(i).setTag(new_imgUrl);
							}
						}
					}
					resetUI();
				}
				
				if(isRefresh){
					// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild
					// every page, which reloads the bitmaps from the updated tags.
					adapter.notifyDataSetChanged();
				}
			 }
		}
	};
      
    /** 
    * 销毁ImageView资源，回收内存 
    */  
    private void destoryBitmaps() {  
	    for (int i = 0; i < IMAGE_COUNT; i++) {  
	    	ImageView imageView = imageViewsList.get(i);  
	    	Drawable drawable = imageView.getDrawable();  
		    if (drawable != null) {  
		    	//解除drawable对view的引用
		    	drawable.setCallback(null);  
		  	}  
		}
    }
      
    public void onRefresh() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();

				// The kind of message is chosen when the thread runs, from init as it is at that
				// moment.
				msg.what = init?1:2;
			
				String url = "";
				if(category == 0){
					url = "http://www.banner-portal.example/remoting/cms/hothome.do";
				}else{
					url = "http://www.banner-portal.example/remoting/cms/hotcol.do";
				}
				
				NewsList list;
				try {
					list = ((AppContext) context.getApplicationContext())
							.getBannerList(url,category);
					// Only a list whose result equals "0000" is posted; a null list or any other
					// code ends the refresh without a message.
					if (list == null  || !list.getResult().equals("0000"))
						return;
					List<NewsModle> items = list.getData();
					if(items.size() > IMAGE_COUNT){
						// The end of subList is exclusive, so 8 items become 5.
						items = items.subList(0, IMAGE_COUNT);
					}
					msg.obj = items;
					bHandler.sendMessage(msg);
				} catch (AppException e) {
					// The failure is only logged, and no message is sent, so the current pages
					// stay as they are.
					e.printStackTrace();
				}finally{
					// This runs on every path, including the early return, so every later refresh
					// sends message 2.
					init = false;
				}
			}
		};
		t.start();
	}
}
