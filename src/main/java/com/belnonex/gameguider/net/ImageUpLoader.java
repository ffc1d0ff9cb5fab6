/*
 * uploadImage takes the session and starts a fresh thread for each call. That thread runs post,
 * which writes the multipart body and returns the answer text, then parses the JSON envelope and
 * passes either a Pic or an error text to report. report posts the outcome to the main thread.
 * Calls share nothing but the boundary and the handle.
 */
package com.belnonex.gameguider.net;

import android.os.Handler;
import android.os.Looper;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.common.ViewActionHandle;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.Pic;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Uploads a picture to the content server (multipart field "file") and reports the action
 * "uploadImage" to the handle on the main thread: start, then success with the answered
 * {@link Pic} or error with a message, then finish.
 */
public class ImageUpLoader {

    private static final String ACTION = "uploadImage";
    /**
     * Computed once, when the class loads, from the nanosecond clock in hex, and shared by every
     * upload. The same string must appear in the Content-Type header and in every part delimiter.
     */
    private static final String BOUNDARY = "----gameguider" + Long.toHexString(System.nanoTime());

    private final ViewActionHandle handle;
    /**
     * Every handle callback goes through this, so the handle is only ever called on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageUpLoader(ViewActionHandle handle) {
        this.handle = handle;
    }

    public void uploadImage(final File file) {
        // Read on the calling thread before the worker starts, so the request uses the session
        // current at the time of the call.
        final String session = PreferenceHelper.getString("sessionid", "");
        // Posted before the worker thread starts, and report later posts to the same main looper
        // queue, so start always reaches the handle before success or error.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handle.handleActionStart(ACTION, null);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Pic pic = null;
                String error;
                try {
                    String answer = post(file, session);
                    JsonObject root = JsonParser.parseString(answer).getAsJsonObject();
                    // A missing status makes get return null and the call throw, which lands in
                    // the catch below as an error.
                    if (root.get("status").getAsInt() == 1) {
                        pic = new MyGsonBuilder().createGson().fromJson(root.get("data"), Pic.class);
                        error = null;
                    } else {
                        JsonElement msg = root.get("msg");
                        // An empty string still counts as an error, because report treats only a
                        // null error as success.
                        error = msg == null || msg.isJsonNull() ? "" : msg.getAsString();
                    }
                } catch (IOException | RuntimeException e) {
                    // String.valueOf turns an exception without a message into the text "null",
                    // which keeps error non-null so the failure is still reported.
                    error = String.valueOf(e.getMessage());
                }
                report(pic, error);
            }
        }).start();
    }

    private void report(final Pic pic, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    handle.handleActionSuccess(ACTION, pic);
                } else {
                    handle.handleActionError(ACTION, error);
                }
                // Finish follows on both paths, inside the same posted task, so it always comes
                // after the outcome.
                handle.handleActionFinish(ACTION, null);
            }
        });
    }

    /** Sends the multipart request and returns the answer text. */
    private String post(File file, String session) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                Constants.SERVER_URL + "/api/" + ACTION).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            try {
                // The sessionid part is sent only when logged in; with an empty preference the
                // body holds the file part alone.
                if (session != null && !session.isEmpty()) {
                    write(out, "--" + BOUNDARY + "\r\n"
                            + "Content-Disposition: form-data; name=\"sessionid\"\r\n\r\n"
                            + session + "\r\n");
                }
                write(out, "--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n");
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                // The leading CRLF ends the file bytes, and the trailing double dash marks the
                // last part.
                write(out, "\r\n--" + BOUNDARY + "--\r\n");
            } finally {
                out.close();
            }
            // Any status but 200 becomes an IOException; for example, a 500 answer is reported
            // with the message "HTTP 500".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                copy(in, answer);
                // The whole answer is buffered in memory and decoded as UTF-8 before it is parsed.
                return new String(answer.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
