package com.garvavo.modernage.utils;

import android.os.Build;

public class DeviceInfoHelper {
    /**
     * Returns the device name in upper case: manufacturer, model and product,
     * leaving out the manufacturer when the model already starts with it.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        // Case-insensitive prefix check keeps the maker from appearing twice, e.g. manufacturer
        // "abc" and model "Abc 1" give "ABC 1 " plus the product.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model.toUpperCase() + " " + product.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model.toUpperCase() + " " + product.toUpperCase();
        }
    }
}
