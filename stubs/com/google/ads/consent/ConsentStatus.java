// Stand-in for the Google consent library (consent-library is not served here): the consent a
// user gave for personalised ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
