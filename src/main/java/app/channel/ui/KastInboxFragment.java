/*
 * Shows one channel's kasts in a ListView and picks one of three adapters: InboxAdapter when the
 * channel type is 1, otherwise ChannelAdapter or KastAdapter depending on the stored kast layout.
 * setupList loads rows through KastLoader, builds the adapter and wires the list, its footers and
 * listeners; search, select mode, broadcast receivers and compose or kast results either rebuild
 * the list or replace the adapter's items. loadPreviousKasts pages older kasts by sending a type
 * 17 request and registering a status receiver. The static scroll fields let a rebuilt list return
 * to where the user was. onCreate must create dbHelper before onCreateView reads channel type and
 * subscription, and onActivityCreated then calls setupList once the view exists.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import adapter.ChannelAdapter;
import adapter.InboxAdapter;
import adapter.KastAdapter;
import app.channel.model.KastMessage;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.ComposeMessageActivity;
import com.telbeto.edusports.activities.GalleryHomeActivity;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.activities.SubscriptionSettingsActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.core.basecore.ViewUtils;
import com.telbeto.edusports.utils.KastLoader;

import java.util.ArrayList;

public class KastInboxFragment extends Fragment {
	/**
	 * Static, so every instance shares them; -1 means nothing is saved. onCreate resets both to
	 * -1, and loadPreviousKasts and the up button write them before setupList restores the
	 * position.
	 */
	public static int		lastVisibleOffset	= -1;
	public static int		lastVisiblePosition	= -1;
	/**
	 * Key for the current search text that openKast passes to KastActivity.
	 */
	public static String	SEARCH_EXTRA		= "chanel_kast_search";
	BaseAdapter				adapter;
	long					channelId;
	ListView				listView;
	private String			channelName, channelDesc;
	View					footerView, footerLayout;
	int						channelType;
	/**
	 * Subscription row for channelId, opened in onCreateView and closed in onDestroy.
	 * showPropertyWarning and openComposeMessage read it at its current position, which
	 * onCreateView moves to the first row.
	 */
	public Cursor			cursor;
	/**
	 * Taken once, when the instance is built, from the shared application state.
	 */
	public NetworkChecker	session				= AppCore.AppState.networkChecker;
	ChannelDatabase			dbHelper;
	public boolean			selectMode;
	long					serverChannelId;
	public Typeface			iconTypeface;
	public String			searchText	= "";
	public View				rootView;
	public boolean			subMenuOpen	= false;
	public boolean			searchActive;
	/**
	 * 0 means unknown; loadPreviousKastState then falls back to the first server kast id stored
	 * for the channel.
	 */
	long					firstServerKastId	= 0;
	/**
	 * 1 means older kasts may exist on the server; any other value hides the load-previous
	 * footers.
	 */
	int						hasPreviousKasts	= 1;
	/**
	 * When false, loadPreviousKasts only toasts, and setupList hides both footers.
	 */
	boolean					loadPreviousKast	= true;
	/**
	 * Set once a request is sent; while it is true, loadPreviousKasts only shows a wait toast.
	 */
	boolean					prevKastRequested	= false;
	/**
	 * Lets onDestroy unregister prevKastStatusReceiver only when loadPreviousKasts registered it.
	 */
	boolean					prevReceiverRegistered = false;

	/**
	 * Saves the scroll position, reloads the paging state, then either sends a request for older
	 * kasts, hides the footers with a no-more toast, or does nothing when offline. The request is
	 * sent only when hasPreviousKasts is 1 and loadPreviousKast is true.
	 */
	public void loadPreviousKasts() {
		if (!prevKastRequested) {

			// Saved before anything else so setupList can bring the user back to this row once
			// older kasts rebuild the list.
			KastInboxFragment.lastVisiblePosition = this.listView.getLastVisiblePosition();

			View v = this.listView.getChildAt(this.listView.getChildCount() - 1);

			// Bottom of the last child minus bottom padding; for example, a child bottom of 900
			// with padding 20 gives 880. An empty list gives 0.
			KastInboxFragment.lastVisibleOffset = (v == null) ? 0 : (v.getBottom() - this.listView.getPaddingBottom());

			// Refreshes the flags from the database so the check below uses stored values, not
			// ones from an earlier call.
			this.loadPreviousKastState(this.channelId);
			if ((this.hasPreviousKasts == 1) && this.loadPreviousKast) {
				// When offline nothing is shown and prevKastRequested stays false, so a later tap
				// can try again.
				if (this.session.isConnected()) {
					// Registered before the request is sent, so a reply that comes back quickly
					// still reaches the receiver.
					IntentFilter pkInboxOfKast = new IntentFilter("PreviousKastStatus");
					LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.prevKastStatusReceiver, pkInboxOfKast);

					this.prevReceiverRegistered = true;

					this.footerView.findViewById(R.id.kib_lv_footer_pbar).setVisibility(View.VISIBLE);
					this.footerLayout.findViewById(R.id.kib_footer_pbar).setVisibility(View.VISIBLE);

					// request previous kasts from the server
					String xmlResp = "<lkkast>" + "<mtype>17</mtype>" + "<kastid>" + this.firstServerKastId + "</kastid>" + "<deviceid>" + this.session.deviceId + "</deviceid>" + "<channelid>" + this.serverChannelId + "</channelid>" + "</lkkast>";

					// The message type 17 appears both in the XML and as an argument. The flag set
					// next blocks repeat requests.
					this.session.sendRequest(xmlResp, 17, "LOAD_PRV_KAST", true, "");
					this.prevKastRequested = true;

					// Both progress bars are hidden after 5.5 seconds whether or not a reply has
					// arrived.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							KastInboxFragment.this.footerView.findViewById(R.id.kib_lv_footer_pbar).setVisibility(View.GONE);
							KastInboxFragment.this.footerLayout.findViewById(R.id.kib_footer_pbar).setVisibility(View.GONE);
						}
					}, 5500);

				}
			} else {
				// No older kasts, or loading is disabled: both spinners and both footers are
				// hidden before the toast.
				this.footerView.findViewById(R.id.kib_lv_footer_pbar).setVisibility(View.GONE);
				this.footerLayout.findViewById(R.id.kib_footer_pbar).setVisibility(View.GONE);

				this.footerView.findViewById(R.id.kib_lv_footer_title).setVisibility(View.GONE);
				this.footerLayout.setVisibility(View.GONE);
				this.session.showToast(this.getContext().getResources().getString(R.string.toast_noprvkast), Toast.LENGTH_SHORT);

			}
		} else {
			// A request is already pending, so the user only gets a wait message.
			this.session.showToast(this.getContext().getResources().getString(R.string.toast_waitprvkast), Toast.LENGTH_SHORT);

		}

	}

	/**
	 * Fresh params replace any earlier rules, so the list has exactly one BELOW anchor: the search
	 * bar.
	 */
	void placeListBelowSearch() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.search_view);
		this.listView.setLayoutParams(params);
	}

	/**
	 * Counterpart of placeListBelowSearch, which anchors the list under the channel description
	 * again.
	 */
	void placeListBelowDesc() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.fki_channel_desc);
		this.listView.setLayoutParams(params);

	}

	/**
	 * Clears any old query, then sends both the search button and the keyboard action to
	 * performSearch.
	 */
	void setupSearchView() {

		((EditText) this.rootView.findViewById(R.id.search_txt)).setText("");
		this.rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KastInboxFragment.this.performSearch(v);
			}
		});
		((EditText) this.rootView.findViewById(R.id.search_txt)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires on the IME search action or on a hardware Enter key release. Returning
				// true consumes every editor action on this field.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || ((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					KastInboxFragment.this.performSearch(v);
				}
				return true;
			}
		});
	}

	/**
	 * Builds a warning from two checks on the current cursor row. The mobile number text is added
	 * when IsMVR is 1 and sharing is not agreed. The location text is added when isLocationReq is
	 * 1 and sharing is not agreed. Both give "mobile & location". With no warning the layout's
	 * visibility is left untouched.
	 */
	public void showPropertyWarning() {
		String warningText = "";

		if ((this.cursor.getInt(this.cursor.getColumnIndex("IsAgreedToShareMobileNo")) == 0) && (this.cursor.getInt(this.cursor.getColumnIndex("IsMVR")) == 1)) {
			warningText = this.getActivity().getResources().getString(R.string.mno);
		}
		if ((this.cursor.getInt(this.cursor.getColumnIndex("IsAgreedToShareLocation")) == 0) && (this.cursor.getInt(this.cursor.getColumnIndex("isLocationReq")) == 1)) {
			if (!warningText.isEmpty()) {
				warningText += " & " + this.getActivity().getResources().getString(R.string.location);
			} else {
				warningText = this.getActivity().getResources().getString(R.string.location);
			}
		}
		// The Yes button opens SubscriptionSettingsActivity for this server channel id, passed as
		// an int.
		if (!warningText.isEmpty()) {
			this.rootView.findViewById(R.id.propertywarninglout).setVisibility(View.VISIBLE);
			String warningMsg = this.getActivity().getResources().getString(R.string.chnlpropertychangedmsg) + " " + warningText;
			((TextView) this.rootView.findViewById(R.id.propertywarningmsg)).setText(warningMsg);
			this.rootView.findViewById(R.id.propertywarningyesbtn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent propertyIntent = new Intent(KastInboxFragment.this.getContext(), SubscriptionSettingsActivity.class);
					propertyIntent.putExtra("ChannelID", (int) KastInboxFragment.this.serverChannelId);
					KastInboxFragment.this.getContext().startActivity(propertyIntent);
				}
			});
		}
	}

	/**
	 * Runs after onCreateView, so rootView and channelType are set and the list view is reachable
	 * through the activity, as setupList needs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ChannelDatabase dbHelper = new ChannelDatabase(AppCore.AppState);
		dbHelper.markChannelOpened(this.channelId);
		this.setupList(this.channelId);

	}

	/**
	 * For results of REQUEST_KAST_OPEN or REQUEST_COMPOSE_KAST, reloads the rows into the existing
	 * adapter when the returned intent reports any change. A null intent is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		if ((intent != null) && ((requestCode == 1001) || (requestCode == 1002))) {
			// reload the list if the opened kast has changed

			if (this.getActivity() != null) {
				// Any single flag is enough. Each int flag counts only at value 1, and the
				// deletion flag is a boolean.
				if ((intent.getIntExtra("isRead", 0) == 1) || (intent.getIntExtra("isPollParticipated", 0) == 1) || (intent.getIntExtra("isActed", 0) == 1) || (intent.getIntExtra("isMediaDownloaded", 0) == 1) || (intent.getIntExtra("actionBM", 0) == 1) || (intent.getIntExtra("isVisitedChat", 0) == 1) || intent.getBooleanExtra("isKastDeleted", false)
						|| (intent.getIntExtra("isDraftSubmitted", 0) == 1) || (intent.getIntExtra("isSavedAsDraft", 0) == 1)) {
					KastLoader loader = new KastLoader(this.getActivity());
					ArrayList<KastMessage> messageList = loader.loadKasts(this.channelId, this.searchText);
					// The cast must follow the same choice as setupList, or it throws
					// ClassCastException: type 1 uses InboxAdapter, layout 0 uses ChannelAdapter,
					// and anything else uses KastAdapter.
					if (this.channelType == 1) {
						((InboxAdapter) this.adapter).setItems(messageList);
					} else {
						if ((this.dbHelper.getKastLayout(this.serverChannelId)) == 0) {
							((ChannelAdapter) this.adapter).setItems(messageList);
						} else {
							((KastAdapter) this.adapter).setItems(messageList);
						}
					}
					this.adapter.notifyDataSetChanged();
				}
			}

		}

	}

	/**
	 * dbHelper is created here because onCreateView uses it right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.dbHelper = new ChannelDatabase(this.getActivity());
		// A new instance starts without a saved scroll position.
		KastInboxFragment.lastVisiblePosition = -1;
		KastInboxFragment.lastVisibleOffset = -1;

		// These two receivers live from here until onDestroy, across view re-creation.
		IntentFilter filter = new IntentFilter("NewMsg");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.newMsgReceiver, filter);

		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.deleteRequestReceiver, new IntentFilter("DELETE_REQUEST"));

		// Icon font for the bottom and submenu buttons set up in setupBottomButtons.
		this.iconTypeface = Typeface.createFromAsset(this.getActivity().getAssets(), "fontawesome-webfont.ttf");
	}

	/**
	 * onActivityResult checks the literals 1001 and 1002, which equal these two constants.
	 */
	public static final int	REQUEST_KAST_OPEN	= 1001;
	public static final int	REQUEST_COMPOSE_KAST= 1002;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String channelDesc = this.getArguments().getString("channelDesc");

		// Arguments read here: channelDesc, channelID, channelName and channelserverID. A null or
		// empty description leaves the channelDesc field as it was, so the TextView may be given
		// null.
		this.channelId = this.getArguments().getLong("channelID");
		this.channelName = this.getArguments().getString("channelName");
		this.serverChannelId = this.getArguments().getLong("channelserverID");

		// trim channel desc if needed
		if ((channelDesc != null) && !channelDesc.isEmpty()) {
			channelDesc = channelDesc.trim();
			this.channelDesc = channelDesc;
		}

		// check channel type - 1 : inbox
		this.channelType = this.dbHelper.getChannelType(this.serverChannelId);

		this.rootView = inflater.inflate(R.layout.fragment_kast_inbox, container, false);

		// A re-created view replaces the cursor, so the old one is closed first.
		if (this.cursor != null) {
			this.cursor.close();
		}
		this.cursor = this.dbHelper.getSubscription(this.channelId);

		((TextView) this.rootView.findViewById(R.id.fki_channel_desc)).setText(this.channelDesc);

		// The global setting decides whether the description shows; value 1 shows it.
		if (AppSettings.showChannelDesc == 1) {
			this.rootView.findViewById(R.id.fki_channel_desc).setVisibility(View.VISIBLE);
		} else {
			this.rootView.findViewById(R.id.fki_channel_desc).setVisibility(View.GONE);
		}

		// setting bottom menu
		if (this.cursor.moveToFirst()) {
			// The bottom menu appears only when the user is an author or subscriber author (either
			// value above 0) and SubscApprovalStatus is 1. For example, AuthorType 0,
			// SubscriberAuthorType 2 and status 1 shows it.
			if ((((this.cursor.getInt(this.cursor.getColumnIndexOrThrow("AuthorType"))) > 0)
					|| ((this.cursor.getInt(this.cursor.getColumnIndexOrThrow("SubscriberAuthorType"))) > 0))
					&& ((this.cursor.getInt(this.cursor.getColumnIndexOrThrow("SubscApprovalStatus"))) == 1)) {
				this.setupBottomButtons(this.cursor.getInt(this.cursor.getColumnIndexOrThrow("ChannelType")));
			} else {
				this.rootView.findViewById(R.id.fki_mainmenuframe).setVisibility(View.GONE);
			}

			// Called while the cursor is on the first row, which showPropertyWarning relies on.
			this.showPropertyWarning();

			// for an approved channel of type 3 open compose message directly
			if ((this.cursor.getInt(this.cursor.getColumnIndexOrThrow("ChannelType"))) == 3) {
				// An approved type 3 channel opens the compose screen on every view creation.
				if ((this.cursor.getInt(this.cursor.getColumnIndexOrThrow("SubscApprovalStatus"))) == 1) {
					this.openComposeMessage(1);
				}
			}
		} else {
			// With no subscription row the menu is hidden and no property warning is built.
			this.rootView.findViewById(R.id.fki_mainmenuframe).setVisibility(View.GONE);
		}

		// listen for new chat messages and their status
		IntentFilter chatFilter = new IntentFilter("KAST.CHAT.NEWMSG");
		// These two receivers are registered per view creation and removed in onDestroyView.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.chatNewMsgReceiver, chatFilter);

		// Registered on each view creation. onDestroyView unregisters both, and onDestroy does so
		// again.
		IntentFilter msgStatFilter = new IntentFilter("KAST.CHAT.MSG_STAT");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.msgStatReceiver, msgStatFilter);

		this.setupSearchView();
		ViewUtils.applyStyle(this.rootView.findViewById(R.id.search_btn));
		ViewUtils.applyStyle(this.rootView.findViewById(R.id.search_view), 10);
		// Passes an action bundle with code 001, the server channel id and type 1 to addAction.
		// onDestroy passes code 017 for the same channel.
		Bundle qParam = new Bundle();
		qParam.putString("actioncode", "001");
		qParam.putLong("actiontid", this.serverChannelId);
		qParam.putInt("actionttype", 1);
		ChannelDatabase ndDbHelper = new ChannelDatabase(this.getActivity());
		ndDbHelper.addAction(qParam);
		return this.rootView;
	}

	/**
	 * Unregisters the receivers, closes the cursor, updates the channel counters and records the
	 * closing action.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.newMsgReceiver);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.chatNewMsgReceiver);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.msgStatReceiver);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.deleteRequestReceiver);

		// The flag keeps prevKastStatusReceiver from being unregistered when it was never
		// registered.
		if (this.prevReceiverRegistered) {
			LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.prevKastStatusReceiver);
			this.prevReceiverRegistered = false;
		}

		if (this.cursor != null) {
			this.cursor.close();
		}

		// update channel counters
		ChannelDatabase dbHelper = new ChannelDatabase(this.getActivity().getApplicationContext());
		// Sets the channel counter to 1 and clears the kast and chat counters for this channel.
		dbHelper.setChannelCounter(this.channelId, 1);
		dbHelper.resetKastCounter(this.channelId);
		dbHelper.resetChatCounter(this.channelId);

		Bundle qParam = new Bundle();
		qParam.putString("actioncode", "017");
		qParam.putLong("actiontid", this.serverChannelId);
		qParam.putInt("actionttype", 1);
		ChannelDatabase ndDbHelper = new ChannelDatabase(this.getActivity());
		ndDbHelper.addAction(qParam);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.chatNewMsgReceiver);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.msgStatReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Tries HomeActivity first and falls back to GalleryHomeActivity when the cast fails. Any
	 * other host type makes the fallback cast throw.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			((HomeActivity) this.getActivity()).currentFragment = "KastInbox";
		} catch (ClassCastException ce) {
			((GalleryHomeActivity) this.getActivity()).currentFragment = "KastInbox";
		}
	}

	/**
	 * The flag is also kept on the fragment so the next setupList copies it onto the new adapter.
	 */
	public void setSelectMode(boolean selected) {
		if (this.channelType == 1) {
			((InboxAdapter) this.adapter).selectMode = selected;
		} else {
			if ((this.dbHelper.getKastLayout(this.serverChannelId)) == 0) {
				((ChannelAdapter) this.adapter).selectMode = selected;
			} else {
				((KastAdapter) this.adapter).selectMode = selected;
			}

		}
		this.adapter.notifyDataSetChanged();
		this.selectMode = selected;
	}

	/**
	 * Clears the adapter's selection without calling notifyDataSetChanged.
	 */
	public void clearSelection() {
		if (this.channelType == 1) {
			((InboxAdapter) this.adapter).clearSelection();
		} else {
			if ((this.dbHelper.getKastLayout(this.serverChannelId)) == 0) {
				((ChannelAdapter) this.adapter).clearSelection();
			} else {
				((KastAdapter) this.adapter).clearSelection();
			}

		}
	}

	/**
	 * Forwards the option to whichever adapter setupList built, then redraws the list.
	 */
	public void setAdapterOption(boolean selected) {
		if (this.channelType == 1) {
			((InboxAdapter) this.adapter).setOption(selected);
		} else {
			if ((this.dbHelper.getKastLayout(this.serverChannelId)) == 0) {
				((ChannelAdapter) this.adapter).setOption(selected);
			} else {
				((KastAdapter) this.adapter).setOption(selected);
			}
		}
		this.adapter.notifyDataSetChanged();

	}

	/**
	 * toggleSearchBar(false) hides a visible bar without clearing it, so the empty text, query,
	 * keyboard and layout are reset here. setupList then reloads every kast.
	 */
	public void resetSearch() {
		this.toggleSearchBar(false);
		((TextView) this.rootView.findViewById(R.id.empty)).setText(R.string.nokast);
		this.searchText = "";
		((EditText) this.rootView.findViewById(R.id.search_txt)).setText("");

		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
		this.placeListBelowDesc();
		this.setupList(this.channelId);

	}

	/**
	 * Hides the submenu and backdrop at once, without the animations that collapseSubMenu uses.
	 */
	public void hideSubMenu() {
		this.rootView.findViewById(R.id.fki_bottomactionbtn).clearAnimation();
		this.rootView.findViewById(R.id.fki_submenu).setAnimation(null);
		this.rootView.findViewById(R.id.fki_submenu).setVisibility(View.GONE);
		this.rootView.findViewById(R.id.fki_fabbg).setAnimation(null);
		this.rootView.findViewById(R.id.fki_fabbg).setVisibility(View.GONE);
		this.subMenuOpen = false;
	}

	/**
	 * Runs the query from the search field, puts the results into the existing adapter, and hides
	 * the menu and footers while a search is shown.
	 */
	void performSearch(View v) {
		this.searchText = ((EditText) this.rootView.findViewById(R.id.search_txt)).getText().toString();

		// searchText is already overwritten, so an empty field still clears the stored query and
		// leaves the list as it is.
		if (this.searchText.isEmpty()) {
			return;
		}

		this.searchActive = true;
		// hide soft keyboard
		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		// load search result
		KastLoader loader = new KastLoader(this.getActivity());
		// Each adapter receives the query and the rows KastLoader returns for it.
		if (this.channelType == 1) {
			((InboxAdapter) this.adapter).searchText = this.searchText;
			((InboxAdapter) this.adapter).setItems(loader.loadKasts(this.channelId, this.searchText));
		} else {
			if ((this.dbHelper.getKastLayout(this.serverChannelId)) == 0) {
				((ChannelAdapter) this.adapter).searchText = this.searchText;
				((ChannelAdapter) this.adapter).setItems(loader.loadKasts(this.channelId, this.searchText));
			} else {
				((KastAdapter) this.adapter).searchText = this.searchText;
				((KastAdapter) this.adapter).setItems(loader.loadKasts(this.channelId, this.searchText));
			}

		}

		// set some ui display
		if (!this.adapter.isEmpty()) {
			this.placeListBelowSearch();
		} else {
			((TextView) this.rootView.findViewById(R.id.empty)).setText(R.string.empty_search_result);
		}

		// Before this, a non-empty result moves the list under the search bar; an empty one
		// switches the empty view to the no-results text.
		this.adapter.notifyDataSetChanged();

		// The menu and both footers stay hidden until a list rebuild or the scroll listener shows
		// the footers again.
		this.rootView.findViewById(R.id.fki_mainmenuframe).setVisibility(View.GONE);
		if (this.subMenuOpen) {
			// hide fab submenu
			this.collapseSubMenu();
		}

		this.footerLayout.setVisibility(View.GONE);

		this.footerView.setVisibility(View.GONE);
	}

	/**
	 * Returns true when the bar has just been shown and false when it has just been hidden.
	 * clearSearch only matters when hiding.
	 */
	public boolean toggleSearchBar(boolean clearSearch) {
		View v = this.rootView.findViewById(R.id.search_view);
		if (v.getVisibility() == View.VISIBLE) {
			this.slideOutView(v);
			if (clearSearch) {
				// just hide, reset search
				((TextView) this.rootView.findViewById(R.id.empty)).setText(R.string.nokast);
				this.searchText = "";
				((EditText) this.rootView.findViewById(R.id.search_txt)).setText("");
				this.placeListBelowDesc();
				this.setupList(this.channelId);
			}
			return false;
		} else {
			// show it
			v.bringToFront();
			// The bar is brought to the front first, so it draws over the list, then slides in
			// from above and takes focus for the keyboard.
			v.setVisibility(View.VISIBLE);
			this.slideInView(v);

			EditText searchTxt = (EditText) this.rootView.findViewById(R.id.search_txt);
			searchTxt.requestFocus();

			// show soft keyboard
			InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchTxt, InputMethodManager.SHOW_IMPLICIT);
		}
		return true;
	}

	/**
	 * channelTypeTemp comes from the subscription row.
	 */
	public void setupBottomButtons(int channelTypeTemp) {
		// Type 3 has no poll entry, and the main button goes to ClickAdapter instead of opening
		// the submenu.
		if (channelTypeTemp == 3)
		{
			this.rootView.findViewById(R.id.fki_submenupoll).setVisibility(View.GONE);
			((Button) this.rootView.findViewById(R.id.fki_bottomactionbtn)).setTypeface(this.iconTypeface);
			this.rootView.findViewById(R.id.fki_bottomactionbtn).setOnClickListener(new ClickAdapter(this));

		} else {
			((Button) this.rootView.findViewById(R.id.fki_bottomactionbtn)).setTypeface(this.iconTypeface);
			((Button) this.rootView.findViewById(R.id.fki_submenukastbtn)).setTypeface(this.iconTypeface);
			((Button) this.rootView.findViewById(R.id.fki_submenupollbtn)).setTypeface(this.iconTypeface);
			// Toggles the submenu. Opening it rotates the main button, fades in the submenu and
			// backdrop, and dims the backdrop; collapseSubMenu undoes this.
			this.rootView.findViewById(R.id.fki_bottomactionbtn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (KastInboxFragment.this.subMenuOpen) {
						KastInboxFragment.this.collapseSubMenu();
					} else {
						View rootView = KastInboxFragment.this.rootView;
						rootView.findViewById(R.id.fki_fabbg).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.fki_submenu).setVisibility(View.VISIBLE);
						// rotate
						AnimationSet rotate = (AnimationSet) AnimationUtils.loadAnimation(KastInboxFragment.this.getActivity(), R.anim.fabrotate);
						rotate.setFillEnabled(true);
						rootView.findViewById(R.id.fki_bottomactionbtn).startAnimation(rotate);
						// fade in
						AnimationSet fadeIn = (AnimationSet) AnimationUtils.loadAnimation(KastInboxFragment.this.getActivity(), R.anim.fabfadein);
						rootView.findViewById(R.id.fki_submenu).startAnimation(fadeIn);
						rootView.findViewById(R.id.fki_fabbg).startAnimation(fadeIn);
						// collapseSubMenu sets this backdrop back to whitegray.
						rootView.findViewById(R.id.fki_fabbg).setBackgroundResource(R.color.alphablack);
						KastInboxFragment.this.subMenuOpen = true;
					}
				}
			});

			// The kast button and its label open compose with type 1; the poll pair below uses
			// type 2. Each then collapses the menu.
			this.rootView.findViewById(R.id.fki_submenukastbtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KastInboxFragment.this.openComposeMessage(1);
					KastInboxFragment.this.collapseSubMenu();
				}
			});
			this.rootView.findViewById(R.id.fki_submenukastbtntxt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KastInboxFragment.this.openComposeMessage(1);
					KastInboxFragment.this.collapseSubMenu();
				}
			});
			this.rootView.findViewById(R.id.fki_submenupollbtn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					KastInboxFragment.this.openComposeMessage(2);
					KastInboxFragment.this.collapseSubMenu();
				}
			});
			this.rootView.findViewById(R.id.fki_submenupollbtntxt).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					KastInboxFragment.this.openComposeMessage(2);
					KastInboxFragment.this.collapseSubMenu();
				}
			});

		}
	}

	/**
	 * Slides from one view height above to its place over 500 ms. A view not yet laid out has
	 * height 0 and appears without moving.
	 */
	public void slideInView(View v) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, -v.getHeight(), 0);
		animation.setDuration(500);
		animation.setFillBefore(true);
		v.startAnimation(animation);
	}

	/**
	 * Copies the stored paging state into the fields. When there is no row, the fields keep their
	 * earlier values (at first 0, 1 and true).
	 */
	public void loadPreviousKastState(long channelId) {
		Cursor state = this.dbHelper.getPreviousKastState(channelId);
		if (state.getCount() > 0) {
			state.moveToFirst();
			this.firstServerKastId = state.getLong(state.getColumnIndex("FirstServerKastID"));
			this.hasPreviousKasts = state.getInt(state.getColumnIndex("HasPreviousKasts"));
			this.loadPreviousKast = (state.getInt(state.getColumnIndex("LoadPreviousKast")) == 1);

		}
		state.close();
		// With no stored id, or a stored 0, the first server kast id saved for the channel is
		// used.
		if (this.firstServerKastId == 0) {
			this.firstServerKastId = this.dbHelper.getFirstServerKastId(channelId);

		}

	}

	/**
	 * setAnimation only starts the rotation and fade on the next draw. The submenu becomes
	 * INVISIBLE and keeps its space, while the backdrop becomes GONE.
	 */
	public void collapseSubMenu() {
		// rotate
		AnimationSet a = (AnimationSet) AnimationUtils.loadAnimation(this.getActivity(), R.anim.fabrotateopposite);

		this.rootView.findViewById(R.id.fki_bottomactionbtn).setVisibility(View.GONE);
		this.rootView.findViewById(R.id.fki_bottomactionbtn).setVisibility(View.VISIBLE);
		this.rootView.findViewById(R.id.fki_bottomactionbtn).setAnimation(a);
		// fade out
		AnimationSet b = (AnimationSet) AnimationUtils.loadAnimation(this.getActivity(), R.anim.fabfadeout);
		this.rootView.findViewById(R.id.fki_submenu).setAnimation(b);
		this.rootView.findViewById(R.id.fki_submenu).setVisibility(View.INVISIBLE);
		this.rootView.findViewById(R.id.fki_fabbg).setAnimation(b);
		this.rootView.findViewById(R.id.fki_fabbg).setBackgroundResource(R.color.whitegray);
		this.rootView.findViewById(R.id.fki_fabbg).setVisibility(View.GONE);
		this.subMenuOpen = false;
	}

	/**
	 * Visibility becomes GONE as soon as the slide starts, not when it ends.
	 */
	public void slideOutView(View v) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -v.getHeight());
		animation.setDuration(500);
		animation.setFillBefore(true);
		v.startAnimation(animation);
		v.setVisibility(View.GONE);
	}

	/**
	 * Loads with the channelId field; the parameter only reaches ItemClickListener. The whole
	 * adapter is rebuilt with the current searchText and selectMode, and searchActive is reset.
	 */
	public void setupList(long channelId) {

		this.searchActive = false;
		KastLoader loader = new KastLoader(this.getActivity());
		ArrayList<KastMessage> messageList = loader.loadKasts(this.channelId, this.searchText);
		// getKastLayout is queried again at each adapter choice, so every choice follows the
		// current stored layout.
		if (this.channelType == 1) {
			this.adapter = new InboxAdapter(this.getActivity(), messageList, this.channelId, this.searchText, false);

		} else {
			if ((this.dbHelper.getKastLayout(this.serverChannelId)) == 0) {

				this.adapter = new ChannelAdapter(this.getActivity(), messageList, this.channelId, this.searchText, false, false);

			} else {
				this.adapter = new KastAdapter(this.getActivity(), messageList, this.channelId, this.searchText, false, false);
			}

		}

		if (this.channelType == 1) {
			((InboxAdapter) this.adapter).selectMode = this.selectMode;

		} else {
			if ((this.dbHelper.getKastLayout(this.serverChannelId)) == 0) {
				((ChannelAdapter) this.adapter).selectMode = this.selectMode;
			} else {
				((KastAdapter) this.adapter).selectMode = this.selectMode;
			}

		}

		// The list and its footer are set up once per view. Later rebuilds reuse them, so the
		// footer is not added twice.
		if ((this.listView == null) || (this.listView != this.rootView.findViewById(R.id.fki_kastinobxlist))) {
			// Looked up through the activity, so the fragment view must already be attached.
			// Dividers are removed for inbox channels and layout 0.
			this.listView = (ListView) this.getActivity().findViewById(R.id.fki_kastinobxlist);
			if ((this.channelType == 1) || ((this.dbHelper.getKastLayout(this.serverChannelId)) == 0)) {
				this.listView.setDivider(null);
				this.listView.setDividerHeight(0);
			}

			this.footerView = this.getActivity().getLayoutInflater().inflate(R.layout.kastinboxlistviewfooter, null);
			this.listView.addFooterView(this.footerView, null, true);
			this.listView.setFooterDividersEnabled(false);
		}

		// The separate footer in rootView is hidden on each rebuild; the scroll listener shows it
		// again.
		this.footerLayout = this.rootView.findViewById(R.id.kib_footer_layout);
		this.footerLayout.setVisibility(View.GONE);
		// Refreshes the flags before the hide check at the end of this method.
		this.loadPreviousKastState(this.channelId);

		this.listView.setAdapter(this.adapter);
		if (this.channelType == 1) {
			((InboxAdapter) this.adapter).fragment = this;
			((InboxAdapter) this.adapter).attachListView(this.listView);
		} else {
			if ((this.dbHelper.getKastLayout(this.serverChannelId)) == 0) {
				((ChannelAdapter) this.adapter).fragment = this;
				((ChannelAdapter) this.adapter).attachListView(this.listView);
			} else {
				((KastAdapter) this.adapter).fragment = this;
				((KastAdapter) this.adapter).attachListView(this.listView);
			}

		}
		this.listView.setEmptyView(this.rootView.findViewById(R.id.empty));

		// restore previous scroll position
		if (KastInboxFragment.lastVisiblePosition != -1) {
			// A saved position is put back; for example, position 14 with offset 880 places row
			// 14's top 880 pixels below the list's top.
			this.listView.setSelectionFromTop(KastInboxFragment.lastVisiblePosition, KastInboxFragment.lastVisibleOffset);
		}
		this.listView.setOnItemClickListener(new ItemClickListener(channelId));

		// A mouse wheel event moves the ListView itself by 64 pixels per wheel unit, animated,
		// rather than scrolling its rows, and consumes the event.
		if (Build.VERSION.SDK_INT >= 12) {

			this.listView.setOnGenericMotionListener(new View.OnGenericMotionListener() {

				@Override
				public boolean onGenericMotion(View v, MotionEvent ev) {
					if (ev.getAction() == MotionEvent.ACTION_SCROLL && ev.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
						final float vscroll = ev.getAxisValue(MotionEvent.AXIS_VSCROLL);
						final float dvscroll = vscroll * 64;
						ViewCompat.animate(v).translationYBy(dvscroll).start();
						return true;
					}
					return false;
				}
			});
		}
		this.listView.setOnScrollListener(new ListScrollListener());
		// Sets the shared position to 2 and jumps to row 0. The scroll listener compares against
		// that position when deciding on the footers.
		this.rootView.findViewById(R.id.upFAB).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KastInboxFragment.lastVisiblePosition = 2;
				KastInboxFragment.this.listView.setSelection(0);

			}
		});
		// set listener to load previous kasts
		this.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KastInboxFragment.this.loadPreviousKasts();
			}
		});
		// Both the list footer and the overlay footer call loadPreviousKasts.
		this.footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KastInboxFragment.this.loadPreviousKasts();
			}
		});

		// During a search, or when loading is disabled, both footers are hidden.
		if(((KastInboxFragment.this.searchText != null) && !KastInboxFragment.this.searchText.isEmpty()) || !KastInboxFragment.this.loadPreviousKast)
		{
			// hide load previous kast
			KastInboxFragment.this.footerLayout.setVisibility(View.GONE);
			KastInboxFragment.this.footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens ComposeMessageActivity with channel details from the cursor row. cmp 1 means kast and
	 * 2 means poll. A user whose mobile is unverified gets only a toast.
	 */
	public void openComposeMessage(int cmp) {

		if (this.session.mobileVerified == 0) {
			this.session.showToast(this.getContext().getResources().getString(R.string.toast_verfiymobile), Toast.LENGTH_LONG);
			return;
		}

		Intent composeIntent = new Intent(this.getActivity(), ComposeMessageActivity.class);
		Bundle intentData = new Bundle();
		intentData.putString("channelName", this.channelName);
		intentData.putLong("serverChannelID", this.serverChannelId);
		intentData.putLong("channelID", this.channelId);
		// These reads need the cursor on a valid row; onCreateView leaves it on the first row.
		intentData.putString("channelHandle", this.cursor.getString(this.cursor.getColumnIndexOrThrow("ChannelHandle")));
		intentData.putString("channelcategory", this.cursor.getString(this.cursor.getColumnIndexOrThrow("ChannelCategory")));
		intentData.putString("channelIconURL", this.cursor.getString(this.cursor.getColumnIndexOrThrow("ChannelLogo")));
		intentData.putInt("subscriberAuthType", this.cursor.getInt(this.cursor.getColumnIndexOrThrow("SubscriberAuthorType")));
		intentData.putInt("authorType", this.cursor.getInt(this.cursor.getColumnIndexOrThrow("AuthorType")));
		intentData.putInt("channelType", this.cursor.getInt(this.cursor.getColumnIndexOrThrow("ChannelType")));
		intentData.putInt("kastType", cmp); // 1: kast, 2: poll
		composeIntent.putExtra("intentparam", intentData);
		// the result is used to refresh the list
		this.startActivityForResult(composeIntent, KastInboxFragment.REQUEST_COMPOSE_KAST);
	}

	/**
	 * Sends the current search text along, and the result returns through onActivityResult with
	 * code 1001.
	 */
	public void openKast(long kastId, long channelIdTemp) {
		Intent kastIntent = new Intent(this.getActivity(), KastActivity.class);
		kastIntent.putExtra("requestFrom", "Inbox");
		kastIntent.putExtra("kastID", kastId);
		kastIntent.putExtra("channelID", channelIdTemp);
		kastIntent.putExtra(KastInboxFragment.SEARCH_EXTRA, this.searchText);
		this.startActivityForResult(kastIntent, KastInboxFragment.REQUEST_KAST_OPEN);
		if (this.subMenuOpen) {
			this.hideSubMenu();
		}
	}

	/**
	 * Clears the list's checked item states when a delete request is broadcast.
	 */
	private BroadcastReceiver deleteRequestReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			KastInboxFragment.this.listView.clearChoices();
		}
	};
	// this deals with when new kast arrives
	private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This receiver lives from onCreate to onDestroy, so the host may be gone; when it is,
			// nothing happens. Otherwise setupList rebuilds the adapter with the current query.
			if (KastInboxFragment.this.getActivity() != null) {

				KastInboxFragment.this.setupList(KastInboxFragment.this.channelId);
			}
		}

	};
	/**
	 * Receivers built from other classes, each holding this fragment.
	 */
	BroadcastReceiver prevKastStatusReceiver = new KastNoticeReceiver(this);
	private BroadcastReceiver chatNewMsgReceiver = new ListUpdateReceiver(this);
	private BroadcastReceiver msgStatReceiver = new ListRefreshReceiver(this);

	/**
	 * Keeps the channel id handed to setupList and opens the tapped kast with it.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		long	iChannelId;

		public ItemClickListener(long channelId) {
			this.iChannelId = channelId;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// check not tap action while scroll is running
			if (KastInboxFragment.this.listView.getScrollY() != 0) {
				return;
			}
			// The type comes from the KastMessage tagged on swipe_layout. Channels other than type
			// 1 treat a missing tag as type 2.
			int kastType = (KastInboxFragment.this.channelType == 1) ? ((KastMessage) view.findViewById(R.id.swipe_layout).getTag(R.id.kastitem_KastID)).messageType
					: ((view.findViewById(R.id.swipe_layout).getTag(R.id.kastitem_KastID)) == null) ? 2 : ((KastMessage) view.findViewById(R.id.swipe_layout).getTag(R.id.kastitem_KastID)).messageType;

			// A kast opens only when this is false. For example, in channel type 2, kastType 1
			// opens but kastType 4 does not. In channel type 3, kastType 1 does not open.
			boolean validKastType = ((KastInboxFragment.this.channelType == 3) && (kastType == 1)) || (((kastType > 1) && (kastType < 7)));

			if (!validKastType) {
				// Rows whose view type is 1 never open a kast.
				if (parent.getAdapter().getItemViewType(position) != 1) {
					KastInboxFragment.this.openKast(id, this.iChannelId);
				}
			}
		}
	}

	/**
	 * Shows or hides the up button and the load-previous footers from the first visible row and
	 * the shared lastVisiblePosition.
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener {
		int	previousFirstVisibleItem	= -1;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// When the first visible row is 4 or more, scaleDown1 runs on the up button; at 3 or
			// less, scaleUp runs.
			if (firstVisibleItem > 3) {
				CustomAnimator.scaleDown1(KastInboxFragment.this.rootView.findViewById(R.id.upFAB));
			} else {
				CustomAnimator.scaleUp(KastInboxFragment.this.rootView.findViewById(R.id.upFAB));
			}
			// Only true after a position has been saved. With 14 saved, the footers show when the
			// previous first row was below 12 and the current one is above 15; collapse then runs
			// on footerView either way. With -1, this branch never runs.
			if (previousFirstVisibleItem < (KastInboxFragment.lastVisiblePosition - 2)) {
				if ((firstVisibleItem - 1) > KastInboxFragment.lastVisiblePosition) {
					if (KastInboxFragment.this.footerLayout != null) {
						KastInboxFragment.this.footerLayout.setVisibility(View.VISIBLE);
						((TextView) KastInboxFragment.this.footerLayout.findViewById(R.id.kib_footer_txt)).setText(R.string.kib_txt_prv);
					}
					if (KastInboxFragment.this.footerView != null) {
						KastInboxFragment.this.footerView.findViewById(R.id.kib_lv_footer_title).setVisibility(View.VISIBLE);
						KastInboxFragment.this.footerView.setVisibility(View.VISIBLE);
						KastInboxFragment.this.footerView.getLayoutParams().height = ListView.LayoutParams.WRAP_CONTENT;
					}
				}

				CustomAnimator.collapse(KastInboxFragment.this.footerView);

			} else {
				// Away from the top, both footers are hidden. At row 0, the overlay footer shows
				// only while older kasts exist and loading is allowed.
				if (firstVisibleItem != 0) {
					if (KastInboxFragment.this.footerLayout != null) {
						KastInboxFragment.this.footerLayout.setVisibility(View.GONE);
					}
					if (KastInboxFragment.this.footerView != null) {
						KastInboxFragment.this.footerView.setVisibility(View.GONE);
					}
				} else {
					if ((KastInboxFragment.this.hasPreviousKasts == 1) && KastInboxFragment.this.loadPreviousKast) {
						if (KastInboxFragment.this.footerLayout != null) {
							KastInboxFragment.this.footerLayout.setVisibility(View.VISIBLE);
							((TextView) KastInboxFragment.this.footerLayout.findViewById(R.id.kib_footer_txt)).setText(R.string.kib_txt_prv);

						}

					}
				}
			}
			// Kept for the comparison on the next scroll callback.
			this.previousFirstVisibleItem = firstVisibleItem;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}
}
