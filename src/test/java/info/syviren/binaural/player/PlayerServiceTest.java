/*
 * Robolectric tests of the player's notification and time helpers. Taps on the notification's own
 * views drive the service through stop, restart and close. The tests also check that
 * NotificationButtonsReceiver turns each button broadcast into a service start with the matching
 * action, and hold PlayerService's two static formatters to exact strings.
 */
package info.syviren.binaural.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import info.syviren.binaural.AppTest;
import info.syviren.binaural.R;

import org.junit.Test;

import java.time.Duration;

public class PlayerServiceTest extends AppTest {

    /**
     * Every click is followed by host.run with a zero duration, and the assertions after each tap
     * rely on that step coming after the click.
     */
    private void tap(int viewId) {
        notificationView().findViewById(viewId).performClick();
        host.run(Duration.ZERO);
    }

    @Test
    public void notificationButtonsStopPlayAndClose() {
        play(1);

        // With playback started, the first ivPlay tap stops it: the player is gone, yet the
        // notification stays, now showing the play icon and still opening PlayerActivity.
        tap(R.id.ivPlay);
        assertNull(player());
        assertEquals(R.drawable.button_play, imageOf(notificationView().findViewById(R.id.ivPlay)));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111);
        assertEquals(PlayerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The same view toggles, so a second tap restarts playback and turns the icon back into a
        // stop button.
        tap(R.id.ivPlay);
        assertTrue(player().getPlayWhenReady());
        assertEquals(R.drawable.button_stop, imageOf(notificationView().findViewById(R.id.ivPlay)));

        tap(R.id.ivClose);
        assertNull(player());
        assertNull(notificationView());
    }

    @Test
    public void receiverMapsEachButtonToAServiceAction() {
        NotificationButtonsReceiver receiver = new NotificationButtonsReceiver();
        receiver.onReceive(app, new Intent("playButton"));
        // getNextStartedService takes the oldest started intent off Robolectric's queue, so each
        // check reads only the start caused by the line just before it.
        assertEquals("actionPlay", shadowOf(app).getNextStartedService().getAction());
        receiver.onReceive(app, new Intent("stopButton"));
        assertEquals("actionStop", shadowOf(app).getNextStartedService().getAction());
        receiver.onReceive(app, new Intent("closeButton"));
        assertEquals("actionTerminate", shadowOf(app).getNextStartedService().getAction());

        // An unknown action still starts the service, with no action set, while an intent without
        // any action starts nothing, which the final null shows.
        receiver.onReceive(app, new Intent("other"));
        Intent unknown = shadowOf(app).getNextStartedService();
        assertNotNull(unknown);
        assertNull(unknown.getAction());
        receiver.onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void timesAreFormatted() {
        // 3723000 ms is 3723 s, that is 1 h 2 min 3 s, each part padded to two digits.
        assertEquals("01:02:03", PlayerService.formatTime(3723000));
        assertEquals("00:00:00", PlayerService.formatTime(0));
        assertEquals("∞", PlayerService.formatTimeShort(0));
        // 90060000 ms is 25 h 1 min, so hours run past 24 without wrapping and seconds are
        // dropped; 0 shows as ∞ only in this short form.
        assertEquals("25:01", PlayerService.formatTimeShort(90060000));
        // The notification gets the time left plus a second, so that hh:mm does not drop a minute early.
        assertEquals("00:02", PlayerService.formatTimeShort(119990 + 1000));
    }
}
