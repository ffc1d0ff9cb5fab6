/*
 * One gallery answer: the full category list plus the pictures of a single category, each picture
 * pointing back to a category id through its cid.
 */
package com.belnonex.gameguider.model;

import java.util.ArrayList;
import java.util.List;

/** All gallery categories and the galleries of one of them (getGalleryList). */
public class GalleryList {

    /**
     * The lists start empty, so missing parts read as empty lists.
     */
    private List<Gallerycategory> category = new ArrayList<Gallerycategory>();
    private List<Gallery> gallery = new ArrayList<Gallery>();

    public List<Gallerycategory> getCategory() {
        return category;
    }

    public List<Gallery> getGallery() {
        return gallery;
    }
}
