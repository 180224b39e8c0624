/*
 * Builds an AlertDialog around a NumberPicker whose entries are precomputed rating strings; the
 * picker's index selects one of them. The listener hears the chosen string when ok is pressed and
 * the caller's own selected string when cancel is pressed.
 */
package app.channel.form;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.telbeto.edusports.R;

/**
 * Picks a rating value from above minValue up to 5 in steps of 1/stepsPerUnit (2: 0.5, 1, ... 5).
 * With hasValue the picker starts at the value already chosen. Ok hands the value on as text
 * ("4.5", "5"); cancel hands on false and the old value.
 */
public class ValuePickerDialog {

    public interface OnValuePickedListener {
        void onValuePicked(boolean ok, String value);
    }

    final AlertDialog.Builder builder;

    public ValuePickerDialog(Activity activity, boolean hasValue, int stepsPerUnit, final String selected, int minValue,
                             final OnValuePickedListener listener) {
        // For minValue 0 and stepsPerUnit 2, count is 10 and the values run 0.5, 1, ..., 5. A
        // minValue above 5 makes count negative, and the array allocation then throws.
        int count = (5 - minValue) * stepsPerUnit;
        final String[] values = new String[count];
        // When no value matches, the picker starts on the last value, 5.
        int start = count - 1;
        for (int i = 0; i < count; i++) {
            double v = minValue + (i + 1) / (double) stepsPerUnit;
            // Whole numbers are shown without a decimal part, so 5.0 becomes "5" and can match a
            // stored "5".
            values[i] = v == Math.floor(v) ? String.valueOf((int) v) : String.valueOf(v);
            // The match is on the exact text, so a selected value of "5.0" is not found.
            if (hasValue && values[i].equals(selected)) start = i;
        }
        final NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(0);
        picker.setMaxValue(count - 1);
        picker.setDisplayedValues(values);
        picker.setValue(start);
        // Without wrapping, scrolling stops at the lowest and the highest value.
        picker.setWrapSelectorWheel(false);
        builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onValuePicked(true, values[picker.getValue()]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onValuePicked(false, selected);
                    }
                });
    }

    public void show() {
        builder.create().show();
    }
}
