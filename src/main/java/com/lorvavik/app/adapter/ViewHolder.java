package com.lorvavik.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Row view holder for adapters with one item layout: keeps the row's views by id and sets
 * their images.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * The holder of convertView, or a new row when there is none to reuse.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent,
                                 int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * For a picture shown at its own size; the caller sets the wrap_content layout params.
     */
    public ViewHolder setWrapImageResource(int viewId, int drawableId) {
        return setImageResource(viewId, drawableId);
    }

    /**
     * Loads a local picture file, decoded in the background at the view's size.
     */
    public ViewHolder setImageByUrl(int viewId, String path) {
        ImageView view = getView(viewId);
        ImageLoader.getInstance().displayImage("file://" + path, view);
        return this;
    }
}
