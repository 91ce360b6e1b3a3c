/*
 * Drives a whole launch to take screenshots rather than to assert. LoadingActivity is started
 * through a launcher intent, then the test sleeps a real second and runs the app for one second,
 * twenty times over. Whenever Host reports a different current activity, the app runs five more
 * seconds, and show then draws and prints that screen.
 */
package info.syviren.binaural;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: launches LoadingActivity as Android's launcher would and lets the app run for 20
 * seconds of its clock, the 15 s consent re-check included. Each screen reached is written, once it
 * has had five seconds to settle, to target/screen-N-Name.png and its texts are printed. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        Activity shown = host.start(launch);
        int screens = 0;
        show(shown, ++screens);
        for (int second = 0; second < 20; second++) {
            // The real sleep gives the app's background threads time that the looper clock alone
            // would not.
            Thread.sleep(1000);
            host.run(Duration.ofSeconds(1));
            if (host.current() != shown) {
                shown = host.current();
                host.run(Duration.ofSeconds(5));
                show(shown, ++screens);
            }
        }
    }

    private static void show(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; drawing into it relies on the native
        // graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Animations are ended first, so views still fading in are drawn in their final state.
        Host.endAnimations(root);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + number + "-" + activity.getClass().getSimpleName() + ".png";
        // Writes under target relative to the working directory, which must already exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Hidden and empty TextViews print nothing; only ViewGroups are descended into.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
