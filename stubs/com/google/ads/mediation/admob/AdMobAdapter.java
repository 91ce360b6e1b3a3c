package com.google.ads.mediation.admob;

/** Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt: there is no ad server. */
public class AdMobAdapter {
}
