/*
 * Splash screen that routes to MainActivity. A muted user goes straight there; otherwise the
 * consent state decides whether a consent dialog runs first or ads are set up before the main
 * screen opens. A background thread does the first check. A retry after 15 seconds opens the main
 * screen only if consent has been recorded by then.
 */
package info.syviren.binaural;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import info.syviren.binaural.ads.InterstitialMediation;
import info.syviren.binaural.consent.ConsentPreferences;
import info.syviren.binaural.consent.GdprDialogTask;

import java.util.Arrays;

public class LoadingActivity extends AppCompatActivity {

    private Handler handler;

    /**
     * Also creates the shared interstitial in MainActivity's static field; the muted path never
     * calls this, so that field stays null there.
     */
    public static void initAds(Context context){
        InterstitialMediation.initialize(context, ConsentPreferences.isNonPersonalized(), null, Arrays.asList(context.getResources().getStringArray(R.array.test_devices_facebook)));
        MainActivity.interstitialAd = new InterstitialMediation(context.getString(R.string.insterstitialAdmobId), "MainActivity");
    }

    private void openMainActivity() {
        ConsentPreferences.init(this);

        if (ConsentPreferences.isGdprShown()) {
            initAds(this);

            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            startActivity(mainActivityIntent);
            finish();
        }
    }

    private void checkConsentAndOpen() {
        ConsentPreferences.init(this);

        if (!ConsentPreferences.isGdprShown()) {
            new GdprDialogTask(this).execute();
        } else {
            initAds(this);

            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            startActivity(mainActivityIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        if (AppSettings.isMuted(this)) {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            startActivity(mainActivityIntent);
            finish();
        } else {
            // Check the consent state again after 15 seconds
            handler = new Handler();
            // If consent is still missing after 15 seconds this does nothing, and this screen
            // stays open.
            handler.postDelayed(() -> openMainActivity(), 15000);
            new Thread(() -> checkConsentAndOpen()).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops the pending 15 second check so it cannot start MainActivity after this screen
            // is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
