/*
 * Popup that inflates the popwin_share layout with a share row and a favourite row. The caller
 * gives its width, height and one click listener. It uses the SharePops animation style.
 */
package com.lorvavik.app.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvavik.app.R;

/**
 * @className：PopWinShare.java
 * @classDescription：分享和收藏弹窗
 */
public class PopWinShare extends PopupWindow {
	private View mainView;
	private LinearLayout layoutShare, layoutFay;

	@SuppressWarnings("deprecation")
	public PopWinShare(Activity activity, View.OnClickListener itemClickListener,
			int width, int height) {
		super(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		mainView = inflater.inflate(R.layout.popwin_share, null);
		layoutShare = (LinearLayout) mainView
				.findViewById(R.id.layout_share);
		layoutFay = (LinearLayout) mainView.findViewById(R.id.layout_fav);
		// Both rows get the same listener, so the caller must tell them apart by view id; a null
		// listener leaves both rows without click handling.
		if (itemClickListener != null) {
			layoutShare.setOnClickListener(itemClickListener);
			layoutFay.setOnClickListener(itemClickListener);
		}
		this.setContentView(mainView);
		this.setWidth(width);
		this.setHeight(height);
		this.setAnimationStyle(R.style.SharePops);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
	}

}
