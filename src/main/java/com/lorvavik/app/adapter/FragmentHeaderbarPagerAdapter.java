package com.lorvavik.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the news columns; the column names are the page titles shown by the tab strip.
 */
public class FragmentHeaderbarPagerAdapter extends SimpleFragmentPagerAdapter {

    private String[] mTitles;

    public FragmentHeaderbarPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm, fragments);
        this.mTitles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
