package com.google.android.ads.nativetemplates;

import android.app.Activity;

/**
 * Stand-in for the loader that puts a native ad into a TemplateView (an ad service, not rebuilt):
 * there is no ad server, so the template gets a plain placeholder.
 */
public class NativeTemplateLoader {
    private final TemplateView templateView;

    public NativeTemplateLoader(String adUnitId, TemplateView templateView, String screenName, boolean personalizedAds) {
        this.templateView = templateView;
    }

    public void loadAd(Activity activity) {
        activity.runOnUiThread(templateView::showPlaceholderAd);
    }
}
