package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt: there is no ad server. */
public class LoadAdError extends AdError {
    /**
     * Message only, unlike the SDK's, which also has a code, domain and response info.
     */
    public LoadAdError(String message) {
        super(message);
    }
}
