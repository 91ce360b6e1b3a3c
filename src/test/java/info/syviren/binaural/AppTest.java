/*
 * Base for the app's Robolectric tests. Before each test it puts the static fields of the app's
 * classes back to first-run values and makes a fresh Host, so tests drive the app through Host and
 * share only what is on disk. Helpers start activities, tap a sound row, and read back the player,
 * the latest toast, the notification and images by the resource ids they were made from. Tests
 * also call newProcess mid-test to mimic a restart, since the preferences files are left
 * untouched.
 */
package info.syviren.binaural;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import info.syviren.binaural.ads.InterstitialMediation;
import info.syviren.binaural.consent.ConsentPreferences;
import info.syviren.binaural.player.PlayerActivity;
import info.syviren.binaural.player.PlayerService;
import info.syviren.binaural.player.SoundPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts each test as a new process of the app: the app keeps its state in static fields, which
 * outlive a test under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected Host host;

    @Before
    public void newProcess() {
        // The numbers match the first-run values AppSettingsTest expects (volume 80, favourite
        // -2). The files on disk are kept, which is what lets saved values show up again after a
        // reset.
        ReflectionHelpers.setStaticField(AppSettings.class, "settingsLoaded", false);
        ReflectionHelpers.setStaticField(AppSettings.class, "preferences", null);
        ReflectionHelpers.setStaticField(AppSettings.class, "favoriteSoundIndex", -2);
        ReflectionHelpers.setStaticField(AppSettings.class, "currentVolume", 80);
        ReflectionHelpers.setStaticField(AppSettings.class, "mutedVolume", false);
        ReflectionHelpers.setStaticField(ConsentPreferences.class, "context", null);
        ReflectionHelpers.setStaticField(ConsentPreferences.class, "prefs", null);
        ReflectionHelpers.setStaticField(InterstitialMediation.class, "adExtras", null);
        MainActivity.interstitialAd = null;
        // Stops any sound the previous step left playing before its resource id is forgotten.
        SoundPlayer.stop();
        ReflectionHelpers.setStaticField(SoundPlayer.class, "currentRawResId", -1);
        ReflectionHelpers.setStaticField(PlayerService.class, "playing", false);
        PlayerService.soundIndex = 0;
        // A new Host drops the previous activity and service controllers without ending them.
        host = new Host();
    }

    protected Activity start(Class<? extends Activity> activity) {
        return host.start(new Intent(app, activity));
    }

    /** Taps the sound's row in the list, as a user does, and returns the player that opens. */
    protected PlayerActivity play(int soundIndex) {
        // Starts a fresh list on each call; Host first pauses and stops the screen that was
        // current, unless it is finishing.
        LinearLayout rows = start(MainActivity.class).findViewById(R.id.llSoundsImage);
        rows.getChildAt(soundIndex).performClick();
        // A zero run is one 16 ms frame, enough for the service start and the player activity that
        // the click asks for.
        host.run(Duration.ZERO);
        return (PlayerActivity) host.current();
    }

    protected static SimpleExoPlayer player() {
        return ReflectionHelpers.getStaticField(SoundPlayer.class, "exoPlayer");
    }

    protected static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMensaje)).getText().toString();
    }

    protected static int imageOf(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** The one notification shown, inflated, or null when there is none. */
    protected View notificationView() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1111);
        // The remote views are inflated into a throwaway FrameLayout so their children can be
        // looked up by id.
        return notification == null ? null : notification.bigContentView.apply(app, new FrameLayout(app));
    }

    /** The view that shows the given text, for the views that have no id. */
    protected static View withText(View view, CharSequence text) {
        // Compares plain strings, so styling spans don't matter; the search is depth first and
        // returns the first match in child order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
