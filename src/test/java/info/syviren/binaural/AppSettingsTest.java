/*
 * Checks that AppSettings writes its first-run defaults to the preferences file, and that the
 * values it saves are read back after the static state is reset as by a new process.
 */
package info.syviren.binaural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

public class AppSettingsTest extends AppTest {

    @Test
    public void firstRunWritesDefaultsAndValuesSurviveAReload() {
        SharedPreferences prefs = app.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        assertEquals(80, AppSettings.getCurrentVolume(app));
        assertEquals(-2, prefs.getInt("favoriteSoundIndex", 0));
        assertTrue(prefs.getBoolean("gyroscopeActivated", false));

        AppSettings.setCurrentVolume(app, 40);
        AppSettings.setFavoriteIndex(app, 5);
        AppSettings.setMuted(app, true);
        // Only the static fields are reset, not the preferences file, so the reads below must come
        // from the file.
        newProcess();
        assertEquals(40, AppSettings.getCurrentVolume(app));
        assertEquals(5, AppSettings.getFavoriteIndex(app));
        assertTrue(AppSettings.isMuted(app));
    }
}
