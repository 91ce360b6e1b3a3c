package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt: there is no ad server. */
public class AdapterStatus {
    private final String description;
    private final int latency;

    /**
     * Lacks the SDK's getInitializationState; latency is whatever the caller passes.
     */
    public AdapterStatus(String description, int latency) {
        this.description = description;
        this.latency = latency;
    }

    public String getDescription() {
        return description;
    }

    public int getLatency() {
        return latency;
    }
}
