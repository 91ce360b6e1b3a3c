/*
 * Runs the player screen for the sound at PlayerService.soundIndex, a static index shared with the
 * service. Swipes change the index with wrap-around and run a slide-out animation; when it ends,
 * the new sound plays and the new panorama slides in. The play button and the sleep timer reach
 * playback as intents to PlayerService. Views and the timer are held in static fields so that
 * static methods such as showPlayIcon or setTimerText can update this screen from outside, with
 * null checks for when it has not been created. On create it also asks for a rating prompt and,
 * when AppSettings.isMuted is false, an interstitial and a native banner.
 */
package info.syviren.binaural.player;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.ads.nativetemplates.NativeTemplateLoader;
import com.nvanbenschoten.motion.ParallaxImageView;

import ratedialog.RateDialog;
import ratedialog.RateDialogConfig;
import ratedialog.RateDialogListener;
import ratedialog.StorePage;

import info.syviren.binaural.AppSettings;
import info.syviren.binaural.MainActivity;
import info.syviren.binaural.Panorama;
import info.syviren.binaural.R;
import info.syviren.binaural.SoundList;
import info.syviren.binaural.ToastHelper;
import info.syviren.binaural.ads.InterstitialMediation;
import info.syviren.binaural.consent.ConsentPreferences;

public class PlayerActivity extends AppCompatActivity implements SleepTimerDialog.DurationListener {

    /**
     * The play button's tag, "play" or "stop", mirrors its icon, and onClickPlay reads the tag to
     * choose the command to send.
     */
    private static ImageView playButton;
    private static ImageView favoriteButton;
    private static ImageView lockedButton;

    /**
     * Only one sleep timer exists; a new duration, a sound change or a stop cancels it.
     */
    private static CountDownTimer sleepTimer;

    /**
     * Set in onResume and cleared in onPause; the timer skips on-screen updates while this is
     * false.
     */
    private static boolean isForeground;

    /**
     * Screen width plus 10 pixels, so the slide animations move the panorama fully off screen.
     */
    private static int panWidth;

    private static TextView timerText;

    private SeekBar volumeBar;
    private ParallaxImageView panoramaView;

    private TranslateAnimation slideInFromLeftAnim;
    private TranslateAnimation slideInFromRightAnim;
    private TranslateAnimation slideRightAnim;

    private TranslateAnimation slideLeftAnim;

    private int volume;


    public static void showPlayIcon() {
        if (playButton != null) {
            playButton.setTag("play");
            playButton.setImageResource(R.drawable.button_play);
        }
    }

    public static void showStopIcon() {
        if (playButton != null) {
            playButton.setTag("stop");
            playButton.setImageResource(R.drawable.button_stop);
        }
    }

    public static void resetTimerDisplay() {

        if (timerText != null) {
            timerText.postDelayed(() -> timerText.setText(R.string.infinity), 50);
        }
        if (sleepTimer != null)
            sleepTimer.cancel();
    }


    /**
     * Returns one star per rating point, with a minimum of one. Rating 3 starts with one star and
     * the loop adds two more; rating 0 still gives one.
     */
    private String buildRatingStars(int rating) {
        StringBuilder ratingStr = new StringBuilder("\u2605");
        for (int i = 1; i < rating; i++)
            ratingStr.append("\u2605");
        return ratingStr.toString();
    }

    private void initSlideAnimations() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // For a 1080-pixel-wide display this is 1090, so each slide travels 1090 pixels in 250 ms.
        panWidth = size.x + 10;

        // Swiping right plays this animation. The old image leaves to the right, then the end
        // handler switches the sound and brings the new image in from the left.
        slideRightAnim =
                new TranslateAnimation(0, panWidth, 0, 0);
        slideRightAnim.setDuration(250);
        slideRightAnim.setFillAfter(true);
        slideRightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Both slide handlers switch the play icon and the notification to stop as the
                // slide begins, because the new sound starts when it ends.
                showStopIcon();
                PlayerService.showStopButton(PlayerActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (PlayerService.soundIndex == AppSettings.getFavoriteIndex(PlayerActivity.this))
                    favoriteButton.setImageResource(R.drawable.favorite_marked);
                else
                    favoriteButton.setImageResource(R.drawable.favorite_not_marked);

                // The swipe handler already changed the index, so this plays the new sound.
                SoundPlayer.play(SoundList.sounds[PlayerService.soundIndex].getRawResId());

                // Si el timer está activo, se cancela
                if (sleepTimer != null)
                    sleepTimer.cancel();

                panoramaView.setImageResource(SoundList.sounds[PlayerService.soundIndex].getBigImageResId());
                // slideInFromLeftAnim is assigned later in this method. The listener reads the
                // field when the animation ends, by which time it is set.
                panoramaView.startAnimation(slideInFromLeftAnim);

                updateLockedIcon();   // Se actualiza el icono de que no es version premium o se oculta
            }
        });


        slideInFromLeftAnim = new TranslateAnimation(-panWidth, 0, 0, 0);
        slideInFromLeftAnim.setDuration(250);
        slideInFromLeftAnim.setFillAfter(true);


        // Mirrors slideRightAnim for left swipes: out to the left, in from the right. Unlike it,
        // the end handler here also refreshes the notification's stop button.
        slideLeftAnim =
                new TranslateAnimation(0, -panWidth, 0, 0);
        slideLeftAnim.setDuration(250);
        slideLeftAnim.setFillAfter(true);
        slideLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showStopIcon();
                PlayerService.showStopButton(getApplicationContext());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PlayerService.showStopButton(getApplicationContext());

                if (PlayerService.soundIndex == AppSettings.getFavoriteIndex(PlayerActivity.this))
                    favoriteButton.setImageResource(R.drawable.favorite_marked);
                else
                    favoriteButton.setImageResource(R.drawable.favorite_not_marked);

                SoundPlayer.play(SoundList.sounds[PlayerService.soundIndex].getRawResId());

                // Si el timer está activo, se cancela
                if (sleepTimer != null)
                    sleepTimer.cancel();

                panoramaView.setImageResource(SoundList.sounds[PlayerService.soundIndex].getBigImageResId());
                panoramaView.startAnimation(slideInFromRightAnim);

                updateLockedIcon();    // Se actualiza el icono de que no es version premium
            }
        });


        slideInFromRightAnim = new TranslateAnimation(panWidth, 0, 0, 0);
        slideInFromRightAnim.setDuration(250);
        slideInFromRightAnim.setFillAfter(true);

    }

    /**
     * When isMuted is true or the sound is free, the lock hides and the timer shows infinity.
     * Otherwise the lock appears after 200 ms and the timer text is left as is.
     */
    private void updateLockedIcon() {
        if (AppSettings.isMuted(this) || SoundList.sounds[PlayerService.soundIndex].isFree()) {
            lockedButton.setVisibility(View.GONE);
            timerText.setText(R.string.infinity);
        } else
            lockedButton.postDelayed(() -> lockedButton.setVisibility(View.VISIBLE), 200);
    }

    private void showFeedbackDialog() {
        RateDialogListener listener = new RateDialogListener() {

            @Override
            public void onNo() {
            }

            @Override
            public void onLowerRating(final int rating) {

                // The stars are built once so the mail subject can use them when the button is
                // tapped.
                final String ratingStr = buildRatingStars(rating);

                DialogInterface.OnClickListener clickFeedbackListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends; the negative one shares the listener and
                        // just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                            intent.putExtra(Intent.EXTRA_SUBJECT,
                                    getApplication().getString(R.string.app_name)
                                            + ": "
                                            + ratingStr);

                            // The chooser lets the user pick a mail app; the recipient comes from
                            // the email string resource.
                            startActivity(Intent.createChooser(intent, getString(R.string.sendMail)));
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
                builder.setTitle(R.string.nc_utils_rate_dialog_title);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(R.string.sendMail);
                builder.setPositiveButton(R.string.nc_utils_feedback_confirm, clickFeedbackListener);
                builder.setNegativeButton(R.string.nc_utils_rate_dialog_no, clickFeedbackListener);
                builder.show();
            }

            @Override
            public void onTopRating(int rating) {
                StorePage.open(PlayerActivity.this);
            }

            @Override
            public void onLater() {
            }

        };

        RateDialogConfig config = new RateDialogConfig(2, 3, 5, listener);
        // RateDialog decides whether the prompt is due. Low ratings lead to the mail dialog and
        // top ratings to the store page.
        new RateDialog(this, config).showIfDue();
    }

    public static void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
    }

    public static void setTimerText(String text) {
        if (timerText != null) {
            timerText.setText(text);
        }
    }

    @Override
    public void onDurationSet(long duration) {

        // A zero duration returns before playback starts or any timer is touched.
        if (duration == 0)
            return;

        // Setting a timer also sends actionPlay, so the sound starts if it was stopped.
        Intent i = new Intent(this, PlayerService.class);
        i.setAction("actionPlay");
        startService(i);

        final int[] count = {60};  // actualiza el chrono del notification en cada minuto

        // Mostrar el timer y empezar la cuenta atrás.
        if (timerText != null)
            timerText.setText(PlayerService.formatTime(duration));

        if (sleepTimer != null)
            sleepTimer.cancel();

        // count is a one-element array so this anonymous timer can change it while the local stays
        // effectively final. The timer ticks every 1000 ms.
        sleepTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onFinish() {
                // Detener el sonido
                Intent i = new Intent(PlayerActivity.this, PlayerService.class);
                i.setAction("actionTerminate");
                // When the countdown ends, actionTerminate is sent rather than the stop action
                // used by the play button.
                startService(i);

                // Mostrar infinito en el timer
                timerText.setText(R.string.infinity);
            }

            @Override
            public void onTick(long millisUntilFinished) {

                // While the screen is not in the foreground the text is not updated, but the
                // notification chrono still is.
                if (isForeground)
                    // Actualizar el timer en pantalla
                    timerText.setText(PlayerService.formatTime(millisUntilFinished));

                // Actualizar el chrono del Notification
                if (count[0] == 60) {
                    // count starts at 60, so the first tick pushes the chrono. After that every
                    // 60th tick does, about once a minute at 1000 ms per tick.
                    count[0] = 0;
                    PlayerService.updateChrono(millisUntilFinished + 1000);   // para que vaya actualizando al minuto justo
                }
                count[0]++;
            }
        }.start();
    }


    public void onClickFavorite(View v) {
        ImageView favoriteView = (ImageView) v;

        // Si el currentSoundId es distinto al favorito, entonces se añade como marca de favorito
        // Si no, se elimina la marca de favorito.
        if (AppSettings.getFavoriteIndex(PlayerActivity.this) != PlayerService.soundIndex) {
            favoriteView.setImageResource(R.drawable.favorite_marked);
            AppSettings.setFavoriteIndex(PlayerActivity.this, PlayerService.soundIndex);
            ToastHelper.show(AppSettings.isMuted(PlayerActivity.this)
                    ? R.string.setFavorite : R.string.setFavoriteOnlyPremium, PlayerActivity.this);

        } else {
            favoriteView.setImageResource(R.drawable.favorite_not_marked);
            // -2 is stored as the favorite index. No sound index is negative, so no sound shows as
            // favorite afterwards.
            AppSettings.setFavoriteIndex(PlayerActivity.this, -2);
        }
    }

    public void onClickHome(View v) {
        Intent i = new Intent(PlayerActivity.this, MainActivity.class);

        // CLEAR_TOP returns to an existing MainActivity in this task and drops the activities
        // above it, this one included.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction("fromPlayer");
        startActivity(i);
    }

    public void onClickLocked(View v) {
        ToastHelper.show(R.string.premiumVersion, PlayerActivity.this);
    }

    public void onClickPlay(View v) {

        playButton.setEnabled(false);
        playButton.postInvalidate();
        playButton.postDelayed(() -> playButton.setEnabled(true), 700);  // prevent double click

        Intent i = new Intent(PlayerActivity.this, PlayerService.class);
        // Tag "stop" means the sound is playing: stop it, cancel the timer and zero the
        // notification chrono. Any other tag starts playback.
        if (playButton.getTag().equals("stop")) {
            playButton.setTag("play");
            playButton.setImageResource(R.drawable.button_play);
            i.setAction("actionStopActivity");

            // Se cancela el contador, y se resetea el cronometro del notification
            if (sleepTimer != null)
                sleepTimer.cancel();

            timerText.setText(R.string.infinity);
            PlayerService.updateChrono(0);

        } else {
            playButton.setTag("stop");
            playButton.setImageResource(R.drawable.button_stop);
            i.setAction("actionPlay");
        }

        startService(i);
    }

    public void onClickTimer(View v) {

        // Uses the same condition that hides the lock icon in updateLockedIcon.
        if (AppSettings.isMuted(this) || SoundList.sounds[PlayerService.soundIndex].isFree()) {
            SleepTimerDialog fragment = new SleepTimerDialog();
            fragment.show(getFragmentManager(), "dialog");
        } else
            ToastHelper.show(R.string.premiumVersion, PlayerActivity.this);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // The animations are built before the swipe listener below can start them.
        initSlideAnimations();

        volumeBar = findViewById(R.id.sbVolume);
        timerText = findViewById(R.id.tvTimer);
        lockedButton = findViewById(R.id.ivLocked);
        panoramaView = findViewById(R.id.panorama_image_view);
        panoramaView.setOnTouchListener(new SwipeTouchListener(PlayerActivity.this) {

            @Override
            public void onSwipeLeft() {
                if (AppSettings.isMuted(PlayerActivity.this)) {
                    // Wraps forward. With nine sounds, index 8 goes to 0.
                    PlayerService.soundIndex = (PlayerService.soundIndex == SoundList.sounds.length - 1) ? 0 : PlayerService.soundIndex + 1;

                    panoramaView.startAnimation(slideLeftAnim);
                } else {
                    ToastHelper.showWithIcon(R.string.premiumVersion, R.drawable.swipe, PlayerActivity.this);
                }
            }

            @Override
            public void onSwipeRight() {

                if (AppSettings.isMuted(PlayerActivity.this)) {
                    // Wraps backward. With nine sounds, index 0 goes to 8.
                    PlayerService.soundIndex = (PlayerService.soundIndex == 0 ? SoundList.sounds.length : PlayerService.soundIndex) - 1;
                    panoramaView.startAnimation(slideRightAnim);
                } else {
                    ToastHelper.showWithIcon(R.string.premiumVersion, R.drawable.swipe, PlayerActivity.this);
                }
            }
        });
        playButton = findViewById(R.id.ivPlay);
        favoriteButton = findViewById(R.id.ivFavorite);

        // Needs lockedButton and timerText, so it runs after both are looked up.
        updateLockedIcon();

        timerText.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
        timerText.setTextColor(ContextCompat.getColor(this, R.color.black));

        Panorama panorama = SoundList.sounds[PlayerService.soundIndex];
        panoramaView.setImageResource(panorama.getBigImageResId());

        // Only the marked icon is set here; otherwise the layout's default icon stays.
        if (AppSettings.getFavoriteIndex(PlayerActivity.this) == PlayerService.soundIndex)
            favoriteButton.setImageResource(R.drawable.favorite_marked);

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change is applied live; the value is saved only when the drag ends.
                volume = progress;
                SoundPlayer.setVolume(volume);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                SoundPlayer.setVolume(volume);
                AppSettings.setCurrentVolume(getApplicationContext(), volume);
            }
        });

        // Establecer volumen previo
        volumeBar.setProgress(AppSettings.getCurrentVolume(PlayerActivity.this));

        // Actualizar el icono del botón Play (puede darse el caso de que esté sonando el binaural cuando este activity se abre)
        if (PlayerService.isPlaying()) {
            playButton.setTag("stop");
            playButton.setImageResource(R.drawable.button_stop);
        } else {
            playButton.setTag("play");
            playButton.setImageResource(R.drawable.button_play);
        }

        // The interstitial comes from MainActivity's shared instance and shows only if it was
        // already loaded. Errors are ignored, and no new ad is requested here.
        if (!AppSettings.isMuted(this)) {
            InterstitialMediation intAd = MainActivity.interstitialAd;
            if (intAd != null) {
                try {
                    intAd.showAd(PlayerActivity.this);
                } catch (Exception e) {
                }
            }
        }

        showFeedbackDialog();

        if (!AppSettings.isMuted(this)) {
            // The banner reads the consent flag from ConsentPreferences at this point.
            NativeTemplateLoader loader = new NativeTemplateLoader(
                    getString(R.string.nativeAdmobId),
                    findViewById(R.id.native_banner),
                    "PlayerActivity",
                    ConsentPreferences.isNonPersonalized());

            loader.loadAd(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The parallax view listens to sensors only while visible; onResume registers it again.
        panoramaView.unregisterSensorManager();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        panoramaView.registerSensorManager();
        isForeground = true;
    }
}
