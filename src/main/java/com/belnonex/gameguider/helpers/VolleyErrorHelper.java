/*
 * Classifies a Volley error by its subclass. Timeouts and connection failures get fixed text,
 * server and auth errors with a response get the HTTP status, and anything else gets the error's
 * own message.
 */
package com.belnonex.gameguider.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/** Turns a failed request into a message for the user. */
public class VolleyErrorHelper {

    /** A message for the error, or null when there is nothing more specific than a generic one. */
    public static String getMessage(VolleyError error) {
        if (error == null) {
            return null;
        }
        if (error instanceof TimeoutError) {
            return "网络请求超时，请稍后再试！";
        }
        // NetworkError also covers its subclass NoConnectionError.
        if (error instanceof NetworkError) {
            return "网络连接失败，请检查网络！";
        }
        // Without a response there is no status code, so such errors fall through to getMessage. A
        // 503 reply, for example, gives the text with 503 in brackets.
        if ((error instanceof ServerError || error instanceof AuthFailureError) && error.networkResponse != null) {
            return "服务器错误（" + error.networkResponse.statusCode + "）";
        }
        // May be null when the error carries no message.
        return error.getMessage();
    }
}
