package com.garvavo.modernage.helperClass;

import com.google.gson.Gson;

/**
 * The shared Gson for enum-keyed maps: keys are written as the constants' names.
 */
public class EnumMapToGson {

    private static EnumMapToGson instance;

    private final Gson gson = new Gson();

    public static synchronized EnumMapToGson outInstance() {
        if (instance == null) {
            instance = new EnumMapToGson();
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
