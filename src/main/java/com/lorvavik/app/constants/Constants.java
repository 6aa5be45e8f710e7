package com.lorvavik.app.constants;

/**
 * 新闻栏目编号（与服务端的栏目编号一致）
 */
public class Constants {
    public static final int HOT_ID = 1;//热点（首页列表）
    public static final int WARNING_ID = 2;//预警
    public static final int DIFFICULT_ID = 3;//疑难
    public static final int TEACH_ID = 4;//讲堂
    public static final int SAFE_ID = 5;//安全
    public static final int CENTER_ID = 6;//中心
}
