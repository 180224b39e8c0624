/*
 * Keeps the verification screen's countryCode field in step with the country spinner by copying
 * the phone code of each selected entry; that field later prefixes the number sent to Firebase.
 */
package com.telbeto.edusports.firebasesignin;

import android.view.View;
import android.widget.AdapterView;

import client.common.app.model.CountryCode;

class CountrySelectionListener implements AdapterView.OnItemSelectedListener
{

	final FirebaseMobileVerification verification;

	CountrySelectionListener(FirebaseMobileVerification fmv)
	{
		verification = fmv;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		verification.countryCode = ((CountryCode) parent.getItemAtPosition(position)).phoneCode;
	}

	/**
	 * Clearing the selection leaves the last copied code in place.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

}
