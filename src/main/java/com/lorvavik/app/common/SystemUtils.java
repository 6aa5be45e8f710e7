/*
 * Puts text on the system clipboard as a plain-text clip labelled "text", replacing whatever was
 * there.
 */
package com.lorvavik.app.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 系统服务工具
 */
public class SystemUtils {

    /**
     * 复制文字到剪贴板
     */
    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
