package com.lorvavik.app.model;

import com.lorvavik.app.bean.Result;

/**
 * 登录用户
 */
public class UserModel extends Result {
    private String usrno;//用户编号
    private String acctid;//账号（手机号）
    private String pwd;
    private long uid;
    private String name;
    private String face;//头像地址
    private String picturelogo;//头像文件名

    public String getUsrno() {
        return usrno;
    }

    public void setUsrno(String usrno) {
        this.usrno = usrno;
    }

    public String getAcctid() {
        return acctid;
    }

    public void setAcctid(String acctid) {
        this.acctid = acctid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getPicturelogo() {
        return picturelogo;
    }

    public void setPicturelogo(String picturelogo) {
        this.picturelogo = picturelogo;
    }
}
