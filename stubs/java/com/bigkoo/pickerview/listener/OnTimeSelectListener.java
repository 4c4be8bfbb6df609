// Stands in for the time picker library com.bigkoo.pickerview (Android-PickerView, not on Maven Central): its date listener.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** The date chosen; v is the picker's view, or null. */
    void onTimeSelect(Date date, View v);
}
