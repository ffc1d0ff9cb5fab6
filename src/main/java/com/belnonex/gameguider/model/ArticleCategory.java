/*
 * A category entry: acid is the filter value and name the label.
 */
package com.belnonex.gameguider.model;

/** A guide category: the acid filter of getArticleList. */
public class ArticleCategory {

    private int acid;
    private String name;

    public int getAcid() {
        return acid;
    }

    public String getName() {
        return name;
    }
}
