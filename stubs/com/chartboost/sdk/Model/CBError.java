// Stand-in for the Chartboost SDK (not served here): the error kinds the stand-in reports.
package com.chartboost.sdk.Model;

public final class CBError {

    private CBError() {
    }

    public enum CBImpressionError {
        INTERNET_UNAVAILABLE,
        INTERNET_UNAVAILABLE_AT_SHOW
    }
}
