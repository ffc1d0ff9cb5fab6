/*
 * One gallery picture entry, tied to its category through cid.
 */
package com.belnonex.gameguider.model;

/** A picture of the gallery ("图鉴"). */
public class Gallery {

    private String id;
    /** Id of its Gallerycategory. */
    private String cid;
    private String title;
    /**
     * The display address comes from a Pic variant, such as getOrigUrl.
     */
    private Pic picsrc;

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public Pic getPicsrc() {
        return picsrc;
    }
}
