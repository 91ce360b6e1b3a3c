/*
 * Keeps a few app settings in static fields backed by a private SharedPreferences file, and loads
 * them once per process on the first getter call. Getters call loadSettings before returning.
 * Setters update their field and write only their own key at once, opening the preferences file
 * themselves if no getter ran yet. The muted flag is what the other screens check to hide locks,
 * banners and ads, and it is set after a purchase.
 */
package info.syviren.binaural;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    /**
     * Set once loadSettings finishes, so later getters return the cached fields without touching
     * the file.
     */
    private static boolean settingsLoaded;
    private static android.content.SharedPreferences preferences;

    private static boolean gyroscopeActivated = true;
    private static int defaultSoundIndex = 0;
    /**
     * Negative means no favorite: MainActivity only acts on a favorite of 0 or more.
     */
    private static int favoriteSoundIndex = -2;
    private static int currentVolume = 80;
    private static boolean mutedVolume;

    public static int getCurrentVolume(Context context) {
        loadSettings(context);
        return currentVolume;
    }

    public static int getFavoriteIndex(Context context) {
        loadSettings(context);
        return favoriteSoundIndex;
    }

    public static boolean isMuted(Context context) {
        loadSettings(context);
        return mutedVolume;
    }

    public static void loadSettings(Context context) {
        if (settingsLoaded) {
            return;
        }

        if (preferences == null) {
            preferences = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        }

        // The gyroscope key marks whether this is a first run. When it is missing, all five
        // current values are written so the file is complete; otherwise every field is read back,
        // with its current value as fallback.
        if (!preferences.contains("gyroscopeActivated")) {
            SharedPreferences.Editor ed = preferences.edit();
            ed.putBoolean("gyroscopeActivated", gyroscopeActivated);
            ed.putInt("defaultSoundIndex", defaultSoundIndex);
            ed.putInt("favoriteSoundIndex", favoriteSoundIndex);
            ed.putInt("currentVolume", currentVolume);
            ed.putBoolean("muted_volume", mutedVolume);
            // commit writes synchronously on the calling thread, so the next launch already sees
            // these values.
            ed.commit();
        } else {
            gyroscopeActivated = preferences.getBoolean("gyroscopeActivated", gyroscopeActivated);
            defaultSoundIndex = preferences.getInt("defaultSoundIndex", defaultSoundIndex);
            favoriteSoundIndex = preferences.getInt("favoriteSoundIndex", favoriteSoundIndex);
            currentVolume = preferences.getInt("currentVolume", currentVolume);
            mutedVolume = preferences.getBoolean("muted_volume", mutedVolume);
        }

        settingsLoaded = true;
    }

    /**
     * Works before loadSettings has run, because the new value is both committed and kept in the
     * field that a first-run write would store.
     */
    public static void setCurrentVolume(Context context, int volume) {
        currentVolume = volume;

        if (preferences == null) {
            preferences = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt("currentVolume", currentVolume);
        ed.commit();
    }

    public static void setFavoriteIndex(Context context, int index) {
        favoriteSoundIndex = index;

        if (preferences == null) {
            preferences = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt("favoriteSoundIndex", favoriteSoundIndex);
        ed.commit();
    }

    public static void setMuted(Context context, boolean muted) {
        mutedVolume = muted;

        if (preferences == null) {
            preferences = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("muted_volume", mutedVolume);
        ed.commit();
    }

}
