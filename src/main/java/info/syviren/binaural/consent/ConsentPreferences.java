/*
 * Keeps two consent flags, whether the consent dialog was shown and the tailoredAds flag, in
 * static fields backed by private SharedPreferences. It also keeps an npa extras bundle that
 * follows the tailoredAds flag. init must run first: it stores the context the setters reuse and
 * creates the bundle that setTailoredAds writes into. fetchVendorConsent is a separate blocking
 * network check whose result decides whether the dialog is needed.
 */
package info.syviren.binaural.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class ConsentPreferences {
    private static boolean gdprShown;
    private static boolean tailoredAds;

    private static Context context;
    private static SharedPreferences prefs;
    private static Bundle adRequestExtras;

    public static boolean isNonPersonalized() {
        return !tailoredAds;
    }

    public static boolean isGdprShown() {
        return gdprShown;
    }

    public static void init(Context context) {

        // Only the first context is kept; later calls just reload the flags from storage.
        if (ConsentPreferences.context == null) {
            ConsentPreferences.context = context;
            prefs = context.getSharedPreferences("tailoredAds_prefs", Context.MODE_PRIVATE);

            // The first run seeds the defaults: dialog not shown and tailoredAds true.
            if (!prefs.contains("grprShown")) {
                SharedPreferences.Editor editPrefs = prefs.edit();
                editPrefs.putBoolean("grprShown", false);
                editPrefs.putBoolean("tailoredAds", true);
                editPrefs.apply();
            }
        }

        gdprShown = prefs.getBoolean("grprShown", false);
        tailoredAds = prefs.getBoolean("tailoredAds", true);

        adRequestExtras = new Bundle();

        // tailoredAds true is stored as npa "1" and false as "0"; setTailoredAds keeps the same
        // mapping.
        adRequestExtras.putString("npa", tailoredAds ? "1" : "0");
    }

    public static boolean fetchVendorConsent() {

        String strURL = "https://adservice.google.com/getconfig/pubvendors";

        // This is a blocking network read, so it must run off the main thread, as GdprDialogTask
        // does in doInBackground.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(strURL).openStream()))) {

            String inputLine;
            String jsonStr = "";
            while ((inputLine = in.readLine()) != null) {
                jsonStr += inputLine;
            }

            // Lines are joined without separators, and the result is true if the word true appears
            // anywhere in the response. Read or network failures give false.
            return jsonStr.contains("true");

        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return false;
    }

    public static void setGdprShown(boolean value) {

        // Reopens storage from the context saved by init, so init must have been called.
        if (prefs == null)
            prefs = context.getSharedPreferences("tailoredAds_prefs", Context.MODE_PRIVATE);

        gdprShown = value;
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putBoolean("grprShown", value);
        editPrefs.apply();
    }

    public static void setTailoredAds(boolean value) {
        if (prefs == null)
            prefs = context.getSharedPreferences("tailoredAds_prefs", Context.MODE_PRIVATE);

        tailoredAds = value;
        adRequestExtras.putString("npa", value ? "1" : "0");
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putBoolean("tailoredAds", value);
        editPrefs.apply();
    }
}
