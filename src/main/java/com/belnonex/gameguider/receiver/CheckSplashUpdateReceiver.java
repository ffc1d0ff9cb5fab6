/*
 * On each broadcast, asks DataProvider for the single splash ad and gets its JSON back through
 * this receiver's own ViewActionHandle callbacks, of which only handleActionSuccess for
 * "getSingleAdv" acts. When that JSON differs from the copy stored under "splash_content", it is
 * parsed, the original picture is fetched with Volley, and the bitmap is saved as splash.jpg in
 * the cache directory. The JSON is stored only in the image callback, so a failed download leaves
 * the old text and the next broadcast tries again.
 */
package com.belnonex.gameguider.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.common.ViewActionHandle;
import com.belnonex.gameguider.helpers.BitmapHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.SplashInfo;
import com.belnonex.gameguider.provider.DataProvider;

/**
 * 检查闪屏更新的广播
 */
public class CheckSplashUpdateReceiver extends BroadcastReceiver implements ViewActionHandle {

    /**
     * Replaced on every broadcast; the image callback reads it later to find the cache directory.
     */
    private Context mContext;

    private DataProvider provider;

    /** One queue for every broadcast, so each one does not start more dispatcher threads. */
    private static RequestQueue mQueue;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // The provider reports its result back through this object's handleAction methods.
        provider = new DataProvider(mContext, this);
        provider.getSingleAdv();
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        if ("getSingleAdv".equals(actionName)) {
            final String result = (String)object;
            if (!TextUtils.isEmpty(result)) {
                String content = PreferenceHelper.getString("splash_content", "");
                // Same text as stored means splash.jpg already matches this ad, so nothing is
                // downloaded.
                if (!result.equals(content)) {
                    Gson gson = new MyGsonBuilder().createGson();
                    SplashInfo body = gson.fromJson(result, SplashInfo.class);
                    // Assumes the JSON has an adv with a picurl; the original-size URL is used.
                    String url =  body.getAdv().getPicurl().getOrigUrl();
                    // Max width and height 0 tell Volley not to scale down; RGB_565 decodes
                    // without alpha at two bytes per pixel; the error listener is null, so a
                    // failure only skips onResponse.
                    ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            BitmapHelper.saveBitmap(response, mContext.getCacheDir().getPath(), "splash.jpg");
                            PreferenceHelper.putString("splash_content", result);
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, null);
                    if (mQueue == null) {
                        // Built lazily from the application context, so the shared queue does not
                        // keep this broadcast's context alive.
                        mQueue = Volley.newRequestQueue(mContext.getApplicationContext());
                    }
                    mQueue.add(imageRequest);
                }
            }
        }
    }

    @Override
    public void handleActionStart(String actionName, Object object) {

    }

    @Override
    public void handleActionFinish(String actionName, Object object) {

    }

    @Override
    public void handleActionError(String actionName, Object object) {

    }
}
