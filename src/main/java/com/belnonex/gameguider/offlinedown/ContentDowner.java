package com.belnonex.gameguider.offlinedown;

import android.content.Context;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.common.ViewActionHandle;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.JsoupParseHelper;
import com.belnonex.gameguider.model.ContentDetail;
import com.belnonex.gameguider.provider.DBProvider;
import com.belnonex.gameguider.provider.DataProvider;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Saves one article for offline reading: its ContentDetail JSON goes to
 * {@link Constants#OfflineDatePath} under the MD5 name of the aid (where the detail screens look
 * first), the article is stored as a collection row, and its images are registered for
 * {@link OfflineImageDownService}, which is then asked to fetch them.
 */
public class ContentDowner {

    private final Context context;

    public ContentDowner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start(final String aid) {
        new DataProvider(context, new ViewActionHandle() {
            @Override
            public void handleActionSuccess(String actionName, Object object) {
                if ("getArticleDetail".equals(actionName) && object != null) {
                    save(aid, (ContentDetail) object);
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

    private void save(String aid, ContentDetail detail) {
        String json = new MyGsonBuilder().createGson().toJson(detail);
        FileHelper.writeStringToFile(Constants.OfflineDatePath,
                new Md5FileNameGenerator().generate(aid), json);
        DBProvider dbProvider = DBProvider.getinstance(context);
        dbProvider.addCollect(detail);
        for (String url : JsoupParseHelper.getImgs(detail.getContent())) {
            dbProvider.addDownImage(url);
        }
        OfflineImageDownService.actionUpDate(context);
    }
}
