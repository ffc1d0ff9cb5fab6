/*
 * Holds the signed-in user's account data as parsed from the server. uid and sessionid are
 * read-only here, while nick, email, bean count and avatar have setters, so local edits can update
 * the kept copy without a new fetch.
 */
package com.belnonex.gameguider.model;

/** The logged-in user (login, getUserInfo). */
public class UserInfo {

    private String uid;
    private String sessionid;
    private String nick;
    private String email;
    private int goldenbeannum;
    /** The avatar. */
    private Pic picsrc;

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGoldenbeannum() {
        return goldenbeannum;
    }

    public void setGoldenbeannum(int goldenbeannum) {
        this.goldenbeannum = goldenbeannum;
    }

    public Pic getPicsrc() {
        return picsrc;
    }

    public void setPicsrc(Pic picsrc) {
        this.picsrc = picsrc;
    }
}
