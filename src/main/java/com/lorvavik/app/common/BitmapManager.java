package com.lorvavik.app.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lorvavik.app.AppException;
import com.lorvavik.app.api.ApiClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存，加载中显示默认图，在后台线程下载
 */
public class BitmapManager {
    private static final Map<String, SoftReference<Bitmap>> cache = Collections
            .synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    private static final ExecutorService pool = Executors.newFixedThreadPool(3);
    // 每个 ImageView 最后要显示的地址，防止错位
    private static final Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    private Bitmap defaultBmp;

    public BitmapManager() {
    }

    public void setDefaultBmp(Bitmap bmp) {
        defaultBmp = bmp;
    }

    /**
     * 加载图片：缓存中有则直接显示，否则先显示默认图再后台下载
     */
    public void loadBitmap(String url, ImageView imageView) {
        imageViews.put(imageView, url);
        SoftReference<Bitmap> ref = cache.get(url);
        Bitmap bitmap = ref == null ? null : ref.get();
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (defaultBmp != null) {
            imageView.setImageBitmap(defaultBmp);
        }
        queueJob(url, imageView);
    }

    private void queueJob(final String url, final ImageView imageView) {
        final Handler handler = new Handler(Looper.getMainLooper());
        pool.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = ApiClient.getNetBitmap(url);
                } catch (AppException e) {
                    e.printStackTrace();
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                cache.put(url, new SoftReference<Bitmap>(bitmap));
                handler.post(new Runnable() {
                    public void run() {
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * 通过 Universal Image Loader 显示图片（地址先按 portal.url 换算）
     */
    public void imageLoadBitmap(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(ApiClient.realUrl(url), imageView, options);
    }
}
