/*
 * Tests the sound list: its rows and how they appear over time, tapping a row to play, the outward
 * links, the in-app purchase flow, and the interstitial ad the list loads and the player shows.
 * Purchases are fed straight to onPurchasesUpdated after the real billing client is swapped for a
 * mock by reflection. Interstitial state is read from the static MainActivity.interstitialAd
 * wrapper.
 */
package info.syviren.binaural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import info.syviren.binaural.consent.ConsentPreferences;
import info.syviren.binaural.player.PlayerActivity;
import info.syviren.binaural.player.PlayerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

public class MainActivityTest extends AppTest {

    private LinearLayout rows(Activity activity) {
        return activity.findViewById(R.id.llSoundsImage);
    }

    @Test
    public void listShowsTheSoundsOneByOneWithLocksAndBanners() {
        // Animation frames come with the clock, as on a device, not all at once.
        ShadowChoreographer.setPaused(true);
        LinearLayout rows = rows(start(MainActivity.class));
        // A free user gets nine sound rows plus three other rows; the premium list below keeps
        // only one of those three.
        assertEquals(9 + 3, rows.getChildCount());
        assertEquals(View.INVISIBLE, rows.getChildAt(0).getVisibility());
        // Rows come in one after another: at 400 ms the first row is visible and the second not
        // yet, and by 2000 ms in total every row is.
        host.run(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, rows.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).getVisibility());
        host.run(Duration.ofMillis(1600));
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).getVisibility());
        }
        View energize = rows.getChildAt(2);
        assertEquals("Energize", ((TextView) energize.findViewById(R.id.tvSoundDescription)).getText().toString());
        assertEquals(R.drawable.small_energize,
                shadowOf(energize.findViewById(R.id.ivImage).getBackground()).getCreatedFromResId());
        // Row 6 shows no lock while rows 7 and 8 do, for a user who has not bought premium.
        assertEquals(View.GONE, rows.getChildAt(6).findViewById(R.id.ivLocked).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(7).findViewById(R.id.ivLocked).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(8).findViewById(R.id.ivLocked).getVisibility());
    }

    @Test
    public void premiumListHasNoLocksNorBannersAndComingBackShowsAllAtOnce() {
        AppSettings.setMuted(app, true);
        // The fromPlayer action makes every row visible straight away, with no run of the clock.
        LinearLayout rows = rows(host.start(new Intent(app, MainActivity.class).setAction("fromPlayer")));
        assertEquals(9 + 1, rows.getChildCount());
        assertEquals(View.GONE, rows.getChildAt(8).findViewById(R.id.ivLocked).getVisibility());
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void tappingASoundPlaysItAndOpensThePlayer() {
        rows(start(MainActivity.class)).getChildAt(2).performClick();
        // The click itself sets the index before any looper work runs; the service and the player
        // start only in the run that follows.
        assertEquals(2, PlayerService.soundIndex);
        host.run(Duration.ZERO);

        assertEquals(Player.REPEAT_MODE_ALL, player().getRepeatMode());
        assertTrue(player().getPlayWhenReady());
        // The default volume of 80 gives a gain of 0.8.
        assertEquals(0.8f, player().getVolume(), 0.001f);
        assertEquals("rawresource:///" + R.raw.energize, player().getCurrentMediaItem().playbackProperties.uri.toString());
        View notification = notificationView();
        assertEquals("Energize", ((TextView) notification.findViewById(R.id.tvSoundName)).getText().toString());
        assertEquals(R.drawable.button_stop, imageOf(notification.findViewById(R.id.ivPlay)));

        Activity player = host.current();
        assertTrue(player instanceof PlayerActivity);
        assertEquals(R.drawable.big_energize, imageOf(player.findViewById(R.id.panorama_image_view)));
        assertEquals(R.drawable.button_stop, imageOf(player.findViewById(R.id.ivPlay)));
    }

    @Test
    public void linksOpenTheStoreAndThePrivacyPolicy() {
        Activity main = start(MainActivity.class);
        View root = main.getWindow().getDecorView();
        // Clicks start intents without any host run, so each one is taken from the activity's
        // queue of started intents right after its click.
        withText(root, main.getString(R.string.otherApp)).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.examplestudio.relaxingsounds",
                shadowOf(main).getNextStartedActivity().getDataString());
        withText(root, main.getString(R.string.moreApps)).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio",
                shadowOf(main).getNextStartedActivity().getDataString());
        withText(root, main.getString(R.string.privacyPolicy)).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://sites.google.com/view/examplestudio", policy.getDataString());
    }

    private static Purchase purchase(int state, boolean acknowledged) throws Exception {
        // Builds a Purchase from minimal JSON: a product id, a token, the given purchase state and
        // the acknowledged flag, with a fixed signature string.
        return new Purchase("{\"productId\":\"unlock_binaural\",\"purchaseToken\":\"token\",\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    /**
     * A Mockito mock put in place of the activity's billingClient, so that calls to it can be
     * counted and reach no store.
     */
    private final BillingClient billing = mock(BillingClient.class);

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void goingPremiumWithoutAStoreSaysTheServiceIsNotAvailable() {
        Activity main = start(MainActivity.class);
        withText(main.getWindow().getDecorView(), main.getString(R.string.becomePremium)).performClick();
        // With no store behind the real client, the outcome is the serviceNotAvailable toast, and
        // the user stays free.
        host.run(Duration.ZERO);
        assertEquals(main.getString(R.string.serviceNotAvailable), toastText());
        assertFalse(AppSettings.isMuted(app));
    }

    @Test
    public void purchaseMakesThePremiumUserAcknowledgesItOnceAndRecreatesTheList() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class);
        ReflectionHelpers.setField(main, "billingClient", billing);

        // Response code 0 with an unacknowledged purchase in state 0 is the case that makes the
        // user premium.
        main.onPurchasesUpdated(result(0), Collections.singletonList(purchase(0, false)));
        host.run(Duration.ZERO);
        assertTrue(AppSettings.isMuted(app));
        verify(billing, times(1)).acknowledgePurchase(any(), any(AcknowledgePurchaseResponseListener.class));
        assertEquals(main.getString(R.string.purchased), toastText());
        // The list is recreated as the premium one, with nine sounds plus one other row, and
        // host.current() now returns it.
        assertEquals(9 + 1, rows(host.current()).getChildCount());

        // An already acknowledged purchase is not acknowledged again: the count stays at one.
        main.onPurchasesUpdated(result(0), Collections.singletonList(purchase(0, true)));
        verify(billing, times(1)).acknowledgePurchase(any(), any(AcknowledgePurchaseResponseListener.class));
    }

    @Test
    public void alreadyOwnedOrUnpaidPurchases() throws Exception {
        MainActivity main = (MainActivity) start(MainActivity.class);
        ReflectionHelpers.setField(main, "billingClient", billing);

        // Purchase state 4 leaves the user free, shows serviceNotAvailable and ends the billing
        // connection.
        main.onPurchasesUpdated(result(0), Collections.singletonList(purchase(4, false)));
        assertFalse(AppSettings.isMuted(app));
        assertEquals(main.getString(R.string.serviceNotAvailable), toastText());
        verify(billing).endConnection();

        // Response code 7 with a null list still makes the user premium, with the alreadyPremium
        // toast.
        main.onPurchasesUpdated(result(7), null);
        assertTrue(AppSettings.isMuted(app));
        assertEquals(main.getString(R.string.alreadyPremium), toastText());
    }

    /** The interstitial that the list holds, or null. */
    private static Object heldInterstitial() {
        // Reads the private interstitialAd field of the wrapper, so MainActivity.interstitialAd
        // must not be null.
        return ReflectionHelpers.getField(MainActivity.interstitialAd, "interstitialAd");
    }

    /** Opens the list with ads initialised; it loads an interstitial. */
    private Activity listWithAnInterstitial() {
        // newProcess cleared ConsentPreferences' static context and prefs, so it is set up again
        // before ads are initialised.
        ConsentPreferences.init(app);
        LoadingActivity.initAds(app);
        Activity main = start(MainActivity.class);
        host.run(Duration.ZERO);
        assertNotNull(heldInterstitial());
        return main;
    }

    @Test
    public void interstitialLoadedOnTheListIsShownOnceWhenThePlayerOpens() {
        Activity main = listWithAnInterstitial();

        rows(main).getChildAt(0).performClick();
        host.run(Duration.ZERO);
        assertTrue(host.current() instanceof PlayerActivity);
        // Opening the player used the held interstitial and cleared it, so it is shown only once.
        assertNull(heldInterstitial());
        // The player also fills its native_banner container.
        assertNotNull(((android.view.ViewGroup) host.current().findViewById(R.id.native_banner)).getChildAt(0));
    }

    @Test
    public void interstitialThatFailsToShowIsReplacedOnTheNextLoad() {
        Activity main = listWithAnInterstitial();
        Object held = heldInterstitial();
        // The callback is taken from the ad by reflection and failed by hand, as a failed show on
        // a device would fail it.
        FullScreenContentCallback callback = ReflectionHelpers.getField(held, "fullScreenContentCallback");
        callback.onAdFailedToShowFullScreenContent(new AdError("not shown"));

        MainActivity.interstitialAd.loadAd(main);
        host.run(Duration.ZERO);
        Object next = heldInterstitial();
        assertNotNull(next);
        // Compared by identity: a new ad must replace the one that failed to show.
        assertTrue(next != held);
    }
}
