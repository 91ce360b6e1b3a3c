package info.syviren.binaural.player;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import info.syviren.binaural.AppSettings;
import info.syviren.binaural.SoundList;

/*********************************************************************************************************************
 * This class uses ExoPlayer to play background binaural sounds and set a sleep timer
 *
 *********************************************************************************************************************/

public class SoundPlayer {

    /**
     * All state is static, so the app has a single player and a single sleep timer.
     */
    private static Context context;
    private static SimpleExoPlayer exoPlayer;
    private static final int VOLUME_STEPS = 100;
    private static int currentRawResId = -1;
    private static CountDownTimer sleepTimer;

    public static void setContext(Context ctx) {
        context = ctx;
    }


    /**********************************************************************************************************************
     * Plays a sound from the raw resources in a loop, unless it is already playing
     *
     * @param rawResId: raw resource id of the desired sound
     **********************************************************************************************************************/
    public static void play(int rawResId) {

        // If the same resource is requested while a player is live, the call returns without
        // restarting the sound or the timer.
        if (currentRawResId == rawResId && exoPlayer != null) return;

        currentRawResId = rawResId;

        // First, stop the previous sound if it had any
        stop();


        // Now play the new sound
        exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector(context)).build();
        // A one-element array lets the anonymous timer change the count. Starting at 60 makes the
        // first tick update the notification, and after that it updates every 60 ticks, which is
        // about once a minute.
        int[] counter = new int[1];
        counter[0] = 60;

        RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(context);

        try {
            rawResourceDataSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(rawResId)));

            MediaSource mediaSource = new ProgressiveMediaSource.Factory(new PlayerHolder(rawResourceDataSource)).createMediaSource(MediaItem.fromUri(rawResourceDataSource.getUri()));

            AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
            audioAttributesBuilder.setContentType(C.CONTENT_TYPE_MUSIC);
            audioAttributesBuilder.setUsage(C.USAGE_MEDIA);
            AudioAttributes audioAttributes = audioAttributesBuilder.build();

            exoPlayer.setAudioAttributes(audioAttributes, false);
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            exoPlayer.prepare(mediaSource);
            exoPlayer.setVolume((float) AppSettings.getCurrentVolume(context) / VOLUME_STEPS);
            exoPlayer.setPlayWhenReady(true);

        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }

        // Chrono init
        PlayerService.updateChrono(0);
        PlayerService.updateSoundName(context);

        // Now set a sleep timer if the sound is locked in the free version
        if (!AppSettings.isMuted(context) && !SoundList.sounds[PlayerService.soundIndex].isFree()) {

            // Set a sleep timer of 2 minutes
            PlayerActivity.cancelSleepTimer();
            PlayerActivity.setTimerText(PlayerService.formatTime(120000));
            // 120000 ms is two minutes, shown beforehand as "00:02:00".
            long duration = 120000;

            // The previous timer is cancelled so that two timers can't both send the terminate
            // action.
            if (sleepTimer != null) sleepTimer.cancel();
            sleepTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    PlayerActivity.setTimerText(PlayerService.formatTime(millisUntilFinished));

                    if (counter[0] == 60) {
                        counter[0] = 0;
                        // The extra second keeps the hh:mm display from dropping a minute early.
                        // For example, a tick at 119990 gives 120990, which shows "00:02" rather
                        // than "00:01".
                        PlayerService.updateChrono(millisUntilFinished + 1000);
                    }
                    counter[0]++;
                }

                @Override
                public void onFinish() {
                    // Going through the service tears down the notification and the foreground
                    // state, not just the sound.
                    Intent intent = new Intent(context, PlayerService.class);
                    intent.setAction("actionTerminate");
                    context.startService(intent);
                    PlayerActivity.resetTimerDisplay();
                    PlayerService.updateChrono(0);
                }
            }.start();
        }

    }


    /**********************************************************************************************************************
     * Changes the volume of the sound player
     *
     * @param percentage: volume percentage to be set (0-100%)
     **********************************************************************************************************************/
    public static void setVolume(int percentage) {

        // For example, 50 becomes 0.5.
        float volume = (float)percentage / VOLUME_STEPS;

        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }

    }

    /**********************************************************************************************************************
     * Stops the sound player and the sleep timer
     **********************************************************************************************************************/
    public static void stop() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            // Cleared, so that a later play does not reset a sleep timer that the user set.
            sleepTimer = null;
            PlayerActivity.resetTimerDisplay();
        }

        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            // Released, so that a discarded player frees its threads and decoders.
            exoPlayer.release();
            // Null marks that nothing is playing; both play()'s early return and setVolume depend
            // on it.
            exoPlayer = null;
        }
    }

}
