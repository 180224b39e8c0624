/*
 * Shows one channel's details and runs its subscribe and unsubscribe flow, using values from the
 * fragment arguments and the channel's local database row. onCreate copies the arguments into
 * fields, and bindChannelViews reads the row into the shared channelCursor, sets up the header,
 * button, settings and filters, and triggers loading of the intro form. A click goes through
 * SubscribeHandler: it checks approval status, then missing mobile, location or email
 * verification, then password, then intro text or form, and finally sends a subscribe (mtype 14)
 * or unsubscribe (mtype 15) message. Results from started activities, broadcast receivers and
 * onRefresh all feed back into bindChannelViews and the same click flow.
 */
package app.kast.channel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.image.loader.ImageLoader;
import app.image.loader.ImageRequest;
import adapter.SubscriptionFilterView;
import app.intro.form.IntroFormDialog;
import app.channel.listeners.RefreshListener;
import app.channel.download.ChannelActionSender;
import app.channel.download.SubscribeRequest;
import app.s3.transfer.S3FileTransfer;
import app.channel.ui.ApprovalNoticeListener;
import app.channel.ui.AutoDeleteToggleListener;
import app.channel.ui.ButtonClickListener;
import app.channel.ui.CancelClickListener;
import app.channel.ui.CancelDialogListener2;
import app.channel.ui.ChannelSubscribeClickListener;
import app.channel.ui.ChannelTypeClickListener;
import app.channel.ui.CheckedChangeListener;
import app.channel.ui.CheckedChangeListener2;
import app.channel.ui.CheckedChangeListener3;
import app.channel.ui.CheckedChangeListener4;
import app.channel.ui.ConfirmClickListener;
import app.channel.ui.DialogCancelListener;
import app.channel.ui.DialogClickListener;
import app.channel.ui.DialogConfirmListener;
import app.channel.ui.DialogOkListener;
import app.channel.ui.EncodedResultCallback;
import app.channel.ui.FormSavedReceiver;
import app.channel.ui.MobileShareNoticeListener;
import app.channel.ui.PasswordConfirmListener;
import app.channel.ui.PasswordNoticeListener;
import app.channel.ui.ReplyDialogClickListener;
import app.channel.ui.StartTaskClickListener;
import app.channel.ui.ViewClickForwarder;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.activities.IntroFormActivity;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.utils.ChatMessageSender;
import com.telbeto.edusports.utils.ExpiryTimer;
import com.telbeto.edusports.views.ChannelStatsView;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Several screens and listener classes in this package receive this fragment and drive it through
 * its public fields and methods, so those members are shared state, not private details. The
 * fragment needs arguments from its creator, and its views exist only after onCreateView has run.
 */
@SuppressWarnings("deprecation")
public class SettingsFragment extends Fragment implements RefreshListener {

    /**
     * Set true when the local row is still pending approval, or once a subscribe has inserted or
     * found the row. It stops a second insert, and it makes onSubscribeClicked skip the
     * approval-status switch.
     */
    public boolean alreadySubscribed = false;
    public Typeface iconTypeface;
    /**
     * The same object as AppCore.AppState.session. It supplies network state, the busy indicator,
     * verification results, the device id and message sending.
     */
    public NetworkChecker coreSettings;
    /**
     * Local _id of the channel row, not the server id. It is set from the cursor in
     * bindChannelViews or by insertChannel. It keys the media folder, the radius update and
     * deleteChannelMedia.
     */
    public long subscriptionId;
    public boolean subscribePending = false;
    /**
     * URL-encoded intro reply that goes into the <intro> element of the subscribe message. It
     * stays empty when the channel asks for no intro.
     */
    public String introDataEncoded="";
    public ChannelDatabase dbHelper;
    /**
     * Shared between bindChannelViews, bindSettings and onSubscribeClicked. Each re-query closes
     * the previous cursor before replacing it, so only one is open at a time.
     */
    Cursor channelCursor;
    public View rootView;
    ChatMessageSender logoLoader;
    public SettingsFragment fragmentSelf;
    Button subscribeButton;
    /**
     * These three are cleared and then recomputed on every click by checkRequirements. They tell
     * StartTaskClickListener which verifications are still missing.
     */
    public boolean locationRequired = false;
    public boolean mobileVerifyRequired = false;
    public boolean emailRequired = false;
    /**
     * Set only when bindSubscriptionFilters shows the group filters. It stays null otherwise, so
     * toggleFilters depends on that call having run first.
     */
    LinearLayout filterContainer = null;
    ProgressDialog progressDialog = null;
    /**
     * Zero means the channel has no intro form. loadIntroForm copies it from introId.
     */
    public long formId = 0;
    /**
     * Form fields read from the local form row by loadIntroForm. formHtmlBody is later passed to
     * IntroFormDialog and IntroFormActivity.
     */
    String formHtmlBody, viewHtmlBodyValue, formFieldsXmlValue, formNameValue, formThumbnailValue;
    int formVersion;
    String requestFrom = "";
    public long serverChannelId = 0;
    public String channelName = "", channelHandle = "", channelDescription = "";
    public int channelType = 0;
    public String channelIconUrl = "";
    String groupAlias = "";
    int subsApprRequired = 0;
    long introId = 0;
    public String channelCategory = "";
    int showSubscriberCount = 0;
    int subscriberCount = 0;
    /**
     * Flags from the arguments where 1 means the requirement applies. requiresRegionLocation also
     * asks for location when it equals 2.
     */
    int mobileVerifyFlag = 0;
    int passwordFlag = 0;
    int locationFlag = 0;
    int emailFlag = 0;
    int hasGroups = 0;
    public String password = "";
    int hasIntro = 0;
    String introText = "";
    int requiresRegionLocation = 0;
    public int authorType = 0;
    public boolean finishFlag = false;
    /**
     * Registered only by requestChannelFilter, and updateReceiver only by loadIntroForm. onDestroy
     * unregisters both.
     */
    BroadcastReceiver connectionReceiver = new ConfirmFragment(this);
    BroadcastReceiver updateReceiver = new FormSavedReceiver(this);

    /**
     * Opens the home screen on the subscribed-channel list for this channel type. The new-task and
     * clear-task flags remove the previous activity stack, so Back cannot return to this screen.
     * finish() then closes the current activity.
     */
    public void openHomeChannelList() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("FragmentToPlace", "SubscribedChannel");
        intent.putExtra("ChannelType", channelType);
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11 (Honeycomb). Older devices get just the
        // new-task flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Asks the server for this channel's group filters with message type 39. The receiver is
     * registered before the message is sent, so a quick reply is not lost. The reply broadcast
     * arrives on LK.SUB.FILTER.UPDATE at connectionReceiver.
     */
    void requestChannelFilter() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(connectionReceiver, new IntentFilter("LK.SUB.FILTER.UPDATE"));
        String message = "<lkkast><mtype>39</mtype><deviceid>" + AppCore.AppState.session.deviceId + "</deviceid><channelid>" + serverChannelId + "</channelid></lkkast>";
        String itemKey = "FilterRequest" + serverChannelId;
        AppCore.AppState.session.sendMessage(message, 39, itemKey, false, "");
    }

    /**
     * Makes sure the intro form is stored locally before the user can subscribe. When the form row
     * exists and all its parts are downloaded, the wait indicator is hidden and the button shown.
     * When parts are missing, ExpiryTimer receives the row values and statuses and the button
     * stays disabled until the download broadcast arrives. When no row exists, the form is
     * requested with message type 65.
     */
    public void loadIntroForm() {
        formId = introId;
        // A channel without an intro form needs no download, so the button is simply enabled.
        if (formId != 0) {
            Cursor cursor = dbHelper.getFormById(formId);
            // A status of 0 marks a part not yet downloaded. For example, statuses 1, 0 and 1
            // while online start a download. The same statuses while offline fall through to
            // showing the button.
            if (cursor.moveToFirst()) {
                formHtmlBody = cursor.getString(cursor.getColumnIndex("HtmlDataBody"));
                viewHtmlBodyValue = cursor.getString(cursor.getColumnIndex("ViewHtmlDataBody"));
                formFieldsXmlValue = cursor.getString(cursor.getColumnIndex("XmlDataField"));
                formNameValue = cursor.getString(cursor.getColumnIndex("FormName"));
                formThumbnailValue = cursor.getString(cursor.getColumnIndex("FormThumbnail"));
                formVersion = cursor.getInt(cursor.getColumnIndex("Version"));
                int fxdStatus = cursor.getInt(cursor.getColumnIndex("FieldDownloadStatus"));
                int bhtStatus = cursor.getInt(cursor.getColumnIndex("BodyDownloadStatus"));
                int vhtStatus = cursor.getInt(cursor.getColumnIndex("ViewBodyDownloadStatus"));

                // Parts of the form are still missing: download them while online
                if ((fxdStatus == 0 || bhtStatus == 0 || vhtStatus == 0) && AppCore.AppState.session.isNetworkAvailable()){
                    Bundle formDownloadData = new Bundle();
                    formDownloadData.putLong("formid", formId);
                    formDownloadData.putString("formhtml", formHtmlBody);
                    formDownloadData.putString("viewhtml", viewHtmlBodyValue);
                    formDownloadData.putString("formfieldsxml", formFieldsXmlValue);
                    formDownloadData.putString("formname", formNameValue);
                    formDownloadData.putString("formthumbnail", formThumbnailValue);
                    formDownloadData.putInt("fxdstatus", fxdStatus);
                    formDownloadData.putInt("bhdstatus", bhtStatus);
                    formDownloadData.putInt("vhdstatus", vhtStatus);
                    new ExpiryTimer(formDownloadData, null, AppCore.AppState);
                    subscribeButton.setEnabled(false);
                    AppCore.AppState.registerLocalReceiver(updateReceiver, new IntentFilter("LKAPP.FORM.DOWNLOAD"), true);
                }else{
                    rootView.findViewById(R.id.subscriptionWait).setVisibility(View.GONE);
                    subscribeButton.setVisibility(View.VISIBLE);
                }
            } else {
                // With no local row at all, the button is hidden behind the wait indicator until
                // the form arrives on LKAPP.FORM.DOWNLOAD.
                rootView.findViewById(R.id.subscriptionWait).setVisibility(View.VISIBLE);
                subscribeButton.setVisibility(View.INVISIBLE);
                AppCore.AppState.registerLocalReceiver(updateReceiver, new IntentFilter("LKAPP.FORM.DOWNLOAD"), true);
                String formRequestXml = "<lkkast><mtype>65</mtype><deviceid>" + AppCore.AppState.session.deviceId + "</deviceid><formid>" + formId + "</formid></lkkast>";
                String formKey = "Form_" + formId;
                AppCore.AppState.session.sendMessage(formRequestXml, 65, formKey, true, "");
            }
            // Closed on both the found and the not-found paths.
            cursor.close();
        } else {
            subscribeButton.setEnabled(true);
        }
    }

    /**
     * Handles results from screens this fragment started. Code 1 is the radius map, 10 location,
     * 12 email verification and 24 the intro form. Codes 10 and 12 rebind the views and rerun the
     * whole click flow only when the verification succeeded. This means a completed verification
     * continues the subscription without another tap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The range is written to the row with local id subscriptionId. The views are rebound even
        // when no range came back, so the seek bar shows the stored value.
        if (requestCode == 1) {
            // The receive range chosen on the map (ViewMapClickListener).
            if (data != null && data.hasExtra("currentRange"))
                dbHelper.getDatabase().execSQL("UPDATE LK_Channel SET KastReceivingRadious=? WHERE _id=?",
                        new Object[]{data.getIntExtra("currentRange", 0), subscriptionId});
            bindChannelViews(rootView);
        } else if (requestCode == 10) {
            bindChannelViews(rootView);
            // locationStatus 1 means a location was obtained. LocationResultTask then runs on its
            // own thread, except when config_appcode has that one specific value.
            if (coreSettings.locationStatus == 1) {
                new SubscribeHandler().onSubscribeClicked();
                if (!getActivity().getString(R.string.config_appcode).equals("LIMEKAST")) {
                    Thread thread = new Thread(new LocationResultTask(this));
                    thread.start();
                }
            }
        } else if (requestCode == 12) {
            bindChannelViews(rootView);
            if (coreSettings.emailVerified) {
                new SubscribeHandler().onSubscribeClicked();
            }
        } else if (requestCode == 24) {
            // resultCode 1 means the form was submitted. In that case data must carry "introdata".
            if (resultCode == 1) {
                introDataEncoded = data.getStringExtra("introdata");
                try {
                    // URL-encoding turns characters such as < and & into %-escapes, so the reply
                    // cannot break the XML it is embedded in. If encoding throws, the raw text is
                    // kept.
                    introDataEncoded = URLEncoder.encode(introDataEncoded, "UTF-8");
                } catch (Exception e) {
                }
                // Subscribes directly and skips the requirement checks, because the intro form is
                // the last step of that chain.
                new SubscribeHandler().subscribeWithProgress(true);
            }
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
    }

    /**
     * Copies every argument into fields. getArguments() must be non-null. channelHandle,
     * channelIconUrl and requestFrom must be present, because later code calls methods on them. A
     * missing int or long argument defaults to 0 and a missing boolean to false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new ChannelDatabase(getActivity());
        coreSettings = AppCore.AppState.session;
        fragmentSelf = this;
        // FontAwesome glyph font used for the icon-style text on buttons and labels set up later.
        iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        requestFrom = getArguments().getString("requestFrom");
        serverChannelId = getArguments().getLong("serverChannelID", 0);
        channelName = getArguments().getString("channelName");
        channelHandle = getArguments().getString("channelHandle");
        channelDescription = getArguments().getString("channelDescription");
        channelType = getArguments().getInt("ChannelType");
        channelIconUrl = getArguments().getString("channelIconURL");
        groupAlias = getArguments().getString("groupalias");
        subsApprRequired = getArguments().getInt("SubsApprRequired", 0);
        introId = getArguments().getLong("introFormID", 0);
        channelCategory = getArguments().getString("channelcategory");
        showSubscriberCount = getArguments().getInt("hsc", 0);
        subscriberCount = getArguments().getInt("subscriberCount", 0);
        mobileVerifyFlag = getArguments().getInt("isMobileVerifcationRequired", 0);
        passwordFlag = getArguments().getInt("isPWD", 0);
        locationFlag = getArguments().getInt("islocr", 0);
        emailFlag = getArguments().getInt("isEmailReq", 0);
        hasGroups = getArguments().getInt("hasgroups", 0);
        password = getArguments().getString("pwd");
        hasIntro = getArguments().getInt("hasintro", 0);
        introText = getArguments().getString("introtext");
        requiresRegionLocation = getArguments().getInt("reqregintloc", 0);
        authorType = getArguments().getInt("authorType", 0);
        finishFlag = getArguments().getBoolean("finish", false);
    }

    /**
     * Inflates the layout, wires the subscribe button to a new SubscribeHandler and binds all
     * channel data. Initial focus moves to the channel icon rather than to an input further down.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_subscribe_new, container, false);
        } catch (Exception e) {
        }
        logoLoader = new ChatMessageSender(rootView.getContext());
        subscribeButton = (Button) rootView.findViewById(R.id.f_sub_subscribeunsubscribe);
        ViewUtils.applyStyle(subscribeButton, 3);
        subscribeButton.setOnClickListener(new SubscribeHandler());
        bindChannelViews(rootView);

        View iconView = rootView.findViewById(R.id.f_sub_channelicon);
        iconView.setFocusable(true);
        iconView.setFocusableInTouchMode(true);
        iconView.requestFocus();
        // The handle must contain an @. The text between the first and second @ becomes the tag;
        // for example "news@kast" gives "@kast". Without an @ the split yields one element and
        // index 1 throws.
        String channelTag = "@" + channelHandle.split("@")[1];
        rootView.findViewById(R.id.f_sub_channelicon).setOnClickListener(new ChannelTypeClickListener(this, channelTag));
        return rootView;
    }

    /**
     * Runs the subscription decision chain for one click. It is created fresh for each click,
     * activity result or refresh, and all its state lives in the enclosing fragment.
     */
    public class SubscribeHandler implements View.OnClickListener {
        /**
         * Gives the listener classes that receive this handler a way to reach the enclosing
         * fragment. Both names point to the same instance.
         */
        public final SettingsFragment fragment = SettingsFragment.this, settingsFragment = SettingsFragment.this;

        private SubscribeHandler() {
        }

        /**
         * Shows the stored intro form HTML in a dialog. EncodedResultCallback receives the
         * subscribe or unsubscribe choice passed in as answer.
         */
        void showPromptDialog(boolean answer) {
            IntroFormDialog introDialog = new IntroFormDialog();
            FragmentManager fm = getFragmentManager();
            introDialog.showForForm(fm, "", formHtmlBody, formId, serverChannelId, new EncodedResultCallback(this, answer));
        }

        @Override
        public void onClick(View view) {
            onSubscribeClicked();
        }

        /**
         * Full-screen alternative to showPromptDialog. The form HTML goes under the "introid" key,
         * and the result comes back to onActivityResult as request code 24.
         */
        public void openIntroForm() {
            Intent intent = new Intent(getActivity(), IntroFormActivity.class);
            intent.putExtra("introid", SettingsFragment.this.formHtmlBody);
            intent.putExtra("formid", SettingsFragment.this.formId);
            intent.putExtra("channelserverid", SettingsFragment.this.serverChannelId);
            SettingsFragment.this.startActivityForResult(intent, 24);
        }

        /**
         * Entry point of the flow. Offline, it returns without any feedback and without setting
         * busy. Otherwise it re-reads the channel row and refreshes the session before deciding. A
         * channel with no local row, or one already marked alreadySubscribed, goes straight to the
         * requirement checks.
         */
        private void onSubscribeClicked() {
            if (!coreSettings.isNetworkAvailable()) {
                return;
            }
            coreSettings.setBusy(getActivity(), true);
            if (channelCursor != null) channelCursor.close();
            channelCursor = dbHelper.getChannelByServerId(serverChannelId);
            coreSettings.refresh();
            // Cleared so that flags from an earlier attempt do not carry over. checkRequirements
            // sets them again.
            mobileVerifyRequired = false;
            locationRequired = false;
            emailRequired = false;

            if (channelCursor.moveToFirst()) {
                if (!alreadySubscribed) {
                    int approvalStatus = channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscApprovalStatus"));
                    // Reached only when alreadySubscribed is false. Status 0 means still pending,
                    // so the button shows the waiting text and busy is cleared. Status 2 and any
                    // other value except 3 ask for confirmation through different listener pairs.
                    // Status 3 is treated like a channel the user may subscribe to again.
                    switch (approvalStatus) {
                        case 0: {
                            subscribeButton.setText(getString(R.string.subsc_waiting));
                            subscribeButton.setTextColor(Color.BLUE);
                            coreSettings.setBusy(getActivity(), false);
                            break;
                        }
                        case 2: {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                            builder.setTitle(getActivity().getResources()
                                    .getString(R.string.unsubchannel));
                            builder.setMessage(getActivity().getResources()
                                    .getString(R.string.unsubchannelmsg));
                            builder.setPositiveButton(R.string.pwd_ok, new ChannelSubscribeClickListener(this));
                            builder.setNegativeButton(R.string.pwd_cancel, new ConfirmClickListener(this));
                            builder.show();
                            break;
                        }
                        case 3: {
                            checkRequirements();
                            break;
                        }
                        default: {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                            builder.setTitle(getActivity().getResources()
                                    .getString(R.string.unsubchannel));
                            builder.setMessage(getActivity().getResources()
                                    .getString(R.string.unsubchannelmsg));
                            builder.setPositiveButton(R.string.pwd_ok, new CancelClickListener(this));
                            builder.setNegativeButton(R.string.pwd_cancel, new DialogOkListener(this));
                            builder.show();
                            break;
                        }
                    }
                }
                else {
                    checkRequirements();
                }
            } else {
                checkRequirements();
            }
        }

        /**
         * Collects the missing verifications into one message, joined with " & ". For example, an
         * unverified mobile and email give "<mno text> & <email text>". If anything is missing, a
         * dialog lets StartTaskClickListener start the checks. Otherwise a password prompt appears
         * when passwordFlag is 1, or the flow moves on to promptPasswordOrSubscribe.
         */
        private void checkRequirements() {
            String reqList = "";
            if (mobileVerifyFlag == 1 && coreSettings.mobileVerified == 0) {
                mobileVerifyRequired = true;
                reqList = getActivity().getResources().getString(R.string.mno);
            } else {
                reqList = "";
            }
            // A stored location older than 15 minutes counts as missing
            boolean gpsExpired = false;
            // A missing or empty timestamp counts as expired before parsing is reached. For
            // example, lastLocationTime 1000000 with a current time of 1900001 gives 900001 ms,
            // which is over 900000, so the location is stale.
            if (coreSettings.locationStatus == 0 || (coreSettings.lastLocationTime == null) || (coreSettings.lastLocationTime.isEmpty()) || System.currentTimeMillis() - Long.parseLong(coreSettings.lastLocationTime) > 900000L) {
                gpsExpired = true;
            }
            // Location counts as a requirement only for these channel flags. A stale location on a
            // channel that needs none adds nothing.
            if (requiresRegionLocation == 2 || locationFlag == 1) {
                if (gpsExpired) {
                    locationRequired = true;

                    if (reqList.isEmpty()) {
                        reqList = getActivity().getResources().getString(R.string.location);
                    } else {
                        reqList += " & " + getActivity().getResources().getString(R.string.location);
                    }
                }
            }
            if (emailFlag == 1) {
                if (!coreSettings.emailVerified) {
                    emailRequired = true;
                    if (reqList.isEmpty()) {
                        reqList = getActivity().getResources().getString(R.string.email);
                    } else {
                        reqList += " & " + getActivity().getResources().getString(R.string.email);
                    }
                }
            }
            if (!reqList.isEmpty()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                alertDialog.setTitle(getActivity().getResources()
                        .getString(R.string.subchannel));
                alertDialog.setMessage(getActivity().getResources()
                        .getString(R.string.thischannelreq) + " " + reqList + ". \n"
                        + getActivity().getResources().getString(R.string.cont));
                alertDialog.setPositiveButton(R.string.pwd_ok,
                        new StartTaskClickListener(this));
                alertDialog.setNegativeButton(R.string.pwd_cancel,
                        new DialogConfirmListener(this));
                alertDialog.show();
            } else {
                if (passwordFlag == 1) {
                    // The entered text goes to PasswordConfirmListener together with this handler.
                    // That listener continues or stops the flow.
                    final EditText pwdInput = new EditText(getActivity());
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    alertDialog.setTitle(R.string.pwd_title);
                    alertDialog.setView(pwdInput);
                    alertDialog.setPositiveButton(R.string.pwd_ok,
                            new PasswordConfirmListener(this, pwdInput));
                    alertDialog.setNegativeButton(R.string.pwd_cancel,
                            new DialogClickListener(this));
                    alertDialog.show();
                } else {
                    promptPasswordOrSubscribe(true);
                }
            }
        }

        /**
         * Despite its name, this method handles the intro step. With answer false it unsubscribes.
         * With answer true it asks for free intro text when hasIntro is 1 and no form id is set,
         * shows the form when one is set, and otherwise subscribes at once.
         */
        public final void promptPasswordOrSubscribe(boolean answer) {
            if (answer) {
                if (hasIntro == 1) {
                    if (introId == 0) {
                        // Multi-line, sentence-capitalised text. ReplyDialogClickListener reads it
                        // from introInput.
                        final EditText introInput = new EditText(getActivity());
                        introInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                        alertDialog.setTitle(introText);
                        alertDialog.setView(introInput);
                        alertDialog.setPositiveButton(R.string.pwd_ok,
                                new ReplyDialogClickListener(this, introInput));
                        alertDialog.setNegativeButton("Cancel",
                                new CancelDialogListener2(this));
                        alertDialog.show();
                    } else {
                        showPromptDialog(true);
                    }
                } else {
                    subscribeWithProgress(true);
                }
            } else {
                subscribeWithProgress(false);
            }
        }

        /**
         * Sends the subscribe or unsubscribe message and records the matching action row. During
         * the work the button is disabled and the progress bar shown, and
         * AppCore.subscribingChannelId and subscriptionInProgress are set. All of this is reset
         * before navigation. Offline, it returns before changing any state.
         */
        public void performSubscription(boolean subscribe) {
            if (!coreSettings.isNetworkAvailable()) {
                return;
            }
            coreSettings.setBusy(getActivity(), true);
            AppCore.subscribingChannelId = serverChannelId;
            rootView.findViewById(R.id.f_sub_subscribeunsubscribe).setEnabled(false);
            rootView.findViewById(R.id.f_sub_subscribeunsubscribe).setBackgroundResource(R.drawable.buttonrounded_cornor1);
            rootView.findViewById(R.id.f_sub_progress).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.f_sub_progress).bringToFront();
            rootView.findViewById(R.id.f_sub_progress).postInvalidate();
            AppCore.subscriptionInProgress = true;
            if (subscribe) {
                //subscribe
                String xmlRequest = "<lkkast><mtype>14</mtype><deviceid>" + coreSettings.deviceId + "</deviceid><channelid>" + serverChannelId + "</channelid><intro>" + introDataEncoded + "</intro></lkkast>";
                // The row is inserted only when it is neither saved nor already marked subscribed,
                // which prevents duplicate rows. insertChannel builds it from the fragment
                // arguments and returns the new local id. That id also becomes both item and
                // channel id of the icon download request.
                if (!dbHelper.isChannelSaved(serverChannelId)) {
                    if (!alreadySubscribed) {
                        subscriptionId = dbHelper.insertChannel(getArguments(), false);
                        if (!channelIconUrl.isEmpty()) {
                            SubscribeRequest updateRequest = new SubscribeRequest();
                            updateRequest.mediaType = 1;
                            updateRequest.status = 0;
                            updateRequest.url = channelIconUrl;
                            updateRequest.itemId = updateRequest.channelId = subscriptionId;
                            updateRequest.prepare();
                            ChannelActionSender.enqueue(updateRequest, false, AppSettings.downloadQueue);
                        }
                    }
                    // Set even when the row existed, so a repeated click does not try the insert
                    // again.
                    alreadySubscribed = true;
                }

                // Each message has a key, "SUB" or "UNSUB" plus the server id, for example
                // "SUB1234". Action code "005" records a subscribe and "006" an unsubscribe.
                String itemKey = "SUB" + serverChannelId;
                coreSettings.sendMessage(xmlRequest, 14, itemKey, true, "");
                Bundle actionBundle = new Bundle();
                actionBundle.putString("actioncode", "005");
                actionBundle.putLong("actiontid", serverChannelId);
                actionBundle.putInt("actionttype", 1);
                dbHelper.insertAction(actionBundle);

            } else {
                String xmlUnsubscribe = "<lkkast><mtype>15</mtype><deviceid>" + coreSettings.deviceId + "</deviceid><channelid>" + serverChannelId + "</channelid><unsubscribe_reason>1</unsubscribe_reason></lkkast>";

                // Local files and the row are removed before the unsubscribe message is queued.
                // This needs subscriptionId to hold the local id, which bindChannelViews sets from
                // the existing row.
                deleteChannelMedia(subscriptionId);

                String itemKey = "UNSUB" + serverChannelId;
                coreSettings.sendMessage(xmlUnsubscribe, 15, itemKey, true, "");
                Bundle actionBundle = new Bundle();
                actionBundle.putString("actioncode", "006");
                actionBundle.putLong("actiontid", serverChannelId);
                actionBundle.putInt("actionttype", 1);
                dbHelper.insertAction(actionBundle);

                // Account type 2 additionally updates the channel's subscription state and flag
                // rows.
                if(coreSettings.accountType==2) {
                    dbHelper.updateSubscriptionState(serverChannelId,0);
                    dbHelper.updateChannelFlag(serverChannelId,1);
                }
            }

            rootView.findViewById(R.id.f_sub_subscribeunsubscribe).setEnabled(true);
            rootView.findViewById(R.id.f_sub_subscribeunsubscribe).setBackgroundResource(R.drawable.buttonrounded_cornor);
            AppCore.subscribingChannelId = 0;
            rootView.findViewById(R.id.f_sub_progress).setVisibility(View.INVISIBLE);
            AppCore.subscriptionInProgress = false;
            coreSettings.setBusy(getActivity(), false);
            // Channels with groups stay on this screen behind a progress dialog while the filter
            // request runs. Every other case returns to the home list.
            if (subscribe) {
                if (hasGroups == 1) {
                    // The dialog is created once and reused on later subscribes from this
                    // fragment.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getActivity());
                    }
                    progressDialog.setOnCancelListener(new DialogCancelListener(this));
                    progressDialog.setMessage(getString(R.string.loading_alert));
                    progressDialog.show();
                    requestChannelFilter();
                    return;
                }
            }
            openHomeChannelList();
        }

        /**
         * Wraps performSubscription with a tinted progress bar. Any exception clears the busy
         * indicator and returns false, and true means the call completed.
         */
        public final boolean subscribeWithProgress(boolean subscribe) {
            try {
                ((ProgressBar) rootView.findViewById(R.id.f_sub_progress)).getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.darkblue), PorterDuff.Mode.SRC_IN);
                performSubscription(subscribe);
            } catch (Exception e) {
                coreSettings.setBusy(getActivity(), false);
                return false;
            }
            return true;
        }

        /**
         * Removes the files and the local row of one channel. For local id 42, each media file is
         * at filesDir/LK/42/<MediaPath> with a preview at filesDir/LK/42/<_id>pv.png. Chat media
         * lives under filesDir/LK/Chat/<PThreadID>/, with the preview named pv<MediaPath>. The
         * icon is at filesDir/LK/42/icon42.png.
         */
        public void deleteChannelMedia(long subsId) {
            Cursor cursorTemp = dbHelper.getChannelMedia(subsId);
            String subsIdText = Long.toString(subsId);
            File kDir = new File(getActivity().getFilesDir() + "/LK/" + subsIdText);
            // The count check is needed because the do-while reads a row before testing
            // isAfterLast, which would fail on an empty cursor.
            if (cursorTemp.getCount() > 0) {
                cursorTemp.moveToFirst();
                do {
                    long kastId = cursorTemp.getLong(cursorTemp.getColumnIndexOrThrow("_id"));
                    String mediaPath = cursorTemp.getString(cursorTemp.getColumnIndexOrThrow("MediaPath"));
                    File mediaFile = new File(getActivity().getFilesDir() + "/LK/" + subsIdText + "/" + mediaPath);
                    if (mediaFile.exists()) {
                        mediaFile.delete();
                    }
                    File mediaThumbFile = new File(getActivity().getFilesDir() + "/LK/" + subsIdText + "/" + kastId + "pv.png");
                    if (mediaThumbFile.exists()) {
                        mediaThumbFile.delete();
                    }
                    cursorTemp.moveToNext();
                } while (!cursorTemp.isAfterLast());
            }
            cursorTemp.close();
                Cursor chatTemp;
                // Channel types 4 and 5 keep their chat media in the group chat table. Other types
                // use the normal chat table.
                if (channelType == 4 || channelType == 5) {
                    chatTemp = dbHelper.getGroupChatMedia(subsId);
                } else {
                    chatTemp = dbHelper.getChatMedia(subsId);
                }
                if (chatTemp.getCount() > 0) {
                    // A failure inside the chat loop stops the loop, and the cursor is still
                    // closed below.
                    try {
                        chatTemp.moveToFirst();
                        do {
                            String mediaPath = chatTemp.getString(chatTemp.getColumnIndexOrThrow("MediaPath"));
                            Long pThreadId = chatTemp.getLong(chatTemp.getColumnIndexOrThrow("PThreadID"));
                            File chatMedia = new File(getActivity().getFilesDir() + "/LK/Chat/" + pThreadId + "/" + mediaPath);
                            if (chatMedia.exists()) {
                                chatMedia.delete();
                            }
                            File chatMediaThumb = new File(getActivity().getFilesDir() + "/LK/Chat/" + pThreadId + "/pv" + mediaPath);
                            if (chatMediaThumb.exists()) {
                                chatMediaThumb.delete();
                            }
                            chatTemp.moveToNext();
                        } while (!chatTemp.isAfterLast());
                    } catch (Exception e) {
                    }
                }
                chatTemp.close();
            File kLogoFile = new File(getActivity().getFilesDir() + "/LK/" + subsIdText + "/icon" + subsIdText + ".png");
            if (kLogoFile.exists()) {
                kLogoFile.delete();
            }
            // java.io.File.delete removes a directory only when it is empty. This is why the
            // folder is deleted last, after its files; if other files remain, it stays.
            if (kDir.exists()) {
                kDir.delete();
            }
            dbHelper.deleteChannel(subsId);
        }
    }

    /**
     * Reads the row again and updates the whole screen. A channel with no row, or one marked
     * alreadySubscribed, gets the "not yet subscribed" view with the network icon and the intro
     * form check. A subscribed channel gets its local icon, the button state for its approval
     * status, and settings and filters. Called from onCreateView, activity results and onRefresh,
     * so it must stay safe to repeat.
     */
    public void bindChannelViews(View viewObj) {
        if (channelCursor != null) channelCursor.close();
        channelCursor = dbHelper.getChannelByServerId(serverChannelId);
        ((TextView) viewObj.findViewById(R.id.f_sub_channelitle)).setText(channelName);
        WebView descView = (WebView) viewObj.findViewById(R.id.f_sub_channeldesc);
        // The description is HTML shown at device width. The viewport meta tag is put in front of
        // it, and zooming works without the on-screen zoom buttons.
        descView.getSettings().setJavaScriptEnabled(true);
        descView.getSettings().setBuiltInZoomControls(true);
        descView.getSettings().setUseWideViewPort(true);
        descView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            descView.getSettings().setDisplayZoomControls(false);
        }
        String descHtml = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" + channelDescription;
        descView.loadDataWithBaseURL("", descHtml, "text/html", "UTF-8", "");

        if (channelCursor.getCount() > 0) {
            channelCursor.moveToFirst();
            // Approval status 0: the subscription request is still pending
            if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscApprovalStatus")) == 0) {
                alreadySubscribed = true;
            }
        }

        if (channelCursor.getCount() == 0 || alreadySubscribed) {
            if (!channelIconUrl.isEmpty() && coreSettings.isNetworkAvailable()) {
                // Storage mode 1 loads the icon through a presigned URL from S3FileTransfer.
                // Otherwise the plain URL is used. Both skip the image cache, so a changed icon is
                // fetched again.
                if (AppCore.AppState.session.storageMode == 1) {
                    S3FileTransfer ftpTransferUtility = new S3FileTransfer(getContext());
                    String url = ftpTransferUtility.presignUrl(channelIconUrl);
                    ImageRequest loader = ImageLoader.from(getContext()).load(url);
                    loader.skipCache(true);
                    loader.into((ImageView) viewObj.findViewById(R.id.f_sub_channelicon));
                } else {
                    ImageRequest loader = ImageLoader.from(getContext()).load(channelIconUrl);
                    loader.skipCache(true);
                    loader.into((ImageView) viewObj.findViewById(R.id.f_sub_channelicon));
                }
            }
            if (subsApprRequired == 1) {
                ((Button) viewObj.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.subsc_sendreq));
                ViewUtils.applyStyle(viewObj.findViewById(R.id.f_sub_subscribeunsubscribe), 3);
            } else {
                ((Button) viewObj.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.subsc_subscribe));
                ViewUtils.applyStyle(viewObj.findViewById(R.id.f_sub_subscribeunsubscribe), 3);
            }
            // The form is checked in the database first, and then loadIntroForm decides between
            // showing the button, downloading the missing parts, or requesting the form.
            dbHelper.checkIntroForm(introId);
            loadIntroForm();
        } else {
            subscriptionId = channelCursor.getLong(channelCursor.getColumnIndexOrThrow("_id"));
            String logoFileName = channelCursor.getString(channelCursor.getColumnIndexOrThrow("ChannelLogo"));

            // Starts visible, and the checks below hide it. Approval status 2 always keeps it
            // visible, because it becomes the delete button. Types 0 and 1 always hide it
            // otherwise. Other types hide it only when MandatorySubType is 2 and status is not 3.
            // For example, type 3, mandatory 2 and status 1 hides it, while status 3 shows it.
            subscribeButton.setVisibility(View.VISIBLE);
            if (getActivity().getString(R.string.config_appcode).equals("LIMEKAST")
                    && channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscApprovalStatus")) != 2) {
                if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")) == 1
                        || channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")) == 0) {
                    subscribeButton.setVisibility(View.GONE);
                }
            } else {
                if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscApprovalStatus")) != 2) {
                    if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")) != 1
                            && channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")) != 0) {
                        if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("MandatorySubType")) == 2) {
                            if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscApprovalStatus")) != 3) {
                                subscribeButton.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        subscribeButton.setVisibility(View.GONE);
                    }
                }
            }
            // The local file is used only when the stored logo name matches the icon<id>.png
            // pattern for this row, for example icon42.png. Otherwise, or when the file is
            // missing, the network URL is loaded if online.
            if (logoFileName.equals("icon" + Long.toString(subscriptionId) + ".png")) {
                File iconFile = new File(viewObj.getContext().getFilesDir() + "/LK/" + Long.toString(subscriptionId) + "/" + logoFileName);
                if (iconFile.exists()) {
                    logoLoader.loadLocalImage((ImageView) viewObj.findViewById(R.id.f_sub_channelicon), Long.toString(subscriptionId), logoFileName);
                } else {
                    if (!channelIconUrl.isEmpty()) {
                        if (coreSettings.isNetworkAvailable()) {
                            ImageLoader.from(getContext()).load(channelIconUrl).into((ImageView) viewObj.findViewById(R.id.f_sub_channelicon));
                        }
                    }
                }
            } else {
                if (!channelIconUrl.isEmpty()) {
                    if (coreSettings.isNetworkAvailable()) {
                        ImageLoader.from(getContext()).load(channelIconUrl).into((ImageView) viewObj.findViewById(R.id.f_sub_channelicon));
                    }
                }
            }
            // Status 0 shows waiting and 2 shows delete with the deleted-channel notice. Status 3
            // shows subscribe again, and any other value shows unsubscribe. Statuses 2 and default
            // also clear subscribePending.
            switch (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscApprovalStatus"))) {
                case 0: {
                    ((Button) viewObj.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.subsc_waiting));
                    ((Button) viewObj.findViewById(R.id.f_sub_subscribeunsubscribe)).setTextColor(Color.BLUE);
                    viewObj.findViewById(R.id.channel_deleted_msg).setVisibility(View.GONE);

                    break;
                }
                case 2: {
                    ((Button) viewObj.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.delete_channel));
                    ((Button) viewObj.findViewById(R.id.f_sub_subscribeunsubscribe)).setTextColor(Color.RED);
                    viewObj.findViewById(R.id.channel_deleted_msg).setVisibility(View.VISIBLE);
                    viewObj.findViewById(R.id.f_sub_subscribeunsubscribe).setVisibility(View.VISIBLE);
                    setSubscribePending(false);
                    break;
                }
                case 3: {
                    ((Button) viewObj.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.subsc_subscribe));
                    ViewUtils.applyStyle(viewObj.findViewById(R.id.f_sub_subscribeunsubscribe), 3);
                    viewObj.findViewById(R.id.channel_deleted_msg).setVisibility(View.GONE);
                    break;
                }
                default:
                    ((Button) viewObj.findViewById(R.id.f_sub_subscribeunsubscribe)).setText(getString(R.string.subsc_unsubscribe));
                    ((Button) viewObj.findViewById(R.id.f_sub_subscribeunsubscribe)).setTextColor(Color.RED);
                    viewObj.findViewById(R.id.channel_deleted_msg).setVisibility(View.GONE);
                    setSubscribePending(false);
                    break;
            }
            // Settings and filters become editable only when opened from ChannelViewActivity, with
            // status neither 2 nor 3, and type not 6. Every other case calls both with false so
            // the panels are hidden.
            if (requestFrom.equals("ChannelViewActivity")) {
                if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscApprovalStatus")) != 2
                        && channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscApprovalStatus")) != 3) {
                    if (channelCursor.getInt(channelCursor.getColumnIndex("ChannelType")) != 6) {
                        bindSettings(true);
                        bindSubscriptionFilters(true);
                    }else{
                        bindSettings(false);
                        bindSubscriptionFilters(false);
                    }
                } else {
                    bindSettings(false);
                    bindSubscriptionFilters(false);
                }
            } else {
                bindSettings(false);
                bindSubscriptionFilters(false);
            }
        }
        ((TextView) viewObj.findViewById(R.id.f_sub_channehandle)).setText(channelHandle);
        ((TextView) viewObj.findViewById(R.id.f_sub_usericon)).setTypeface(iconTypeface);
        ((TextView) viewObj.findViewById(R.id.f_sub_channecat)).setText(channelCategory);
        // When the flag is 1, the hide_sub_count glyph text replaces the number.
        if (showSubscriberCount == 1) {
            ((IconTextView) viewObj.findViewById(R.id.f_sub_subscribercount)).setTypeface(iconTypeface);
            ((IconTextView) viewObj.findViewById(R.id.f_sub_subscribercount)).setText(getString(R.string.hide_sub_count));
        } else {
            ((IconTextView) viewObj.findViewById(R.id.f_sub_subscribercount)).setText(String.valueOf(subscriberCount));
        }
        // The count and user icon are hidden when opened from ChannelViewActivity or for account
        // type 2. Type 7 from ChannelViewActivity then shows its record count instead, for example
        // "12 Records".
        if (requestFrom.equals("ChannelViewActivity") || coreSettings.accountType == 2) {
            viewObj.findViewById(R.id.f_sub_subscribercount).setVisibility(View.INVISIBLE);
            viewObj.findViewById(R.id.f_sub_usericon).setVisibility(View.INVISIBLE);
        }
        if (requestFrom.equals("ChannelViewActivity") && channelType == 7) {
            String len = dbHelper.getRecordCount(serverChannelId) + " Records";
            viewObj.findViewById(R.id.f_sub_subscribercount).setVisibility(View.VISIBLE);
            ((IconTextView) viewObj.findViewById(R.id.f_sub_subscribercount)).setText(len);
        }

        IconTextView aIcon = (IconTextView) viewObj.findViewById(R.id.f_sub_aicon1);
        // There are five slots and five possible requirements, so the index reaches at most 4. For
        // example, password and email alone fill slots 0 and 1. Slots that are not used keep their
        // layout visibility.
        List<IconTextView> list = new ArrayList<IconTextView>();
        list.add(0, (IconTextView) viewObj.findViewById(R.id.f_sub_aicon1));
        list.add(1, (IconTextView) viewObj.findViewById(R.id.f_sub_aicon2));
        list.add(2, (IconTextView) viewObj.findViewById(R.id.f_sub_aicon3));
        list.add(3, (IconTextView) viewObj.findViewById(R.id.f_sub_aicon4));
        list.add(4, (IconTextView) viewObj.findViewById(R.id.f_sub_aicon5));
        // Each requirement takes the next free icon slot
        int a = 0;
        if (mobileVerifyFlag == 1) {
            viewObj.findViewById(R.id.f_sub_mobileveriftext).setVisibility(View.VISIBLE);
            list.get(a).setText(getString(R.string.mob_verf_req_icon));
            list.get(a).setVisibility(View.VISIBLE);
            list.get(a).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            list.get(a).setOnClickListener(new MobileShareNoticeListener(this));
            a++;
        }
        if (passwordFlag == 1) {
            list.get(a).setText(getString(R.string.pwd_req_icon));
            list.get(a).setVisibility(View.VISIBLE);
            list.get(a).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            list.get(a).setOnClickListener(new PasswordNoticeListener(this));
            a++;
        }
        if (subsApprRequired == 1) {
            list.get(a).setText(getString(R.string.sub_appr_req_icon));
            list.get(a).setVisibility(View.VISIBLE);
            list.get(a).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            list.get(a).setOnClickListener(new ApprovalNoticeListener(this));
            a++;
        }
        if (locationFlag == 1 || requiresRegionLocation == 2) {
            list.get(a).setText(getString(R.string.loc_req_icon));
            list.get(a).setVisibility(View.VISIBLE);
            list.get(a).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            list.get(a).setOnClickListener(new LocationNoticeListener(this));
            a++;
        }
		if (emailFlag == 1) {
			list.get(a).setText(getString(R.string.email_verf_req_icon));
			list.get(a).setVisibility(View.VISIBLE);
			list.get(a).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			list.get(a).setOnClickListener(new EmailNoticeListener(this));
		}
        // Empties only the local list. The icon views keep the text and listeners set above.
        list.clear();
    }

    /**
     * Called with false when the status is 2 or the default case.
     */
    public void setSubscribePending(boolean subscribe) {
        subscribePending = subscribe;
    }

    /**
     * Shows or hides the settings panel and switches the button glyph. The auto-delete row appears
     * only for channel types 1 and 2.
     */
    public void toggleSettings(View setBtn) {
        View settingLo = rootView.findViewById(R.id.f_sub_channelsettinglayout);
        if (settingLo.getVisibility() == View.GONE) {
            settingLo.setVisibility(View.VISIBLE);
            if (channelType != 1 && channelType != 2) {
                rootView.findViewById(R.id.autodeletelo).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.autodeletelo).setVisibility(View.VISIBLE);
            }
            ((Button) setBtn).setText(R.string.collapse_font);
        } else {
            settingLo.setVisibility(View.GONE);
            ((Button) setBtn).setText(R.string.expand_font);
        }
    }

    /**
     * filterContainer must already have been set by bindSubscriptionFilters.
     */
    public void toggleFilters(View setBtn) {
        if (filterContainer.getVisibility() == View.GONE) {
            ((Button) setBtn).setText(R.string.collapse_font);
            filterContainer.setVisibility(View.VISIBLE);
        } else {
            ((Button) setBtn).setText(R.string.expand_font);
            filterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Everything starts hidden. With overrideChannelType true, channel types 3 to 6 get only the
     * notify and mute boxes, and the flag is set to false so the full settings block below is
     * skipped. Other types then get the full panel except type 8, which keeps it hidden but still
     * binds the controls. In each block the stored state is applied before the new listener is
     * attached, so restoring the state does not reach that listener.
     */
    public void bindSettings(boolean overrideChannelType) {
        rootView.findViewById(R.id.f_sub_channelsettinglayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.f_sub_chansetting).setVisibility(View.GONE);
        rootView.findViewById(R.id.settings_toggleBtn).setVisibility(View.GONE);
        ((Button) rootView.findViewById(R.id.settings_toggleBtn)).setTypeface(iconTypeface);
        rootView.findViewById(R.id.settings_toggleBtn).setOnClickListener(new ButtonClickListener(this));
        if (overrideChannelType) {
            if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")) == 3
                    || channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")) == 4
                    || channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")) == 5
                    || channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")) == 6) {
                rootView.findViewById(R.id.f_sub_chansetting).setVisibility(View.GONE);
                rootView.findViewById(R.id.f_sub_channelsettinglayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.settings_toggleBtn).setVisibility(View.GONE);
                CheckBox cBox = (CheckBox) rootView.findViewById(R.id.channelnotify);
                CheckBox notifycBox = (CheckBox) rootView.findViewById(R.id.channelmute);
                cBox.setVisibility(View.VISIBLE);
                // Mute can only be changed while notifications are enabled. CheckedChangeListener
                // receives the mute box so it can keep that rule when notify is toggled.
                if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("IsEnabledNotification")) == 1) {
                    cBox.setChecked(true);
                    notifycBox.setEnabled(true);
                } else {
                    cBox.setChecked(false);
                    notifycBox.setEnabled(false);
                }
                cBox.setOnCheckedChangeListener(null);
                cBox.setOnCheckedChangeListener(new CheckedChangeListener(this, notifycBox));
                notifycBox.setVisibility(View.VISIBLE);
                if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("IsNotificationMute")) == 1) {
                    notifycBox.setChecked(true);
                } else {
                    notifycBox.setChecked(false);
                }
                notifycBox.setOnCheckedChangeListener(null);
                notifycBox.setOnCheckedChangeListener(new CheckedChangeListener2(this));
                rootView.findViewById(R.id.autodeletelo).setVisibility(View.GONE);
                rootView.findViewById(R.id.f_sub_gdautojoinlo).setVisibility(View.GONE);
                rootView.findViewById(R.id.loc_setting).setVisibility(View.GONE);
                overrideChannelType = false;
            }
        }
        if (overrideChannelType) {
            if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")) != 8) {
                rootView.findViewById(R.id.f_sub_chansetting).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.f_sub_channelsettinglayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.settings_toggleBtn).setVisibility(View.VISIBLE);
                if (channelType != 1 && channelType != 2) {
                    rootView.findViewById(R.id.autodeletelo).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.autodeletelo).setVisibility(View.VISIBLE);
                }
            }
            // In the full panel the notify and mute boxes are hidden but still reflect the row.
            // Their listeners are replaced by the 3 and 4 variants.
            CheckBox notifycBox_old = (CheckBox) rootView.findViewById(R.id.channelnotify);
            CheckBox notifycBox = (CheckBox) rootView.findViewById(R.id.channelmute);
            notifycBox_old.setButtonDrawable(R.drawable.radiobutton_s);
            notifycBox_old.setVisibility(View.GONE);

            if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("IsEnabledNotification")) == 1) {
                notifycBox_old.setChecked(true);
                notifycBox.setEnabled(true);
            } else {
                notifycBox_old.setChecked(false);
                notifycBox.setEnabled(false);
            }
            notifycBox_old.setOnCheckedChangeListener(null);
            notifycBox_old.setOnCheckedChangeListener(new CheckedChangeListener3(this, notifycBox));
            notifycBox.setVisibility(View.GONE);
            if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("IsNotificationMute")) == 1) {
                notifycBox.setChecked(true);
            } else {
                notifycBox.setChecked(false);
            }
            notifycBox.setOnCheckedChangeListener(null);
            notifycBox.setOnCheckedChangeListener(new CheckedChangeListener4(this));
            CheckBox autoDeleteBox = (CheckBox) rootView.findViewById(R.id.autodelete);
            // The day count and include-unread box are enabled only when the row has auto-delete
            // on. Otherwise they keep their layout state.
            if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("HasAutoDeleteKast")) == 1) {
                autoDeleteBox.setChecked(true);
                rootView.findViewById(R.id.autodelday).setEnabled(true);
                rootView.findViewById(R.id.autodeleteunread).setEnabled(true);
                ((EditText) rootView.findViewById(R.id.autodelday)).setText(channelCursor.getString(channelCursor.getColumnIndexOrThrow("AutoDeleteDays")));
                if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("AutoDeleteIncludeUnRead")) == 1) {
                    ((CheckBox) rootView.findViewById(R.id.autodeleteunread)).setChecked(true);
                }
            }
            autoDeleteBox.setOnCheckedChangeListener(null);
            autoDeleteBox.setOnCheckedChangeListener(new AutoDeleteToggleListener(this));
            CheckBox autoDeleteUnreadBox = (CheckBox) rootView.findViewById(R.id.autodeleteunread);
            autoDeleteUnreadBox.setOnCheckedChangeListener(null);
            autoDeleteUnreadBox.setOnCheckedChangeListener(new AutoDeleteUnreadListener(this));
            rootView.findViewById(R.id.autodelday).setOnKeyListener(new AutoDeleteDaysKeyListener(this));
            // The radius control appears only when the channel needs location and allows the user
            // to set the range. The seek bar runs from 0 to 100. For example, a stored 25 sets it
            // to 25 and shows "25 KM", while a stored 0 leaves the default position and text.
            if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("isLocationReq")) == 1
                    && channelCursor.getInt(channelCursor.getColumnIndexOrThrow("KastReceiveByUserSetting")) == 1) {
                rootView.findViewById(R.id.loc_setting).setVisibility(View.VISIBLE);
                final SeekBar seekbar = (SeekBar) rootView.findViewById(R.id.loc_seekbar);
                seekbar.setMax(100);
                final TextView seekText = (TextView) rootView.findViewById(R.id.loc_seektext);
                seekbar.setOnSeekBarChangeListener(new RadiusSeekBarListener(this, seekText));
                if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("KastReceivingRadious")) != 0) {
                    seekbar.setProgress(channelCursor.getInt(channelCursor.getColumnIndexOrThrow("KastReceivingRadious")));
                    seekText.setText(seekbar.getProgress() + " KM");
                }

                rootView.findViewById(R.id.vewmap).setOnClickListener(new ViewMapClickListener(this));
            }
            // The group auto-join option exists only when the config_enablechat resource is "1".
            if (getString(R.string.config_enablechat).equals("1")) {
                rootView.findViewById(R.id.f_sub_gdautojoinlo).setVisibility(View.VISIBLE);
                CheckBox joingd = (CheckBox) rootView.findViewById(R.id.autojoingd);
                joingd.setButtonDrawable(R.drawable.radiobutton_s);
                if (channelCursor.getInt(channelCursor.getColumnIndexOrThrow("AutoJoinOnGroupDiss")) == 1) {
                    joingd.setChecked(true);
                } else {
                    joingd.setChecked(false);
                }
                joingd.setOnCheckedChangeListener(null);
                joingd.setOnCheckedChangeListener(new AutoJoinToggleListener(this));
            }
            // When AuthorType is nonzero, a ChannelStatsView is built for both ids and
            // StatisticsClickListener opens it.
            if(channelCursor.getInt(channelCursor.getColumnIndexOrThrow("AuthorType"))!=0) {
                rootView.findViewById(R.id.channelstatsfooter).setVisibility(View.GONE);
                ((Button) rootView.findViewById(R.id.cf_statistics)).setTypeface(iconTypeface);
                final ChannelStatsView csView = new ChannelStatsView(getActivity(), rootView, subscriptionId, serverChannelId);
                rootView.findViewById(R.id.cf_statistics).setOnClickListener(new StatisticsClickListener(this, csView));
            }
        }
    }

    /**
     * Group filters are shown only when allowed and the channel has groups. A null or empty
     * groupAlias leaves the title empty, so the default subscription_title is used.
     * SubscriptionFilterView then loads the filters into filterContainer.
     */
    void bindSubscriptionFilters(boolean overrideSubscriptionFilter) {
        ((Button) rootView.findViewById(R.id.subscriptionToggleBtn)).setTypeface(iconTypeface);
        if (overrideSubscriptionFilter && hasGroups == 1) {
            ((TextView) rootView.findViewById(R.id.subscriptionFilterTxtv)).setText(groupAlias);
            if (((TextView) rootView.findViewById(R.id.subscriptionFilterTxtv)).getText().toString().isEmpty()) {
                ((TextView) rootView.findViewById(R.id.subscriptionFilterTxtv)).setText(R.string.subscription_title);
            }
            rootView.findViewById(R.id.SubscriptionFilters).setVisibility(View.VISIBLE);
            filterContainer = (LinearLayout) rootView.findViewById(R.id.subscriptionContainer);
            rootView.findViewById(R.id.subscriptionToggleBtn).setOnClickListener(new ViewClickForwarder(this));
            new SubscriptionFilterView(getActivity(), serverChannelId, filterContainer).load();
        } else {
            rootView.findViewById(R.id.SubscriptionFilters).setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters both receivers. Any exception is ignored, such as when one was never registered
     * because its request never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            AppCore.AppState.unregisterLocalReceiver(updateReceiver, true);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * RefreshListener callback. Only a connection-triggered refresh does anything: it rebinds and
     * reruns the click flow, which returns early if still offline.
     */
    @Override
    public void onRefresh(boolean fromConnection) {
        if (fromConnection) {
            bindChannelViews(rootView);
            new SubscribeHandler().onSubscribeClicked();
        }
    }

}
