/*
 * Reads and writes bitmaps as files in the app's private files directory, reading through
 * openFileInput and writing through a FileOutputStream on getFilesDir().
 */
package com.lorvavik.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用私有目录下的图片读写
 */
public class ImageUtils {

    /**
     * 读取 getFilesDir() 下的图片，没有则返回 null
     */
    public static Bitmap getBitmap(Context context, String fileName) {
        if (context == null || StringUtils.isEmpty(fileName)) {
            return null;
        }
        try {
            FileInputStream in = context.openFileInput(fileName);
            try {
                // decodeStream returns null when the bytes are not a decodable image, so a null
                // result covers both a missing file and bad data.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 把图片以 JPEG 写到 getFilesDir() 下
     */
    public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
        // An existing file with this name is overwritten. Unlike getBitmap, this method passes
        // failures to the caller as IOException.
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
        try {
            // JPEG stores no alpha channel, so transparent areas are not kept, even at quality
            // 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
