/*
 * Runs phone-number sign-in: the user picks a country, enters a name and mobile number, receives
 * an SMS code and confirms it before the app launch continues. Register validates the input, shows
 * a progress dialog and calls verifyPhoneNumber; VerificationStateCallbacks then flips the
 * ViewSwitcher to the code view, stores verificationId and starts ResendCountdownTimer. With
 * gatewayMode 0 the typed code goes to Firebase through signInWithCredential, triggered by the
 * verify button or SmsCodeWatcher; otherwise it is posted to the server and
 * VerificationResponseHandler handles the reply. The helper classes read and write this activity's
 * package-private fields, so countryCode, verificationId, progressDialog, smsCode and the views
 * are state shared across them.
 */
package com.telbeto.edusports.firebasesignin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import androidx.core.view.ViewCompat;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.AppEventLogger;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.views.ExtendedEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import client.common.app.model.CountryCode;
import app.channel.network.upload.MediaUploadTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMobileVerification extends BaseActivity implements View.OnClickListener
{

	/**
	 * Set to this in onCreate; helpers use it as the Context for strings, requests and the
	 * database.
	 */
	BaseActivity activity;

	public static boolean isActive = false;
	/**
	 * Set from the hideSkip intent extra; 1 hides the skip button.
	 */
	public int skipHidden = 0;
	/**
	 * The shared checker, used through this field only to show toasts.
	 */
	public NetworkChecker toast = AppCore.AppState.checker;
	/**
	 * Null until VerificationStateCallbacks.onCodeSent stores the id; every Firebase credential
	 * built from a typed code pairs it with this id.
	 */
	String verificationId;
	List<String> countryCodes;
	Spinner countrySpinner;
	EditText mobileField, firstNameField, lastNameField, nameField;
	ViewSwitcher viewSwitcher;
	TextView registerButton;
	TextView verifyButton;
	TextView resendButton;
	View registrationView;
	View verificationView;
	/**
	 * Phone code of the selected country, written by CountrySelectionListener; it prefixes the
	 * number sent to Firebase and goes into the registration request.
	 */
	String countryCode;
	String mobileNumber;
	String fullName;
	String selectedCountryCode;
	String smsCode;
	PhoneAuthProvider phoneAuthProvider;
	FirebaseAuth firebaseAuth;
	/**
	 * Created in submitRegistration before verifyPhoneNumber is called, so the Firebase callbacks
	 * can dismiss it.
	 */
	ProgressDialog progressDialog;
	/**
	 * 0 selects the Firebase SMS code path in onClick; any other value selects the gateway code
	 * field and submitGatewayCode.
	 */
	public int gatewayMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firebase_mobile_verification);
		phoneAuthProvider = PhoneAuthProvider.getInstance();
		firebaseAuth = FirebaseAuth.getInstance();
		countryCodes = Arrays.asList(getResources().getStringArray(R.array.countrycode));
		viewSwitcher = findViewById(R.id.view_switcher);
		// These slides play each time showNext flips between the registration and code views.
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		viewSwitcher.setInAnimation(in);
		viewSwitcher.setOutAnimation(out);
		registerButton = findViewById(R.id.submit_mob_register);
		verifyButton = findViewById(R.id.submit_code_verf);
		resendButton = findViewById(R.id.a_set_waitprocess_resend);
		nameField = findViewById(R.id.a_set_name);
		firstNameField = findViewById(R.id.a_set_fname);
		lastNameField = findViewById(R.id.a_set_lname);
		mobileField = findViewById(R.id.a_set_mobnumber);
		registrationView = findViewById(R.id.mob_registration);
		verificationView = findViewById(R.id.mob_verification);
		activity = this;

		// nameFormat 0 uses one full-name field; any other value uses separate first and last name
		// fields, and validation and both requests follow the same switch.
		if (AppSettings.nameFormat == 0)
		{
			findViewById(R.id.a_set_name).setVisibility(View.VISIBLE);
			findViewById(R.id.a_set_fname).setVisibility(View.GONE);
			findViewById(R.id.a_set_lname).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.a_set_name).setVisibility(View.GONE);
			findViewById(R.id.a_set_fname).setVisibility(View.VISIBLE);
			findViewById(R.id.a_set_lname).setVisibility(View.VISIBLE);
		}

		resendButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		// Matches toolbars and buttons to whichever view the switcher shows at start.
		updateVisibility();
		setupCountrySpinner();
		setupSkipButton();
		Intent mIntent = getIntent();
		// The skip button is hidden if the checker's hideSkip flag is set or the hideSkip extra is
		// 1.
		if (AppCore.AppState.checker.hideSkip) findViewById(R.id.a_set_skip).setVisibility(View.GONE);
		skipHidden = mIntent.getIntExtra("hideSkip", 0);
		if (skipHidden == 1) findViewById(R.id.a_set_skip).setVisibility(View.GONE);
		((ExtendedEditText) findViewById(R.id.a_set_smscode)).addTextChangedListener(new SmsCodeWatcher(this));
		((ExtendedEditText) findViewById(R.id.a_set_smscode_gateway)).addTextChangedListener(new GatewayCodeWatcher(this));
		ViewUtils.applyStyle(findViewById(R.id.a_set_skip), 3);
		ViewUtils.applyStyle(findViewById(R.id.submit_mob_register), 3);
		ViewUtils.applyStyle(findViewById(R.id.submit_code_verf), 3);
	}

	public void setupSkipButton()
	{
		findViewById(R.id.a_set_skip).setOnClickListener(new SkipClickListener(this));
	}

	public void setupCountrySpinner()
	{
		// Each entry carries code=, phoneCode= and name= markers; e.g. "code=xx phoneCode=12
		// name=Aa Bb" stripped of markers becomes "xx 12 Aa Bb", whose first two tokens give code
		// "xx" and phone code "12".
		List<String> list = Arrays.asList(getResources().getStringArray(R.array.countrycode));
		int count = list.size();
		CountryCode codes[] = new CountryCode[count];
		String code;
		String phoneCode;
		String countryName;
		int i = 0;
		for (String entry : list)
		{
			String s = entry.replace("code=", "");
			s = s.trim();
			s = s.replace("phoneCode=", "");
			s = s.trim();
			s = s.replace("name=", "");
			s = s.trim();
			// Code and phone code must be the first two tokens separated by single spaces; an
			// entry with fewer tokens throws ArrayIndexOutOfBoundsException.
			code = s.split(" ")[0];
			phoneCode = s.split(" ")[1];
			// The country name is taken from the original entry with both codes removed
			s = entry.replace("code=" + code, "");
			s = s.replace("phoneCode=" + phoneCode, "");
			s = s.trim();
			s = s.replace("name=", "");
			s = s.trim();
			countryName = s;
			codes[i] = new CountryCode(code, phoneCode, countryName);
			i = i + 1;
		}
		countrySpinner = findViewById(R.id.a_set_countrycode);
		LayerDrawable layeredBg = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.rounded_shadow_bg);
		if (layeredBg != null)
		{
			// mutate gives this drawable its own state, so recolouring it does not change other
			// uses of the same resource.
			layeredBg.mutate();
			// Only the drawable_bg layer, tinted with the theme colour, becomes the spinner
			// background.
			GradientDrawable drawable = (GradientDrawable) (layeredBg).findDrawableByLayerId(R.id.drawable_bg);
			drawable.setColor(Color.parseColor(AppSettings.themeColor));
			countrySpinner.setBackground(drawable);
		}

		ViewCompat.setElevation(countrySpinner, 16.0F);
		CountryCodeAdapter countrySpinnerElementAdapter = new CountryCodeAdapter(FirebaseMobileVerification.this, android.R.layout.simple_spinner_item, codes);
		countrySpinner.setAdapter(countrySpinnerElementAdapter);
		// Each break skips the remaining preselection steps; with no match the spinner keeps its
		// first entry.
		countrycodes:
		{
			// When profileState is 1 the profile's countryIso decides, and the network lookup is
			// skipped even if no entry matches.
			if (AppCore.AppState.checker.profileState == 1)
			{
				int counf = 0;
				for (CountryCode countryCode : countrySpinnerElementAdapter.countryCodes)
				{
					if (countryCode.isoCode.equals(AppCore.AppState.checker.profile.countryIso))
					{
						countrySpinner.setSelection(counf);
						break;
					}
					counf = counf + 1;
				}
				break countrycodes;
			}
			// On CDMA phones the network country is not used.
			if (((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
			{
				break countrycodes;
			}
			TelephonyManager tm = (TelephonyManager) getSystemService(this.TELEPHONY_SERVICE);
			String iso = tm.getNetworkCountryIso();
			// Only a two-letter ISO is used, lowercased before comparing with isoCode, e.g. "US"
			// becomes "us"; null or any other length ends preselection.
			if ((iso != null) && (iso.length() == 2))
			{
				iso = iso.toLowerCase();
			}
			else
			{
				iso = "";
			}
			if (iso.isEmpty())
			{
				break countrycodes;
			}
			int index = 0;
			for (CountryCode countryCode : countrySpinnerElementAdapter.countryCodes)
			{
				if (countryCode.isoCode.equals(iso))
				{
					countrySpinner.setSelection(index);
					break;
				}
				index = index + 1;
			}
		}
		// The listener is attached only after preselection.
		countrySpinner.setOnItemSelectedListener(new CountrySelectionListener(this));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Resend returns to the registration view: both code fields are cleared, the switcher
			// flips and the inputs and register button are enabled so the number can be submitted
			// again.
			case R.id.a_set_waitprocess_resend:
				((ExtendedEditText) findViewById(R.id.a_set_smscode)).setText("");
				((ExtendedEditText) findViewById(R.id.a_set_smscode_gateway)).setText("");
				viewSwitcher.showNext();
				updateVisibility();
				verifyButton.setEnabled(true);
				nameField.setEnabled(true);
				firstNameField.setEnabled(true);
				lastNameField.setEnabled(true);
				mobileField.setEnabled(true);
				registerButton.setEnabled(true);
				break;
			case R.id.submit_code_verf:
				// The Firebase field is read first; in gateway mode smsCode is overwritten from
				// the gateway field.
				smsCode = (String.valueOf(((ExtendedEditText) findViewById(R.id.a_set_smscode)).getText()));
				// The first else pairs with the inner length check and the second with gatewayMode
				// == 0.
				if (gatewayMode == 0)
					if (smsCode.length() < 6)
					{
						// Fewer than six characters: the button stays usable and no request is
						// made.
						verifyButton.setEnabled(true);
						AppCore.AppState.checker.showToast("Invalid Code", 1);
					}
					else
					{
						// The button is disabled while the sign-in runs.
						PhoneAuthCredential pauc = PhoneAuthProvider.getCredential(verificationId, smsCode);
						verifyButton.setEnabled(false);
						signInWithCredential(pauc);
					}
				else
				{
					smsCode = (String.valueOf(((ExtendedEditText) findViewById(R.id.a_set_smscode_gateway)).getText()));
					// The gateway code must be longer than four characters; four or fewer is
					// ignored without a message.
					if (smsCode.length() > 4)
					{
						submitGatewayCode();
					}
				}
				break;
			case R.id.submit_mob_register:
				// Register is disabled to block a second request; submitRegistration re-enables it
				// on invalid input and onVerificationFailed on Firebase failure.
				verifyButton.setEnabled(true);
				registerButton.setEnabled(false);
				submitRegistration();
				break;
			default:
				break;
		}
	}

	private void submitRegistration()
	{
		if (validateInputs())
		{
			// In split mode the first and last names are concatenated directly.
			if (AppSettings.nameFormat == 0)
				fullName = (nameField.getText().toString());
			else
				fullName = (firstNameField.getText().toString() + lastNameField.getText().toString());
			mobileNumber = (mobileField.getText().toString());
			selectedCountryCode = (countryCode);
			// The dialog cannot be cancelled by the user; only the Firebase callbacks dismiss it.
			progressDialog = new ProgressDialog(FirebaseMobileVerification.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCancelable(false);
			progressDialog.show();
			requestVerificationCode();
		}
		else
			registerButton.setEnabled(true);
	}

	private void requestVerificationCode()
	{
		// The number is "+", the phone code, then the raw mobile text, e.g. code "12" and mobile
		// "345678" give "+12345678"; the text is not trimmed here, unlike in validation.
		String fullMobileNumber = "+" + countryCode + mobileField.getText().toString();
		VerificationStateCallbacks callbacks = new VerificationStateCallbacks(FirebaseMobileVerification.this);
		// 60 seconds is the auto-retrieval timeout; the callbacks are bound to this activity.
		phoneAuthProvider.verifyPhoneNumber(
				fullMobileNumber, 60, TimeUnit.SECONDS, FirebaseMobileVerification.this, callbacks
		);
	}

	void signInWithCredential(PhoneAuthCredential credential)
	{
		// The result goes to SignInCompleteListener, run on this activity.
		firebaseAuth.signInWithCredential(credential)
				.addOnCompleteListener(FirebaseMobileVerification.this, new SignInCompleteListener(FirebaseMobileVerification.this));
	}

	final void updateVisibility()
	{
		// Must run after each showNext; only the toolbar and submit button for the visible view
		// are shown.
		if (viewSwitcher.getCurrentView() == verificationView)
		{
			findViewById(R.id.toolbar_reg).setVisibility(View.GONE);
			findViewById(R.id.submit_mob_register).setVisibility(View.GONE);
			findViewById(R.id.toolbar_verf).setVisibility(View.VISIBLE);
			findViewById(R.id.submit_code_verf).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.toolbar_verf).setVisibility(View.GONE);
			findViewById(R.id.submit_code_verf).setVisibility(View.GONE);
			findViewById(R.id.toolbar_reg).setVisibility(View.VISIBLE);
			findViewById(R.id.submit_mob_register).setVisibility(View.VISIBLE);
		}
	}

	final void startResendTimer()
	{
		// A one-element array lets ResendCountdownTimer advance a counter that starts at 0 here.
		final int counter[] = {0};
		// 30000 ms with 1000 ms ticks gives about 30 ticks, matching the timer's divide by 30;
		// resend stays disabled until the timer finishes.
		CountDownTimer resendCountdown = new ResendCountdownTimer(this, 30000, 1000, counter, (ProgressBar) findViewById(R.id.progressbar), (TextView) findViewById(R.id.a_set_waitprocess_resend));
		((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.VISIBLE);
		((ProgressBar) findViewById(R.id.progressbar)).setProgress(counter[0]);
		((TextView) findViewById(R.id.a_set_waitprocess_resend)).setEnabled(false);
		resendCountdown.start();
	}

	boolean validateInputs()
	{
		boolean ok = false;
		// Fields are checked in screen order and only the first empty one gets an error;
		// whitespace-only text counts as empty.
		if (AppSettings.nameFormat == 0)
		{
			if (nameField.getText().toString().trim().isEmpty())
				nameField.setError(getString(R.string.mandotory));
			else if (mobileField.getText().toString().trim().isEmpty())
				mobileField.setError(getString(R.string.mandotory));
			else
			{
				ok = true;
			}
		}
		else
		{
			if (firstNameField.getText().toString().trim().isEmpty())
				firstNameField.setError(getString(R.string.mandotory));
			else if (lastNameField.getText().toString().trim().isEmpty())
				lastNameField.setError(getString(R.string.mandotory));
			else if (mobileField.getText().toString().trim().isEmpty())
				mobileField.setError(getString(R.string.mandotory));
			else
			{
				ok = true;
			}
		}

		// The country check runs after the field checks and turns the result false when the
		// selected phone code is the literal "Code".
		if (countryCode.equals("Code"))
		{
			if (countrySpinner.getSelectedView() != null)
				((TextView) countrySpinner.getSelectedView()).setError("");
			ok = false;
		}


		return ok;
	}

	public boolean submitGatewayCode()
	{
		// Returns false only when the trimmed code is empty; true means a request was built, not
		// that the server accepted it, since the answer goes to VerificationResponseHandler.
		boolean ok = false;
		EditText smscodeField = (EditText) findViewById(R.id.a_set_smscode_gateway);
		String vcode = smscodeField.getText().toString().trim();
		if (vcode.isEmpty())
		{
			toast.showToast(activity.getString(R.string.toast_entervcode), 1);
			return ok;
		}
		ok = true;
		try
		{
			JSONObject jparam = new JSONObject();
			jparam.put("deviceid", AppCore.AppState.checker.deviceId);
			jparam.put("vcode", vcode);

			JSONObject jsonpost = new JSONObject();
			jsonpost.put("_mob_command", "AppMobileVerificationCodeValidation");
			jsonpost.put("MobParam", jparam);

			new MediaUploadTask(activity, false, jsonpost.toString(), null, new VerificationResponseHandler(FirebaseMobileVerification.this)).send();
		}
		catch (JSONException ignored){}
		return ok;
	}


	/**
	 * Posts the country code, trimmed mobile and the name fields for the current nameFormat; the
	 * reply goes to RegistrationResponseHandler.
	 */
	final void validateRegistration()
	{
		try
		{
			JSONObject jparam = new JSONObject();
			jparam.put("deviceid", AppCore.AppState.checker.deviceId);
			jparam.put("ccode", this.countryCode);
			jparam.put("mobile", mobileField.getText().toString().trim());
			if (AppSettings.nameFormat == 0)
				jparam.put("name", nameField.getText().toString().trim());
			else
			{
				jparam.put("first_name", firstNameField.getText().toString().trim());
				jparam.put("last_name", lastNameField.getText().toString().trim());
			}

			JSONObject jsonpost = new JSONObject();
			jsonpost.put("_mob_command", "AppMobileFirebasenValidation");
			jsonpost.put("MobParam", jparam);

			new MediaUploadTask(activity, false, jsonpost.toString(), null, new RegistrationResponseHandler(FirebaseMobileVerification.this)).send();
		}
		catch (JSONException ignored){}
	}

	public void finishVerification(boolean verfified)
	{
		// Only true has an effect: the progress bar is hidden, the same "C" event as skipping is
		// logged, the launch continues and the screen closes; false leaves the screen open for
		// another try.
		if (verfified)
		{
			findViewById(R.id.progressbar).setVisibility(View.GONE);
			new AppEventLogger(this).log("C");
			AppCore.AppState.checker.continueLaunch();
			finish();
		}
	}

	/**
	 * Sends only the device id. The reply goes to VerificationResponseHandler.
	 */
	final void confirmAuthentication()
	{
		try
		{
			JSONObject jparam = new JSONObject();
			jparam.put("deviceid", AppCore.AppState.checker.deviceId);

			JSONObject jsonpost = new JSONObject();
			jsonpost.put("_mob_command", "AppMobileFirebaseAuthenticationConfirmation");
			jsonpost.put("MobParam", jparam);

			new MediaUploadTask(activity, false, jsonpost.toString(), null, new VerificationResponseHandler(this)).send();
		}
		catch (JSONException ignored){}
	}

	/**
	 * Spinner adapter over the parsed CountryCode array; its own array backs count and items, and
	 * setupCountrySpinner searches it by isoCode.
	 */
	class CountryCodeAdapter extends ArrayAdapter<CountryCode>
	{
		public CountryCode[] countryCodes;
		private Context context;

		CountryCodeAdapter(Context ctx, int txtViewResourceId, CountryCode[] objects)
		{
			super(ctx, txtViewResourceId, objects);
			context = ctx;
			countryCodes = objects;
		}

		@Override
		public int getCount()
		{
			return countryCodes.length;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public CountryCode getItem(int position)
		{
			return countryCodes[position];
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
		{
			// The drop-down list shows each country's name.
			TextView txt = new TextView(context);
			txt.setTextColor(Color.BLACK);
			txt.setText(countryCodes[position].getName());
			txt.setTextSize(16);
			txt.setPadding(10, 10, 0, 10);
			return txt;
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt)
		{
			// The closed spinner shows the code above the phone code, on two centred lines.
			TextView txt = new TextView(context);
			txt.setTextColor(Color.BLACK);
			txt.setGravity(Gravity.CENTER);
			txt.setText(countryCodes[pos].getCode() + "\n" + countryCodes[pos].getPhoneCode());
			return txt;
		}
	}
}
