/*
 * Drives background playback through a foreground service and one notification with small and big
 * custom layouts, whose play control flips between play and stop and whose close control sends a
 * close action, all handled by NotificationButtonsReceiver. onCreate builds the views, the channel
 * and the notification once. onStartCommand then starts, stops or ends playback through
 * SoundPlayer and mirrors the state in PlayerActivity. The views, notification and manager sit in
 * static fields so that static helpers can edit the views and repost the same notification under
 * id 1111. soundIndex must be set before the play action is sent.
 */
package info.syviren.binaural.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import info.syviren.binaural.R;
import info.syviren.binaural.SoundList;

import java.text.DecimalFormatSymbols;

/*********************************************************************************************************************
*  PlayerService handles the background sound
*  It shows a player notification with the status of the player and with buttons to control the playback. The
*  notification also is clickable to return to the player.
 **********************************************************************************************************************/

public class PlayerService extends Service {

    private Intent activityIntent;
    /**
     * Static and null until onCreate runs; the static helpers below reach these fields with no
     * service instance, and a NullPointerException before that point is absorbed by their catch
     * blocks.
     */
    private static NotificationManager notificationManager;
    private static Notification notification;
    private static RemoteViews bigNotificationView;
    private static RemoteViews smallNotificationView;
    /**
     * Index into SoundList.sounds read by the play action and by updateSoundName, so it must be a
     * valid index before either runs.
     */
    public static int soundIndex;
    /**
     * Set true by the play action and false by the stop and terminate actions; exposed through
     * isPlaying.
     */
    private static boolean playing;


    /**
     * Switches the play control of both layouts to the stop action and redraws, without starting
     * sound or changing the shown name as the play action does.
     */
    public static void showStopButton(Context context) {
        // Avoid causing a crash if the icon receives an action and the sound is not playing (so the notification`s
        // view object is null at this point)
        try {
            bigNotificationView.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);
            bigNotificationView.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(context, 3,
                    new Intent(context, NotificationButtonsReceiver.class).setAction("stopButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            smallNotificationView.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);
            smallNotificationView.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(context, 3,
                    new Intent(context, NotificationButtonsReceiver.class).setAction("stopButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));
            // Same id as startForeground, so this replaces the foreground notification instead of
            // adding a second one.
            notificationManager.notify(1111, notification);
        } catch (RuntimeException e) {}
    }


    /**********************************************************************************************************************
     * Method called onCreate()
     * Creates the notification manager and the small and big views that will be shown in the notification
     **********************************************************************************************************************/
    @Override
    public void onCreate() {
        activityIntent = new Intent(this, PlayerActivity.class);
        // With CLEAR_TOP, tapping the notification returns to an existing PlayerActivity and
        // clears activities above it instead of stacking a new copy.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.setAction("goToPlayerActivity");

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Both views are built once per service creation; later code edits these objects and
        // reposts the stored notification rather than building a new one.
        bigNotificationView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_big_layout);
        smallNotificationView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_small_layout);
        // Request code 2 is used for the close control, apart from code 3 used for the play and
        // stop control.
        bigNotificationView.setOnClickPendingIntent(R.id.ivClose, PendingIntent.getBroadcast(getApplicationContext(), 2,
                new Intent(this, NotificationButtonsReceiver.class).setAction("closeButton"),
                PendingIntent.FLAG_UPDATE_CURRENT));
        smallNotificationView.setOnClickPendingIntent(R.id.ivClose, PendingIntent.getBroadcast(getApplicationContext(), 2,
                new Intent(this, NotificationButtonsReceiver.class).setAction("closeButton"),
                PendingIntent.FLAG_UPDATE_CURRENT));

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android 8 and later the channel must exist before the notification is posted under
        // it.
        createNotificationChannel(this, notificationManager);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "6666");
        mBuilder.setContentTitle(getText(R.string.app_name));
        mBuilder.setContentText(getText(R.string.app_name));
        mBuilder.setSmallIcon(R.drawable.relaxing_sounds);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setTicker(getText(R.string.app_name));
        mBuilder.setCustomBigContentView(bigNotificationView);
        mBuilder.setCustomContentView(smallNotificationView);
        // Must match the id in createNotificationChannel and in the terminate branch.
        mBuilder.setChannelId("6666");

        notification = mBuilder.build();
    }

    /**********************************************************************************************************************
     * This method creates the notification channels required from Android 8 onwards, otherwise it
     * does nothing
     *
     * @param context  Context object
     * @param notificationManager
     **********************************************************************************************************************/
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(Context context, NotificationManager notificationManager) {
        // The runtime check, not the annotation, keeps NotificationChannel from being used below
        // Android 8; IMPORTANCE_LOW shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "6666";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription(context.getString(R.string.app_name));
            notificationManager.createNotificationChannel(channel);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }


    /**********************************************************************************************************************
     * Method called when the service is called
     * @param intent
     * @param flags
     * @param startId
     * @return
     **********************************************************************************************************************/
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the intent action; an action that matches no branch does nothing but still
        // returns START_NOT_STICKY.
        if (intent.getAction().equals("actionPlay")) {

            // Show notification
            playing = true;

            // The context must be set first because SoundPlayer builds its player with it; play
            // returns early when the same resource is already loaded.
            SoundPlayer.setContext(getApplicationContext());
            SoundPlayer.play(SoundList.sounds[soundIndex].getRawResId());

            // Puts both layouts into the playing state: stop icon, current sound name and a
            // control that sends the stop action.
            bigNotificationView.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);
            smallNotificationView.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);
            bigNotificationView.setTextViewText(R.id.tvSoundName, getString(SoundList.sounds[soundIndex].getNameResId()));
            bigNotificationView.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3,
                    new Intent(this, NotificationButtonsReceiver.class).setAction("stopButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));
            smallNotificationView.setTextViewText(R.id.tvSoundName, getString(SoundList.sounds[soundIndex].getNameResId()));
            smallNotificationView.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3,
                    new Intent(this, NotificationButtonsReceiver.class).setAction("stopButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            PlayerActivity.showStopIcon();
            notificationManager.notify(1111, notification);
            // Posting and then promoting with the same id keeps a single visible notification
            // while the service runs in the foreground.
            startForeground(1111, notification);

        } else if(intent.getAction().equals("actionStop")) {

            // Stop the background sound
            playing = false;
            bigNotificationView.setImageViewResource(R.id.ivPlay, R.drawable.button_play);
            bigNotificationView.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3,
                    new Intent(this, NotificationButtonsReceiver.class).setAction("playButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));
            smallNotificationView.setImageViewResource(R.id.ivPlay, R.drawable.button_play);
            smallNotificationView.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3,
                    new Intent(this, NotificationButtonsReceiver.class).setAction("playButton"),
                    PendingIntent.FLAG_UPDATE_CURRENT));
            // Zero makes the chrono show the infinity symbol, since formatTimeShort maps 0 to it.
            updateChrono(0);
            PlayerActivity.showPlayIcon();
            PlayerActivity.resetTimerDisplay();
            // Cancels any sleep timer and releases the player; the notification stays visible with
            // a play control, unlike the terminate branch.
            SoundPlayer.stop();

        } else if(intent.getAction().equals("actionTerminate") || intent.getAction().equals("actionStopActivity")) {

            // Stop the background sound
            playing = false;
            PlayerActivity.showPlayIcon();
            PlayerActivity.resetTimerDisplay();
            SoundPlayer.stop();

            // Hide the notification
            stopForeground(true);
            stopSelf();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is recreated by createNotificationChannel on the next onCreate.
                notificationManager.deleteNotificationChannel("6666");
            }
            notificationManager.cancelAll();
        }
        // The system does not restart the service after killing it, so playback does not resume on
        // its own.
        return START_NOT_STICKY;
    }


    public static boolean isPlaying() {
        return playing;
    }


    /**********************************************************************************************************************
     * Updates the chrono time in the notification
     * @param millisUntilFinished
     **********************************************************************************************************************/
    public static void updateChrono(long millisUntilFinished) {
        // Called from SoundPlayer's sleep timer roughly once a minute and with 0 on reset; shows
        // hours and minutes only.
        try {
            bigNotificationView.setTextViewText(R.id.tvChrono, formatTimeShort(millisUntilFinished));
            smallNotificationView.setTextViewText(R.id.tvChrono, formatTimeShort(millisUntilFinished));
            notificationManager.notify(1111, notification);
        } catch (RuntimeException e) {}
    }


    /**********************************************************************************************************************
     * Updates the sound name shown in the notification
     * @param context
     **********************************************************************************************************************/
    public static void updateSoundName(Context context) {
        try {
            bigNotificationView.setTextViewText(R.id.tvSoundName, context.getString(SoundList.sounds[soundIndex].getNameResId()));
            smallNotificationView.setTextViewText(R.id.tvSoundName, context.getString(SoundList.sounds[soundIndex].getNameResId()));
            notificationManager.notify(1111, notification);
        } catch (RuntimeException e) {}
    }


    /**********************************************************************************************************************
     * Formats a time from miliseconds to a string with only hours and minutes
     * @param miliseconds: time amount in miliseconds
     * @return: a string with the time in hh:mm format, or the infinity symbol if the time is 0
     **********************************************************************************************************************/
    public static String formatTimeShort(long miliseconds) {

        // Milliseconds per hour; hours are not wrapped at 24, so 25 hours prints 25.
        long divisor = 3600000;
        String result = "";

        // Example: 0 gives the locale's infinity symbol, while 5,400,000 gives hours 1 and minutes
        // 90 % 60 = 30, so 01:30.
        if (miliseconds == 0) {
            result = DecimalFormatSymbols.getInstance().getInfinity();
        } else {

            // Hours
            result = String.format("%02d",(int)(miliseconds / divisor)) + ":";

            // Minutes
            divisor = 60000;
            result += String.format("%02d",(int)((miliseconds / divisor) % 60));
        }

        return result;
    }


    /**********************************************************************************************************************
     * Formats a time from miliseconds to a string
     * @param miliseconds: time amount in miliseconds
     * @return: a string with the time in hh:mm:ss format
     **********************************************************************************************************************/
    public static String formatTime(long miliseconds) {

        long divisor = 3600000;
        String result = "";

        // Hours
        result = String.format("%02d",(int)(miliseconds / divisor)) + ":";

        // Minutes
        divisor = 60000;
        // Example: 3,723,000 gives hours 1, minutes 62 % 60 = 2 and seconds 3723 % 60 = 3, so
        // 01:02:03.
        result += String.format("%02d",(int)((miliseconds / divisor) % 60)) + ":";

        // Seconds
        divisor = 1000;
        result += String.format("%02d",(int)(miliseconds / divisor) % 60);

        return result;
    }

}
