package mobi.upod.timedurationpicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/** Small working replacement for mobi.upod's time duration picker, which no registry serves. */
public class TimeDurationPicker extends LinearLayout {
    public static final int HH_MM_SS = 0;
    public static final int HH_MM = 1;

    private final NumberPicker hours;
    private final NumberPicker minutes;
    private final NumberPicker seconds;

    public TimeDurationPicker(Context context) {
        super(context);
        hours = addPicker(23);
        minutes = addPicker(59);
        seconds = addPicker(59);
    }

    private NumberPicker addPicker(int maxValue) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMaxValue(maxValue);
        addView(picker);
        return picker;
    }

    public void setTimeUnits(int timeUnits) {
        // Any mode but HH_MM shows seconds; the library also offers MM_SS, which hides hours and
        // has no counterpart here.
        seconds.setVisibility(timeUnits == HH_MM ? GONE : VISIBLE);
    }

    public long getDuration() {
        return ((hours.getValue() * 60L + minutes.getValue()) * 60 + seconds.getValue()) * 1000;
    }

    public void setDuration(long millis) {
        long totalSeconds = millis / 1000;
        hours.setValue((int) (totalSeconds / 3600));
        minutes.setValue((int) (totalSeconds / 60 % 60));
        seconds.setValue((int) (totalSeconds % 60));
    }
}
