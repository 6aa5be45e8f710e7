/*
 * Shows saved news entries as swipe-to-delete rows: each fav_item layout is wrapped in a
 * SlideDelItemView, and the adapter listens to every row's slide events so that a newly opened row
 * closes the one opened before it. Tapping a row's delete area passes that entry's model to the
 * registered OnDelItemListener, then drops the entry from the backing list and refreshes.
 * setmMessageItems stores the given list itself, so removals made here also show up in the
 * caller's list.
 */
package com.lorvavik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvavik.app.R;
import com.lorvavik.app.model.NewsModle;
import com.lorvavik.app.view.base.DelViewBean;
import com.lorvavik.app.view.base.SlideDelItemView;

import java.util.ArrayList;
import java.util.List;

public class FavDelListAdapter extends BaseAdapter implements SlideDelItemView.OnSlideListener {
    private static final String TAG = "FavDelListAdapter";
    private List<DelViewBean> mMessageItems = new ArrayList<DelViewBean>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The row most recently reported as slid open; onSlide shrinks it when a different row reports
     * a slide.
     */
    private SlideDelItemView mLastSlideViewWithStatusOn;
    private OnDelItemListener mOnDelItemListener;

    public void setmOnDelItemListener(OnDelItemListener mOnDelItemListener) {
        this.mOnDelItemListener = mOnDelItemListener;
    }

    public FavDelListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setmMessageItems(List<DelViewBean> mMessageItems) {
        this.mMessageItems = mMessageItems;
    }

    @Override
    public int getCount() {
        // A null list from setmMessageItems is swapped for an empty one here, so the list reports
        // zero rows instead of failing.
        if (mMessageItems == null) {
            mMessageItems = new ArrayList<DelViewBean>();
        }
        return mMessageItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SlideDelItemView slideView = (SlideDelItemView) convertView;
        ViewHolder holder;

        if (slideView == null) {
            View itemView = mInflater.inflate(R.layout.fav_item, null);

            slideView = new SlideDelItemView(mContext);
            slideView.setContentView(itemView);

            holder = new ViewHolder(slideView);
            slideView.setOnSlideListener(this);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        DelViewBean item = mMessageItems.get(position);
        // Linking the bean to its row and shrinking it resets a recycled row that was left open
        // for a different entry.
        item.slideView = slideView;
        item.slideView.shrink();

        NewsModle model = item.model;
        holder.title.setText(model.getTitle());
        holder.description.setText(model.getSummary());
        holder.date.setText(model.getPublishTime());

        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDelItemListener != null) {
                    // The model is read before the removal so the listener receives the entry
                    // being deleted; position is the one captured when this row was bound.
                    mOnDelItemListener.remove(mMessageItems.get(position).model);
                }
                mMessageItems.remove(position);
                notifyDataSetChanged();
            }
        });
        return slideView;
    }

    public interface OnDelItemListener {
        public void remove(NewsModle modle);
    }

    @Override
    public void onSlide(View view, int status) {
        // A slide on another row closes the remembered one; a slide on the same row is left to
        // that view.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // Only an opening slide is remembered; other statuses keep the previous reference, which
        // is harmlessly shrunk on the next slide elsewhere.
        if (status == SlideDelItemView.SLIDE_STATUS_ON) {
            mLastSlideViewWithStatusOn = (SlideDelItemView) view;
        }
    }

    private static class ViewHolder {
        public TextView title;
        public TextView description;
        public TextView date;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.fav_listitem_title);
            description = (TextView) view.findViewById(R.id.fav_listitem_description);
            date = (TextView) view.findViewById(R.id.fav_listitem_date);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }
}
