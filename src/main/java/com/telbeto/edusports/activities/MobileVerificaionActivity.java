/*
 * Collects a user's name, a mobile number with its country, and a dynamic set of extra profile
 * fields. It then either registers the device through mobile verification or, for a user who is
 * already logged in, submits only the extra fields. onCreate builds the form from
 * AppSettings.nameFormat, the stored extra-field definitions and the country-code resource, and
 * fills in and locks the identity fields when loginState is 1. On submit, validateInputs and
 * collectExtraFieldValues mark each missing field, and collectExtraFieldValues fills the shared
 * extraFieldValues array. submitRegistration then posts an AppMobileVerification request through
 * MediaUploadTask. onResult, the SmsVerificationSender callback, sends the collected extra fields
 * and closes the screen, so it relies on extraFieldValues having been filled by a successful
 * validation first.
 */
package com.telbeto.edusports.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.channel.network.upload.MediaUploadTask;
import app.intro.form.SmsVerificationSender;
import client.common.app.model.CountryCode;
import app.model.ExtraProfileField;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerificaionActivity extends BaseActivity implements View.OnClickListener, SmsVerificationSender.VerificationCallback
{
	public static boolean isRegistered = false;
	EditText firstNameField;
	EditText lastNameField;
	EditText mobileField;
	/**
	 * Phone country code of the current selection; validateInputs treats the value "Code" as no
	 * selection.
	 */
	public String countryCode;
	Spinner countrySpinner;
	String fullName = "";
	String firstName = "";
	String lastName = "";
	ArrayList<EditText> extraFields;
	ArrayList<ExtraProfileField> extraFieldInfos;
	/**
	 * Built by collectExtraFieldValues as an array of {field_id, field_value} objects and set back
	 * to null whenever collection fails, so a non-null array means every extra field was filled.
	 */
	JSONArray extraFieldValues = null;
	ProgressDialog progressDialog;

	private void setupToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle(R.string.register);
        }

		ViewUtils.styleToolbar(toolbar);
		ViewUtils.tintToolbar(toolbar);
		toolbar.setTitleTextColor(Color.parseColor(AppSettings.toolbarTextColor));
	}

	@Override
	public void onResult(boolean wasVerified, String error)
	{
		// A successful verification sends the extra fields, logs event "C", tells the shared state
		// the device is registered and closes the screen. A failure shows the error text in a
		// snackbar and keeps the form open for another try.
		if(wasVerified)
		{
			sendExtraInfo(extraFieldValues.toString());
			new AppEventLogger(this).logEvent("C");
			AppCore.AppState.viewUtils.onRegistered();
			finish();
		}
		else
		{
			Snackbar.make(findViewById(R.id.activity_mobile_verificaion), error, Snackbar.LENGTH_LONG).show();
		}
	}

	void sendExtraInfo(String values)
	{
		// Wraps the JSON in a message of type 64. The ampersand is escaped before the angle
		// brackets so the entities added for < and > are not escaped again; for example a<b&c
		// becomes a&lt;b&amp;c.
		String ms = "<lkkast>"
		+ "<mtype>" + 64 +"</mtype>"
		+ "<deviceid>" +AppCore.AppState.viewUtils.deviceId + "</deviceid>"
		+ "<fields>" + values.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</fields>"
		+ "</lkkast>";
		
		// The definitions, whose value fields collectExtraFieldValues has just set, are stored
		// locally as well as sent.
		new ChannelDatabase(AppCore.AppState).saveExtraFields(extraFieldInfos);
		
		AppCore.AppState.viewUtils.sendMessage(ms, 64, "Profile_ExtraInfo", false, "");
	}
	
	public void hideKeyboard()
	{
		// Check if no view has focus:
	    View view = this.getCurrentFocus();
	    // The window token comes from the focused view, so when nothing has focus the keyboard is
	    // left as it is.
	    if (view != null)
	    {
	        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	}

	@Override
	public void onClick(View v)
	{
		// A logged-in user's identity fields are locked, so only the extra fields are checked and
		// sent, with no new verification. Otherwise the whole form is validated before
		// registration is requested.
		if(AppCore.AppState.viewUtils.loginState == 1)
		{
			//check if changed info or empty fields before send
			if(collectExtraFieldValues())
			{
				sendExtraInfo(extraFieldValues.toString());
				finish();
			}
		}
		else
		{
			if(validateInputs())
			{
				submitRegistration();
			}
		}
	}

	boolean validateInputs()
	{
		// When offline, validation fails at once without marking any field.
		if(!AppCore.AppState.viewUtils.isNetworkAvailable())
		{
			return false;
		}
		else
		{
			// Each check clears goodInputs instead of returning, so every missing field gets its
			// error marker in a single pass.
			boolean goodInputs = true;

			// nameFormat 0 uses one name field; any other value requires both a first and a last
			// name.
			if(AppSettings.nameFormat == 0)
			{
				if(firstNameField.getText().toString().trim().isEmpty())
				{
					goodInputs = false;
					firstNameField.setError(getString(R.string.mandotory));
				}
			}
			else
			{
				if(firstNameField.getText().toString().trim().isEmpty())
				{
					goodInputs = false;
					firstNameField.setError(getString(R.string.mandotory));
				}

				if(lastNameField.getText().toString().trim().isEmpty())
				{
					goodInputs = false;
					lastNameField.setError(getString(R.string.mandotory));
				}
			}

			if(!collectExtraFieldValues())
			{
				goodInputs = false;
			}
			
			if(countryCode.equals("Code"))
			{
				goodInputs = false;
				
				// The spinner has no error state of its own, so the error is set on the TextView
				// of the selected item, when one exists.
				if(countrySpinner.getSelectedView() != null)
				{
					((TextView)countrySpinner.getSelectedView()).setError("");
				}
			}

			if(mobileField.getText().toString().trim().isEmpty())
			{
				goodInputs = false;
				mobileField.setError(getString(R.string.mandotory));
			}

			return goodInputs;
		}
	}

	void submitRegistration()
	{
		// The restriction message is hidden while a new request runs.
		findViewById(R.id.restricted_msg).setVisibility(View.GONE);

		if(progressDialog != null)
		{
			progressDialog = null;
		}

		progressDialog = new ProgressDialog(MobileVerificaionActivity.this);
		progressDialog.setMessage(getString(R.string.verifing_mobile_number));						
		progressDialog.show();
		
		//hide keyboard
		hideKeyboard();

		// With nameFormat 0 the single field serves as both the full name and the first name, and
		// lastName keeps its earlier value, which is empty unless it was set before. Otherwise
		// fullName joins the two names with a space, so Ann and Lee give Ann Lee.
		if(AppSettings.nameFormat == 0)
		{
			fullName = firstNameField.getText().toString().trim();
			firstName = fullName;
		}
		else
		{
			firstName = firstNameField.getText().toString().trim();
			lastName = lastNameField.getText().toString().trim();
			fullName = firstName + " " + lastName;
		}
		
		try
		{
			// The request carries devicetype 3 and issixdigitotp 1 alongside the identity fields,
			// wrapped under MobParam with the AppMobileVerification command. A JSONException is
			// swallowed, and then no request is sent.
			JSONObject mobParam = new JSONObject();
			mobParam.put("deviceid", AppCore.AppState.viewUtils.deviceId);
			mobParam.put("devicetype", 3);
			mobParam.put("ccode", countryCode);
			mobParam.put("mobile", mobileField.getText().toString().trim());
			mobParam.put("name", fullName);
			mobParam.put("first_name", firstName);
			mobParam.put("last_name", lastName);
			mobParam.put("issixdigitotp", 1);

			JSONObject verifyJson = new JSONObject();
			verifyJson.put("_mob_command", "AppMobileVerification");
			verifyJson.put("MobParam", mobParam);

			new MediaUploadTask(AppCore.AppState, false, verifyJson.toString(), null, 
				new MobileVerificationCallback(MobileVerificaionActivity.this)).execute();
		}
		catch (JSONException e)
		{
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_verification_new);
		setupToolbar();
		
		// Same secure-window rule as the other screens when fullScreen is 1.
		if(AppSettings.fullScreen == 1)
		{
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}
		}

		firstNameField = (EditText)findViewById(R.id.name);
		lastNameField = (EditText)findViewById(R.id.lname);
		mobileField = (EditText)findViewById(R.id.a_set_mobnumber);
		TextView tView = null;

		// nameFormat 0 hides the last-name label and field and labels the first field as the whole
		// name.
		if(AppSettings.nameFormat == 0)
		{
			tView = (TextView) findViewById(R.id.nameLayout);
			tView.setText(getString(R.string.hintname));

			findViewById(R.id.lastnameLayout).setVisibility(View.GONE);
			lastNameField.setVisibility(View.GONE);

			// A logged-in user sees the stored profile name but cannot edit it.
			if(AppCore.AppState.viewUtils.loginState == 1)
			{
				firstNameField.setText(AppCore.AppState.viewUtils.profile.name);
				firstNameField.setFocusable(false);
				firstNameField.setEnabled(false);
			}
		}
		else
		{
			tView = (TextView) findViewById(R.id.nameLayout);
			tView.setText(getString(R.string.hintfname));

			tView = (TextView) findViewById(R.id.lastnameLayout);
			tView.setText(getString(R.string.hintlname));
			tView.setVisibility(View.VISIBLE);
			lastNameField.setVisibility(View.VISIBLE);

			if(AppCore.AppState.viewUtils.loginState == 1)
			{
				firstNameField.setText(AppCore.AppState.viewUtils.profile.firstName);
				firstNameField.setFocusable(false);
				firstNameField.setEnabled(false);

				lastNameField.setText(AppCore.AppState.viewUtils.profile.lastName);
				lastNameField.setFocusable(false);
				lastNameField.setEnabled(false);
			}
		}

		View submitButton = findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		ViewUtils.applyButtonStyle(submitButton, 3);

		// Order matters here: setupCountryCodes assigns countrySpinner, which the logged-in branch
		// below disables.
		buildExtraFields();
		setupCountryCodes();
		
		if(AppCore.AppState.viewUtils.loginState == 1)
		{
			mobileField.setText(AppCore.AppState.viewUtils.profile.mobile);
			countrySpinner.setEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onBackPressed()
	{
        // The flag is set before the default handling finishes the activity.
        AppCore.AppState.viewUtils.backPressed = true;
		super.onBackPressed();
	}
	
	public void setupCountryCodes()
	{
		List<String> countrycode = Arrays.asList(getResources().getStringArray(R.array.countrycode));

		int i = 0;
		int lengh = countrycode.size();

		CountryCode[] countries = new CountryCode[lengh];

		for(String entry : countrycode)
		{
			// Each entry holds code=, phoneCode= and name= parts. Stripping the keys leaves
			// space-separated values, so the code value must be the first token and the phone code
			// the second; code=us phoneCode=1 name=United States gives iso us and phone 1.
			String c = entry.replace("code=", "").trim();
			c = c.replace("phoneCode=", "").trim();
			c = c.replace("name=", "").trim();

			String isoCode = c.split(" ")[0];
			String phoneCode = c.split(" ")[1];

			// The name is cut out of the entry rather than split from it, so it may contain
			// spaces: removing both key-value pairs and the name= key from the example leaves
			// United States.
			String countryName = entry.replace("code=" + isoCode, "");
			countryName = countryName.replace("phoneCode=" + phoneCode, "").trim();
			countryName = countryName.replace("name=", "").trim();

			CountryCode cc = new CountryCode(isoCode, phoneCode, countryName);
			countries[i] = cc;

			i += 1;
		}

		CountryCodeAdapter countryAdapter = null;
		countrySpinner = (Spinner)findViewById(R.id.newk_moreoptioncallbackCC);
		countryAdapter = new CountryCodeAdapter(MobileVerificaionActivity.this, android.R.layout.simple_spinner_item, countries);
		countrySpinner.setAdapter(countryAdapter);//adapter country names

		// For a logged-in user, the entry whose ISO code matches the stored profile country is
		// selected. Without a match the spinner stays on its first entry.
		if(AppCore.AppState.viewUtils.loginState == 1)
		{
			//set item
			i = 0;

			for(CountryCode countryCode : countryAdapter.countries)
			{
				if(countryCode.isoCode.equals(AppCore.AppState.viewUtils.profile.countryCode))
				{
					countrySpinner.setSelection(i);
					break;
				}

				i += 1;
			}
		}
		else
		{
			// Otherwise the network country from the telephony service chooses the starting entry.
			// CDMA phones and results that are not exactly two letters long are skipped. The
			// result is lowercased, so the ISO codes in the resource must be lowercase to match.
			TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = "";

			if (tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
			{
				String countryCodeValue = tMgr.getNetworkCountryIso();//current country
				if (countryCodeValue != null && countryCodeValue.length() == 2)
				{
					countryCode = countryCodeValue.toLowerCase();
				}
			}

			if(!countryCode.isEmpty())
			{
				i = 0;

				for(CountryCode c : countryAdapter.countries)
				{
					if(c.isoCode.equals(countryCode))
					{
						countrySpinner.setSelection(i);
						break;
					}

					i += 1;
				}
			}
		}


		// Spinner selection listener
		countrySpinner.setOnItemSelectedListener(new CountrySelectionListener(MobileVerificaionActivity.this));
	}

    /**
     * Shows each country by its name in black, making a fresh TextView on every call and ignoring
     * the passed view. It reads its own countries array for the count and the items, and uses the
     * position as the item id.
     */
    private class CountryCodeAdapter extends ArrayAdapter<CountryCode>
    {
        private Context context;
        public CountryCode[] countries = null;

        CountryCodeAdapter(Context context, int resourceId, CountryCode[] countries)
        {
            super(context, resourceId, countries);
            this.context = context;
            this.countries = countries;
        }

        @Override
        public int getCount()
        {
            return countries.length;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent)
        {
            TextView drowpDownItem = new TextView(context);
            drowpDownItem.setTextColor(Color.BLACK);
            drowpDownItem.setText(countries[position].getName());
            drowpDownItem.setTextSize(16);
            drowpDownItem.setPadding(10, 10, 0, 10);
            return drowpDownItem;   
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
		{
            TextView itemText = new TextView(context);
            itemText.setTextColor(Color.BLACK);
			itemText.setTextSize(17);
            itemText.setText(countries[position].getName());
            return itemText;
        }

        @Override
        public CountryCode getItem(int position){
            return countries[position];
        }

        @Override
        public long getItemId(int position){
            return position;
        }
    }

	void buildExtraFields()
	{
		extraFields = new ArrayList<EditText>();
		extraFieldInfos = new ChannelDatabase(AppCore.AppState).loadExtraFields();

		// With no stored definitions, the table is left untouched and extraFields stays empty, so
		// collection later succeeds with an empty array.
		if((extraFieldInfos != null) && extraFieldInfos.size() > 0)
		{
			TableLayout table = (TableLayout)findViewById(R.id.extraProfileInfo);
			table.removeAllViews();
			table.setVisibility(View.VISIBLE);
			TableLayout.LayoutParams layoutParam = new TableLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

			if(extraFieldInfos != null)
			{
				// Each definition gets a label row and an input row. The input is tagged with its
				// fieldId as a Long, which collectExtraFieldValues reads back, and extraFields
				// keeps the same order as extraFieldInfos.
				for(ExtraProfileField field: extraFieldInfos)
				{
					EditText fewForm = new EditText(MobileVerificaionActivity.this);
					fewForm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					fewForm.setTag(Long.valueOf(field.fieldId));

					TextView labelView = new TextView(MobileVerificaionActivity.this);
					labelView.setText(field.label);

					TableRow labelRow = new TableRow(MobileVerificaionActivity.this);
					labelRow.setGravity(Gravity.START);
					TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT);
					lp.weight = 1.0f;
					lp.column = 0;
					labelRow.addView(labelView, lp);

					TableRow row = new TableRow(MobileVerificaionActivity.this);
					row.setGravity(Gravity.START);
					row.addView(fewForm, lp);

					extraFields.add(fewForm);
					table.addView(labelRow, layoutParam);
					table.addView(row, layoutParam);
				}
			}
		}
	}

	boolean collectExtraFieldValues()
	{
		boolean goodInputs = true;

		// When the form was never built, the method returns true without touching
		// extraFieldValues.
		if(extraFields != null)
		{
			try
			{
				//here collect the inputs
				extraFieldValues = new JSONArray();
				int i = 0;

				for(EditText field: extraFields)
				{
					JSONObject fieldValue = new JSONObject();
					fieldValue.put("field_id", ((Long) field.getTag()).longValue());

					// An empty field is marked and left out of the array, but the loop goes on so
					// that every empty field is marked. For example, two fields with the second
					// one blank give false and leave extraFieldValues null.
					if(field.getText().toString().trim().isEmpty())
					{
						goodInputs = false;
						field.setError(getString(R.string.mandotory));
					}
					else
					{
						// Index i relies on extraFields matching extraFieldInfos one to one. The
						// trimmed value is stored on the definition so that sendExtraInfo can save
						// it.
						extraFieldInfos.get(i).value = field.getText().toString().trim();
						fieldValue.put("field_value", field.getText().toString().trim());
						extraFieldValues.put(fieldValue);
					}

					i += 1;
				}
			}
			catch(Exception e)
			{
				// Any error while building, such as a JSON failure, counts as invalid input.
				goodInputs = false;
			}
		}

		if(!goodInputs)
		{
			extraFieldValues = null;
		} 

		return goodInputs;
	}
}
