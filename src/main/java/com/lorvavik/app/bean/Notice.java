/*
 * Carries a broadcast's action name and an untyped payload. It is Serializable so it can travel as
 * an Intent extra, and serializing a Notice also serializes obj, so the value put there must be
 * serializable too.
 */
package com.lorvavik.app.bean;

import java.io.Serializable;

/**
 * 广播携带的通知：动作与其数据
 */
public class Notice implements Serializable {
    private String action;
    private Object obj;

    public Notice() {
    }

    public Notice(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
