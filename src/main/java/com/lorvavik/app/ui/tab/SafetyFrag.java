/*
 * Shows the safety news tab: a ViewPager of six news fragments with a CategoryTabStrip header and
 * a popup grid for jumping to a column. The layout is inflated once in onCreateView.
 * onActivityCreated then builds the pager before the popup, because the popup adapter uses the
 * column titles loaded in the pager step. columnPosition is shared state: tab clicks and grid
 * choices set it, and the more button reads it to highlight the current column before showing the
 * popup. A static header TextView lets updateWeather set the title from outside.
 */
package com.lorvavik.app.ui.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvavik.app.R;
import com.lorvavik.app.adapter.CategoryMenuViewAdapter;
import com.lorvavik.app.adapter.FragmentHeaderbarPagerAdapter;
import com.lorvavik.app.ui.fragment.NewsCenter;
import com.lorvavik.app.ui.fragment.NewsDifficult;
import com.lorvavik.app.ui.fragment.NewsHot;
import com.lorvavik.app.ui.fragment.NewsLecture;
import com.lorvavik.app.ui.fragment.NewsSafe;
import com.lorvavik.app.ui.fragment.NewsWarn;
import com.lorvavik.app.view.CategoryTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SafetyFrag extends Fragment {
	public View rootView = null;
	private List<Fragment> mFragmentList = null;
	private ViewPager mViewPager = null;
	private String[] column = null;
	private int columnPosition = 0;
	private GridView mMenuItem;
	private CategoryTabStrip mTabStrip;
	private PopupWindow mPop = null;
	private LayoutInflater inflater;
	private RelativeLayout popShowLocation;
	private LinearLayout mMoreColumn;
	private LinearLayout mCloseColumn;
	private CategoryMenuViewAdapter mAdapter;
	
	/**
	 * This is null before initView and after onDestroy, and in those states updateWeather does
	 * nothing.
	 */
	private static TextView mWeatherText = null;
	
	public static void updateWeather(String weateher){
		if(mWeatherText != null) mWeatherText.setText(weateher);
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// The view is inflated only the first time; later calls return the kept rootView
			// without rerunning initView.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.safety_detail, container, false);
				initView();
			}
			return rootView;
		
	}	
	
	
	public void initView(){
		popShowLocation = (RelativeLayout) rootView.findViewById(R.id.main_safety_header);
		mTabStrip = (CategoryTabStrip) rootView.findViewById(R.id.category_strip);
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		mMoreColumn = (LinearLayout) rootView.findViewById(R.id.more_column);
		mWeatherText = (TextView) rootView.findViewById(R.id.main_head_title);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
        // initpop must run second because its adapter is built from column, which
        // initNewsViewPager fills.
        initNewsViewPager();
        initpop();
				
	}
	
	      
    private void initNewsViewPager() {
        mFragmentList = new ArrayList<Fragment>();

        // A grid position goes straight to setCurrentItem, so each fragment's index here must
        // match its title's index in R.array.column.
        mFragmentList.add(new NewsHot());
        mFragmentList.add(new NewsWarn());
        mFragmentList.add(new NewsDifficult());
        mFragmentList.add(new NewsLecture());
        mFragmentList.add(new NewsSafe());
        mFragmentList.add(new NewsCenter());
        
        column = getResources().getStringArray(R.array.column);
               
        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new FragmentHeaderbarPagerAdapter(getChildFragmentManager(), mFragmentList,column));
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setOnColumnClickListener(new CategoryTabStrip.OnColumnClickListener(){
			@Override
			public void getPosition(int position) {
				// Only tab clicks update columnPosition here; swiping does not, so the popup
				// highlights the last clicked or chosen column.
				columnPosition = position;
			}        	
        });
        mMoreColumn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The adapter is refreshed so the current column is highlighted before the popup
				// drops below the header.
				mAdapter.setSeclection(columnPosition);
				mAdapter.notifyDataSetChanged();
				mPop.showAsDropDown(popShowLocation);
			}        	
        });
    }
    
    private void initpop(){
    	inflater = LayoutInflater.from(getActivity());
		// The view is inflated with a null parent because it becomes the popup's content, not part
		// of rootView.
		View mView = inflater.inflate(R.layout.column_menu, null);
		mMenuItem = (GridView) mView.findViewById(R.id.category_menu_view); 
		mCloseColumn = (LinearLayout)mView.findViewById(R.id.close_more_column);
		mAdapter = new CategoryMenuViewAdapter(getActivity(), column);
		mMenuItem.setAdapter(mAdapter);
		mMenuItem.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The choice is recorded and highlighted first, then the popup closes and the
				// pager scrolls to the same index.
				columnPosition = pos;
				mAdapter.setSeclection(pos);
				mAdapter.notifyDataSetChanged();
				mPop.dismiss();
				mViewPager.setCurrentItem(pos, true);
			}
        	
        });
		mCloseColumn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (mPop!= null && mPop.isShowing())mPop.dismiss();
			}
    	});

        // The popup fills the screen. The background drawable lets PopupWindow handle outside
        // touches and the back key on older platform versions, and setFocusable makes it take the
        // back key.
        mPop = new PopupWindow(mView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setAnimationStyle(R.style.CategoryMenuDialog);	
        mPop.setFocusable(true);
        mPop.setTouchable(true);
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pending Universal Image Loader work is stopped while the tab is paused.
		ImageLoader.getInstance().stop();
	}

	@Override
	public void onDestroyView() {		
		
		super.onDestroyView();
		
		((ViewGroup)rootView.getParent()).removeView(rootView);
		super.onDestroyView();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {		
		// References are dropped and any open popup is dismissed. Clearing the static mWeatherText
		// turns later updateWeather calls into no-ops.
		super.onDestroy();
		
		rootView = null;
		rootView = null;
		mViewPager = null;
		mFragmentList = null;
		column = null;
		mTabStrip = null;
		columnPosition = 0;
		popShowLocation = null;
		if (mPop != null) mPop.dismiss();
		mPop = null;
		inflater = null;
		mMenuItem = null;
		mMoreColumn = null;
		mCloseColumn = null;
		mAdapter = null;
		mWeatherText = null;
	}	
}
