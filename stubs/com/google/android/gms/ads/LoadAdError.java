// Stand-in for Google Mobile Ads (play-services-ads is not served here): the error every ad load
// ends with.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
