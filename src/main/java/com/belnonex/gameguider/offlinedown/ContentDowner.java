/*
 * Runs a DataProvider whose handle listens only for the detail fetch's success and passes the
 * detail straight to the database, which does the saving. start may be called any number of times,
 * and each call makes its own request.
 */
package com.belnonex.gameguider.offlinedown;

import android.content.Context;

import com.belnonex.gameguider.common.ViewActionHandle;
import com.belnonex.gameguider.model.ContentDetail;
import com.belnonex.gameguider.provider.DBProvider;
import com.belnonex.gameguider.provider.DataProvider;

/**
 * Saves one article for offline reading: fetches its ContentDetail and hands it to
 * {@link DBProvider#addCollect(ContentDetail)}, which stores the collection row and the offline
 * copy.
 */
public class ContentDowner {

    private final Context context;

    public ContentDowner(Context context) {
        // Keeps the application context so the fetch can outlive the screen that started it.
        this.context = context.getApplicationContext();
    }

    public void start(final String aid) {
        // A new DataProvider for each call. Its handle ignores start, error and finish, so a
        // failed fetch saves nothing and tells no one.
        new DataProvider(context, new ViewActionHandle() {
            @Override
            public void handleActionSuccess(String actionName, Object object) {
                if ("getArticleDetail".equals(actionName) && object != null) {
                    DBProvider.getinstance(context).addCollect((ContentDetail) object);
                }
            }

            @Override
            public void handleActionStart(String actionName, Object object) {
            }

            @Override
            public void handleActionError(String actionName, Object object) {
            }

            @Override
            public void handleActionFinish(String actionName, Object object) {
            }
        }).getArticleDetail(aid);
    }
}
