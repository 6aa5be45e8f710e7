package com.lorvavik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavik.app.R;
import com.lorvavik.app.common.BitmapManager;
import com.lorvavik.app.model.NewsModle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * News rows: title, summary, publish time and picture. The title view's tag is the row's
 * NewsModle, which the list's click handlers read back. Pictures go through the image loader,
 * which the lists pause while they are dragged.
 */
public class NewsCommonListAdapter extends BaseAdapter {

    private List<NewsModle> mData;
    private LayoutInflater mInflater;
    private int mItemLayout;
    private BitmapManager mBitmapManager;
    private DisplayImageOptions mOptions;

    public NewsCommonListAdapter(Context context, List<NewsModle> data, int itemLayout) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
        this.mItemLayout = itemLayout;
        this.mBitmapManager = new BitmapManager();
        this.mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_list_default_icon)
                .showImageOnFail(R.drawable.base_list_default_icon)
                .showImageForEmptyUri(R.drawable.base_list_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayout, parent, false);
            holder = new ItemHolder();
            holder.title = (TextView) convertView.findViewById(R.id.news_listitem_title);
            holder.summary = (TextView) convertView.findViewById(R.id.news_listitem_summary);
            holder.time = (TextView) convertView.findViewById(R.id.news_listitem_time);
            holder.img = (ImageView) convertView.findViewById(R.id.news_listitem_img);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        NewsModle news = mData.get(position);
        holder.title.setText(news.getTitle());
        holder.title.setTag(news);
        holder.summary.setText(news.getSummary());
        holder.time.setText(news.getPublishTime());
        mBitmapManager.imageLoadBitmap(news.getBiglogo(), holder.img, mOptions);
        return convertView;
    }

    private static class ItemHolder {
        TextView title;
        TextView summary;
        TextView time;
        ImageView img;
    }
}
