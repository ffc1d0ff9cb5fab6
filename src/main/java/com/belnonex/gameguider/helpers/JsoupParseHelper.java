/*
 * Parses article HTML with Jsoup and lists the image addresses it contains.
 */
package com.belnonex.gameguider.helpers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

/** Reads parts of article HTML. */
public class JsoupParseHelper {

    /** The src of every img tag, in document order. */
    public static List<String> getImgs(String html) {
        List<String> urls = new ArrayList<String>();
        if (html == null) {
            return urls;
        }
        // Only img tags with a src attribute match. Values come back as written, and relative ones
        // stay unresolved because no base URI is given.
        for (Element img : Jsoup.parse(html).select("img[src]")) {
            urls.add(img.attr("src"));
        }
        return urls;
    }
}
