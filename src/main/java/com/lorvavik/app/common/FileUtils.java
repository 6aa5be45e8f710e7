/*
 * Takes the part of a path after its last slash; a path without a slash comes back whole, because
 * lastIndexOf returns -1 and -1 + 1 is 0.
 */
package com.lorvavik.app.common;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 从路径或地址中取文件名
     */
    public static String getFileName(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
