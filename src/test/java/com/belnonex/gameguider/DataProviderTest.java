/*
 * Calls DataProvider.getArticleList with a ViewActionHandle that records each callback as text. It
 * waits for three callbacks and checks they were start, success and finish in that order. It then
 * checks the article ids of the result and that hasnext is 0.
 */
package com.belnonex.gameguider;

import static org.junit.Assert.assertEquals;

import com.belnonex.gameguider.common.ViewActionHandle;
import com.belnonex.gameguider.model.Article;
import com.belnonex.gameguider.model.ArticleList;
import com.belnonex.gameguider.provider.DataProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** DataProvider against the stand-in: a filter of getArticleList. */
public class DataProviderTest extends ServerTestBase {

    @Test
    public void needGoldBeanSelectsOnlyPaidGuides() {
        List<String> calls = new ArrayList<>();
        // A one-element array lets the anonymous handler store the result, since captured locals
        // must be effectively final.
        Object[] result = {null};
        DataProvider provider = new DataProvider(RuntimeEnvironment.getApplication(), new ViewActionHandle() {
            public void handleActionStart(String action, Object o) {
                calls.add("start " + action);
            }

            public void handleActionSuccess(String action, Object o) {
                calls.add("success " + action);
                result[0] = o;
            }

            public void handleActionError(String action, Object o) {
                calls.add("error " + action + " " + o);
            }

            public void handleActionFinish(String action, Object o) {
                calls.add("finish " + action);
            }
        });
        provider.getArticleList(0, 3, 0, 1, 0, 1, "");
        // Waits for three calls and not for success alone; if an error arrives instead, the next
        // assertion fails and shows the error text in the list.
        idleUntil(() -> calls.size() == 3);
        assertEquals("[start getArticleList, success getArticleList, finish getArticleList]", calls.toString());
        ArticleList list = (ArticleList) result[0];
        List<Integer> aids = new ArrayList<>();
        for (Article article : list.getArticle()) {
            aids.add(article.getAid());
        }
        assertEquals("[3, 9, 13, 16, 20, 23]", aids.toString());
        assertEquals(0, list.getHasnext());
    }
}
