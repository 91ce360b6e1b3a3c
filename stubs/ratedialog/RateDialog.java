/*
 * Each showIfDue call counts one launch and saves the first-seen time. It then shows a five-star
 * dialog once launches reach launchTimes and installDays have passed, unless OK or No was already
 * pressed; Later saves nothing, so the dialog appears again on the next due call.
 */
package ratedialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RatingBar;

import info.syviren.binaural.R;

/**
 * Small working replacement for the rating-dialog library that no registry serves. It counts
 * launches and keeps the install time in preferences, and shows a rating bar when both are due,
 * until the user answers.
 */
public class RateDialog {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Activity activity;
    private final RateDialogConfig config;
    private final SharedPreferences prefs;

    public RateDialog(Activity activity, RateDialogConfig config) {
        this.activity = activity;
        this.config = config;
        prefs = activity.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    public void showIfDue() {
        long now = System.currentTimeMillis();
        long installTime = prefs.getLong("installTime", now);
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putLong("installTime", installTime).putInt("launches", launches).apply();
        if (prefs.getBoolean("answered", false) || launches < config.launchTimes
                || now - installTime < config.installDays * DAY) {
            return;
        }

        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.nc_utils_rate_dialog_title)
                .setView(ratingBar)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    answered();
                    int rating = (int) ratingBar.getRating();
                    if (rating >= config.storeRating) {
                        config.listener.onTopRating(rating);
                    } else {
                        config.listener.onLowerRating(rating);
                    }
                })
                .setNegativeButton(R.string.nc_utils_rate_dialog_no, (dialog, which) -> {
                    answered();
                    config.listener.onNo();
                })
                .setNeutralButton(R.string.nc_utils_rate_dialog_later, (dialog, which) -> config.listener.onLater())
                .show();
    }

    private void answered() {
        prefs.edit().putBoolean("answered", true).apply();
    }
}
