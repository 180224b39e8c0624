/*
 * Keeps the verification screen's countryCode in step with the spinner by copying phoneCode from
 * the selected item.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.AdapterView;

import client.common.app.model.CountryCode;

class SpinnerSelectionListener implements android.widget.AdapterView.OnItemSelectedListener
{

    final MobileVerification verification;


    SpinnerSelectionListener(MobileVerification mobileverification)
    {
        verification = mobileverification;
    }

    public void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        // Each adapter item must be a CountryCode or the cast throws. When nothing is selected,
        // the last code is kept.
        verification.countryCode = ((CountryCode)adapterview.getItemAtPosition(i)).phoneCode;
    }

    public void onNothingSelected(AdapterView adapterview)
    {
    }
}
