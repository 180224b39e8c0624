/*
 * Builds the page list for a fragment view pager, either from a database query chosen by the
 * request string or from the shared directory registry, and records which page should open first.
 * For query-backed requests, the constructor fills channels through loadChannels. It then sorts
 * cabinet results, if asked, with the natural-order comparators, which call back into
 * naturalCompare, and closes the cursor. getItem later turns each entry into a fragment carrying
 * its arguments.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import app.channel.data.DirectoryRegistry;
import app.channel.model.ChannelItem2;
import app.channel.model.DirectoryEntry;
import app.channel.ui.ContactFragment;
import app.channel.ui.GenericChannelFragment;
import app.channel.ui.PeopleFragment;

import com.telbeto.edusports.activities.CabinetListActivity;
import com.telbeto.edusports.core.ChannelDatabase;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for showing channel data in the view pager.
 */
public class ChannelPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter implements NaturalOrderComparator.Source<ChannelItem2> {

	/**
	 * Opened in the constructor; every query and both cabinet sort settings go through it.
	 */
	public ChannelDatabase database;
	/**
	 * Entries in page order; getCount and getItem read this list, so its order is the swipe order.
	 */
	public ArrayList<ChannelItem2> channels = new ArrayList<ChannelItem2>();
	/**
	 * Position of the entry whose id equals the constructor's defaultChannel; stays 0 when nothing
	 * matches.
	 */
	public int selectedIndex;
	/**
	 * Request string from the constructor, passed on to each page fragment as requestFrom.
	 */
	private String requestFrom = "";
	/**
	 * Set to 1 when the constructor ends with at least one entry, else 0; DIRECTORY and CONTACT
	 * return before it is set.
	 */
	public int hasItems = 0;
	/**
	 * Result of the query chosen in the constructor; loadChannels reads it and the constructor
	 * then closes it. Stays null for DIRECTORY and CONTACT.
	 */
	public Cursor cursor;
	/**
	 * Set to 1 only by the CABINET case, which enables the sort step after loading.
	 */
	public int isCabinet =0;
	/**
	 * Each match is a run of non-digits followed by a run of digits, and either run may be empty;
	 * naturalCompare walks two names match by match.
	 */
	final Pattern numberPattern = Pattern.compile("(\\D*)(\\d*)");
	/**
	 * Both comparators call back into this adapter's naturalCompare; the descending one swaps the
	 * arguments.
	 */
	Comparator<ChannelItem2> ascComparator = new
			NaturalOrderComparator(this);
	Comparator<ChannelItem2> descComparator = new
			ReverseOrderComparator(this);
	/**
	 * Inbox and SubscribedChannel add the search filter only when search is non-empty. DIRECTORY
	 * copies every registry entry, and CONTACT copies only the entry whose id matches
	 * defaultChannel; both return early without a cursor.
	 */
	public ChannelPagerAdapter(androidx.fragment.app.FragmentManager fm, Context context, long channelListID, long defaultChannel,
							   String request, String search) {
		super(fm);
		database = new ChannelDatabase(context);
		requestFrom = request;

		switch (request){
			case "Bookmark":

				cursor = database.queryBookmarks();
				break;

			case "Unread":
				cursor = database.queryUnread(search);
				break;
			case "Inbox":
				if(search !=null && !search.isEmpty()){
					cursor = database.queryChannelWithFilter(channelListID,search);
				}else {

					cursor = database.queryChannel(channelListID);
				}
				break;
			case "SubmittedForms":
				cursor = database.querySubmittedForms(search);
				break;
			case "SubscribedChannel":
				if(search !=null && !search.isEmpty()){
					cursor = database.queryChannelWithFilter(channelListID,search);
				}else {
					cursor = database.queryChannel(channelListID);
				}
				break;
			case "AutoSubmitForm":
				cursor = database.queryAutoSubmitForm(defaultChannel);
				break;
			case "Chat":
				cursor = database.getKast(defaultChannel);
				break;
			case "CABINET":
				// If search is not valid JSON, the exception is swallowed and the query runs with
				// key left empty.
				String key = "";
				try{
					JSONObject keyObj = new JSONObject(search);
					key = keyObj.optString(CabinetListActivity.CABINET_KEY);
				}catch (JSONException jsonException){

				}
				cursor = database.queryCabinet(channelListID,key);
				isCabinet = 1;
				break;
			case "DIRECTORY":
				// Adds the registry's own entry objects; selectedIndex becomes the first registry
				// position whose id equals defaultChannel.
				channels.addAll(DirectoryRegistry.entries);
				int index = 0;
				for (DirectoryEntry e : DirectoryRegistry.entries){
					if (e.id == defaultChannel){
						selectedIndex = index;
						break;
					}
					index++;
				}
				return;
			case "CONTACT":
				// Reuses index from the DIRECTORY case; at most one entry is added, so the pager
				// shows zero or one page.
				index = 0;
				for (DirectoryEntry e : DirectoryRegistry.entries){
					if (e.id == defaultChannel){
						selectedIndex = index;
						channels.add(DirectoryRegistry.entries.get(index));
						break;
					}
					index++;
				}
				return;
		}
		// Appends one entry per cursor row and sets selectedIndex from the unsorted order.
		loadChannels(defaultChannel);

		if(isCabinet == 1){
			// Sorting happens only when the sort lock is 0; sortOrder 1 means ascending, and any
			// other value means descending.
			int sortOrder = database.getSortOrder(channelListID);
			int sortLock = database.getSortLocked(channelListID);
			if(sortLock == 0) {
				if (sortOrder == 1) {
					Collections.sort(channels,ascComparator);
				} else{
					Collections.sort(channels,descComparator);
				}
				// Sorting moves entries, so selectedIndex is searched again; the loop does not
				// break, so if ids repeat the last match wins.
				for (int index = 0; index < channels.size(); index++) {
					if (channels.get(index).id == defaultChannel) {

						selectedIndex = index;
					}
				}
			}
		}
		// loadChannels leaves the cursor open, so it is closed here once every row has been copied
		// into channels.
		cursor.close();
		if(channels.size()>0){
			hasItems = 1;
		}else{
			hasItems = 0;
		}

	}

	@Override
	public androidx.fragment.app.Fragment getItem(int position) {

		// Kind 1 is a directory or generic page; every other kind is a kast page.
		int kind = channels.get(position).kind;
		long kastID = channels.get(position).id;
		String channelName = channels.get(position).channelName;

		androidx.fragment.app.Fragment fragment = null;
		// Every fragment type receives the same four arguments; only PeopleFragment can also get
		// icnColor.
		Bundle args = new Bundle();
		args.putLong("kastID", kastID);
		args.putString("channelName", channelName);
		args.putString("requestFrom", requestFrom);
		args.putInt("position", position);
		switch (kind) {

			case 1:
				// A kind-1 entry becomes a PeopleFragment only when directoryType is 1,
				// channelType is 7 and authorType is 0 or 1; with authorType 2, for example, it
				// becomes a GenericChannelFragment.
				if(channels.get(position).directoryType == 1 &&
						channels.get(position).channelType == 7 &&
						(channels.get(position).authorType == 1 || channels.get(position).authorType == 0)) {
					fragment = new PeopleFragment();
					// The cast needs a DirectoryEntry, so the ChannelItem2 entries built by
					// loadChannels never get icnColor.
					if(DirectoryRegistry.entries!= null && channels.get(position) instanceof DirectoryEntry) {
						args.putInt("icnColor", ((DirectoryEntry) channels.get(position)).iconColor);
					}
				} else {
					fragment = new GenericChannelFragment();
				}
				break;
			default:
				fragment = new ContactFragment();
				break;
		}

		fragment.setArguments(args);

		return fragment;
	}

	// POSITION_NONE: pages are recreated whenever the data set changes
	@Override
	public int getItemPosition(Object object) {
		return -2;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	/**
	 * Walks the cursor from its first row to the end and appends one ChannelItem2 per row; the
	 * cursor must already be set, and an empty result adds nothing.
	 */
	public void loadChannels(long defaultChannel) {
		int currIndex;
		if (cursor.getCount() >= 1) {
			cursor.moveToFirst();
			currIndex = 0;
			while (cursor.isAfterLast() == false) {

				// Columns are looked up by name on every row. Only CanDelete uses
				// getColumnIndexOrThrow, so a result without that column throws
				// IllegalArgumentException; its value maps to true only when it equals 1.
				ChannelItem2 channel = new ChannelItem2(
						cursor.getLong(cursor.getColumnIndex("_id")),
						cursor.getString(cursor.getColumnIndex("ReceivedOn")),
						cursor.getInt(cursor.getColumnIndex("IsRead")),
						cursor.getInt(cursor.getColumnIndex("IsMarkedRead")),
						cursor.getInt(cursor.getColumnIndex("IsBookMarked")),
						cursor.getInt(cursor.getColumnIndex("HasNewUpdate")),
						cursor.getLong(cursor.getColumnIndex("ChannelID")),
						cursor.getLong(cursor.getColumnIndex("KastServerID")),
						cursor.getString(cursor.getColumnIndex("ChannelName")),
						cursor.getInt(cursor.getColumnIndex("KastCategeory")),
						cursor.getInt(cursor.getColumnIndex("IsDeleted")),
						cursor.getString(cursor.getColumnIndex("ChannelHandle")),
						cursor.getInt(cursor.getColumnIndex("IsKastShareable")),
						cursor.getLong(cursor.getColumnIndex("KastsChannelServerID")),
						cursor.getInt(cursor.getColumnIndex("KastChatType")),
						cursor.getInt(cursor.getColumnIndex("KastChatStatus")),
						cursor.getInt(cursor.getColumnIndex("KastChatUserStatus")),
						cursor.getInt(cursor.getColumnIndex("ChatUnreadCount")),
						cursor.getString(cursor.getColumnIndex("Title")),
						cursor.getLong(cursor.getColumnIndex("LastChatThreadID")),
						cursor.getString(cursor.getColumnIndex("chatmobilenumber")),
						cursor.getInt(cursor.getColumnIndex("ChannelType")),
						cursor.getInt(cursor.getColumnIndex("ChannelDirectoryType")),
						cursor.getInt(cursor.getColumnIndex("URLPath")),
						cursor.getInt(cursor.getColumnIndex("AuthorType")),
						(cursor.getInt(cursor.getColumnIndexOrThrow("CanDelete"))== 1)?true:false,
						cursor.getString(cursor.getColumnIndex("KastUpdatedOn")),
						cursor.getString(cursor.getColumnIndex("LocationLat")),
						cursor.getString(cursor.getColumnIndex("LocationLong")),
						cursor.getInt(cursor.getColumnIndex("KastContentType"))
				);

				channels.add(channel);
				// currIndex counts rows from 0, so it matches positions in channels only because
				// the list is empty when the constructor calls this.
				if (channel.id == defaultChannel) {
					selectedIndex = currIndex;
				}
				cursor.moveToNext();
				currIndex++;

			}
		}
	}


	// Natural order: text runs compare lexically, digit runs numerically
	public int naturalCompare(ChannelItem2 c1, ChannelItem2 c2) {
		// Both names are lowercased first, so letter case never changes the order.
		Matcher m1 = numberPattern.matcher(c1.sortName.toLowerCase());
		Matcher m2 = numberPattern.matcher(c2.sortName.toLowerCase());

		while(m1.find() && m2.find()) {
			// Text runs compare with String.compareTo, so a prefix sorts before its longer form;
			// for example "a" comes before "ab".
			int nonDigitCompare = m1.group(1).compareTo(m2.group(1));
			if(0 != nonDigitCompare)
				return nonDigitCompare;

			// A name with no digit run here sorts before one that has digits: "a" against "a1"
			// gives -1. Two empty digit runs give 0 and end the comparison.
			if(m1.group(2).isEmpty())
				return (m2.group(2).isEmpty())? 0 : -1;
			else if(m2.group(2).isEmpty())
				return 1;

			// BigInteger takes digit runs of any length without overflow. For example, "item9"
			// against "item10" has equal text "item", then 9 < 10, so item9 sorts first even
			// though "10" < "9" as text.
			BigInteger n1 = new BigInteger(m1.group(2));
			BigInteger n2 = new BigInteger(m2.group(2));
			int numberCompare = n1.compareTo(n2);
			if(0 != numberCompare)
				return numberCompare;
		}
		// If the loop stops without a decision, the name whose matcher hit the end of input sorts
		// first; if both hit the end, they count as equal.
		return (m1.hitEnd() && m2.hitEnd())? 0 : (m1.hitEnd())? -1 : 1;
	}

}
