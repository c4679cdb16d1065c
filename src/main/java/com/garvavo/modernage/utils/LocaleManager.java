/*
 * Keeps the chosen UI language in private shared preferences and applies it. setLocale returns a
 * context built for the saved language, or for the device's default language if none is saved.
 * changeLocale applies a new language to the engine's context and saves it.
 * getLocaleStringResource reads one string in any locale without leaving that locale active.
 */
package com.garvavo.modernage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.garvavo.modernage.controllers.GameEngineController;

import java.util.Locale;

public class LocaleManager {

    public static Context setLocale(Context c) {
        // Callers must use the returned context, because on API 17 and up the one passed in keeps
        // its old configuration.
        return updateResources(c, getLanguage(c));
    }

    public static void changeLocale(String lang) {
        Context c = GameEngineController.getContext();
        updateResources(c, lang);
        setLanguage(c, lang);
    }

    public static String getLanguage(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE);
        String language = sharedPref.getString("Locale", Locale.getDefault().getLanguage());
        return language;
    }

    private static void setLanguage(Context c, String lang) {
        SharedPreferences.Editor editor = c.getApplicationContext().getSharedPreferences("SharedPrefs2", Context.MODE_PRIVATE).edit();
        editor.putString("Locale", lang);
        editor.apply();
    }

    private static Context updateResources(Context context, String language) {
        // Locale.setDefault also changes the process-wide default used for formatting and parsing.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        // This is a copy, so the shared configuration is not modified on the newer path.
        Configuration config = new Configuration(res.getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            // Older versions have no per-context configuration, so the shared resources are
            // changed in place.
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        KievanLog.log("LocaleManager -> updateResources() curent locale = " + locale);

        return context;
    }

    public static String getLocaleStringResource(Locale requestedLocale, int resourceId,
                                                 Context context) {
        String result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(requestedLocale);
            // A throwaway context gives the text in the requested locale without touching the
            // caller's configuration.
            result = context.createConfigurationContext(configuration).getText(resourceId).toString();
        } else {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale savedLocale = configuration.locale;
            configuration.locale = requestedLocale;
            resources.updateConfiguration(configuration, null);

            result = resources.getString(resourceId);
            // Restoring the saved locale after the read keeps later lookups in the app's own
            // language.
            configuration.locale = savedLocale;
            resources.updateConfiguration(configuration, null);
        }

        return result;
    }

}
