/*
 * Fills a photo-picker grid from file names in one directory, building each cell through
 * ViewHolder.get and then convert. Position 0 with a null item is drawn as a camera tile; other
 * items are shown from mDirPath joined with the name and, when click handling is enabled, toggle
 * selection. Selections are kept as full paths in the static mSelectedImage list, so they are
 * shared by all instances of this adapter and remain when another directory is shown; convert
 * re-applies the selected look for paths already in it.
 */
package com.lorvavik.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvavik.app.R;

import java.util.LinkedList;
import java.util.List;

public class PhotoDirImageClickAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected Context mContext;
    protected List<String> mDatas;
    protected final int mItemLayoutId;
    private String mDirPath;
    private String tag = "PhotoDirImageClickAdapter";
    /**
     * Holds full paths, e.g. directory "/sdcard/DCIM" and item "a.jpg" are stored as
     * "/sdcard/DCIM/a.jpg".
     */
    public static List<String> mSelectedImage = new LinkedList<String>();
    /**
     * When false, photos are displayed but taps do not change the selection or the selected look.
     */
    private boolean isClickShowEvent = true;

    public PhotoDirImageClickAdapter(Context mContext, List<String> mDatas,
                                     int itemLayoutId) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    /**
     * The three-argument constructor leaves mDirPath null, and Java string concatenation then
     * makes paths built in convert start with "null/".
     */
    public PhotoDirImageClickAdapter(Context mContext, List<String> mDatas,
                                     int itemLayoutId, String mDirPath, boolean isClickShowEvent) {
        this(mContext, mDatas, itemLayoutId);
        this.mDirPath = mDirPath;
        this.isClickShowEvent = isClickShowEvent;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder = getViewHolder(position, convertView,
                parent);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();

    }

    private ViewHolder getViewHolder(int position, View convertView,
                                     ViewGroup parent) {
        return ViewHolder.get(mContext, convertView, parent, mItemLayoutId,
                position);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	public void convert(ViewHolder helper,
                        final Object item, int position) {
        // The camera tile needs both conditions; a null item at any other position goes down the
        // photo branch.
        boolean isCamera = position == 0 && item == null;
        if (isCamera) {
            ImageView mImageView = helper.setWrapImageResource(
                    R.id.item_image, R.drawable.camera).getView(R.id.item_image);
            ViewGroup.LayoutParams param = mImageView.getLayoutParams();
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mImageView.setLayoutParams(param);
            mImageView.setBackground(null);
            mImageView.setTag("camera");
            // The camera tile is not selectable: no selection icon, and taps go to the grid.
            helper.setImageResource(R.id.item_image_select, 0);
            // Dropping the listener matters because a recycled photo cell would otherwise keep its
            // selection toggle.
            mImageView.setOnClickListener(null);
            mImageView.setClickable(false);
        } else {
            // The placeholder is set first so a recycled cell shows it rather than the previous
            // picture until the new image is set.
            ImageView mImageView = helper.setImageResource(
                    R.id.item_image, R.drawable.pictures_no).getView(
                    R.id.item_image);
            ViewGroup.LayoutParams param = mImageView.getLayoutParams();
            param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mImageView.setLayoutParams(param);

            helper.setImageResource(R.id.item_image_select,
                    R.drawable.picture_unselected);
            helper.setImageByUrl(R.id.item_image, mDirPath + "/" + item);
            mImageView.setTag(mDirPath + "/" + item);
        }
        final ImageView mImageView = helper.getView(R.id.item_image);
        final ImageView mSelect = helper.getView(R.id.item_image_select);

        // A recycled cell may still be dimmed from a selected photo at another position, so the
        // filter is cleared before the selected state is re-applied.
        mImageView.setColorFilter(null);

        if (isClickShowEvent && !isCamera) {
            mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping toggles: a selected path is removed and undimmed, otherwise it is
                    // added and covered with #77000000, black at alpha 0x77 (about 47 percent).
                    if (mSelectedImage.contains(mDirPath + "/" + item)) {
                        mSelectedImage.remove(mDirPath + "/" + item);
                        mSelect.setImageResource(R.drawable.picture_unselected);
                        mImageView.setColorFilter(null);
                    } else {
                        mSelectedImage.add(mDirPath + "/" + item);
                        mSelect.setImageResource(R.drawable.pictures_selected);
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                }
            });
            /**
             * 已经选择过的图片，显示出选择过的效果
             */
            if (mSelectedImage.contains(mDirPath + "/" + item)) {
                // This runs only when click handling is on, so with isClickShowEvent false, photos
                // already selected still show as unselected.
                mSelect.setImageResource(R.drawable.pictures_selected);
                mImageView.setColorFilter(Color.parseColor("#77000000"));
            }
        }
    }

}
