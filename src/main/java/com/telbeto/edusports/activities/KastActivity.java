package com.telbeto.edusports.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import adapter.ChannelPagerAdapter;
import app.channel.callbacks.FormCallback;
import app.channel.callbacks.FragmentHost;
import app.channel.callbacks.KastListener;
import app.channel.model.ChannelItem2;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.base.BaseActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.PermissionChecker;
import com.telbeto.edusports.views.FloatingMenuView;

import java.io.File;

/**
 * Swipes through kasts, one page each: a channel's kasts, the unread or bookmarked ones, one kast
 * opened from a chat, or directory entries (extra requestFrom). The page shown is marked read. The
 * screen shares, bookmarks and deletes the kast shown, and its result tells the opener what
 * changed (isRead, actionBM, isKastDeleted, ...).
 */
public class KastActivity extends BaseActivity implements FragmentHost, View.OnClickListener {
	public ProgressDialog progressDialog;
	public String mobileNumber = "";
	public boolean resultHandled, dialogCancelled, shareMenuOpen, permissionPending;
	/** The form of the page shown, told when its editing is cancelled. */
	public FormCallback clickCallback;
	/** The share choices that float over the page; a scroll of a generic page closes them (ScrollListener). */
	public FloatingMenuView floatingMenu;
	/** The server id of the channel shown; the row id of its channel. */
	public long channelId, localChannelId, kastId, pendingItemId;
	/** 0: open on the kast of the intent; 1: reload, staying on the kast shown. */
	public int loadMode;
	public ViewPager pager;
	public ChannelPagerAdapter pagerAdapter;
	public View anchorView;
	public ChannelItem2 currentItem;
	/** 1 when the kast shown may be shared. */
	public int shareMode;
	public Context context;
	public int formAction, mode;
	String requestFrom = "";
	Fragment currentFragment;
	int isRead, actionBM, isVisitedChat, isMediaDownloaded;
	/** 1 once a poll was voted on here. */
	public int isPollParticipated;
	boolean isKastDeleted;

	final BroadcastReceiver refreshReceiver = new KastRefreshReceiver(this);
	final BroadcastReceiver deleteReceiver = new KastDeleteReceiver(this);
	final BroadcastReceiver channelUpdateReceiver = new KastChannelUpdateReceiver(this);
	final BroadcastReceiver bundleReceiver = new KastBundleReceiver(this);
	final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			isMediaDownloaded = 1;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_kast);
		if (AppSettings.secureScreen == 1) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.a_kast_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		toolbar.setNavigationOnClickListener(new KastCloseClickListener(this));
		anchorView = findViewById(R.id.a_kast_toolbar_title);
		anchorView.setOnClickListener(new KastMenuClickListener(this));
		Typeface icons = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		for (int id : new int[]{R.id.a_kast_share_button, R.id.a_kast_delete_button, R.id.a_kast_comments_button, R.id.a_kast_share_mediabtn,
				R.id.a_kast_share_textbtn, R.id.a_kast_share_screenbtn}) {
			((Button) findViewById(id)).setTypeface(icons);
		}
		findViewById(R.id.a_kast_share_button).setOnClickListener(new KastShareButtonListener(this));
		floatingMenu = (FloatingMenuView) findViewById(R.id.a_kast_sharesubmenu);
		floatingMenu.onDismiss = new Runnable() {
			@Override
			public void run() {
				closeShareMenu();
			}
		};
		findViewById(R.id.a_kast_delete_button).setOnClickListener(new KastClickListener(this));
		for (int id : new int[]{R.id.a_kast_share_mediabtn, R.id.a_kast_share_mediabtntxt, R.id.a_kast_share_textbtn,
				R.id.a_kast_share_textbtntxt, R.id.a_kast_share_screenbtn, R.id.a_kast_share_screenbtntxt, R.id.a_kast_comments_button}) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.a_kast_edit_cancel).setOnClickListener(new KastButtonClickListener2(this));
		findViewById(R.id.a_kast_edit_reset).setOnClickListener(new KastResetClickListener(this));
		findViewById(R.id.a_kast_edit_submit).setOnClickListener(new KastSecondaryClickListener(this));

		pager = (ViewPager) findViewById(R.id.a_kast_pager);
		pager.addOnPageChangeListener(new KastPageChangeListener2(this));
		loadKasts(getIntent(), 0);
		if (pagerAdapter.getCount() == 0) {
			finish();
			return;
		}
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(pagerAdapter.selectedIndex);
		onPageChanged(pagerAdapter.selectedIndex);
		loadMode = 1;

		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		IntentFilter refresh = new IntentFilter("NewMsg");
		refresh.addAction("LK.KAST.CLASSIFICATION.UPDATE");
		refresh.addAction("LKPOLLRESULT");
		manager.registerReceiver(refreshReceiver, refresh);
		manager.registerReceiver(deleteReceiver, new IntentFilter("DELETE_REQUEST"));
		manager.registerReceiver(channelUpdateReceiver, new IntentFilter("DIR_DATA_CHANGE"));
		manager.registerReceiver(bundleReceiver, new IntentFilter("KAST.CHAT.DIV.INFO"));
		manager.registerReceiver(downloadReceiver, new IntentFilter("DownloadManager.Action.Success"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppCore.activePollKastId = 0;
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(refreshReceiver);
		manager.unregisterReceiver(deleteReceiver);
		manager.unregisterReceiver(channelUpdateReceiver);
		manager.unregisterReceiver(bundleReceiver);
		manager.unregisterReceiver(downloadReceiver);
	}

	/**
	 * Builds the pager's adapter for the intent. In mode 1 it opens on the kast shown; otherwise
	 * on the intent's kastID. A channel's list needs the channel's row id: an intent without one
	 * takes the kast's own.
	 */
	public void loadKasts(Intent intent, int loadMode) {
		requestFrom = intent.getStringExtra("requestFrom") == null ? "Inbox" : intent.getStringExtra("requestFrom");
		kastId = loadMode == 1 && currentItem != null ? currentItem.id : intent.getLongExtra("kastID", 0);
		localChannelId = intent.getLongExtra("channelID", 0);
		String search = intent.getStringExtra("chanel_kast_search");
		if (requestFrom.equals("SubmittedForms")) search = intent.getStringExtra("idString");
		if (localChannelId == 0 && (requestFrom.equals("Inbox") || requestFrom.equals("SubscribedChannel"))) {
			Cursor kast = new ChannelDatabase(this).getKast(kastId);
			if (kast.moveToFirst()) localChannelId = kast.getLong(kast.getColumnIndexOrThrow("ChannelID"));
			kast.close();
		}
		pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), this, localChannelId, kastId, requestFrom,
				search == null ? "" : search);
	}

	/** The kast's chat with the contact the server found for its mobile number. */
	public void showContact(Bundle contact) {
		resultHandled = true;
		if (currentItem == null) return;
		Intent chat = new Intent(this, KastChatActivity.class);
		chat.putExtra("kastid", currentItem.id);
		chat.putExtra("channelid", currentItem.channelId);
		chat.putExtra("title", contact.getString("cmfn", currentItem.sortName));
		chat.putExtra("titlesub", currentItem.channelName);
		chat.putExtra("onetoonedestdid", contact.getString("cmdid", ""));
		chat.putExtra("threadtype", 2);
		isVisitedChat = 1;
		startActivityForResult(chat, 25);
	}

	/** Opens the chat of the kast shown: its thread when it has one, else a new one. */
	public void onKastButtonClicked() {
		if (currentItem == null) return;
		Intent chat = new Intent(this, KastChatActivity.class);
		chat.putExtra("pthreadid", currentItem.lastChatThreadId);
		chat.putExtra("kastid", currentItem.id);
		chat.putExtra("channelid", currentItem.channelId);
		chat.putExtra("title", currentItem.sortName);
		chat.putExtra("titlesub", currentItem.channelName);
		chat.putExtra("onetoonedestdid", currentItem.chatType == 4 ? currentItem.chatMobileNumber : "");
		chat.putExtra("threadtype", currentItem.chatType == 4 ? 2 : 1);
		isVisitedChat = 1;
		startActivityForResult(chat, 25);
	}

	/** The delete button. */
	public void handleActionClick() {
		deleteKast();
	}

	/** The kast's menu: bookmark or remove it, and its delivery info. */
	public void showMenu(View anchor, int kind) {
		if (currentItem == null) return;
		PopupMenu menu = new PopupMenu(this, anchor);
		menu.getMenu().add(0, 1, 0, currentItem.isBookMarked == 1 ? R.string.kast_unbookmark : R.string.kast_bookmark);
		if (kind == 1) menu.getMenu().add(0, 2, 1, R.string.kast_info);
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 1) toggleBookmark();
				else openInfo();
				return true;
			}
		});
		menu.show();
	}

	/** A tap on the kast page's header: the kast's menu, as the toolbar title's tap. */
	public void handleHeaderClick() {
		showMenu(anchorView, 1);
	}

	/** A tap on a generic page's body opens or closes the share choices (an unshareable kast's stay shut). */
	public void toggleKastMenu() {
		if (shareMenuOpen || shareMode == 1) shareKast();
	}

	/** The page's form is ready: the toolbar menu is built again for the form's state (draft, edit). */
	public void showKastOptions() {
		invalidateOptionsMenu();
	}

	/** The wait dialog while a page reloads its kast; the page closes it (GenericChannelFragment.loadKast). */
	public void showKastProgress() {
		if (progressDialog == null) progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_text));
		progressDialog.show();
	}

	/** Moves the pager to the item, offset pages on. */
	public void showItem(ChannelItem2 item, int offset) {
		int index = item == null ? -1 : pagerAdapter.channels.indexOf(item);
		if (index >= 0) pager.setCurrentItem(index + offset);
	}

	public void closeKast() {
		finish();
	}

	/** Sends the form of the page shown, as its own send button does. */
	public void submitKast() {
		View page = currentFragment == null ? null : currentFragment.getView();
		View send = page == null ? null : page.findViewById(R.id.saveForm);
		if (send != null) send.performClick();
	}

	public void revealFrame(View frame) {
		if (frame != null) frame.setVisibility(View.VISIBLE);
	}

	/** The page shown changed: it becomes the current kast, read, with its share and delete buttons. */
	public void onPageChanged(int position) {
		if (position < 0 || position >= pagerAdapter.channels.size()) return;
		ChannelItem2 item = pagerAdapter.channels.get(position);
		if (item == currentItem) return;
		currentItem = item;
		pagerAdapter.selectedIndex = position;
		channelId = item.channelServerId;
		shareMode = item.isShareable;
		((TextView) findViewById(R.id.a_kast_toolbar_title)).setText(item.channelName);
		findViewById(R.id.a_kast_share_button).setVisibility(item.isShareable == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.a_kast_delete_button).setVisibility(item.canDelete ? View.VISIBLE : View.GONE);
		findViewById(R.id.a_kast_comments_button).setVisibility(item.kastServerId != 0 ? View.VISIBLE : View.GONE);
		closeShareMenu();
		if (item.isRead == 0) {
			ChannelDatabase database = new ChannelDatabase(this);
			database.getDatabase().execSQL("UPDATE LK_Kast SET IsRead=1, IsMarkedRead=1 WHERE _id=?", new Object[]{item.id});
			database.getDatabase().execSQL("UPDATE LK_Channel SET UnReadCount=(SELECT COUNT(*) FROM LK_Kast WHERE ChannelID=?"
					+ " AND IsRead=0 AND IsDeleted=0) WHERE _id=?", new Object[]{item.channelId, item.channelId});
			item.isRead = 1;
			isRead = 1;
		}
	}

	public void showPendingItem(long itemId) {
		pendingItemId = 0;
		for (int i = 0; i < pagerAdapter.channels.size(); i++) {
			if (pagerAdapter.channels.get(i).id == itemId) pager.setCurrentItem(i);
		}
	}

	public void resetList() {
		pager.setAdapter(null);
		currentItem = null;
	}

	/** Reads the list again and opens the kast it was on. */
	public void refreshKasts() {
		long shown = currentItem != null ? currentItem.id : kastId;
		loadKasts(getIntent(), 0);
		pager.setAdapter(pagerAdapter);
		showPendingItem(shown);
		onPageChanged(pager.getCurrentItem());
	}

	public void refresh() {
		loadKasts(getIntent(), loadMode);
		ChannelItem2 shown = currentItem;
		currentItem = null;
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(pagerAdapter.selectedIndex);
		onPageChanged(pagerAdapter.selectedIndex);
		if (currentItem == null) currentItem = shown;
	}

	public void hideKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Drops the edits of the page's form and leaves edit mode. */
	public void resetForm() {
		if (clickCallback != null) clickCallback.onFormCancel(0);
		findViewById(R.id.a_kast_editframe).setVisibility(View.GONE);
	}

	/** Asks before sending the page's form. */
	public void submitForm() {
		dialogCancelled = false;
		AlertDialog.Builder confirm = new AlertDialog.Builder(this);
		confirm.setTitle(R.string.kast_submit_dialog_title);
		confirm.setMessage(R.string.kast_submit_dialog_msg);
		confirm.setPositiveButton(R.string.yes, new KastDialogOkListener(this));
		confirm.setNegativeButton(R.string.no, new KastDismissListener(this));
		confirm.setOnCancelListener(new KastCancelListener(this));
		confirm.show();
	}

	public void closeShareMenu() {
		findViewById(R.id.a_kast_sharesubmenu).setAnimation(null);
		findViewById(R.id.a_kast_sharesubmenu).setVisibility(View.GONE);
		findViewById(R.id.a_kast_share_button).setVisibility(shareMode == 1 ? View.VISIBLE : View.GONE);
		shareMenuOpen = false;
	}

	/** True when granted; otherwise asks (once at a time) and the answer goes to the page shown. */
	public boolean checkPermission(int requestId) {
		if (permissionPending) return false;
		String permission;
		switch (requestId) {
			case 104:
				permission = "android.permission.ACCESS_FINE_LOCATION";
				break;
			case 105:
				permission = "android.permission.CAMERA";
				break;
			case 103:
				permission = "android.permission.READ_EXTERNAL_STORAGE";
				break;
			default:
				return false;
		}
		boolean granted = new PermissionChecker(this, permission, requestId).check();
		permissionPending = !granted;
		return granted;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionPending = false;
		if (currentFragment instanceof KastListener) {
			((KastListener) currentFragment).onPermissionResult(requestCode, permissions, grantResults);
		}
	}

	public void setFormCallback(FormCallback callback) {
		clickCallback = callback;
	}

	/** Deletes the kast shown from this device and moves on; with none left the screen closes. */
	public void deleteKast() {
		if (currentItem == null) return;
		if (!currentItem.canDelete) {
			AppCore.AppState.viewUtils.showToast(getString(R.string.cant_deleted), Toast.LENGTH_SHORT);
			return;
		}
		new ChannelDatabase(this).deleteKast(currentItem.id, currentItem.channelId, false);
		isKastDeleted = true;
		AppCore.AppState.viewUtils.showToast(getString(R.string.kast_deleted), Toast.LENGTH_SHORT);
		int position = pager.getCurrentItem();
		loadKasts(getIntent(), 0);
		if (pagerAdapter.getCount() == 0) {
			finish();
			return;
		}
		currentItem = null;
		pager.setAdapter(pagerAdapter);
		position = Math.min(position, pagerAdapter.getCount() - 1);
		pager.setCurrentItem(position);
		onPageChanged(position);
	}

	/** Opens or closes the share choices: media, text, screenshot. */
	public void shareKast() {
		findViewById(R.id.a_kast_share_button).performClick();
	}

	/** The share choices, and the comments button that opens the kast's comment sheet. */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.a_kast_comments_button) {
			new KastCommentsFragment(this, currentItem.sortName, currentItem.kastServerId, currentItem.kastServerId)
					.show(getSupportFragmentManager(), "comments");
			return;
		}
		closeShareMenu();
		if (id == R.id.a_kast_share_mediabtn || id == R.id.a_kast_share_mediabtntxt) shareMedia();
		else if (id == R.id.a_kast_share_textbtn || id == R.id.a_kast_share_textbtntxt) shareText();
		else shareScreenshot();
	}

	void shareText() {
		Cursor kast = new ChannelDatabase(this).getKast(currentItem.id);
		if (!kast.moveToFirst()) {
			kast.close();
			return;
		}
		String text = kast.getString(kast.getColumnIndexOrThrow("Title")) + "\n\n" + kast.getString(kast.getColumnIndexOrThrow("Description"));
		kast.close();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_TEXT, text);
		send.setType("text/plain");
		startActivity(Intent.createChooser(send, "Share using"));
	}

	/** The kast's downloaded media, typed by its content kind (1 image, 2 video, 3 audio, 4 pdf). */
	void shareMedia() {
		Cursor kast = new ChannelDatabase(this).getKast(currentItem.id);
		if (!kast.moveToFirst()) {
			kast.close();
			return;
		}
		String url = kast.getString(kast.getColumnIndexOrThrow("URL"));
		String mediaPath = kast.getString(kast.getColumnIndexOrThrow("MediaPath"));
		int content = kast.getInt(kast.getColumnIndexOrThrow("URLPath"));
		String title = kast.getString(kast.getColumnIndexOrThrow("Title"));
		kast.close();
		if (url.isEmpty()) {
			AppCore.AppState.viewUtils.showToast(getString(R.string.toast_kastsharenomed), Toast.LENGTH_LONG);
			return;
		}
		File file = mediaPath.startsWith("/") ? new File(mediaPath) : new File(getFilesDir(), "LK/" + currentItem.channelId + "/" + mediaPath);
		if (mediaPath.isEmpty() || !file.exists()) {
			AppCore.AppState.viewUtils.showToast(getString(R.string.toast_kastsharemednodown), Toast.LENGTH_LONG);
			return;
		}
		Uri uri = FileProvider.getUriForFile(this, "com.telbeto.edusports.fileprovider", file);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_STREAM, uri);
		send.setType(content == 1 ? "image/jpeg" : content == 2 ? "video/*" : content == 3 ? "audio/*" : "application/pdf");
		if (content == 1) send.putExtra(Intent.EXTRA_TEXT, title);
		send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(send, "Share using"));
	}

	/** A picture of the screen with a link to subscribe to the channel. */
	void shareScreenshot() {
		View root = getWindow().getDecorView();
		Bitmap image = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(image));
		String stored = MediaStore.Images.Media.insertImage(getContentResolver(), image, "title", null);
		image.recycle();
		if (stored == null) return;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_TEXT, "From Channel- '" + currentItem.channelName + "' on '" + AppCore.AppState.instance.appName
				+ "'.\nTap here to subscribe channel " + getString(R.string.config_deeplinkurl) + currentItem.channelHandle);
		send.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
		send.setType("image/png");
		startActivity(Intent.createChooser(send, "Share using"));
	}

	void toggleBookmark() {
		int on = currentItem.isBookMarked == 1 ? 0 : 1;
		new ChannelDatabase(this).setBookmark(currentItem.id, on, AppCore.AppState.viewUtils.getUserId());
		currentItem.isBookMarked = on;
		actionBM = 1;
		AppCore.AppState.viewUtils.showToast(getString(on == 1 ? R.string.bookmarked : R.string.unbookmarked), Toast.LENGTH_SHORT);
	}

	void openInfo() {
		Intent info = new Intent(this, KastInfoActivity.class);
		info.putExtra("channelid", currentItem.channelId);
		info.putExtra("serverKastID", currentItem.kastServerId);
		info.putExtra("kast_title", currentItem.sortName);
		startActivity(info);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_info && currentItem != null) {
			openInfo();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setCurrentFragment(Fragment fragment) {
		currentFragment = fragment;
	}

	@Override
	public void showEditOption(boolean show) {
		if (show) new android.os.Handler().post(new KastEditFrameRunnable(this));
		else findViewById(R.id.a_kast_editframe).setVisibility(View.GONE);
	}

	/** Tells the opener what changed. */
	@Override
	public void finish() {
		Intent result = new Intent();
		result.putExtra("isRead", isRead);
		result.putExtra("isPollParticipated", isPollParticipated);
		result.putExtra("isMediaDownloaded", isMediaDownloaded);
		result.putExtra("actionBM", actionBM);
		result.putExtra("isVisitedChat", isVisitedChat);
		result.putExtra("isKastDeleted", isKastDeleted);
		result.putExtra("isDraftSubmitted", formAction == 1 ? 1 : 0);
		result.putExtra("isSavedAsDraft", mode == 1 ? 1 : 0);
		setResult(Activity.RESULT_OK, result);
		super.finish();
	}
}
