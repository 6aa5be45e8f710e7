package com.lorvavik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavik.app.R;

/**
 * Grid cells of the list header: icon over title, titles and icons taken by position.
 */
public class GridViewNoScrollAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] mTitles;
    private Integer[] mIconIds;

    public GridViewNoScrollAdapter(Context context, String[] titles, Integer[] iconIds) {
        this.mInflater = LayoutInflater.from(context);
        this.mTitles = titles;
        this.mIconIds = iconIds;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.widget_grid_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.grid_item_icon)).setImageResource(mIconIds[position]);
        ((TextView) convertView.findViewById(R.id.grid_item_title)).setText(mTitles[position]);
        return convertView;
    }
}
