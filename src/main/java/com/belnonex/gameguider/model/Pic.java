/*
 * Builds size-specific picture addresses from a base and a name; every public URL getter goes
 * through url with a fixed variant word. It is Serializable because Article, which travels in
 * Intents, holds a Pic.
 */
package com.belnonex.gameguider.model;

import java.io.Serializable;

/**
 * A picture on the content server: {@code prefix} is the server's picture base
 * (ending in "/"), {@code picsrc} the picture name. Each URL builder asks for one
 * size variant as {@code prefix + picsrc + "?s=<variant>"}.
 */
public class Pic implements Serializable {

    /**
     * A fixed serialization id, like Article's.
     */
    private static final long serialVersionUID = 1L;

    private String picsrc;
    private String prefix;

    public String getPicsrc() {
        return picsrc;
    }

    public void setPicsrc(String picsrc) {
        this.picsrc = picsrc;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Plain concatenation: prefix "p/", picsrc "a.jpg" and variant "orig" give "p/a.jpg?s=orig". A
     * null prefix or name appears as the text "null".
     */
    private String url(String variant) {
        return prefix + picsrc + "?s=" + variant;
    }

    public String getOrigUrl() {
        return url("orig");
    }

    public String getArticleListTopUrl() {
        return url("listtop");
    }

    public String getAppAdvUrl() {
        return url("appadv");
    }

    public String getUserLogoUrl() {
        return url("userlogo");
    }

    public String getIconBigUrl() {
        return url("iconbig");
    }

    public String getIconSmallUrl() {
        return url("iconsmall");
    }

    public String getVGigUrl() {
        return url("vbig");
    }
}
