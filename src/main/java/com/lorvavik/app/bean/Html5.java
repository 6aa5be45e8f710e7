/*
 * Holds the HTML text of an article page as a single string that is set once, in the constructor.
 */
package com.lorvavik.app.bean;

/**
 * 文章页面的 HTML
 */
public class Html5 {
    private String responseBody;

    public Html5(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
