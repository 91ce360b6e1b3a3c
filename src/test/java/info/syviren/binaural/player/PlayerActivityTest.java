/*
 * Tests the player screen end to end through AppTest's play helper: stop and restart, the volume
 * bar, favourites, the sleep timer, the two-minute preview of locked sounds, swipes between
 * sounds, the home link and the rating dialog. Each test reaches the screen as a user would, by
 * tapping a row in a fresh list. It then checks the result in three places at once: the static
 * ExoPlayer, the notification and the activity's own views. Time passes only through Host.run, so
 * the timer and preview tests advance the looper clock by whole seconds.
 */
package info.syviren.binaural.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import info.syviren.binaural.AppSettings;
import info.syviren.binaural.AppTest;
import info.syviren.binaural.LoadingActivity;
import info.syviren.binaural.MainActivity;
import info.syviren.binaural.R;

import mobi.upod.timedurationpicker.TimeDurationPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PlayerActivityTest extends AppTest {

    private static String timer(PlayerActivity player) {
        return ((TextView) player.findViewById(R.id.tvTimer)).getText().toString();
    }

    /**
     * A terminated sound leaves no player and no notification, a play button, and the infinity
     * sign in the timer.
     */
    private void assertTerminated(PlayerActivity player) {
        assertNull(player());
        assertNull(notificationView());
        assertEquals(R.drawable.button_play, imageOf(player.findViewById(R.id.ivPlay)));
        assertEquals("∞", timer(player));
    }

    @Test
    public void playButtonStopsAndPlaysAgain() {
        PlayerActivity player = play(0);
        player.findViewById(R.id.ivPlay).performClick();
        host.run(Duration.ofMillis(100));
        assertTerminated(player);

        player.findViewById(R.id.ivPlay).performClick();
        host.run(Duration.ZERO);
        assertTrue(player().getPlayWhenReady());
        assertEquals(R.drawable.button_stop, imageOf(notificationView().findViewById(R.id.ivPlay)));
        assertEquals(R.drawable.button_stop, imageOf(player.findViewById(R.id.ivPlay)));
        // The stopped player was released: only the live one still listens for volume changes.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("android.media.VOLUME_CHANGED_ACTION")).size());
    }

    @Test
    public void volumeBarSetsTheGainAndSavesItOnRelease() {
        SeekBar volume = play(0).findViewById(R.id.sbVolume);
        assertEquals(80, volume.getProgress());
        // Setting the progress from code already changes the gain, 30 giving 0.3, while the saved
        // value stays 80 until tracking stops.
        volume.setProgress(30);
        assertEquals(0.3f, player().getVolume(), 0.001f);
        assertEquals(80, app.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE).getInt("currentVolume", 0));
        // Calls the listener's stop-tracking step directly, at the moment a lifted finger would
        // trigger the save.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(30, app.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE).getInt("currentVolume", 0));

        // A sound started with the saved volume plays at that gain, and the bar starts from it.
        newProcess();
        // newProcess keeps the preferences file, so the 30 saved above is what the new run reads.
        PlayerActivity player = play(1);
        assertEquals(0.3f, player().getVolume(), 0.001f);
        assertEquals(30, ((SeekBar) player.findViewById(R.id.sbVolume)).getProgress());
    }

    @Test
    public void favouriteIsMarkedAndUnmarked() {
        PlayerActivity player = play(3);
        View favorite = player.findViewById(R.id.ivFavorite);
        favorite.performClick();
        // Marking stores the current sound's index; a free user also gets the
        // setFavoriteOnlyPremium toast, yet the index is still saved.
        assertEquals(3, AppSettings.getFavoriteIndex(app));
        assertEquals(R.drawable.favorite_marked, imageOf(favorite));
        assertEquals(player.getString(R.string.setFavoriteOnlyPremium), toastText());

        favorite.performClick();
        // Unmarking puts back -2, the same value as a first run with no favourite.
        assertEquals(-2, AppSettings.getFavoriteIndex(app));
        assertEquals(R.drawable.favorite_not_marked, imageOf(favorite));
    }

    @Test
    public void premiumWithAFavouriteLandsInThePlayerWithItPlaying() {
        AppSettings.setMuted(app, true);
        AppSettings.setFavoriteIndex(app, 4);
        // A premium user with favourite 4 goes from LoadingActivity straight to the player, with
        // sound 4 already playing.
        start(LoadingActivity.class);
        host.run(Duration.ZERO);
        PlayerActivity player = (PlayerActivity) host.current();
        assertEquals(4, PlayerService.soundIndex);
        assertEquals("rawresource:///" + R.raw.instant_nap, player().getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(R.drawable.favorite_marked, imageOf(player.findViewById(R.id.ivFavorite)));
    }

    private AlertDialog timerDialog(PlayerActivity player, long duration) {
        player.findViewById(R.id.tvTimer).performClick();
        host.run(Duration.ZERO);
        // The dialog's content view is the duration picker, which takes milliseconds, so 60000 is
        // one minute.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TimeDurationPicker) shadowOf(dialog).getView()).setDuration(duration);
        return dialog;
    }

    @Test
    public void sleepTimerCountsDownAndTerminates() {
        PlayerActivity player = play(0);
        timerDialog(player, 60000).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(Duration.ofSeconds(1));
        assertTrue(player().getPlayWhenReady());
        // One second into a one-minute timer, the countdown shows 00:00:5x (50 to 59 seconds left)
        // while the notification's chronometer reads 00:01.
        assertTrue(timer(player).startsWith("00:00:5"));
        assertEquals("00:01", ((TextView) notificationView().findViewById(R.id.tvChrono)).getText().toString());
        // 60 more seconds, 61 in all, carry the clock past the one-minute mark.
        host.run(Duration.ofSeconds(60));
        assertTerminated(player);
    }

    @Test
    public void timerSetOnAStoppedSoundAfterAPreviewKeepsCounting() {
        // A locked sound's preview plays first; then sound 0 is opened from a new list and stopped
        // before the timer is set.
        play(7);
        PlayerActivity player = play(0);
        player.findViewById(R.id.ivPlay).performClick();
        host.run(Duration.ofMillis(100));
        timerDialog(player, 60000).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(Duration.ofSeconds(1));
        assertTrue(player().getPlayWhenReady());
        assertTrue(timer(player).startsWith("00:00:5"));
        host.run(Duration.ofSeconds(60));
        assertTerminated(player);
    }

    @Test
    public void zeroDurationDoesNothingAndLockedSoundsHaveNoTimer() {
        PlayerActivity player = play(0);
        player.findViewById(R.id.ivPlay).performClick();
        host.run(Duration.ofMillis(100));
        timerDialog(player, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(Duration.ZERO);
        // A zero duration starts nothing, so the player stays released and the timer keeps its
        // infinity sign.
        assertNull(player());
        assertEquals("∞", timer(player));

        player = play(7);
        // Clearing the latest dialog lets the check below see only a dialog that the tap on a
        // locked sound might open.
        ShadowAlertDialog.reset();
        player.findViewById(R.id.tvTimer).performClick();
        host.run(Duration.ZERO);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(player.getString(R.string.premiumVersion), toastText());
    }

    @Test
    public void lockedSoundPlaysATwoMinutePreview() {
        PlayerActivity player = play(7);
        host.run(Duration.ofMillis(300));
        // 300 ms into a two-minute preview, the countdown reads 00:01:5x.
        assertTrue(timer(player).startsWith("00:01:5"));
        View lock = player.findViewById(R.id.ivLocked);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        assertEquals(player.getString(R.string.premiumVersion), toastText());

        // After 100 s more, about 100.3 s from the start, the preview still plays; 20 s more pass
        // two minutes and end it.
        host.run(Duration.ofSeconds(100));
        assertTrue(player().getPlayWhenReady());
        host.run(Duration.ofSeconds(20));
        assertTerminated(player);
    }

    /**
     * Fakes a swipe as three touch events 20 ms apart at height 100: down at fromX, a move
     * halfway, and up at toX. A toX below fromX is a right-to-left swipe.
     */
    private static void fling(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void premiumSwipesWrapAroundBothEnds() {
        AppSettings.setMuted(app, true);
        AppSettings.setFavoriteIndex(app, 8);
        PlayerActivity player = play(8);
        View panorama = player.findViewById(R.id.panorama_image_view);
        assertEquals("∞", timer(player));
        assertEquals(0, ((android.view.ViewGroup) player.findViewById(R.id.native_banner)).getChildCount());

        // A right-to-left swipe from the last sound, index 8, wraps to index 0, bringing its
        // sound, its image and an unmarked favourite icon.
        fling(panorama, 300, 50);
        host.run(Duration.ofSeconds(1));
        assertEquals(0, PlayerService.soundIndex);
        assertEquals("rawresource:///" + R.raw.bihemispheric_stimulation,
                player().getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(R.drawable.big_bihemispheric_stimulation, imageOf(panorama));
        assertEquals(R.drawable.favorite_not_marked, imageOf(player.findViewById(R.id.ivFavorite)));

        // The opposite swipe from index 0 wraps back to index 8, whose favourite icon is marked
        // and which shows no lock.
        fling(panorama, 50, 300);
        host.run(Duration.ofSeconds(1));
        assertEquals(8, PlayerService.soundIndex);
        assertEquals("rawresource:///" + R.raw.wind_and_waves, player().getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(R.drawable.favorite_marked, imageOf(player.findViewById(R.id.ivFavorite)));
        assertEquals(View.GONE, player.findViewById(R.id.ivLocked).getVisibility());
    }

    @Test
    public void othersGetThePremiumToastOnSwipe() {
        PlayerActivity player = play(5);
        // For a free user the same swipe keeps sound 5 and shows the premium toast with the swipe
        // image.
        fling(player.findViewById(R.id.panorama_image_view), 300, 50);
        host.run(Duration.ofSeconds(1));
        assertEquals(5, PlayerService.soundIndex);
        assertEquals(player.getString(R.string.premiumVersion), toastText());
        assertEquals(R.drawable.swipe, imageOf(ShadowToast.getLatestToast().getView().findViewById(R.id.ivToast)));
    }

    @Test
    public void homeGoesBackToTheListWithoutStartingASound() {
        AppSettings.setMuted(app, true);
        AppSettings.setFavoriteIndex(app, 2);
        PlayerActivity player = play(2);
        player.findViewById(R.id.ivPlay).performClick();
        host.run(Duration.ZERO);
        withText(player.getWindow().getDecorView(), player.getString(R.string.home)).performClick();
        // peek leaves the intent queued, so the run below can still start the list from it.
        Intent home = shadowOf(app).peekNextStartedActivity();
        assertEquals("fromPlayer", home.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        host.run(Duration.ZERO);
        assertTrue(host.current() instanceof MainActivity);
        // Even with a favourite saved, going home starts no sound.
        assertNull(player());
    }

    private AlertDialog rateWhenDue(int rating) {
        // Backdates the install time by three days (3 × 24 × 3600 × 1000 = 259,200,000 ms) and
        // stores two launches, so the rating dialog shows when the player opens.
        app.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE).edit()
                .putLong("installTime", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).putInt("launches", 2).commit();
        play(0);
        // The dialog's content view is a RatingBar; the rating is set on it before the positive
        // button is pressed, and idling lets the work the click posted run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) shadowOf(dialog).getView()).setRating(rating);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void topRatingOpensTheStorePageOnce() {
        rateWhenDue(5);
        // A five-star rating starts a store page intent for the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=info.syviren.binaural",
                shadowOf(app).getNextStartedActivity().getDataString());
        ShadowAlertDialog.reset();
        play(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void lowerRatingOffersFeedbackByEmail() {
        rateWhenDue(3);
        // A rating of three opens an AppCompat feedback dialog instead of the store page.
        androidx.appcompat.app.AlertDialog feedback = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Binaural Sounds: ★★★", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
