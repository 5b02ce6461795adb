package com.qualator.rochman;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the digits of the watched field with commas as the user types, e.g. "1500000" becomes
 * "1,500,000". A decimal part after "." is kept as typed. trimCommaOfString gives back the plain
 * number text for parsing.
 */
public class NumberTextWatcherForThousand implements TextWatcher {

    private EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String value = s.toString();
        if (value.isEmpty()) {
            return;
        }
        String plain = trimCommaOfString(value);
        String integerPart = plain;
        String decimalPart = "";
        int dot = plain.indexOf('.');
        if (dot >= 0) {
            integerPart = plain.substring(0, dot);
            decimalPart = plain.substring(dot);
        }
        // Only plain digits are grouped; anything else is left as typed.
        if (!integerPart.matches("[0-9]*")) {
            return;
        }
        String formatted = getDecimalFormattedString(integerPart) + decimalPart;
        if (!formatted.equals(value)) {
            // The watcher is taken off while the text is replaced, or setText would call it again.
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }

    private static String getDecimalFormattedString(String digits) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = digits.length() - 1; i >= 0; i--) {
            if (count == 3) {
                builder.insert(0, ',');
                count = 0;
            }
            builder.insert(0, digits.charAt(i));
            count++;
        }
        return builder.toString();
    }

    /**
     * "1,500,000" gives "1500000".
     */
    public static String trimCommaOfString(String string) {
        if (string.contains(",")) {
            return string.replace(",", "");
        }
        return string;
    }
}
