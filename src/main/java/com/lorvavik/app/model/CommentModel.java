/*
 * Represents one comment as plain fields with getters and setters, mostly strings and longs.
 */
package com.lorvavik.app.model;

/**
 * 一条评论
 */
public class CommentModel {
    private long jrnNo;//评论流水号
    private String content;
    private String userName;
    private long agreeNum;//点赞数
    private String client;
    private String createTime;
    private String pictureLogo;//头像地址
    private long types;//0 评论，1 回复
    private long parentId;//回复的评论流水号
    private String userId;

    public long getJrnNo() {
        return jrnNo;
    }

    /**
     * Takes a boxed Long so that null becomes 0 instead of failing on unboxing.
     */
    public void setJrnNo(Long jrnNo) {
        this.jrnNo = jrnNo == null ? 0L : jrnNo.longValue();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Long getAgreeNum() {
        return agreeNum;
    }

    /**
     * Takes a primitive, unlike setJrnNo, so a null Long passed here throws NullPointerException
     * when it is unboxed.
     */
    public void setAgreeNum(long agreeNum) {
        this.agreeNum = agreeNum;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPictureLogo() {
        return pictureLogo;
    }

    public void setPictureLogo(String pictureLogo) {
        this.pictureLogo = pictureLogo;
    }

    public long getTypes() {
        return types;
    }

    public void setTypes(long types) {
        this.types = types;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
