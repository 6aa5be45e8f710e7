package com.lorvavik.app.model;

/**
 * 城市天气（weatherinfo）
 */
public class Weather {
    private String city;
    private String cityid;
    private String temp1;
    private String temp2;
    private String weather;

    public String getTemp1() {
        return temp1;
    }
}
