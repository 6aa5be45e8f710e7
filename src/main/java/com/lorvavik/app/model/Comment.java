/*
 * Holds an article's comment rows and a count, on top of the fields inherited from Result.
 */
package com.lorvavik.app.model;

import com.lorvavik.app.bean.Result;

import java.util.List;

/**
 * 一篇文章的评论
 */
public class Comment extends Result {
    //评论条数
    private int pageSize;
    private List<CommentListView> data;

    public int getPageSize() {
        return pageSize;
    }

    public List<CommentListView> getData() {
        return data;
    }
}
