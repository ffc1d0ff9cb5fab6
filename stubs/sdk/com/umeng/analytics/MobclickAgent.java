// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent). Every call does nothing.
package com.umeng.analytics;

/**
 * Page names are dropped here; Umeng's SDK pairs onPageStart with onPageEnd to time each page for
 * its statistics.
 */
public class MobclickAgent {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
