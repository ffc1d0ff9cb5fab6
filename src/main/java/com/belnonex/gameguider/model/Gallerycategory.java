/*
 * A category entry whose id matches Gallery.cid and whose name is the label.
 */
package com.belnonex.gameguider.model;

/** A gallery category. */
public class Gallerycategory {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
