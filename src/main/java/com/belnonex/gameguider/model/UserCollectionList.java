/*
 * Carries one page of the user's collected articles and the next-page flag. The list starts empty,
 * so an answer without it yields no items rather than null.
 */
package com.belnonex.gameguider.model;

import java.util.ArrayList;
import java.util.List;

/** One page of the user's collections. */
public class UserCollectionList {

    private List<Collection> collection = new ArrayList<Collection>();
    private int hasnext;

    public List<Collection> getCollection() {
        return collection;
    }

    public int getHasnext() {
        return hasnext;
    }
}
