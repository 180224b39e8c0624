package com.telbeto.edusports.activities;

import android.view.View;
import android.widget.AdapterView;

import client.common.app.model.CountryCode;

/** Keeps the dialling code of the chosen country for the registration. */
class CountrySelectionListener implements AdapterView.OnItemSelectedListener {
    final MobileVerificaionActivity activity;

    CountrySelectionListener(MobileVerificaionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.countryCode = ((CountryCode) parent.getItemAtPosition(position)).phoneCode;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
