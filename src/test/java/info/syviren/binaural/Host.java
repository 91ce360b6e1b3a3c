/*
 * Drives the app under Robolectric in place of the system. start builds an activity up to its
 * resumed state after pausing and stopping the one before. run advances the main looper's clock in
 * 100 ms steps, and after each step drains what the app asked to start: services first, then its
 * own activities, and finally it destroys a finishing activity. runUntil repeats short runs with
 * real sleeps so background threads can finish, and endAnimations forces view animations to their
 * end for drawing.
 */
package info.syviren.binaural;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;


import info.syviren.binaural.player.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part under Robolectric: runs the main looper, starts the activities and the
 * service that the app asks for, and ends the activities that finish.
 */
public class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> current;
    private ServiceController<PlayerService> service;

    public Activity current() {
        return current == null ? null : current.get();
    }

    public Activity start(Intent intent) {
        try {
            // The intent must name a component; its class is loaded by name, so only explicit
            // intents can be started here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (current != null && !current.get().isFinishing()) {
                current.pause().stop();
            }
            current = Robolectric.buildActivity(type, intent).setup();
            return current.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the app for the given time of its clock and one frame more, starting what it asks for on
     * the way. A frame lets the messages behind a pending layout run.
     */
    public void run(Duration duration) {
        // Steps are 100 ms and round up: run(150 ms) idles 0–100 and then 100–200, so the clock
        // moves 200 ms before the final 16 ms frame.
        for (long step = 0; step < duration.toMillis(); step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startRequested();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        startRequested();
    }

    /** Runs the app, background threads included, until the condition holds (five seconds at most). */
    public void runUntil(BooleanSupplier condition) throws InterruptedException {
        // 250 tries with a 20 ms real sleep each make five seconds, and each try also moves the
        // app clock by one 16 ms frame. A condition still false at the end returns quietly, so
        // callers assert afterwards.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            run(Duration.ZERO);
        }
    }

    /**
     * Robolectric draws no frames, so view animations never move on by themselves: this plays the
     * first and the last frame of each one below the view, which calls their listeners, and
     * clears it as Android does.
     */
    public static void endAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            if (!animation.hasEnded()) {
                long now = AnimationUtils.currentAnimationTimeMillis();
                animation.initialize(view.getWidth(), view.getHeight(), view.getWidth(), view.getHeight());
                animation.getTransformation(now, new Transformation());
                // The second call lands at the start time plus the duration hint, so the animation
                // reaches its end and fires its end listener.
                animation.getTransformation(now + animation.computeDurationHint(), new Transformation());
            }
            if (!animation.getFillAfter()) {
                view.clearAnimation();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void startRequested() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent != null) {
            // One PlayerService is created and reused for every start command until it stops
            // itself; it is then destroyed, and the next start creates a new one.
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 0);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            // Idling lets the work the command posted run, and recursing drains any further starts
            // it queued.
            shadowOf(Looper.getMainLooper()).idle();
            startRequested();
        } else if ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents for other packages, such as browser or chooser intents, are taken off the
            // queue and ignored.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                start(intent);
            }
            startRequested();
        } else if (current != null && current.get().isFinishing()) {
            current.pause().stop().destroy();
        }
    }
}
