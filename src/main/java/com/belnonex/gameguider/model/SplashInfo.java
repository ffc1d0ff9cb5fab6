/*
 * Wraps the single splash advertisement as parsed from its JSON text.
 */
package com.belnonex.gameguider.model;

/** The splash ad (getSingleAdv). */
public class SplashInfo {

    private Adv adv;

    public Adv getAdv() {
        return adv;
    }
}
