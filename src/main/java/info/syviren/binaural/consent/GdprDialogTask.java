/*
 * Decides in the background whether to ask for ad consent, then acts on the UI thread. A positive
 * vendor check shows a non-cancellable dialog with two buttons. Each button stores a tailoredAds
 * value, marks the dialog as shown, starts the ads and replaces the calling activity with
 * MainActivity. A negative check stores the flags directly and shows nothing. The context must be
 * an Activity, since it is cast to one to finish it.
 */
package info.syviren.binaural.consent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import info.syviren.binaural.LoadingActivity;
import info.syviren.binaural.MainActivity;
import info.syviren.binaural.R;

public class GdprDialogTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;

    public GdprDialogTask(Context context) {
        this.context = context;
    }

    /**
     * Saves the shown flag and starts the ads with the choice just stored. It then finishes this
     * activity and opens MainActivity with a fade.
     */
    private void finishAndOpenMain(Dialog dialog) {
        ConsentPreferences.setGdprShown(true);
        dialog.dismiss();

        LoadingActivity.initAds(context);

        ((Activity) context).finish();
        context.startActivity(new Intent(context, MainActivity.class));
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onAcceptClicked(Dialog dialog, View v) {
        // Accept stores tailoredAds false, and decline stores true. The flag works as npa:
        // isNonPersonalized() reaches the ads as personalizedAds, so accept gives npa "0". Both
        // paths then leave this screen the same way.
        ConsentPreferences.setTailoredAds(false);
        finishAndOpenMain(dialog);
    }

    private void onDeclineClicked(Dialog dialog, View v) {
        ConsentPreferences.setTailoredAds(true);
        finishAndOpenMain(dialog);
    }

    private void showDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gdpr);
        dialog.setTitle(R.string.app_name);
        // The dialog is not cancellable, so back or outside taps cannot close it before a choice
        // is stored.
        dialog.setCancelable(false);

        Button acceptButton = dialog.findViewById(R.id.btAceptar);
        Button declineButton = dialog.findViewById(R.id.btCancelar);
        acceptButton.setOnClickListener(v -> onAcceptClicked(dialog, v));
        declineButton.setOnClickListener(v -> onDeclineClicked(dialog, v));

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, 800);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return ConsentPreferences.fetchVendorConsent();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On a false result nothing else happens here: this task starts no ads and does not open
        // MainActivity.
        if (result) {
            showDialog();
        } else {
            ConsentPreferences.setGdprShown(true);
            ConsentPreferences.setTailoredAds(false);
        }
    }
}
