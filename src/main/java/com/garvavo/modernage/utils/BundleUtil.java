package com.garvavo.modernage.utils;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

/**
 * Builder of dialog arguments, and the readers the dialogs use on them. Keys: "messageInt" or
 * "message" (text), "messageTwo" (second text), "title", "resId" (background), "gravityMes",
 * "yes"/"no" (button titles), "idConfirm" and "idNegative" (StorageListener ids run on yes and
 * on no), "isCancelable", "type", "CountryId", "bool" and "Exit", plus any key put by put.
 */
public class BundleUtil {

    private final Bundle bundle = new Bundle();

    public BundleUtil mes(int messageRes) {
        bundle.putInt("messageInt", messageRes);
        return this;
    }

    public BundleUtil mes(String message) {
        bundle.putString("message", message);
        return this;
    }

    public BundleUtil mesTwo(int messageRes) {
        bundle.putInt("messageTwo", messageRes);
        return this;
    }

    public BundleUtil title(int titleRes) {
        bundle.putInt("title", titleRes);
        return this;
    }

    /** Background drawable of the dialog. */
    public BundleUtil res(int drawableRes) {
        bundle.putInt("resId", drawableRes);
        return this;
    }

    /** Message aligned to the start instead of the layout's own gravity. */
    public BundleUtil gravity() {
        return gravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public BundleUtil gravity(int gravity) {
        bundle.putInt("gravityMes", gravity);
        return this;
    }

    public BundleUtil yes(int titleRes) {
        bundle.putInt("yes", titleRes);
        return this;
    }

    public BundleUtil no(int titleRes) {
        bundle.putInt("no", titleRes);
        return this;
    }

    /** Id returned by StorageListener.put for the action run on confirmation. */
    public BundleUtil confirm(int listenerId) {
        bundle.putInt("idConfirm", listenerId);
        return this;
    }

    /** Id returned by StorageListener.put for the action run when the player says no. */
    public BundleUtil negate(int listenerId) {
        bundle.putInt("idNegative", listenerId);
        return this;
    }

    public BundleUtil isCancelable(boolean cancelable) {
        bundle.putBoolean("isCancelable", cancelable);
        return this;
    }

    public BundleUtil put(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BundleUtil put(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleUtil type(String type) {
        bundle.putString("type", type);
        return this;
    }

    public BundleUtil id(int id) {
        bundle.putInt("CountryId", id);
        return this;
    }

    public BundleUtil bool(boolean value) {
        bundle.putBoolean("bool", value);
        return this;
    }

    /** Opens the dialog even when one of its kind is already shown. */
    public BundleUtil exit() {
        bundle.putBoolean("Exit", true);
        return this;
    }

    public Bundle get() {
        return bundle;
    }

    public static int getCountyId(Bundle bundle) {
        return bundle.getInt("CountryId");
    }

    public static String getType(Bundle bundle) {
        return bundle.getString("type");
    }

    public static boolean isBool(Bundle bundle) {
        return bundle.getBoolean("bool");
    }

    public static void setMessage(TextView view, Bundle bundle) {
        if (bundle.containsKey("messageInt")) {
            view.setText(bundle.getInt("messageInt"));
        } else if (bundle.containsKey("message")) {
            view.setText(bundle.getString("message"));
        }
    }

    public static void setMessageTwo(TextView view, Bundle bundle) {
        if (bundle.containsKey("messageTwo")) {
            view.setText(bundle.getInt("messageTwo"));
        }
    }

    public static void setGravity(TextView view, Bundle bundle) {
        if (bundle.containsKey("gravityMes")) {
            view.setGravity(bundle.getInt("gravityMes"));
        }
    }

    public static void setYes(Button button, Bundle bundle) {
        if (bundle.containsKey("yes")) {
            button.setText(bundle.getInt("yes"));
        }
    }

    public static void setNo(Button button, Bundle bundle) {
        if (bundle.containsKey("no")) {
            button.setText(bundle.getInt("no"));
        }
    }
}
