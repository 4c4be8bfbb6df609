// Stands in for the time picker library com.bigkoo.pickerview (Android-PickerView, not on Maven Central): its builder.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

/**
 * Builds a TimePickerView that hands on to the framework DatePickerDialog.
 */
public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean[] type;
    private int submitColor;
    private int cancelColor;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Which of year, month, day, hour, minute, second are picked (kept; the dialog picks a date). */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /** The colour of the OK button. */
    public TimePickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    /** The colour of the cancel button. */
    public TimePickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public TimePickerView build() {
        // type is dropped, so unlike the library no time of day is picked.
        return new TimePickerView(context, listener, submitColor, cancelColor);
    }
}
