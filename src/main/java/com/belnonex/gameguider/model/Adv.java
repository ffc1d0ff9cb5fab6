/*
 * Holds one banner entry. How content must be read depends on type, so callers switch on type
 * before using content.
 */
package com.belnonex.gameguider.model;

/**
 * A banner or ad. {@code type}: 1 = content is a URL, 2 = content is an AppInfo
 * JSON, 3 = content is an article aid.
 */
public class Adv {

    /**
     * The class comment gives meanings only for the values 1, 2 and 3.
     */
    private int type;
    private String content;
    private String title;
    /**
     * The banner picture; its address comes from a Pic size variant such as getAppAdvUrl.
     */
    private Pic picurl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Pic getPicurl() {
        return picurl;
    }

    public void setPicurl(Pic picurl) {
        this.picurl = picurl;
    }
}
