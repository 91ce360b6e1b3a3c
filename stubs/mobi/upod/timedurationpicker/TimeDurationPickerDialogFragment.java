/*
 * Builds an alert dialog around a duration picker, seeded from the two overridable hooks; OK calls
 * onDurationSet, while cancel does nothing.
 */
package mobi.upod.timedurationpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Small working replacement for mobi.upod's duration picker dialog: OK hands the chosen duration,
 * in milliseconds, to onDurationSet.
 */
public abstract class TimeDurationPickerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimeDurationPicker picker = new TimeDurationPicker(getActivity());
        picker.setTimeUnits(setTimeUnits());
        picker.setDuration(getInitialDuration());
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onDurationSet(picker, picker.getDuration()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    protected long getInitialDuration() {
        return 0;
    }

    protected int setTimeUnits() {
        return TimeDurationPicker.HH_MM_SS;
    }

    public abstract void onDurationSet(TimeDurationPicker view, long duration);
}
