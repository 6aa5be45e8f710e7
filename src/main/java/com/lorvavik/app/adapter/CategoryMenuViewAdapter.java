/*
 * Supplies category names as menu rows, one TextView each, reusing recycled rows through a holder
 * kept in the view tag. A caller marks one row with setSeclection; getView compares each position
 * with that mark to pick the white text and pressed background or the normal colour and
 * background. The click listener is only stored and returned here; nothing in this adapter calls
 * it.
 */
package com.lorvavik.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvavik.app.R;

@SuppressLint("ResourceAsColor")
public class CategoryMenuViewAdapter extends BaseAdapter {

    public class ViewHolder {
        private TextView mCategoryMenuItem;
    }

    public interface OnClickListener {
        public void onClick(String channel);
    }

    private String[] column = null;
    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so until setSeclection is called every row is drawn in the normal
     * style.
     */
    private int selectedPosition = -1;
    public OnClickListener clickListener;

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public CategoryMenuViewAdapter(Context context, String[] data) {
        this.mInflater = LayoutInflater.from(context);
        this.column = data;
    }

    @Override
    public int getCount() {
        return column.length;
    }

    @Override
    public Object getItem(int position) {
        return column[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only records the index; rows already on screen keep their old look until the list rebinds
     * them, for example after notifyDataSetChanged.
     */
    public void setSeclection(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.column_menu_item, null);
            holder.mCategoryMenuItem = (TextView) convertView
                    .findViewById(R.id.category_menus_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mCategoryMenuItem.setText(column[position]);
        // Both branches set colour and background because a recycled row may still carry the
        // selected style from another position.
        if (selectedPosition == position) {
            holder.mCategoryMenuItem.setTextColor(convertView.getResources().getColor(R.color.white));
            holder.mCategoryMenuItem
                    .setBackgroundResource(R.drawable.column_menu_shape_pressed);
        } else {
            holder.mCategoryMenuItem.setTextColor(convertView.getResources().getColor(R.color.category_menu_text));
            holder.mCategoryMenuItem
                    .setBackgroundResource(R.drawable.column_menu_shape_normal);
        }
        return convertView;
    }
}
