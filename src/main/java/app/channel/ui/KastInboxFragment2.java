/*
 * Shows one channel's kasts in a list, loaded through KastLoader and filtered by the current
 * search text. The channel type read from ChannelDatabase decides whether a ChannelAdapter (type
 * 0) or a KastAdapter drives the list, and every later cast repeats that same check. Opening a
 * kast starts KastActivity for a result. When it returns reporting a change, the list items are
 * reloaded in place. A single local broadcast receiver is registered for several actions, and the
 * view-bound actions are added and removed along with the view.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import adapter.ChannelAdapter;
import adapter.KastAdapter;
import app.channel.model.KastMessage;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.GalleryHomeActivity;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.activities.KastActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppState;
import com.telbeto.edusports.utils.KastLoader;

import java.util.ArrayList;

public class KastInboxFragment2 extends Fragment {

	/**
	 * Extra key that carries searchQuery into KastActivity.
	 */
	public static String SEARCH_EXTRA = "chanel_kast_search";
	public boolean fabMenuOpen = false;
	public Typeface typeface;
	public NetworkChecker settings = AppState.instance.networkChecker;
	public View rootView;
	public String searchQuery = "";
	/**
	 * Copied onto whichever adapter loadKastList builds.
	 */
	public boolean adapterSource = false;
	public boolean loading = false;
	/**
	 * These defaults stay in place when getChannelKastInfo returns no row. Otherwise
	 * loadFirstKastInfo overwrites them.
	 */
	long firstServerKastId = 0;
	int hasPreviousKasts = 1;
	ChannelDatabase dataManager;
	boolean loadPreviousKast = true;
	boolean isPolledKast = false;
	boolean isContactKast = false;
	long channelId = 0;
	String channelName;
	long channelServerIdKast = 0;
	/**
	 * Holds either a ChannelAdapter or a KastAdapter. The code re-checks the channel type before
	 * each cast.
	 */
	BaseAdapter adapter;
	Handler handler = null;
	ListView listView;
	View footerView, footerLayout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so channelId already holds the argument value when the
		// channel is marked viewed and the list is loaded.
		ChannelDatabase database = new ChannelDatabase(AppState.instance);
		database.markChannelViewed(channelId);

		// The first load passes 0 as the last server kast id.
		loadKastList(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used by openKast. A null intent means KastActivity returned no
		// data, so nothing is reloaded.
		if (requestCode == 1 && data != null) {
			int isRead = data.getIntExtra("isRead", 0);
			int polled = data.getIntExtra("isPollParticipated", 0);
			int isActed = data.getIntExtra("isActed", 0);
			int isMediaDownloaded = data.getIntExtra("isMediaDownloaded", 0);
			int isBookmarked = data.getIntExtra("actionBM", 0);
			int isVisitedChat = data.getIntExtra("isVisitedChat", 0);
			boolean isDeleted = data.getBooleanExtra("isKastDeleted", false);
			// Any one change flag, or a deletion, is enough to reload. The existing adapter is
			// kept and only its items are replaced.
			if (isRead == 1 || polled == 1 || isActed == 1
					|| isMediaDownloaded == 1 || isBookmarked == 1
					|| isVisitedChat == 1 || isDeleted) {

				ArrayList<KastMessage> listKMs = new KastLoader(
						getActivity()).loadKasts(channelId,
						searchQuery);

				// The cast must match the adapter built in loadKastList, which used the same
				// channel-type test.
				if (dataManager.getChannelType(channelServerIdKast) == 0)
					((ChannelAdapter) adapter).setItems(listKMs);
				else {
					((KastAdapter) adapter).setItems(listKMs);
				}
				adapter.notifyDataSetChanged();

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// dataManager must exist before loadKastList and onActivityResult use it.
		dataManager = new ChannelDatabase(getActivity());
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
				new IntentFilter("NewMsg"));
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
				new IntentFilter("DELETE_REQUEST"));

		typeface = Typeface.createFromAsset(getActivity()
				.getAssets(), "fontawesome-webfont.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must be set, because channelId, channelName and the server id are read
		// only here.
		channelId = getArguments().getLong("channelID");
		channelName = getArguments().getString("channelName");
		channelServerIdKast = getArguments().getLong("channelserverID");

		rootView = inflater.inflate(R.layout.fragment_kast_inbox, container,
				false);

		rootView.findViewById(R.id.fki_mainmenuframe).setVisibility(View.GONE);
		// These two filters belong to the view and are dropped again in onDestroyView.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
				new IntentFilter("KAST.CHAT.NEWMSG"));
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
				new IntentFilter("KAST.CHAT.MSG_STAT"));
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering removes the receiver from every filter it was registered with.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drop the view filters added in onCreateView and keep the ones from onCreate.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
				new IntentFilter("NewMsg"));
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
				new IntentFilter("DELETE_REQUEST"));
		// Setting listView to null makes the next loadKastList look the list up again and attach a
		// new footer.
		listView = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The fragment is hosted either by HomeActivity or by GalleryHomeActivity.
		try {
			((HomeActivity) getActivity()).currentFragment = ("MergeKast");
			((HomeActivity) getActivity()).updateToolbarTitle(getString(R.string.app_name));
		} catch (ClassCastException e) {
			((GalleryHomeActivity) getActivity()).currentFragment = ("MergeKast");
			((GalleryHomeActivity) getActivity()).updateToolbarTitle(getString(R.string.app_name));
		}
	}

	public void loadFirstKastInfo(long channelId) {
		// Only the first row is read. With no rows, the three fields keep their earlier values.
		Cursor cursor = dataManager.getChannelKastInfo(channelId);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			firstServerKastId = cursor.getLong(cursor
					.getColumnIndex("FirstServerKastID"));
			hasPreviousKasts = cursor
					.getInt(cursor.getColumnIndex("HasPreviousKasts"));
			loadPreviousKast = 1 == cursor.getInt(cursor
					.getColumnIndex("LoadPreviousKast"));
		}
		cursor.close();
		// A first server kast id that is still 0 at this point is looked up separately.
		if (firstServerKastId == 0)
			firstServerKastId = dataManager.getFirstServerKastId(channelId);
	}

	public void hideFabMenu() {
		// Animations are cleared before the submenu and its background are hidden, and fabMenuOpen
		// is set to false to match.
		rootView.findViewById(R.id.fki_bottomactionbtn).clearAnimation();
		rootView.findViewById(R.id.fki_submenu).setAnimation(null);
		rootView.findViewById(R.id.fki_submenu).setVisibility(View.GONE);
		rootView.findViewById(R.id.fki_fabbg).setAnimation(null);
		rootView.findViewById(R.id.fki_fabbg).setVisibility(View.GONE);
		fabMenuOpen = false;
	}

	public void loadKastList(long lastServerKastId) {
		loading = false;

		ArrayList<KastMessage> listKMs = new KastLoader(
				getActivity())
				.loadKasts(
						channelId,

						searchQuery);

		// Channel type 0 uses ChannelAdapter and any other value uses KastAdapter. A new adapter
		// is built on every call.
		if (dataManager.getChannelType(channelServerIdKast) == 0) {
			adapter = new ChannelAdapter(getActivity(),
					listKMs, channelId,
					searchQuery, true, false);
			((ChannelAdapter) adapter).adapterSource = adapterSource;
		} else {
			adapter = new KastAdapter(getActivity(),
					listKMs, channelId,
					searchQuery, true, false);
			((KastAdapter) adapter).adapterSource = adapterSource;
		}

		// The list and its footer are set up once per view. listView is looked up in the activity,
		// not in rootView.
		if (listView == null) {
			listView = (ListView) getActivity().findViewById(
					R.id.fki_kastinobxlist);
			footerView = getActivity().getLayoutInflater().inflate(
					R.layout.kastinboxlistviewfooter, null);
			listView.addFooterView(footerView, null, true);
			listView.setFooterDividersEnabled(false);
		}

		footerLayout = rootView.findViewById(R.id.kib_footer_layout);

		// The first-kast fields are refreshed from the database on every load.
		loadFirstKastInfo(channelId);

		listView.setAdapter(adapter);

		// After being attached to the list, the adapter gets a back reference to this fragment and
		// to the list view.
		if (dataManager.getChannelType(channelServerIdKast) == 0) {
			((ChannelAdapter) adapter).fragment = (this);
			((ChannelAdapter) adapter).attachListView(listView);
		} else {
			((KastAdapter) adapter).fragment = (this);
			((KastAdapter) adapter).attachListView(listView);
		}

		listView.setEmptyView(rootView.findViewById(R.id.empty));
		// lastServerKastId is handed on to the item click listener.
		listView.setOnItemClickListener(new ListItemClickListener(this, lastServerKastId));

		// Both footer views start hidden after each load.
		footerLayout.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	public void openKast(long kastId, long channelId) {
		// Request code 1 ties the result back to onActivityResult, and the search text travels
		// under SEARCH_EXTRA.
		Intent intent4Kast = new Intent(getActivity(), KastActivity.class);
		intent4Kast.putExtra("requestFrom", "Inbox");
		intent4Kast.putExtra("kastID", kastId);
		intent4Kast.putExtra("channelID", 0);
		intent4Kast.putExtra(SEARCH_EXTRA, searchQuery);
		startActivityForResult(intent4Kast, 1);
	}

	/**
	 * The receiver is created with the fragment, so it already exists when onCreate registers it.
	 */
	BroadcastReceiver messageReceiver = new MessageReceiver(this);
}
