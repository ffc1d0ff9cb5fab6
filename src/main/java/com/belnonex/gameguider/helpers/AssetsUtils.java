/*
 * Reads a bundled asset completely into memory and decodes it as UTF-8, so callers get the whole
 * text in one string. Any read failure, including a missing asset, becomes an empty string.
 */
package com.belnonex.gameguider.helpers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads files shipped in the app's assets. */
public class AssetsUtils {

    /** The asset's text (UTF-8), or "" when it cannot be read. */
    public static String loadText(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1. A read may return fewer bytes than
            // the buffer holds, so only the first n bytes are written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
