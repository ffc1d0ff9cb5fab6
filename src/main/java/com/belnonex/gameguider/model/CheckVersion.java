/*
 * Reports whether a newer app exists, together with the download address that goes with it.
 */
package com.belnonex.gameguider.model;

/** Answer of checkVersion. */
public class CheckVersion {

    /** 1 when a newer app version exists. */
    private int hasnewversion;
    private String downloadurl;

    public int getHasnewversion() {
        return hasnewversion;
    }

    public String getDownloadurl() {
        return downloadurl;
    }
}
