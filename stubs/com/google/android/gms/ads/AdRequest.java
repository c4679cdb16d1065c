// Stand-in for Google Mobile Ads (play-services-ads is not served here): an ad request; there is
// no ad server to send it to.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
