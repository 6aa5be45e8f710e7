/*
 * A ListView that measures itself to the full height of all its rows and carries one loading
 * footer below them. Every constructor calls init, which builds the footer in the REFRESHING
 * state, adds it and hides it. Callers then use show, changeState or removeFooter, all of which
 * act on that single footer object.
 */
package com.lorvavik.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.lorvavik.app.view.base.FooterLoadingLayout;
import com.lorvavik.app.view.base.ILoadingLayout;

public class ListNoScrollView extends ListView {
	
	private FooterLoadingLayout mLoadMoreFooterLayout;
	
	public ListNoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListNoScrollView(Context context) {
		super(context);
		init(context);
	}

	public ListNoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// A measure spec keeps its mode in the top two bits, so the size is shifted right by two
		// to fit the remaining bits. With AT_MOST and this very large limit, ListView measures
		// every row, and its height becomes the sum of the rows rather than a scrolling window.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	public void init(Context context){
		addFooter(context);
		show(false);
	}
	
	public void addFooter(Context context){
		mLoadMoreFooterLayout = new FooterLoadingLayout(context);
		mLoadMoreFooterLayout.setState(ILoadingLayout.State.REFRESHING);
        addFooterView(mLoadMoreFooterLayout);
	}
	
    public void show(boolean show){
    	mLoadMoreFooterLayout.show(show);
    }
    
    /**
     * The footer is hidden before it is detached, and the field still points to it afterwards, so
     * later show or changeState calls act on a footer that is no longer in the list.
     */
    public void removeFooter(){
    	mLoadMoreFooterLayout.show(false);
    	removeFooterView(mLoadMoreFooterLayout);
    }
    
    /**
     * The state is set first and the footer is then made visible, so the footer always appears
     * showing the new state.
     */
    public void changeState(ILoadingLayout.State state){
    	mLoadMoreFooterLayout.setState(state);
    	mLoadMoreFooterLayout.show(true);
    }
}
