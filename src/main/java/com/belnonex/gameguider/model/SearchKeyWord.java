/*
 * Holds one search term, read only through its getter.
 */
package com.belnonex.gameguider.model;

/** A hot search word. */
public class SearchKeyWord {

    private String term;

    public String getTerm() {
        return term;
    }
}
