package com.google.android.gms.ads.initialization;

import java.util.Map;

/** Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt: there is no ad server. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
