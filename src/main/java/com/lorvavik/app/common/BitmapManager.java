/*
 * Shows network images in ImageViews through the Universal Image Loader singleton, with memory
 * caching turned on. An optional placeholder bitmap is shown while an image loads and when it
 * fails. Every URL passes through ApiClient.realUrl before it is loaded.
 */
package com.lorvavik.app.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorvavik.app.api.ApiClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载，经 Universal Image Loader（内存缓存、后台下载）；地址先按 portal.url 换算
 */
public class BitmapManager {
    /**
     * Placeholder for loading and failure; while it is null, no placeholder image is set on the
     * loader's options.
     */
    private Bitmap defaultBmp;

    public BitmapManager() {
    }

    public void setDefaultBmp(Bitmap bmp) {
        defaultBmp = bmp;
    }

    /**
     * 加载图片：缓存中有则直接显示，否则加载中与失败时显示默认图
     */
    public void loadBitmap(String url, ImageView imageView) {
        // Options are built on each call, so a later setDefaultBmp takes effect from the next
        // load.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true);
        if (defaultBmp != null) {
            // A new drawable wraps the shared bitmap on each call and takes this view's resources
            // for display density.
            Drawable face = new BitmapDrawable(imageView.getResources(), defaultBmp);
            options.showImageOnLoading(face).showImageOnFail(face);
        }
        imageLoadBitmap(url, imageView, options.build());
    }

    public void imageLoadBitmap(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(ApiClient.realUrl(url), imageView, options);
    }
}
