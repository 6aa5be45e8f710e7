package com.lorvavik.app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片上传结果：[{"status":100,"path":"..."}]
 */
public class PhotoModel {
    private int status;//100 成功
    private String path;

    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    public static List<PhotoModel> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<PhotoModel> list = new ArrayList<PhotoModel>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            PhotoModel m = new PhotoModel();
            m.status = o.optInt("status");
            m.path = o.optString("path", null);
            list.add(m);
        }
        return list;
    }
}
