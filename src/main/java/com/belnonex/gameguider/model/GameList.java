/*
 * One page of games plus the recommended ones; hasnext says whether another page can be requested.
 */
package com.belnonex.gameguider.model;

import java.util.ArrayList;

/** One page of promoted games plus the recommended games (getGoodGames). */
public class GameList {

    /**
     * Declared as ArrayList rather than List, so the getters can feed code that needs an
     * ArrayList.
     */
    private ArrayList<AppInfo> games = new ArrayList<AppInfo>();
    private ArrayList<AppInfo> recommendgames = new ArrayList<AppInfo>();
    /** 1 when a further page exists, 0 on the last page. */
    private int hasnext;

    public ArrayList<AppInfo> getGames() {
        return games;
    }

    public ArrayList<AppInfo> getRecommendgames() {
        return recommendgames;
    }

    public int getHasnext() {
        return hasnext;
    }
}
