// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView 4.1.x): a date picker in a
// bottom dialog; confirming hands the chosen day (at 00:00) to the listener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final PickerDialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        DatePicker datePicker = new DatePicker(context);
        dialog = new PickerDialog(context, null, datePicker, v -> {
            if (listener != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                listener.onTimeSelect(calendar.getTime(), v);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
