/*
 * Unlike pickerview's own wheel picker, show() opens the platform DatePickerDialog, which offers
 * only year, month and day.
 */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for pickerview's TimePickerView: shows Android's DatePickerDialog and hands the chosen
 * date (at midnight) to the listener.
 */
public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar calendar;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar start) {
        this.context = context;
        this.listener = listener;
        this.calendar = start;
    }

    public void show() {
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (listener != null) {
                    listener.onTimeSelect(calendar.getTime(), view);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
