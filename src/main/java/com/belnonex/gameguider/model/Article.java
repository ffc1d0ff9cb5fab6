/*
 * Holds list-level article data. It is Serializable because BussinessHelper.jump2Detail puts the
 * whole object into an Intent, which also requires its Pic field to be Serializable, as it is.
 */
package com.belnonex.gameguider.model;

import java.io.Serializable;

/** An article as it appears in lists; passed to the detail screens as the "article" extra. */
public class Article implements Serializable {

    /**
     * An explicit serialization id, so serialization does not depend on the id Java would compute
     * from the class structure.
     */
    private static final long serialVersionUID = 1L;

    private int aid;
    private String title;
    private Pic picsrc;
    /** 1 news, 3 guide, 5 event, 0 notice. */
    private int type;
    private String category;
    private String createtime;
    private int usefulcnt;
    private int unusefulcnt;
    private int viewcnt;
    /** Gold beans needed to read it, 0 = free. */
    private int goldenbeannum;
    /** 0 unread, 1 read. */
    private int isread;

    public int getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public Pic getPicsrc() {
        return picsrc;
    }

    public int getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getUsefulcnt() {
        return usefulcnt;
    }

    public int getUnusefulcnt() {
        return unusefulcnt;
    }

    public int getViewcnt() {
        return viewcnt;
    }

    public int getGoldenbeannum() {
        return goldenbeannum;
    }

    /**
     * Returns the int flag, not a boolean, despite the is prefix.
     */
    public int isIsread() {
        return isread;
    }
}
