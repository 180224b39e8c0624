/*
 * Runs phone-number registration in two steps on a ViewSwitcher. The first step collects name,
 * mobile number and country and sends an AppMobileVerification request; the second takes the
 * received code and sends AppMobileVerificationCodeValidation. Both requests go through
 * MediaUploadTask, whose reply listeners, MobileVerificationListener and VerificationCodeListener,
 * are given this activity. Before either request, canRequestOtp checks a lockout time kept in the
 * OTP_Restriction preferences. SMS Retriever is started in onCreate, and onRefresh closes the
 * screen once a refresh reports success.
 */
package com.telbeto.edusports.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import app.channel.listeners.RefreshListener;
import client.common.app.model.CountryCode;
import app.channel.network.upload.MediaUploadTask;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.views.ExtendedEditText;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerification extends BaseActivity implements
		View.OnClickListener, RefreshListener, TextView.OnEditorActionListener {

	/**
	 * updateViewVisibility compares the switcher's current view with verificationLayout to pick
	 * which toolbar and submit button to show.
	 */
	View registrationLayout, verificationLayout;
	EditText nameInput, mobileInput, firstNameInput, lastNameInput;
	TextView resendView;
	Button verifyButton, registerButton;
	ViewSwitcher viewSwitcher;
	Spinner countrySpinner;
	/**
	 * Sent as ccode in the registration request; validateInputs fails when it equals "Code".
	 */
	public String countryCode;
	static String emptyString = "";

	public NetworkChecker settings = AppCore.AppState.settings;

	BaseActivity activityContext;
	JSONArray responseArray = null;
	public static boolean isVerifying = false;
	/**
	 * Set from the hideSkip extra in onCreate; a value of 1 hides the skip button.
	 */
	public int hideSkipFlag = 0;

	/**
	 * Created with the activity. onDestroy unregisters it and ignores the IllegalArgumentException
	 * raised when it was never registered.
	 */
	BroadcastReceiver smsReceiver = new SmsVerificationReceiver(this);

	/**
	 * Reads the lockout time in milliseconds from "restricedtedTime" in the OTP_Restriction
	 * preferences, using 0 when absent, so with no stored value requests are allowed.
	 */
	final boolean canRequestOtp() {
		SharedPreferences prefs = getSharedPreferences("OTP_Restriction", 0);
		Long time = prefs.getLong("restricedtedTime", 0);
		Date today = new Date(System.currentTimeMillis());
		// Requests stay blocked until the stored time has passed
		if (time > today.getTime()) {
			// Remaining minutes are rounded down and then increased by one. For example, 90000 ms
			// left gives 1 + 1 = 2 minutes, and 30000 ms gives 0 + 1 = 1.
			Long diff = time - today.getTime();
			Long difAsMin = TimeUnit.MILLISECONDS.toMinutes(diff) + 1;
			settings.showMessage("Too many attempts, please try after "
					+ difAsMin + " minutes", 1);
			return false;
		}
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean isHandled = false;
		// Send, Go, Search and Done from the mobile field all trigger registration, each only when
		// canRequestOtp allows it. The method returns false in every case.
		if ((actionId == EditorInfo.IME_ACTION_SEND)
				|| (actionId == EditorInfo.IME_ACTION_GO)
				|| (actionId == EditorInfo.IME_ACTION_SEARCH)
				|| (actionId == EditorInfo.IME_ACTION_DONE)) {
			if(canRequestOtp())
				submitRegistration();
		}
		return isHandled;
	}

	/**
	 * Builds MobParam with the device id, the chosen country code, the trimmed mobile and name
	 * fields, and issixdigitotp 1, and wraps it under _mob_command "AppMobileVerification". It
	 * then starts a MediaUploadTask with a MobileVerificationListener. The single name and the
	 * first and last names are all sent, whichever name format is shown.
	 */
	private void sendRegistration() {
		try {
			String deviceID = settings.deviceId;

			JSONObject jobjMobParam = new JSONObject();
			jobjMobParam.put("deviceid", deviceID);
			jobjMobParam.put("ccode", countryCode);
			jobjMobParam.put("mobile", mobileInput.getText().toString().trim());
			jobjMobParam.put("name", nameInput.getText().toString().trim());
			jobjMobParam.put("first_name", firstNameInput.getText().toString()
					.trim());
			jobjMobParam.put("last_name", lastNameInput.getText().toString()
					.trim());
			jobjMobParam.put("issixdigitotp", 1);

			JSONObject jobjToSend = new JSONObject();
			jobjToSend.put("_mob_command", "AppMobileVerification");
			jobjToSend.put("MobParam", jobjMobParam);

			// Send the mobile input data to web side
			new MediaUploadTask(activityContext, false,
					jobjToSend.toString(), null, new MobileVerificationListener(
					this)).start();
		} catch (JSONException je) {
		}
	}

	/**
	 * When validation fails, the register button is enabled again, because the click path disables
	 * it before calling; when validation passes it stays disabled here.
	 */
	private void submitRegistration() {
		if (validateInputs()) {
			sendRegistration();
		} else
			registerButton.setEnabled(true);


	}

	/**
	 * Shows the progress bar and disables the resend text, then starts a
	 * MobileVerificationCountdownTimer of 30000 ms with 1000 ms ticks (30 ticks). progessValue is
	 * a one-element array handed to the timer as a mutable counter starting at 0.
	 */
	final void startResendCountdown() {
		final int progessValue[] = { 0 };
		final ProgressBar mProgress = (ProgressBar) findViewById(R.id.progressbar);
		final TextView resendText = (TextView) findViewById(R.id.a_set_waitprocess_resend);
		mProgress.setVisibility(View.VISIBLE);
		mProgress.setProgress(progessValue[0]);
		resendText.setEnabled(false);
		new MobileVerificationCountdownTimer(this, 30000L, 1000L,//30秒
				progessValue, mProgress, resendText)
				.start();
	}

	/**
	 * The verification toolbar and button show only while verificationLayout is current, and the
	 * registration pair shows otherwise. It is called in onCreate and after showNext on resend.
	 */
	final void updateViewVisibility() {
		View currentView = viewSwitcher.getCurrentView();
		int invisible = View.GONE;
		int visible = View.VISIBLE;

		if (currentView == verificationLayout) {
			findViewById(R.id.toolbar_reg).setVisibility(invisible);
			findViewById(R.id.submit_mob_register).setVisibility(invisible);
			findViewById(R.id.toolbar_verf).setVisibility(visible);
			findViewById(R.id.submit_code_verf).setVisibility(visible);

		} else {
			findViewById(R.id.toolbar_verf).setVisibility(invisible);
			findViewById(R.id.submit_code_verf).setVisibility(invisible);
			findViewById(R.id.toolbar_reg).setVisibility(visible);
			findViewById(R.id.submit_mob_register).setVisibility(visible);
		}
	}

	public void setupSkipButton() {
		findViewById(R.id.a_set_skip).setOnClickListener(
				new VerifyClickListener(this));
	}

	/**
	 * Fills the spinner with one CountryCode per countrycode string, styles it, preselects a
	 * country and only then attaches the selection listener.
	 */
	public void setupCountrySpinner() {
		List<String> table = Arrays.asList(getResources().getStringArray(
				R.array.countrycode));

		CountryCode[] countries = new CountryCode[table.size()];
		int len = 0;
		for (String elem : table) {

			// Each entry is parsed from its "code=", "phoneCode=" and "name=" parts. For example,
			// "code=IN phoneCode=91 name=India" is stripped to "IN 91 India", giving code IN and
			// phone code 91; removing those two parts and the name prefix from the entry leaves
			// "India". Every entry needs at least two space-separated values after stripping.
			String stripped = elem.replace("code=", "").trim();
			stripped = stripped.replace("phoneCode=", "").trim();
			stripped = stripped.replace("name=", "").trim();

			String code = stripped.split(" ")[0];
			String phoneCode = stripped.split(" ")[1];

			// The name is taken from the original entry
			elem = elem.replace("code=" + code, "");
			elem = elem.replace("phoneCode=" + phoneCode, "").trim();
			elem = elem.replace("name=", "").trim();

			String name = elem;

			countries[len] = new CountryCode(code, phoneCode, name);
			len++;
		}

		countrySpinner = (Spinner) findViewById(R.id.a_set_countrycode);

		// The drawable is mutated so that recoloring its drawable_bg layer with
		// AppSettings.backgroundColor does not change other users of the same resource. Only that
		// layer becomes the spinner background.
		LayerDrawable layerDrawble = (LayerDrawable) ContextCompat
				.getDrawable(MobileVerification.this, R.drawable.rounded_shadow_bg);
		if (layerDrawble != null) {
			layerDrawble.mutate();
			GradientDrawable gd = (GradientDrawable) layerDrawble
					.findDrawableByLayerId(R.id.drawable_bg);
			gd.setColor(Color.parseColor(AppSettings.backgroundColor));
			countrySpinner.setBackground(gd);
		}

		androidx.core.view.ViewCompat.setElevation(countrySpinner, 16.0F);

		CountryCodeAdapter adapter = new CountryCodeAdapter(MobileVerification.this,
				android.R.layout.simple_spinner_item, countries);
		countrySpinner.setAdapter(adapter);

		// Preselect the stored country, otherwise the one of the mobile network
		if (AppCore.AppState.settings.profileStatus == 1) {
			// With profile status 1, the first position whose isoCode equals the profile's
			// countryIso is selected. With no match the spinner keeps its default first item.
			int i = 0;
			for (CountryCode s : adapter.countries) {
				if (s.isoCode.equals(AppCore.AppState.settings.profile.countryIso)) {

					countrySpinner.setSelection(i);
					break;
				}
				i++;
			}
		} else {

			// Otherwise the network country is used only on non-CDMA phones and only when it has
			// exactly two characters; it is lowercased before comparing with isoCode. An empty
			// result leaves the selection unchanged.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String countryCodeValue = "";
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {

				String iso = tm.getNetworkCountryIso();
				if (iso != null && iso.length() == 2) {
					countryCodeValue = iso.toLowerCase();

				}

			}

			if (!countryCodeValue.isEmpty()) {

				int i = 0;
				for (CountryCode s : adapter.countries) {
					if (s.isoCode.equals(countryCodeValue)) {

						countrySpinner.setSelection(i);
						break;
					}
					i++;
				}
			}
		}
		countrySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Resend switches the ViewSwitcher with showNext, clears the code field and enables
			// the registration inputs, button and spinner so the number can be edited and sent
			// again.
			case R.id.a_set_waitprocess_resend:
				((ExtendedEditText) findViewById(R.id.a_set_smscode)).setText("");

				viewSwitcher.showNext();
				updateViewVisibility();

				nameInput.setEnabled(true);
				firstNameInput.setEnabled(true);
				lastNameInput.setEnabled(true);
				mobileInput.setEnabled(true);
				registerButton.setEnabled(true);
				countrySpinner.setEnabled(true);
				break;
			case R.id.submit_code_verf:

				if(canRequestOtp())
					submitVerificationCode();
				break;
			// The button is disabled before submitting so it cannot be pressed again meanwhile;
			// submitRegistration enables it again only when validation fails.
			case R.id.submit_mob_register:

				if(canRequestOtp()) {
					registerButton.setEnabled(false);
					submitRegistration();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only the first empty field of the shown name layout gets an error, because of the else-if
	 * chain. With nameFormat 0 the order is name, then mobile; otherwise it is first name, last
	 * name, then mobile. The country check runs separately, so a missing country and an empty
	 * field can both be flagged.
	 */
	boolean validateInputs() {

		boolean errorFree = true;
		if (AppSettings.nameFormat == 0) {
			if (nameInput.getText().toString().trim().isEmpty()) {
				errorFree = false;
				nameInput.setError(getString(R.string.mandotory));
			} else if (mobileInput.getText().toString().trim().isEmpty()) {
				errorFree = false;
				mobileInput.setError(getString(R.string.mandotory));
			}
		} else {
			if (firstNameInput.getText().toString().trim().isEmpty()) {
				errorFree = false;
				firstNameInput.setError(getString(R.string.mandotory));
			} else if (lastNameInput.getText().toString().trim().isEmpty()) {
				errorFree = false;
				lastNameInput.setError(getString(R.string.mandotory));
			} else if (mobileInput.getText().toString().trim().isEmpty()) {
				errorFree = false;
				mobileInput.setError(getString(R.string.mandotory));
			}
		}

		// The value "Code" fails validation. The error, with empty text, is set on the spinner's
		// selected TextView when one exists.
		if (countryCode.equals("Code")) {
			errorFree = false;
			if (countrySpinner.getSelectedView() != null)
				((TextView) countrySpinner.getSelectedView()).setError("");
		}
		return errorFree;
	}

	/**
	 * Returns false and shows a hint when the trimmed code is empty. Otherwise it returns true as
	 * soon as the request is started, before any reply, and the result goes to
	 * VerificationCodeListener.
	 */
	public boolean submitVerificationCode() {
		final String vcode = ((EditText) findViewById(R.id.a_set_smscode))
				.getText().toString().trim();
		if (vcode.isEmpty()) {
			settings.showMessage(
					MobileVerification.this.activityContext
							.getString(R.string.toast_entervcode), 1);
			return false;
		}

		try {
			JSONObject jobjMobParam = new JSONObject();
			jobjMobParam.put("deviceid", AppCore.AppState.settings.deviceId);
			jobjMobParam.put("vcode", vcode);

			JSONObject jobjToSend = new JSONObject();
			jobjToSend.put("_mob_command",
					"AppMobileVerificationCodeValidation");
			jobjToSend.put("MobParam", jobjMobParam);

			// send verfication code for validation
			new MediaUploadTask(activityContext, false,
					jobjToSend.toString(), null, new VerificationCodeListener(this)).start();

		} catch (JSONException je) {

		}

		return true;
	}

	/**
	 * Only success acts: it hides the progress bar, logs event "C", refreshes settings state and
	 * finishes the activity. A false result leaves the screen as it is.
	 */
	@Override
	public void onRefresh(boolean success) {

		if (success) {

			findViewById(R.id.progressbar).setVisibility(View.GONE);
			new AppEventLogger(this).logEvent("C");
			AppCore.AppState.settings.refreshState();

			finish();
		}

	}

	/**
	 * Keeps its own countries array, which getCount, getItem and getItemId read; the item id is
	 * the position. The selected view shows code and phone code on two lines, and the dropdown
	 * shows the name; both build a new TextView on each call.
	 */
	class CountryCodeAdapter extends ArrayAdapter<CountryCode> {

		private Context context;

		public CountryCode countries[];

		CountryCodeAdapter(Context mcontext, int resourceId,
		                          CountryCode[] objects) {
			super(mcontext, resourceId, objects);
			this.context = mcontext;
			this.countries = objects;
		}

		@Override
		public int getCount() {
			return countries.length;
		}

		@Override
		public View getDropDownView(int position, View convertView,
		                            ViewGroup parent) {
			TextView item = new TextView(context);
			item.setTextColor(Color.BLACK);
			item.setText(countries[position].getName());
			item.setTextSize(16);
			item.setPadding(10, 10, 0, 10);
			return item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView label = new TextView(context);
			label.setTextColor(Color.BLACK);
			label.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			label.setText(countries[position].getCode() + "\n"
					+ countries[position].getPhoneCode());

			return label;

		}

		@Override
		public CountryCode getItem(int position) {
			return countries[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_verification_new2);

		// With secureScreen set to 1, the window gets FLAG_SECURE, which blocks screenshots and
		// display on non-secure screens.
		if (AppSettings.secureScreen == 1) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_SECURE,
						WindowManager.LayoutParams.FLAG_SECURE);
			}

		}

		viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		Animation in = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		viewSwitcher.setInAnimation(in);
		viewSwitcher.setOutAnimation(out);

		Intent i = getIntent();

		activityContext = this;

		resendView = (TextView) findViewById(R.id.a_set_waitprocess_resend);

		registerButton = (Button) findViewById(R.id.submit_mob_register);
		verifyButton = (Button) findViewById(R.id.submit_code_verf);

		registrationLayout = findViewById(R.id.mob_registration);
		verificationLayout = findViewById(R.id.mob_verification);

		nameInput = (EditText) findViewById(R.id.a_set_name);
		firstNameInput = (EditText) findViewById(R.id.a_set_fname);
		lastNameInput = (EditText) findViewById(R.id.a_set_lname);

		mobileInput = (EditText) findViewById(R.id.a_set_mobnumber);
		mobileInput.setOnEditorActionListener(this);

		resendView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);

		// Needs viewSwitcher and verificationLayout, which are assigned above.
		updateViewVisibility();

		setupCountrySpinner();
		setupSkipButton();
		// The skip button is hidden when settings disable skipping or when the launching intent
		// passes hideSkip 1.
		if(AppCore.AppState.settings.skipDisabled){
			this.findViewById(R.id.a_set_skip).setVisibility(View.GONE);
		}
		hideSkipFlag = i.getIntExtra("hideSkip", 0);

		if (hideSkipFlag == 1) {
			this.findViewById(R.id.a_set_skip).setVisibility(View.GONE);
		}

		// nameFormat decides both the fields shown here and the ones validateInputs checks: 0 uses
		// the single name field, and any other value uses first and last names.
		if (AppSettings.nameFormat == 0) {
			this.findViewById(R.id.a_set_name).setVisibility(View.VISIBLE);
			this.findViewById(R.id.a_set_fname).setVisibility(View.GONE);
			this.findViewById(R.id.a_set_lname).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.a_set_name).setVisibility(View.GONE);
			this.findViewById(R.id.a_set_fname).setVisibility(View.VISIBLE);
			this.findViewById(R.id.a_set_lname).setVisibility(View.VISIBLE);
		}

		ViewUtils.applyStyle(findViewById(R.id.a_set_skip), 3);
		ViewUtils.applyStyle(findViewById(R.id.submit_mob_register), 3);
		ViewUtils.applyStyle(findViewById(R.id.submit_code_verf), 3);


		((ExtendedEditText) findViewById(R.id.a_set_smscode))
				.addTextChangedListener(new SmsCodeTextWatcher(this));

		// Start listening for a matching SMS message
		SmsRetrieverClient client = SmsRetriever.getClient(this);

		// startSmsRetriever returns a Task; its success and its failure each go to a listener
		// given this activity.
		Task<Void> task = client.startSmsRetriever();
		task.addOnSuccessListener(new VerificationSuccessListener(this));

		task.addOnFailureListener(new VerificationFailureListener(this));


	}

	@Override
	protected void onDestroy() {
		// Registered by MobileVerificationListener when a code is requested.
		try {
			unregisterReceiver(smsReceiver);
		} catch (IllegalArgumentException notRegistered) {
		}
		super.onDestroy();
	}
}
