package com.lorvavik.app.model;

import com.lorvavik.app.bean.Result;

/**
 * 个人信息
 */
public class InfoModel extends Result {
    private String cusnm;//姓名
    private String cttmbl;//手机号

    public String getCusnm() {
        return cusnm;
    }

    public void setCusnm(String cusnm) {
        this.cusnm = cusnm;
    }

    public String getCttmbl() {
        return cttmbl;
    }

    public void setCttmbl(String cttmbl) {
        this.cttmbl = cttmbl;
    }
}
