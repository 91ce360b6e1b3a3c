/*
 * Shows a picker for hours and minutes that starts at zero and forwards the chosen duration to the
 * host, which must implement DurationListener or the cast throws ClassCastException.
 */
package info.syviren.binaural.player;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import mobi.upod.timedurationpicker.TimeDurationPicker;
import mobi.upod.timedurationpicker.TimeDurationPickerDialogFragment;

public class SleepTimerDialog extends TimeDurationPickerDialogFragment {

    private DurationListener listener;

    @Override
    protected int setTimeUnits() {
        return TimeDurationPicker.HH_MM;
    }

    @Override
    protected long getInitialDuration() {
        return 0L;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below Android 6 the listener is taken here; from Android 6 it is left to
        // onAttach(Context), which assigns it on every call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener = (DurationListener) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (DurationListener) context;
    }

    @Override
    public void onDurationSet(TimeDurationPicker timeDurationPicker, long duration) {
        listener.onDurationSet(duration);
    }

    public interface DurationListener {
        void onDurationSet(long duration);
    }
}
