/*
 * One entry of the user's gold-bean history: the amount, a description and the article involved.
 */
package com.belnonex.gameguider.model;

/** One gold-bean change of the user. */
public class GoldBeanLog {

    /** Beans gained (positive) or spent (negative). */
    private int num;
    private String desc;
    /** Title of the article involved, or null. */
    private String title;
    /**
     * The aid of the article involved, paired with title.
     */
    private int aid;
    private String createtime;

    public int getNum() {
        return num;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public int getAid() {
        return aid;
    }

    public String getCreatetime() {
        return createtime;
    }
}
