/*
 * At startup, initializes the Mobile Ads SDK only when the consent helper allows it, then creates
 * the static app-open ad manager from the completion callback.
 */
package info.syviren.binaural.appopenads;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import s6.AdConsentHelper;

import u6.AppOpenManager;

public class MyApplication extends Application {
    private static AppOpenManager appOpenManager;
    public static boolean appOpenAdsEnabled = false;

    /**
     * Ignores the status, so the manager is created whatever initialization reports.
     */
    private void createAppOpenManager(InitializationStatus initializationStatus) {
        appOpenManager = new AppOpenManager(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Without consent, appOpenManager stays null.
        if(AdConsentHelper.canInitializeAds(this)) {
            MobileAds.initialize(this, this::createAppOpenManager);
        }
    }

}
