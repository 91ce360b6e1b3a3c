/*
 * Tests the start screen's paths. A premium user skips to the list, a consent stored earlier sets
 * up ads and opens the list, a failed consent lookup stores defaults and waits 15 seconds, and a
 * first-run dialog stores the answer. HTTPS requests are answered from a static string, so no
 * network is used. Tests wait with runUntil because the lookup finishes outside the looper's
 * steps.
 */
package info.syviren.binaural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import info.syviren.binaural.ads.InterstitialMediation;
import info.syviren.binaural.consent.ConsentPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.time.Duration;

public class LoadingActivityTest extends AppTest {
    /** What the vendor-consent lookup answers; null fails it as a machine with no network does. */
    private static String vendorConsentAnswer;

    static {
        // URL accepts a stream handler factory only once per JVM, so it is installed in the static
        // initializer and steered through vendorConsentAnswer. Returning null for other protocols
        // keeps their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws UnknownHostException {
                if (vendorConsentAnswer == null) {
                    throw new UnknownHostException(url.getHost());
                }
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() {
                        // getBytes uses the platform charset, which is enough for the plain ASCII
                        // answers used here.
                        return new ByteArrayInputStream(vendorConsentAnswer.getBytes());
                    }
                };
            }
        });
    }

    private SharedPreferences consent() {
        return app.getSharedPreferences("tailoredAds_prefs", Context.MODE_PRIVATE);
    }

    private static String adsNpa() {
        Bundle extras = ReflectionHelpers.getStaticField(InterstitialMediation.class, "adExtras");
        // adExtras is null until ads are initialised, so this must only be called after that.
        return extras.getString("npa");
    }

    @Test
    public void premiumGoesStraightToTheList() {
        // setMuted(app, true) is how these tests put the app in its premium state.
        AppSettings.setMuted(app, true);
        start(LoadingActivity.class);
        host.run(Duration.ZERO);
        assertTrue(host.current() instanceof MainActivity);
        // No interstitial is prepared on the premium path.
        assertEquals(null, MainActivity.interstitialAd);
    }

    @Test
    public void consentGivenBeforeInitialisesAdsAndOpensTheList() throws Exception {
        consent().edit().putBoolean("grprShown", true).putBoolean("tailoredAds", true).commit();
        start(LoadingActivity.class);
        host.runUntil(() -> host.current() instanceof MainActivity);
        assertTrue(host.current() instanceof MainActivity);
        assertNotNull(MainActivity.interstitialAd);
        // With tailoredAds stored true, the ad extras carry npa "1"; the unanswered lookup below
        // stores false and gets "0".
        assertEquals("1", adsNpa());
    }

    @Test
    public void unansweredLookupStoresDefaultsAndOpensTheListAfter15Seconds() throws Exception {
        vendorConsentAnswer = null;
        start(LoadingActivity.class);
        // Waits for the failed lookup to mark the dialog as shown; the screen still stays put
        // until the 15 s wait runs out.
        host.runUntil(ConsentPreferences::isGdprShown);
        assertTrue(host.current() instanceof LoadingActivity);
        assertFalse(consent().getBoolean("tailoredAds", true));

        host.run(Duration.ofSeconds(15));
        assertTrue(host.current() instanceof MainActivity);
        assertEquals("0", adsNpa());
    }

    /** Answers the consent dialog of a first run with the given button; the list opens. */
    private void answerConsentDialog(int buttonId) throws Exception {
        // This answer says the request is in the EEA or unknown, which makes the consent dialog
        // appear.
        vendorConsentAnswer = "{\"is_request_in_eea_or_unknown\":true}";
        start(LoadingActivity.class);
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        host.run(Duration.ZERO);
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void consentDialogStoresTheChoiceWhichSurvivesARestart() throws Exception {
        answerConsentDialog(R.id.btAceptar);
        assertTrue(consent().getBoolean("grprShown", false));
        assertFalse(consent().getBoolean("tailoredAds", true));

        // After a reset the stored consent alone opens the list, with no new dialog.
        newProcess();
        start(LoadingActivity.class);
        host.runUntil(() -> host.current() instanceof MainActivity);
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void declineStoresTailoredAds() throws Exception {
        answerConsentDialog(R.id.btCancelar);
        assertTrue(consent().getBoolean("tailoredAds", false));
        assertEquals("1", adsNpa());
    }
}
