/*
 * Shows a date picker dialog whose starting day and earliest allowed day come from millisecond
 * values set before show. It reports the chosen day to MainActivity as the new due date or
 * instance date, depending on which flag was set. All four values go into the saved state and are
 * read back when the dialog is recreated, so a recreated dialog keeps its start, bound and target.
 */
package com.solriro.compliance.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.solriro.compliance.MainActivity;
import com.solriro.compliance.helpers.DateTimeHelper;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Both default to 0. Without the setters, the dialog opens at the epoch day in the device time
     * zone and allows any day from then on.
     */
    private long selectedTimeInMillis = 0;
    private long minTimeInMillis = 0;
    private boolean isDueDate = false;
    private boolean isInstanceDate = false;

    public void setSelectedTimeInMillis(long time) {
        selectedTimeInMillis = time;
    }

    public void setMinTimeInMillis(long time) {
        minTimeInMillis = time;
    }

    public void setIsDueDate(boolean value)
    {
        isDueDate = value;
    }

    public void setIsInstanceDate(boolean value)
    {
        isInstanceDate = value;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("selectedTimeInMillis", selectedTimeInMillis);
        outState.putLong("minTimeInMillis", minTimeInMillis);
        outState.putBoolean("isDueDate", isDueDate);
        outState.putBoolean("isInstanceDate", isInstanceDate);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog recreated with its activity gets back the values its setters gave.
        if (savedInstanceState != null) {
            selectedTimeInMillis = savedInstanceState.getLong("selectedTimeInMillis");
            minTimeInMillis = savedInstanceState.getLong("minTimeInMillis");
            isDueDate = savedInstanceState.getBoolean("isDueDate");
            isInstanceDate = savedInstanceState.getBoolean("isInstanceDate");
        }
        final Calendar c = Calendar.getInstance();
        // The day is taken in the device's default time zone. Calendar months are zero-based, as
        // DatePickerDialog expects, so month passes through unchanged.
        c.setTimeInMillis(selectedTimeInMillis);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // Days before the one containing minTimeInMillis cannot be chosen.
        datePickerDialog.getDatePicker().setMinDate(minTimeInMillis);

        return datePickerDialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Starts from the current moment and replaces only year, month and day, so the reported
        // milliseconds keep the current time of day. For example, picking day 10 at 14:30 gives
        // day 10, 14:30.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        Long date = calendar.getTimeInMillis();

        String dateString = DateTimeHelper.getSimpleDateFormat().format(calendar.getTime());

        // isDueDate is checked first, so it wins when both flags are set, and nothing is reported
        // when neither is set. The cast throws ClassCastException unless the dialog is hosted by
        // MainActivity.
        if(isDueDate)
        {
            ((MainActivity) getActivity()).setDueDate(date, dateString);
        }
        else if(isInstanceDate)
        {
            ((MainActivity) getActivity()).setInstanceDate(date, dateString);
        }
    }
}
