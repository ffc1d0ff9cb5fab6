/*
 * A full article with its related articles and ads attached. Only the vote counts and the collect
 * flag have setters, so they are the only fields that can change after loading.
 */
package com.belnonex.gameguider.model;

import java.util.ArrayList;
import java.util.List;

/** A full article (getArticleDetail); also stored as JSON for offline reading. */
public class ContentDetail {

    /**
     * Text here, unlike the int aid of Article.
     */
    private String aid;
    private String title;
    private String author;
    private String createtime;
    /** "新闻", "公告" or "攻略". */
    private String category;
    /** 1 news, 2 notice, 3 guide, 5 event. */
    private int type;
    /** The HTML body. */
    private String content;
    private Pic picsrc;
    private int usefulcnt;
    private int unusefulcnt;
    private boolean iscollect;
    /** 0 unread, 1 read (paid already). */
    private int isread;
    /**
     * The lists start empty, so an article without related items or ads reads as empty lists.
     */
    private List<Article> relate = new ArrayList<Article>();
    private List<Adv> ad = new ArrayList<Adv>();

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getCategory() {
        return category;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public Pic getPicsrc() {
        return picsrc;
    }

    public int getUsefulcnt() {
        return usefulcnt;
    }

    public void setUsefulcnt(int usefulcnt) {
        this.usefulcnt = usefulcnt;
    }

    public int getUnusefulcnt() {
        return unusefulcnt;
    }

    public void setUnusefulcnt(int unusefulcnt) {
        this.unusefulcnt = unusefulcnt;
    }

    public boolean isIscollect() {
        return iscollect;
    }

    public void setIscollect(boolean iscollect) {
        this.iscollect = iscollect;
    }

    public int isIsread() {
        return isread;
    }

    public List<Article> getRelate() {
        return relate;
    }

    public List<Adv> getAd() {
        return ad;
    }
}
