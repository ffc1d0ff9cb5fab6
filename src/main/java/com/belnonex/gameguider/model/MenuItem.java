/*
 * A mutable side-menu entry that holds the page to open, the label to show and the icon resource;
 * all three are set through setters.
 */
package com.belnonex.gameguider.model;

/** An entry of the side menu. */
public class MenuItem {

    /** The page id (MainActivity.FRAGMENT_*). */
    private int index;
    private String title;
    /** Drawable resource id of the icon. */
    private int drawable;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
