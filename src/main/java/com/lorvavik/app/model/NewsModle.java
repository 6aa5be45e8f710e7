package com.lorvavik.app.model;

import java.io.Serializable;

/**
 * 新闻条目（列表、轮播图与收藏共用）
 */
public class NewsModle implements Serializable {
    private int id;
    private String title;
    private String summary;
    private String publishTime;
    private String appDeployUrl;//文章页面地址
    private String columnName;
    private String biglogo;//图片地址

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getAppDeployUrl() {
        return appDeployUrl;
    }

    public void setAppDeployUrl(String appDeployUrl) {
        this.appDeployUrl = appDeployUrl;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getBiglogo() {
        return biglogo;
    }
}
