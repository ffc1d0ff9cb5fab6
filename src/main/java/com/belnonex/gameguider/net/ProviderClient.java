/*
 * Binds a handle and an action name to the shared Volley queue. Each post sends a form POST to
 * that action's path, decodes the answer as text and passes it to the given listeners.
 */
package com.belnonex.gameguider.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.common.ViewActionHandle;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one action's requests to the content server through the app-wide Volley queue. Requests
 * are tagged with the handle, so {@link #cancleAllRequest()} drops every request of that handle.
 */
public class ProviderClient {

    /**
     * Shared by every client and created once with the application context. All actions therefore
     * use one queue, and cancelling by tag also reaches requests sent through other clients.
     */
    private static RequestQueue queue;

    private final ViewActionHandle handle;
    private final String action;

    public ProviderClient(Context context, ViewActionHandle handle, String action) {
        this.handle = handle;
        this.action = action;
        synchronized (ProviderClient.class) {
            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
    }

    /** POSTs the form params to SERVER_URL/api/&lt;action&gt;; the answer text is read as UTF-8. */
    public void post(final Map<String, String> params, Response.Listener<String> listener,
                     Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST,
                Constants.SERVER_URL + "/api/" + action, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body as UTF-8, whatever charset the response headers name.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // No retry: a repeated POST could apply a sign-in or a vote twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        // Answers are never taken from Volley's cache, so each call reaches the server.
        request.setShouldCache(false);
        request.setTag(handle);
        queue.add(request);
    }

    public void cancleAllRequest() {
        // Cancels every queued or running request tagged with this handle, whichever client or
        // action sent it. The queue exists here because the constructor always creates it.
        queue.cancelAll(handle);
    }
}
