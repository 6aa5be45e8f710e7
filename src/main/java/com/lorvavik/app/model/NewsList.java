package com.lorvavik.app.model;

import com.lorvavik.app.bean.Result;

import java.util.List;

/**
 * 一页新闻（栏目列表、首页列表、轮播图）
 */
public class NewsList extends Result {
    //本页条数，少于每页条数即最后一页
    private int pageSize;
    private List<NewsModle> data;

    public int getPageSize() {
        return pageSize;
    }

    public List<NewsModle> getData() {
        return data;
    }
}
