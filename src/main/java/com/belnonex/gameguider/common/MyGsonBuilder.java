/*
 * Gives each caller a new Gson that reads and writes every Date field in one fixed pattern.
 */
package com.belnonex.gameguider.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** Builds the Gson used to read the server's JSON and the cached copies of it. */
public class MyGsonBuilder {

    public Gson createGson() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }
}
