/*
 * Bundles what the home screen shows from one answer: hot articles, banners, notices, the main
 * feed and a background picture.
 */
package com.belnonex.gameguider.model;

import java.util.ArrayList;
import java.util.List;

/** Everything the home screen shows (getHomeInfo). */
public class HomeInfo {

    private List<Article> hotarticle = new ArrayList<Article>();
    private List<Adv> adv = new ArrayList<Adv>();
    /**
     * Notices and feed entries are Article objects, so any of them can be opened through
     * BussinessHelper.jump2Detail.
     */
    private List<Article> notice = new ArrayList<Article>();
    private List<Article> content = new ArrayList<Article>();
    /**
     * Null when the answer has no background, so check it before building an address.
     */
    private Pic backgroundpic;

    public List<Article> getHotarticle() {
        return hotarticle;
    }

    public List<Adv> getAdv() {
        return adv;
    }

    public List<Article> getNotice() {
        return notice;
    }

    public List<Article> getContent() {
        return content;
    }

    public Pic getBackgroundpic() {
        return backgroundpic;
    }
}
