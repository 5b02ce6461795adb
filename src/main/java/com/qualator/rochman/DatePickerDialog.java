package com.qualator.rochman;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker opened on today's date whose result goes to the target fragment, which must
 * implement android.app.DatePickerDialog.OnDateSetListener (Fragment_Payment_Plan does). Set the
 * target with setTargetFragment before showing it.
 */
public class DatePickerDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new android.app.DatePickerDialog(getActivity(),
                (android.app.DatePickerDialog.OnDateSetListener) getTargetFragment(), year, month, day);
    }
}
