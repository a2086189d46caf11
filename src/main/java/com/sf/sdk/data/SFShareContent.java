/*
 * Mutable share payload of a title, text and URL, each null until its setter is called.
 */
package com.sf.sdk.data;

/**
 * 分享内容
 */
public class SFShareContent {

    private String title;
    private String text;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String val) {
        title = val;
    }

    public void setText(String val) {
        text = val;
    }

    public void setUrl(String val) {
        url = val;
    }
}
