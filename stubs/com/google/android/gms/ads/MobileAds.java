package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

/** Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt: there is no ad server. */
public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    /** Reports on the main thread one ready adapter, the stand-in itself. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> adapters =
                Collections.singletonMap(AdMobAdapter.class.getName(), new AdapterStatus("Ready", 0));
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(() -> adapters));
    }

    /**
     * Only stored; nothing here reads it, while the SDK applies it to later ad requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
