/*
 * Holds the common reply of an HTTP request, chiefly a result code and an error message. parse
 * first builds a failure result with code 9999 and its message from HttpStateHelp, then tries
 * JSONUtils.parseObject on the body; if that throws JSONException, the failure result is returned,
 * so a malformed body gives code 9999 instead of an exception.
 */
package com.lorvavik.app.bean;

import android.util.Log;

import com.lorvavik.app.AppException;
import com.lorvavik.app.common.HttpStateHelp;
import com.lorvavik.app.common.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;

/**
 * Http请求结果处理类
 */
public class Result implements Serializable {
    //请求返回的结果
    private String result;
    //请求返回的错误信息
    private String errmsg;
    private String messageno;
    private String resultCount;//总笔数，查询所有账户
    private Long jrnno;

    public Result() {
        super();
    }

    public Result(String result, String errmsg) {
        this.result = result;
        this.errmsg = errmsg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getMessageno() {
        return messageno;
    }

    public void setMessageno(String messageno) {
        this.messageno = messageno;
    }

    public String getResultCount() {
        return resultCount;
    }

    public void setResultCount(String resultCount) {
        this.resultCount = resultCount;
    }

    public Long getJrnno() {
        return jrnno;
    }

    public void setJrnno(Long jrnno) {
        this.jrnno = jrnno;
    }

    public static Result parse(String responseBody) throws AppException {
        // Logs the whole raw body at info level on every call.
        Log.i("TAG", "responseBody=" + responseBody);
        // The fallback must exist before the try, because it is what survives when parsing throws.
        Result result = new Result(HttpStateHelp.N_9999, HttpStateHelp.getErrMsg(HttpStateHelp.N_9999));
        try {
            // On success the parsed object replaces the fallback wholesale, so fields missing from
            // the JSON do not keep the 9999 values.
            result = JSONUtils.parseObject(responseBody, Result.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
