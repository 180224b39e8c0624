/*
 * Shows channel search results as a grid where each list row is one SearchResult holding up to
 * three channels (first, second, third), pulls in more results as the last row is drawn, and opens
 * a tapped channel. getView binds a row and, on the last row, calls requestMoreIfLast, which hands
 * the adapter itself to ProgressHelper or ChannelProgressHelper to load the next 15-channel page.
 * New rows arrive through setResults (lists 1–4 and 6) or appendItems (list 5); both append to
 * static lists in ChannelSections or AllChannels and point items at them, so every adapter of the
 * same list type shares one growing list. A page of fewer than five rows, or one whose last row
 * lacks a third channel, marks that row isLast, which stops further requests.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.image.loader.ImageLoader;
import app.listener.ItemListener;
import app.listener.ProgressCallback;
import app.channel.model.ChannelInfo2;
import app.model.SearchResult;
import app.channel.ui.SpecialChannelFragment;
import app.s3.transfer.S3FileTransfer;

import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.CabinetExpandableListView;
import com.telbeto.edusports.activities.CabinetListActivity;
import com.telbeto.edusports.activities.ChatThreadList;
import com.telbeto.edusports.activities.DirectoryNewActivity;
import com.telbeto.edusports.activities.GalleryHomeActivity;
import com.telbeto.edusports.activities.HomeActivity;
import com.telbeto.edusports.activities.KastChatActivity;
import com.telbeto.edusports.activities.SubscribeActivity;
import com.telbeto.edusports.activities.WebStoreActivity;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.NetworkChecker;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.ChannelProgressHelper;
import com.telbeto.edusports.utils.ProgressHelper;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

public class ChannelListAdapter extends BaseAdapter implements ProgressCallback,ItemListener {

	public Context context;
	/**
	 * Replaced by reference when a page arrives, so after the first page it is the same object as
	 * the matching static section list.
	 */
	public ArrayList<SearchResult> items = new ArrayList<SearchResult>();
	/**
	 * Used only to split the screen width; the row layout still has three slots, and appType 8
	 * lowers this to 2 in computeLayoutSizes.
	 */
	int columnCount = 3;

	SpecialChannelFragment callback;
	/**
	 * Pixel sizes computed once in computeLayoutSizes and applied to every row in getView.
	 */
	int logoSize,columnWidth;
	public String lineBreak = "\n";
	/**
	 * Row last bound by getView; requestMoreIfLast reads it, so it must run right after getView
	 * sets it for the same position.
	 */
	public SearchResult currentItem;
	public int listType = 0;
	/**
	 * Not used by this adapter itself; it is passed through to the page loaders.
	 */
	public int sectionId = 0;
	/**
	 * Read once when the adapter is created; supplies the brand check and the loading indicator.
	 */
	NetworkChecker settings = AppCore.AppState.networkChecker;

	public ChannelListAdapter(Context aContext, ArrayList<SearchResult> array, int type,SpecialChannelFragment callbackRec,int section) {

		items = array;
		context = aContext;
		listType = type; //1=Popular, 2=Nearby, 3=Featured, 4=Recent, 5=All channels, 6=Invited
		callback = callbackRec;
		// Must come after context is assigned, since it reads the display metrics from it.
		computeLayoutSizes();
		sectionId = section;

	}

	/**
	 * The padding is in dp and is converted with the screen density. Example: a width of 1080 px
	 * at density 3 with padding 48 gives (1080 - 144) / 3 = 312 px per column and a logo of 312 -
	 * 30 = 282 px; with appType 8 it gives (1080 - 102) / 2 = 489 px and a 459 px logo.
	 */
	public void computeLayoutSizes(){
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int padding=48;

		if (AppSettings.appType == 8) {
			padding=34;
			columnCount = 2;
		}


		float margin = padding;
		columnWidth = (displayMetrics.widthPixels - (int)(margin*displayMetrics.density)) / columnCount;

		logoSize = columnWidth - (int)(displayMetrics.density*10.0F);
	}

	/**
	 * Acts only for the all-channels list (type 5); the other list types take their pages through
	 * setResults.
	 */
	@Override
	public void appendItems(ArrayList<SearchResult> array){

			if (listType == 5) // all channels list only
			{
				// An empty page leaves items unchanged, and this method never calls
				// notifyDataSetChanged.
				if (array.size() != 0) {

					int lastItem = array.size() - 1;
					if (array.get(lastItem).third == null) // means the last row is not full
					{
						array.get(lastItem).isLast = true;
					}
					// Five full rows of three are 15 channels, the page size used in
					// requestMoreIfLast, so a page with fewer rows cannot be followed by another.
					if (array.size() < 5) {
						//short page = is last result
						array.get(array.size() - 1).isLast = true;
					}


					// Add all results to previous list
					AllChannels.channels.addAll(array);
					// items now aliases the static list, so later pages appended to it also show
					// in this adapter.
					items = AllChannels.channels;


				}


			}

	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int arg0) {

		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// A row's id is the id of its first channel, so every row must have a non-null first.
		return items.get(arg0).first.id;
	}

	/**
	 * Binds one row of up to three channel cells, hides the empty cells, applies the computed
	 * sizes, and starts loading the next page when this is the last row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Stored in a field so that requestMoreIfLast can check the last row's isLast and empty
		// slots.
		currentItem = items.get(position);
		View resultView=null;
		// A new row is inflated once and its child views are looked up and cached in a ViewHolder;
		// a recycled row gets its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			parent.getId();
				resultView = inflater
						.inflate(R.layout.search_itemthreecol, parent, false);

			// Creates a ViewHolder and stores references to the child
			// views.


			//col1
			viewHolder.name1 = (TextView) resultView
					.findViewById(R.id.sitc_channelName1);
			viewHolder.logo1 = (ImageView) resultView
					.findViewById(R.id.sitc_channelLogo1);
			viewHolder.category1 = (TextView) resultView
					.findViewById(R.id.sitc_channelcat1);
			viewHolder.subscribed1 = (IconTextView) resultView
					.findViewById(R.id.sitc_issubscribed1);
			viewHolder.handle1 = (TextView) resultView
					.findViewById(R.id.sitc_channelHndle1);
			viewHolder.type1 = (TextView) resultView
					.findViewById(R.id.sitc_channelType1);
			//col2
			viewHolder.name2 = (TextView) resultView
					.findViewById(R.id.sitc_channelName2);
			viewHolder.logo2 = (ImageView) resultView
					.findViewById(R.id.sitc_channelLogo2);
			viewHolder.category2 = (TextView) resultView
					.findViewById(R.id.sitc_channelcat2);
			viewHolder.subscribed2 = (IconTextView) resultView
					.findViewById(R.id.sitc_issubscribed2);
			viewHolder.handle2 = (TextView) resultView
					.findViewById(R.id.sitc_channelHndle2);
			viewHolder.type2 = (TextView) resultView
					.findViewById(R.id.sitc_channelType2);
			//col 3
			viewHolder.name3 = (TextView) resultView
					.findViewById(R.id.sitc_channelName3);
			viewHolder.logo3 = (ImageView) resultView
					.findViewById(R.id.sitc_channelLogo3);
			viewHolder.category3 = (TextView) resultView
					.findViewById(R.id.sitc_channelcat3);
			viewHolder.subscribed3 = (IconTextView) resultView
					.findViewById(R.id.sitc_issubscribed3);
			viewHolder.handle3 = (TextView) resultView
					.findViewById(R.id.sitc_channelHndle3);
			viewHolder.type3 = (TextView) resultView
					.findViewById(R.id.sitc_channelType3);

			//other
			viewHolder.progress = (ProgressBar) resultView.findViewById(R.id.sitc_progressspecial);

			resultView.setTag(viewHolder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			viewHolder = (ViewHolder) convertView.getTag();
			resultView = convertView;
		}

		// The @handle lines are shown only for one brand value; for any other brand they stay
		// invisible but still take up space.
		if (!settings.brand.equals("LIMEKAST")) {
			viewHolder.handle1.setVisibility(View.INVISIBLE);
			viewHolder.handle2.setVisibility(View.INVISIBLE);
			viewHolder.handle3.setVisibility(View.INVISIBLE);
		}

		// col 1
		viewHolder.name1.setText(currentItem.first.name + lineBreak);
		if (currentItem.first.subscribed == 1)
			viewHolder.subscribed1.setVisibility(View.VISIBLE);
		else
			viewHolder.subscribed1.setVisibility(View.GONE);

		// Shows only the part after the first '@', e.g. "news@site" becomes "@site", so each
		// handle must contain an '@'.
		viewHolder.handle1.setText("@" + currentItem.first.handle.split("@")[1]);
		viewHolder.category1.setText(currentItem.first.category);

		// Types 4 and 5 share label 2, types 3, 6 and 7 use their own labels, 8 and 9 use fixed
		// strings, and every other type, including 1 and 2, falls back to label 1.
		if (currentItem.first.type == 4 || currentItem.first.type == 5) {
			viewHolder.type1.setText(AppSettings.getTypeLabel(2));

		} else if (currentItem.first.type == 3) {
			viewHolder.type1.setText(AppSettings.getTypeLabel(3));
		} else if (currentItem.first.type == 6) {
			viewHolder.type1.setText(AppSettings.getTypeLabel(6));
		} else if (currentItem.first.type == 7) {
			viewHolder.type1.setText(AppSettings.getTypeLabel(7));
		} else if (currentItem.first.type == 8) {
			viewHolder.type1.setText(R.string.blog_title);
		}else if (currentItem.first.type == 9) {
			viewHolder.type1.setText(R.string.title_chattype_chatbot);
		}
		else {
			viewHolder.type1.setText(AppSettings.getTypeLabel(1));
		}
		//col 2
		if (currentItem.second != null) {
			viewHolder.name2.setText(currentItem.second.name + lineBreak);
			if (currentItem.second.subscribed == 1)
				viewHolder.subscribed2.setVisibility(View.VISIBLE);
			else
				viewHolder.subscribed2.setVisibility(View.GONE);
			viewHolder.handle2.setText("@" + currentItem.second.handle.split("@")[1]);
			viewHolder.category2.setText(currentItem.second.category);

			if (currentItem.second.type == 4|| currentItem.second.type == 5) {
				viewHolder.type2.setText(AppSettings.getTypeLabel(2));
			} else if (currentItem.second.type == 3) {
				viewHolder.type2.setText(AppSettings.getTypeLabel(3));
			} else if (currentItem.second.type == 6) {
				viewHolder.type2.setText(AppSettings.getTypeLabel(6));
			} else if (currentItem.second.type == 7) {
				viewHolder.type2.setText(AppSettings.getTypeLabel(7));
			} else if (currentItem.second.type == 8) {
				viewHolder.type2.setText(R.string.blog_title);
			} else if (currentItem.second.type == 9) {
				viewHolder.type2.setText(R.string.title_chattype_chatbot);
			} else {
				viewHolder.type2.setText(AppSettings.getTypeLabel(1));
			}

		}
		//col3
		if (currentItem.third != null) {
			viewHolder.name3.setText(currentItem.third.name + lineBreak);
			if (currentItem.third.subscribed == 1)
				viewHolder.subscribed3.setVisibility(View.VISIBLE);
			else
				viewHolder.subscribed3.setVisibility(View.GONE);
			viewHolder.handle3.setText("@" + currentItem.third.handle.split("@")[1]);
			viewHolder.category3.setText(currentItem.third.category);

			if (currentItem.third.type == 4|| currentItem.third.type == 5) {
				viewHolder.type3.setText(AppSettings.getTypeLabel(2));
			} else if (currentItem.third.type == 3) {
				viewHolder.type3.setText(AppSettings.getTypeLabel(3));
			} else if (currentItem.third.type == 6) {
				viewHolder.type3.setText(AppSettings.getTypeLabel(6));
			} else if (currentItem.third.type == 7) {
				viewHolder.type3.setText(AppSettings.getTypeLabel(7));
			} else if (currentItem.third.type == 8) {
				viewHolder.type3.setText(R.string.blog_title);
			}else if (currentItem.third.type == 9) {
				viewHolder.type3.setText(R.string.title_chattype_chatbot);
			} else {
				viewHolder.type3.setText(AppSettings.getTypeLabel(1));
			}

		}
		//image 1
		if (currentItem.first.logoUrl == null) {
			viewHolder.logo1.setImageBitmap(null);
		} else {

			if (!currentItem.first.logoUrl.isEmpty()) {

				// With S3 transfer on, each logo URL is presigned with a new S3FileTransfer every
				// time the row is bound.
				if (AppCore.AppState.networkChecker.useS3Transfer == 1) {

					String presignedUrl = new S3FileTransfer(context).presignUrl(currentItem.first.logoUrl);
					ImageLoader.with(context).load(presignedUrl).into(viewHolder.logo1);
				} else {

					ImageLoader.with(context).load(currentItem.first.logoUrl).into(viewHolder.logo1);


				}


			} else
				viewHolder.logo1.setImageBitmap(null);
		}
		//image 2
		if (currentItem.second != null) {
			if (currentItem.second.logoUrl == null) {
				viewHolder.logo2.setImageBitmap(null);
			} else {

				if (!currentItem.second.logoUrl.isEmpty()) {

					if (AppCore.AppState.networkChecker.useS3Transfer == 1) {

						String presignedUrl = new S3FileTransfer(context).presignUrl(currentItem.second.logoUrl);
						ImageLoader.with(context).load(presignedUrl).into(viewHolder.logo2);
					} else {

						ImageLoader.with(context).load(currentItem.second.logoUrl).into(viewHolder.logo2);


					}

				}else
					viewHolder.logo2.setImageBitmap(null);
			}
		}
		//image 3
		if (currentItem.third != null) {
			if (currentItem.third.logoUrl == null) {
				viewHolder.logo3.setImageBitmap(null);
			} else {

				if (!currentItem.third.logoUrl.isEmpty()) {

					if (AppCore.AppState.networkChecker.useS3Transfer == 1) {

						String presignedUrl = new S3FileTransfer(context).presignUrl(currentItem.third.logoUrl);
						ImageLoader.with(context).load(presignedUrl).into(viewHolder.logo3);
					} else {

						ImageLoader.with(context).load(currentItem.third.logoUrl).into(viewHolder.logo3);


					}

				}else
					viewHolder.logo3.setImageBitmap(null);
			}
		}
		//listener
		resultView.findViewById(R.id.sitc1).setOnClickListener(new PrevPageClickListener(this,position));
		if (currentItem.second != null) {
			resultView.findViewById(R.id.sitc2).setOnClickListener(new NextPageClickListener(this,position));
			resultView.findViewById(R.id.sitc2).setVisibility(View.VISIBLE);
		}
		else
			resultView.findViewById(R.id.sitc2).setVisibility(View.INVISIBLE);
		if (currentItem.third != null) {
			resultView.findViewById(R.id.sitc3).setOnClickListener(new ThirdChannelClickListener(this, position));
			resultView.findViewById(R.id.sitc3).setVisibility(View.VISIBLE);

		}
		else
			resultView.findViewById(R.id.sitc3).setVisibility(View.INVISIBLE);
		//sizes
		resultView.findViewById(R.id.sitc1).getLayoutParams().width = columnWidth;
		resultView.findViewById(R.id.sitc_channelLogo1).getLayoutParams().width = logoSize;
		resultView.findViewById(R.id.sitc_channelLogo1).getLayoutParams().height = logoSize;
		resultView.findViewById(R.id.sitc2).getLayoutParams().width = columnWidth;
		resultView.findViewById(R.id.sitc_channelLogo2).getLayoutParams().width = logoSize;
		resultView.findViewById(R.id.sitc_channelLogo2).getLayoutParams().height = logoSize;
		resultView.findViewById(R.id.sitc3).getLayoutParams().width = columnWidth;
		resultView.findViewById(R.id.sitc_channelLogo3).getLayoutParams().width = logoSize;
		resultView.findViewById(R.id.sitc_channelLogo3).getLayoutParams().height = logoSize;


		//load more channels when the last row is shown
		if ((items.size() - 1 == position)) {
				requestMoreIfLast(position, viewHolder.progress);
			}


		return resultView;
	}

	/**
	 * Requests the next page only when position is the last row, that row is not marked isLast,
	 * and the channels loaded so far fill whole pages of 15.
	 */
	public void requestMoreIfLast(int position, View progressView) {

		if ((items.size() - 1 == position)) {

			if (currentItem.isLast)
				return;

			// Counts channels rather than rows by taking away the empty slots of the last row.
			// Example: 10 rows with a last row of one channel give 30 - 2 = 28.
			int totalLoaded = items.size() * 3;
			int nextPageNumber;

			if (currentItem.third == null) {
				totalLoaded = totalLoaded - 1;
				if (currentItem.second == null) {
					totalLoaded = totalLoaded - 1;
				}

			}

			// A total that is not a multiple of 15 means the last page came back short, so nothing
			// more is requested.
			int diff = totalLoaded % 15;


			int pageSize = 15;
			if (diff == 0) {
				if (totalLoaded >= pageSize) {
					// Example: 30 channels loaded gives page number 2; 15 gives 1.
					nextPageNumber = (totalLoaded / pageSize);

					// Each list type maps to the loader code in the inline comments; the
					// all-channels list uses ChannelProgressHelper, which also takes the context.
					switch (listType) {
						case 1:


							new ProgressHelper().load(nextPageNumber, 4, progressView, this,  sectionId); // 4 = Popular channels


							break;
						case 2:

							new ProgressHelper().load(nextPageNumber, 5, progressView, this,  sectionId); // 5 = Nearby channels

							break;
						case 3:

							new ProgressHelper().load(nextPageNumber, 3, progressView, this,  sectionId); // 3 = Featured channels

							break;
						case 4:


							new ProgressHelper().load(nextPageNumber, 7, progressView, this,  sectionId); // 7 = Recent channels


							break;
						case 5:


							new ChannelProgressHelper().load(nextPageNumber, progressView,context, this,  sectionId);


							break;
						case 6:


							new ProgressHelper().load(nextPageNumber, 6, progressView, this,  sectionId); // 6 = Invited channels


							break;
						default:
							break;
					}


				}
			}
		}
	}

	/**
	 * Caches the child views of one three-column row, stored as the row view's tag so that
	 * findViewById runs once for each inflated row.
	 */
	private static class ViewHolder {
		//first channel fields
		TextView name1;
		TextView category1;
		ImageView logo1;
		IconTextView subscribed1;
		TextView type1;
		TextView handle1;
		//second channel fields
		TextView name2;
		TextView category2;
		ImageView logo2;
		IconTextView subscribed2;
		TextView type2;
		TextView handle2;
		//third channel fields
		TextView name3;
		TextView category3;
		ImageView logo3;
		IconTextView subscribed3;
		TextView type3;
		TextView handle3;
		ProgressBar progress;

	}

	/**
	 * All five lists are passed in, but only the one matching listType is read; it is marked and
	 * appended like in appendItems.
	 */
	@Override
	public void setResults(ArrayList<SearchResult> popular,
						   ArrayList<SearchResult> nearby, ArrayList<SearchResult> invited,
						   ArrayList<SearchResult> recent, ArrayList<SearchResult> featured) {

		// The loading flag is cleared at the end in every case, because any exception in the
		// switch is caught and ignored.
		settings.setLoading((Activity)context, true);
		try {

			switch (listType) {
				case 1:

					if (popular.size() != 0) {
						int lastItem = popular.size() - 1;
						if (popular.get(lastItem).third == null) // means the last row is not full
						{
							popular.get(lastItem).isLast = true;
						}
						if (popular.size() < 5) {
							//short page = is last result
							popular.get(popular.size() - 1).isLast = true;
						}

						ChannelSections.popular.addAll(popular);
						items = ChannelSections.popular;
					}

					break;
				case 2:

					if (nearby.size() != 0) {
						int lastItem = nearby.size() - 1;
						if (nearby.get(lastItem).third == null) // means the last row is not full
						{
							nearby.get(lastItem).isLast = true;
						}
						if (nearby.size() < 5) {
							//short page = is last result
							nearby.get(nearby.size() - 1).isLast = true;
						}
						ChannelSections.nearby.addAll(nearby);
						items = ChannelSections.nearby;
					}
					break;
				case 3:

					if (featured.size() != 0) {
						int lastItem = featured.size() - 1;
						if (featured.get(lastItem).third == null) // means the last row is not full
						{
							featured.get(lastItem).isLast = true;
						}
						if (featured.size() < 5) {
							//short page = is last result
							featured.get(featured.size() - 1).isLast = true;

						}

						ChannelSections.featured.addAll(featured);
						items = ChannelSections.featured;
					}

					break;
				case 4:

					if (recent.size() != 0) {
						int lastItem = recent.size() - 1;
						if (recent.get(lastItem).third == null) // means the last row is not full
						{
							recent.get(lastItem).isLast = true;
						}
						if (recent.size() < 5) {
							//short page = is last result
							recent.get(recent.size() - 1).isLast = true;
						}

						ChannelSections.recent.addAll(recent);

						items = ChannelSections.recent;
					}

					break;
				// The all-channels list takes its pages through appendItems, so nothing is done
				// here.
				case 5:

					break;
				case 6:


					if (invited.size() != 0) {
						int lastItem = invited.size() - 1;
						if (invited.get(lastItem).third == null) // means the last row is not full
						{
							invited.get(lastItem).isLast = true;
						}
						if (invited.size() < 5) {
							//short page = is last result
							invited.get(invited.size() - 1).isLast = true;
						}

						ChannelSections.invited.addAll(invited);
						items = ChannelSections.invited;
					}

					break;

			}

			// Runs even when the page was empty, so the grid is redrawn after every result.
			notifyDataSetChanged();

		}
		catch (Exception ex) {

		}




		settings.setLoading((Activity)context, false);


	}

	/**
	 * position indexes the flattened channel list (up to three per row) built from the shared list
	 * for this type, not the list of rows.
	 */
	public void openChannel(int position) {

		ArrayList<ChannelInfo2> um;

		if(listType == 1)
		{
			um = extractChannels(ChannelSections.popular);
		}
		else if(listType == 2)
		{
			um = extractChannels(ChannelSections.nearby);
		}
		else if(listType == 3)
		{
			um = extractChannels(ChannelSections.featured);
		}
		else if(listType == 4)
		{
			um = extractChannels(ChannelSections.recent);
		}
		else if(listType == 5)
		{
			um = extractChannels(AllChannels.channels);
		}
		else
		{
			um = extractChannels(ChannelSections.invited);
		}

		// Turns the server channel id into the id of the local database row that openChannelScreen
		// reads.
		long channelId = new ChannelDatabase(AppCore.AppState).getLocalChannelId(um.get(position).id);

		// With appType 8, a subscribed channel is opened directly; every other case goes through
		// SubscribeActivity.
		if (AppSettings.appType == 8 && um.get(position).subscribed == 1) { // if gallery and subscribed
			openChannelScreen(channelId, um.get(position).id, um.get(position).name);
		}
		else {
			// The full flattened list and the position go to the subscribe screen; a listType
			// outside 1–6 sends only the id and position.
			Intent intent = new Intent(context, SubscribeActivity.class);
			intent.putExtra("serverChannelID", um.get(position).id);
			intent.putExtra("position", position);

			//determine which list to extract
			if (listType == 1) {
				intent.putExtra("requestFrom", "Popular Channel");
				intent.putExtra("SearchArrayList", extractChannels(ChannelSections.popular));
			}
			else if(listType == 2)
			{
				intent.putExtra("requestFrom", "Nearby Channel");
				intent.putExtra("SearchArrayList",extractChannels(ChannelSections.nearby));
			}
			else if(listType == 3)
			{
				intent.putExtra("requestFrom", "Featured Channel");
				intent.putExtra("SearchArrayList",extractChannels(ChannelSections.featured));
			}
			else if(listType == 4)
			{
				intent.putExtra("requestFrom", "Recent Channel");
				intent.putExtra("SearchArrayList",extractChannels(ChannelSections.recent));
			}
			else if(listType == 5)
			{
				intent.putExtra("requestFrom", "Channels"); // all channels
				intent.putExtra("SearchArrayList", extractChannels(AllChannels.channels));
			}
			else if(listType == 6)
			{
				intent.putExtra("requestFrom", "Invited Channel");
				intent.putExtra("SearchArrayList",extractChannels(ChannelSections.invited));
			}

			callback.launchIntent(intent);
		}


	}

	/**
	 * Reads the local row for channelId and starts a screen chosen by its ChannelType; if there is
	 * no row, or the type is not 1 to 8, nothing starts. The cursor is closed either way.
	 */
	public void openChannelScreen(long channelId, long serverId, String name) {

		Cursor CursorChannel = new ChannelDatabase(AppCore.AppState).getChannelById(channelId);
		Intent intent;
		if (CursorChannel.moveToFirst()) {
			int channelType = 0;

			channelType = CursorChannel.getInt(CursorChannel.getColumnIndex("ChannelType"));
			String channelName = CursorChannel.getString(CursorChannel.getColumnIndex("AccountHandle"));
			String channelhandle = CursorChannel.getString(CursorChannel.getColumnIndex("AccountHandle"));
			String channelCategory = CursorChannel.getString(CursorChannel.getColumnIndex("ChannelCategory"));
			String channelLogo = CursorChannel.getString(CursorChannel.getColumnIndex("ChannelLogo"));
			String channelDesc = CursorChannel.getString(CursorChannel.getColumnIndex("ChannelDesc"));
			int subscriberAuthType = CursorChannel.getInt(CursorChannel.getColumnIndex("SubscriberAuthorType"));
			int authorType = CursorChannel.getInt(CursorChannel.getColumnIndex("AuthorType"));



			switch (channelType) {

				case 1:
				case 2:
					// Types 1 and 2 open the inbox fragment, and type 3 the form gallery fragment,
					// in the home activity, or in the gallery home when appType is 8.
					if (AppSettings.appType != 8)
						intent = new Intent(context, HomeActivity.class);
					else
						intent = new Intent(context, GalleryHomeActivity.class);
					intent.putExtra("FragmentToPlace", "KastInbox");
					intent.putExtra("channelServerID", serverId);
					intent.putExtra("channelID", channelId);
					intent.putExtra("channelName", name);
					intent.putExtra("channelDesc", channelDesc);
					intent.putExtra("openInbox", true);
					intent.putExtra("isFromGallery", true);
					context.startActivity(intent);
					break;
				case 3:
					if (AppSettings.appType != 8)
						intent = new Intent(context, HomeActivity.class);
					else
						intent = new Intent(context, GalleryHomeActivity.class);
					intent.putExtra("FragmentToPlace", "FormGalleryFrag");
					intent.putExtra("channelServerID", serverId);
					intent.putExtra("channelID", channelId);
					intent.putExtra("channelName", name);
					intent.putExtra("channelDesc", channelDesc);
					intent.putExtra("openInbox", true);
					intent.putExtra("isFromGallery", true);
					context.startActivity(intent);
					break;
				case 5:
				case 4:
					// Chat channels: with no local thread a new chat starts with thread id 0, with
					// one thread that thread opens, and with more a thread list opens.
					Cursor CursorThreads = new ChannelDatabase(context).getThreadsForChannel(channelId);
					if (CursorThreads.getCount() == 0) {

						//Initiate new thread
						intent = new Intent(context, KastChatActivity.class);
						intent.putExtra("pthreadid", 0);
						intent.putExtra("kastid", 0);
						intent.putExtra("title", name);
						intent.putExtra("channelid", channelId);
						intent.putExtra("titlesub", channelName);
						// threadtype is 4 for a type-4 channel and 3 for a type-5 channel.
						if (channelType == 4) {
							intent.putExtra("threadtype", 4);

						} else {
							intent.putExtra("threadtype", 3);
						}
						context.startActivity(intent);
					} else if (CursorThreads.getCount() == 1) {
						CursorThreads.moveToFirst();
						intent = new Intent(context, KastChatActivity.class);
						intent.putExtra("pthreadid", CursorThreads.getLong(CursorThreads.getColumnIndex("_id")));
						intent.putExtra("kastid", 0);
						intent.putExtra("title", name);
						intent.putExtra("channelid", channelId);
						intent.putExtra("titlesub", channelName);
						if (channelType == 4) {
							intent.putExtra("threadtype", 4);

						} else {
							intent.putExtra("threadtype", 3);
						}
						context.startActivity(intent);

					}
					else {
						//Multiple threads, open list
						intent = new Intent(context, ChatThreadList.class);
						intent.putExtra("kastid", 0);
						intent.putExtra("title", name);
						intent.putExtra("channelid", channelId);
						context.startActivity(intent);


					}

					CursorThreads.close();


					break;
				case 6: // open cabinet

					// The string resource picks the cabinet screen: "0" opens the expandable list,
					// any other value opens the plain list.
					if (context.getResources().getString(R.string.show_old_cabinet_UI).equals("0")) {

						intent = new Intent(context, CabinetExpandableListView.class);
					} else {//list type cabinet
						intent = new Intent(context,
								CabinetListActivity.class);
					}

					intent.putExtra("title", name);
					intent.putExtra("channelid", channelId);
					intent.putExtra("channelHandle", channelhandle);
					context.startActivity(intent);
					break;
				case 7: //Directory
					intent = new Intent(context,
							DirectoryNewActivity.class);
					intent.putExtra("title", name);
					intent.putExtra("channelid", channelId);
					intent.putExtra("channelHandle", channelhandle);
					intent.putExtra("channelcategory", channelCategory);
					intent.putExtra("channelIconURL", channelLogo);
					intent.putExtra("subscriberAuthType", subscriberAuthType);
					intent.putExtra("authorType", authorType);
					intent.putExtra("channelType", channelType);

					context.startActivity(intent);
					break;
				case 8: //Webstore
					intent = new Intent(context,
							WebStoreActivity.class);
					intent.putExtra("title", name);
					intent.putExtra("channelid", channelId);
					intent.putExtra("channelHandle", channelhandle);
					context.startActivity(intent);


					break;
				default:
					break;
			}

		}

		CursorChannel.close();
	}

	/**
	 * Flattens rows in order first, second, third, skipping null slots. Example: rows [A, B, C]
	 * and [D, null, null] give [A, B, C, D].
	 */
	public ArrayList<ChannelInfo2> extractChannels(ArrayList<SearchResult> resultsList) {
		ArrayList<ChannelInfo2> tempInfo = new ArrayList<ChannelInfo2>();
		for(int i = 0; i < resultsList.size(); i++)
		{
			if(resultsList.get(i).first != null)
				tempInfo.add(resultsList.get(i).first);
			if(resultsList.get(i).second != null)
				tempInfo.add(resultsList.get(i).second);
			if(resultsList.get(i).third != null)
				tempInfo.add(resultsList.get(i).third);

		}
		return tempInfo;
	}

}
