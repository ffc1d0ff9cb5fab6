/*
 * Carries one page of matched articles and the flag that tells whether another page can be asked
 * for. The list starts empty, so an answer that omits it yields no hits rather than null.
 */
package com.belnonex.gameguider.model;

import java.util.ArrayList;
import java.util.List;

/** One page of search hits (searchArtcile). */
public class SearchResultList {

    private List<Article> article = new ArrayList<Article>();
    /** 1 when a further page exists, 0 on the last page. */
    private int hasnext;

    public List<Article> getArticle() {
        return article;
    }

    public int getHasnext() {
        return hasnext;
    }
}
