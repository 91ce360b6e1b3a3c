/*
 * Loads and shows one interstitial ad per instance through the Google Mobile Ads SDK. The static
 * initialize call must run first: it builds the shared AdRequest with an npa extra taken from the
 * consent choice, registers optional test devices and starts the SDK, and every instance sends
 * that same request. loadAd fetches an ad into the interstitialAd field unless one is already
 * held. showAd displays it only while the app process is in the foreground. The field is cleared
 * when the ad is shown or fails to show, so the next loadAd call fetches a fresh one.
 */
package info.syviren.binaural.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;
import java.util.Map;

public class InterstitialMediation {
    private final String adUnitId;
    private final String networkName;

    /**
     * Null means there is no ad to show and loadAd may fetch one. It is set only by the load
     * callback and cleared once the ad is shown or fails to show.
     */
    private InterstitialAd interstitialAd;

    /**
     * Shared by every instance and set by initialize. loadAd and showAd treat null as not yet
     * initialised and return without doing anything.
     */
    private static Bundle adExtras;
    private static AdRequest adRequest;

    public InterstitialMediation(String adUnitId, String networkName) {

        // This only logs a warning. The instance is still built, and its load and show calls do
        // nothing until initialize runs.
        if (adExtras == null) {
            Log.i("XXX", "InterstitialMediation.initialize(...) must be called first!!");
        }

        this.adUnitId = adUnitId;
        this.networkName = networkName;
    }

    public static void initialize(final Context context, boolean personalizedAds, List<String> admobTestDevices, List<String> facebookTestDevices) {


        // Each call replaces the extras and the request, so instances created earlier use the new
        // consent on their next load. For example, personalizedAds false gives npa "1".
        adExtras = new Bundle();
        if (personalizedAds) {
            adExtras.putString("npa", "0");
        } else {
            adExtras.putString("npa", "1");
        }

        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, adExtras);
        adRequest = adBuilder.build();

        if (admobTestDevices != null) {
            Log.e("XXX", "In production, admobTestDevices must be null. Call InterstitialMediation.initialize(context, null, facebookTestDevices);");
            RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
            builder.setTestDeviceIds(admobTestDevices);
            MobileAds.setRequestConfiguration(builder.build());
        }

        // The callback only logs each mediation adapter's status; loadAd does not wait for it.
        MobileAds.initialize(context, initializationStatus -> {

            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                Log.i("XXX", String.format("Adapter name: %s, Description: %s, Latency: %d",
                        adapterClass, status.getDescription(),
                        status.getLatency()));
            }
        });

        if (facebookTestDevices != null) {
            AdSettings.addTestDevices(facebookTestDevices);
        }
    }

    /**
     * Returns true only when a running process with the app's package name has foreground
     * importance. A null process list or any exception gives false, and showAd then skips the ad.
     */
    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
            if (processInfo == null) {
                return false;
            }
            String pkg = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfo) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(pkg)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public void loadAd(final Context context) {
        if (interstitialAd != null) {
            // Interstitial already loaded.
            return;
        }

        // Nothing is loaded until initialize has built the shared request.
        if (adExtras == null) {
            return;
        }

        Log.i("XXX", "Request to load " + networkName + " Interstitial ad.");
        try {
            // The load is asynchronous: this returns at once and the callbacks below fill or clear
            // the field later. So a showAd call right after loadAd still finds no ad.
            InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.i("XXX", "The " + networkName + " interstitial ad failed to load: " + loadAdError.getMessage());
                    InterstitialMediation.this.interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    InterstitialMediation.this.interstitialAd = interstitialAd;

                    Log.i("XXX", "onAdLoaded. " + networkName + " Interstitial ad has been loaded. Adapter: " + InterstitialMediation.this.interstitialAd.getResponseInfo().getMediationAdapterClassName());

                    // The content callback is attached as soon as the ad arrives, so the field is
                    // cleared when the ad shows, whichever screen calls showAd.
                    InterstitialMediation.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.i("XXX", "The " + networkName + " Interstitial ad was dismissed.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.i("XXX", "The " + networkName + " interstitial ad failed to show.");
                            // Dropped like a shown ad, so that the next loadAd fetches a new one.
                            InterstitialMediation.this.interstitialAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared here so showAd cannot reuse a spent ad and the next loadAd
                            // fetches a replacement.
                            InterstitialMediation.this.interstitialAd = null;

                            Log.i("XXX", "The " + networkName + " interstitial ad was shown.");
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.i("XXX", "Error loading the " + networkName + " interstitial ad.");
        }
    }

    public void showAd(Activity activity) {
        if (adExtras == null) {
            return;
        }

        // A miss does not trigger a load; the caller must call loadAd separately to have an ad
        // ready later.
        if (interstitialAd != null && isAppInForeground(activity)) {
            try {
                interstitialAd.show(activity);
            } catch (Exception e) {
                Log.i("XXX", "Error showing the " + networkName + " interstitial ad.");
            }
        } else {
            Log.i("XXX", "The " + networkName + " interstitial ad wasn't ready yet to show.");
        }
    }
}
