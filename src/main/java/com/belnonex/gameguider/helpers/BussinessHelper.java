/*
 * Routes an article to its detail screen by type and passes the extras that screen reads.
 */
package com.belnonex.gameguider.helpers;

import android.app.Activity;
import android.content.Intent;

import com.belnonex.gameguider.activity.ContextDetailNativeActivity;
import com.belnonex.gameguider.activity.ContextDetailWebActivity;
import com.belnonex.gameguider.model.Article;

/** App flows shared by several screens. */
public class BussinessHelper {

    /** Article type of guides, which are shown as a web page. */
    private static final int TYPE_GUIDE = 3;

    /**
     * Opens an article: guides in ContextDetailWebActivity, everything else in
     * ContextDetailNativeActivity. The screen gets the article, its aid and its gold-bean price.
     */
    public static void jump2Detail(Article article, Activity activity) {
        // Only type 3 picks the web screen; every other value, unknown ones included, picks the
        // native screen.
        Class<?> screen = article.getType() == TYPE_GUIDE
                ? ContextDetailWebActivity.class : ContextDetailNativeActivity.class;
        Intent intent = new Intent(activity, screen);
        // Article is Serializable, so the whole object travels in the Intent.
        intent.putExtra("article", article);
        // The aid is sent as text although Article keeps it as an int; the price is sent as an int
        // under "needgoldbean".
        intent.putExtra("aid", String.valueOf(article.getAid()));
        intent.putExtra("needgoldbean", article.getGoldenbeannum());
        activity.startActivity(intent);
    }
}
