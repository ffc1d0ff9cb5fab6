/*
 * One server page of articles plus the matching categories; hasnext tells the caller whether to
 * request another page.
 */
package com.belnonex.gameguider.model;

import java.util.ArrayList;
import java.util.List;

/** One page of articles (getArticleList, getFreshManList). */
public class ArticleList {

    /**
     * The lists start empty, so a page built without them reads as empty rather than null, unless
     * something later sets them to null.
     */
    private List<Article> article = new ArrayList<Article>();
    /** 1 when a further page exists, 0 on the last page. */
    private int hasnext;
    private List<ArticleCategory> articlecategory = new ArrayList<ArticleCategory>();

    public List<Article> getArticle() {
        return article;
    }

    public int getHasnext() {
        return hasnext;
    }

    public List<ArticleCategory> getArticlecategory() {
        return articlecategory;
    }
}
