/*
 * Maps a pattern constant to one of Pic's URL builders. Only UserLogo is defined, so every other
 * value asks for the original size.
 */
package com.belnonex.gameguider.helpers;

import com.belnonex.gameguider.model.Pic;

/** Picks the size variant of a server picture by a named pattern. */
public class PicPattern {

    /** The avatar/thumbnail size. */
    public static final int UserLogo = 1;

    /** The URL of the picture in the pattern's size, or null when there is no picture. */
    public static String displayUrl(Pic pic, int pattern) {
        if (pic == null) {
            return null;
        }
        // Unknown patterns fall to the default branch and get the "orig" variant.
        switch (pattern) {
            case UserLogo:
                return pic.getUserLogoUrl();
            default:
                return pic.getOrigUrl();
        }
    }
}
