/*
 * Holds one page of news items together with its page size and total post count. It has only
 * getters, so its fields are filled from outside the class. The list starts empty rather than
 * null, so callers can iterate it even when nothing was filled in. The CATALOG codes 1 to 5 are
 * plain category numbers that the class itself never reads.
 */
package com.lorvavik.app.bean;

import com.lorvavik.app.model.NewsModle;

import java.util.ArrayList;
import java.util.List;

public class PostList {

    public static final int CATALOG_ASK = 1;
    public static final int CATALOG_SHARE = 2;
    public static final int CATALOG_OTHER = 3;
    public static final int CATALOG_JOB = 4;
    public static final int CATALOG_SITE = 5;


    private int pageSize;
    private int postCount;
    private List<NewsModle> postlist = new ArrayList<NewsModle>();

    public int getPageSize() {
        return pageSize;
    }

    public int getPostCount() {
        return postCount;
    }

    public List<NewsModle> getPostlist() {
        return postlist;
    }

}
