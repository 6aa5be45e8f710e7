package com.lorvavik.app.model;

/**
 * 城市天气（weatherinfo）
 */
public class Weather {
    private String temp1;

    public String getTemp1() {
        return temp1;
    }
}
