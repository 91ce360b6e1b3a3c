package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt: there is no ad server. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
