package com.garvavo.modernage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.controllers.GameEngineController;

/**
 * Per-country resources found by name: the string CountryConstants.names[id], the drawable
 * "country_emblem_" + id and the mipmap "country_flag_" + id. Ids past the last country give
 * the emblem of all annexed states, "country_emblem_" + names.length.
 */
public class ResByName {

    public static String stringById(int countryId) {
        return stringByName(CountryConstants.names[countryId]);
    }

    public static String stringByName(String name) {
        Context context = GameEngineController.getContext();
        return stringByName(name, context.getPackageName(), context);
    }

    /** The string resource called name, or name itself when there is none. */
    public static String stringByName(String name, String packageName, Context context) {
        int id = context.getResources().getIdentifier(name, "string", packageName);
        return id == 0 ? name : context.getString(id);
    }

    public static Bitmap countryEmblemById(int countryId) {
        Context context = GameEngineController.getContext();
        int index = Math.min(countryId, CountryConstants.names.length);
        int id = context.getResources().getIdentifier("country_emblem_" + index, "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    public static int mipmapIdByCountryId(int countryId) {
        Context context = GameEngineController.getContext();
        return context.getResources().getIdentifier("country_flag_" + countryId, "mipmap", context.getPackageName());
    }
}
