/*
 * Stores a favourited article as a row in the local database through Sugar ORM's SugarRecord base.
 * Every value is kept as a string, including the date the article was saved.
 */
package com.lorvavik.app.bean.db;

import com.orm.SugarRecord;

/**
 * 收藏的文章（本地数据库）
 */
public class Favorites extends SugarRecord {
    private String fid;//文章编号
    private String title;
    private String appDeployUrl;
    private String summary;
    private String favdate;//收藏日期
    private String link;//文章链接

    /**
     * Sugar ORM needs this no-argument constructor to build instances when it loads rows.
     */
    public Favorites() {
    }

    public Favorites(String fid, String title, String appDeployUrl, String summary, String favdate, String link) {
        this.fid = fid;
        this.title = title;
        this.appDeployUrl = appDeployUrl;
        this.summary = summary;
        this.favdate = favdate;
        this.link = link;
    }

    public String getFid() {
        return fid;
    }

    public String getTitle() {
        return title;
    }

    public String getAppDeployUrl() {
        return appDeployUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getFavdate() {
        return favdate;
    }
}
