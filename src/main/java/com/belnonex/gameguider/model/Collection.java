/*
 * A mutable record of a collected article. Every field has a setter, so it can be built field by
 * field, for example from a stored row.
 */
package com.belnonex.gameguider.model;

/** A collected article (server sync and local database row). */
public class Collection {

    /**
     * The aid is text here while Article keeps it as an int, so the two must be converted before
     * they are compared.
     */
    private String aid;
    private String title;
    private Pic picsrc;
    /** 1 news, 2 notice, 3 guide. */
    private int type;
    private String createtime;
    private int usefulcnt;
    private int unusefulcnt;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Pic getPicsrc() {
        return picsrc;
    }

    public void setPicsrc(Pic picsrc) {
        this.picsrc = picsrc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getUsefulcnt() {
        return usefulcnt;
    }

    public void setUsefulcnt(int usefulcnt) {
        this.usefulcnt = usefulcnt;
    }

    public int getUnusefulcnt() {
        return unusefulcnt;
    }

    public void setUnusefulcnt(int unusefulcnt) {
        this.unusefulcnt = unusefulcnt;
    }
}
