/*
 * Backs a list of channel search results and fetches further pages of 50 as the user reaches the
 * end. getView binds each ChannelInfo2 to a recycled row, highlights the query in names and
 * handles, and chooses a full or compact layout from the listStyle setting. In the full layout
 * with highlighting on, binding the last row calls loadMore, which starts a PageLoader request
 * with this adapter as the sink. addResults then receives the page, marks the end when fewer than
 * 50 arrive, appends the results and refreshes the list. loadingMore keeps a single request in
 * flight.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.channel.listener.ResultsSink;
import app.channel.model.ChannelInfo2;
import app.image.loader.ImageLoader;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppSettings;
import com.telbeto.edusports.utils.PageLoader;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter implements ResultsSink {


    /**
     * Rebuilt for each text styled in getView; it only carries the spans between construction and
     * setText.
     */
    SpannableString highlighted;
    /**
     * The constructor stores the caller's list itself, so addResults appends to that same list.
     */
    public ArrayList<ChannelInfo2> items = new ArrayList<ChannelInfo2>();
    public Context context;
    public Typeface iconFont;
    /**
     * When true, query must be set before rows are bound, because getView calls query.isEmpty()
     * right after checking this flag.
     */
    public boolean highlightMatches = false;
    /**
     * Read once when the adapter is created; the value 2 hides subscriber counts in the full
     * layout.
     */
    public int viewMode = AppCore.state.settings.searchViewMode;
    /**
     * Used both for highlighting and as the search text for further pages; queryType is passed to
     * PageLoader with it.
     */
    public String query;
    public int queryType;
    /**
     * Set when a page request starts and cleared by addResults, so repeated binds of the last row
     * start only one request.
     */
    private boolean loadingMore = false;

    public SearchResultAdapter(Context ctx, ArrayList<ChannelInfo2> items,
                               boolean highlightmatches) {
        this.items = items;
        context = ctx;
        // Loaded once per adapter and given to the icon views so their glyphs render.
        iconFont = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        this.highlightMatches = highlightmatches;
    }
    /**
     * Acts only when position is the last row, that row is not flagged lastReached, and the size
     * is a positive multiple of 50. For example, 100 items with position 99 request page 2, while
     * 120 items request nothing.
     */
    public void loadMore(int position, View progress){
        if((items.size()-1) == position){
            if(items.get(position).lastReached){
                return;
            }
            if((items.size()%50)==0 && items.size()>=50){
               int page = items.size()/50;
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                new PageLoader().load(page,progress,query,queryType,this,null);


            }
        }
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ResultViewHolder rowHolder;
        ChannelInfo2 item = items.get(position);
        // New rows are inflated and their child views cached in a ResultViewHolder; recycled rows
        // reuse the holder stored in their tag.
        if (rowView == null) {
            rowHolder = new ResultViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            parent.getId();

            rowView = inflater.inflate(
                    R.layout.search_item, parent, false);

            rowHolder.channelName = (TextView) rowView.findViewById(R.id.si_channelName);
            rowHolder.channelDesc = (TextView) rowView.findViewById(R.id.si_channelDesc);
            rowHolder.channelHandle = (TextView) rowView.findViewById(R.id.si_channelHndle);
            rowHolder.subscriberCount = (TextView) rowView.findViewById(R.id.si_subscribercount);
            rowHolder.logo = (ImageView) rowView.findViewById(R.id.si_channelLogo);
            rowHolder.subscribedIcon = (IconTextView) rowView.findViewById(R.id.si_issubscribed);
            rowHolder.mvrIcon = (IconTextView) rowView.findViewById(R.id.si_mvricon);
            rowHolder.mvrIcon.setTypeface(iconFont);
            rowHolder.pwdIcon = (IconTextView) rowView.findViewById(R.id.si_pwdicon);
            rowHolder.pwdIcon.setTypeface(iconFont);
            rowHolder.appIcon = (IconTextView) rowView.findViewById(R.id.si_appricon);
            rowHolder.appIcon.setTypeface(iconFont);
            rowHolder.hiddenSubCount = (TextView) rowView.findViewById(R.id.si_hidensubcount);
            rowHolder.hiddenSubCount.setTypeface(iconFont);
            rowHolder.userIcon = (TextView) rowView.findViewById(R.id.si_usericon);
            rowHolder.userIcon.setTypeface(iconFont);
            rowHolder.category = (TextView) rowView.findViewById(R.id.si_channelcat);
            rowHolder.locIcon = (IconTextView) rowView.findViewById(R.id.si_loc_icon);
            rowHolder.locIcon.setTypeface(iconFont);
            rowHolder.progress = (ProgressBar) rowView.findViewById(R.id.si_progressnext);
            rowHolder.typeView = (TextView) rowView.findViewById(R.id.si_channelType);
            rowHolder.typeLabel = (TextView) rowView.findViewById(R.id.si_li_channeltype);
            rowHolder.categoryLabel = (TextView) rowView.findViewById(R.id.si_li_channelcat);
            rowHolder.logoContainer = (RelativeLayout) rowView.findViewById(R.id.rl_channel_logo);
            rowHolder.rowView = (RelativeLayout) rowView.findViewById(R.id.si_row);

            rowView.setTag(rowHolder);
        } else {
            rowHolder = (ResultViewHolder) rowView.getTag();

        }

        highlighted = new SpannableString(item.name);
        // Colours every case-insensitive occurrence of query. Searching again from startPos + 1
        // also finds overlapping matches: "aa" in "aaa" is coloured from index 0 and from index 1.
        if (highlightMatches && !query.isEmpty()){
            int startPos = -1;
            while((startPos = item.name.toUpperCase().indexOf(query.toUpperCase(), startPos + 1)) != -1){
                highlighted.setSpan(new ForegroundColorSpan(Color.rgb(50,144,200)), startPos, startPos + query.length(), 0);
            }
        }
        rowHolder.channelName.setText(highlighted);

        // The subscribed icon applies to both layouts and shows only when subscribed equals 1.
        if (item.subscribed == 1){
            rowHolder.subscribedIcon.setVisibility(View.VISIBLE);
        }else{
            rowHolder.subscribedIcon.setVisibility(View.GONE);
        }
        // listStyle 0 gives the full row with logo, handle, description and icons; any other style
        // takes the compact branch below.
        if (AppCore.state.settings.listStyle == 0){
            highlighted = new SpannableString(item.handle);
            if (highlightMatches && !query.isEmpty()){
                int startPos = -1;
                while((startPos = item.handle.toUpperCase().indexOf(query.toUpperCase(), startPos + 1)) != -1){
                    highlighted.setSpan(new ForegroundColorSpan(Color.rgb(50, 144, 200)), startPos, startPos + query.length(), 0);
                }
            }
            rowHolder.channelHandle.setText(highlighted);
            // The description is parsed as HTML, so markup in it displays as formatting.
            rowHolder.channelDesc.setText(Html.fromHtml(item.description));
            rowHolder.category.setText(item.category);
            rowHolder.logo.setVisibility(View.VISIBLE);
            rowHolder.channelHandle.setVisibility(View.VISIBLE);
            rowHolder.channelDesc.setVisibility(View.VISIBLE);
            rowHolder.category.setVisibility(View.VISIBLE);
            rowHolder.typeView.setVisibility(View.VISIBLE);
            rowHolder.logoContainer.setVisibility(View.VISIBLE);

            // viewMode 2 hides the count, its hidden marker and the user icon. Otherwise,
            // hideSubscriberCount 0 shows the number, and any other value shows the hidden marker
            // instead.
            if (viewMode != 2){
                if (item.hideSubscriberCount == 0){
                    rowHolder.subscriberCount.setText(Integer.toString(item.subscriberCount));
                    rowHolder.subscriberCount.setVisibility(View.VISIBLE);
                    rowHolder.hiddenSubCount.setVisibility(View.INVISIBLE);
                    rowHolder.userIcon.setVisibility(View.VISIBLE);
                }else{
                    rowHolder.subscriberCount.setVisibility(View.INVISIBLE);
                    rowHolder.hiddenSubCount.setVisibility(View.VISIBLE);
                    rowHolder.userIcon.setVisibility(View.INVISIBLE);
                }
            }else{
                rowHolder.subscriberCount.setVisibility(View.INVISIBLE);
                rowHolder.hiddenSubCount.setVisibility(View.INVISIBLE);
                rowHolder.userIcon.setVisibility(View.INVISIBLE);
            }


            if (item.hasPassword == 1){
                rowHolder.pwdIcon.setVisibility(View.VISIBLE);
            }else{
                rowHolder.pwdIcon.setVisibility(View.GONE);
            }

            if (item.hasMvr == 1){
                rowHolder.mvrIcon.setVisibility(View.VISIBLE);
            }else{
                rowHolder.mvrIcon.setVisibility(View.GONE);
            }

            if (item.hasApp == 1){
                rowHolder.appIcon.setVisibility(View.VISIBLE);
            }else{
                rowHolder.appIcon.setVisibility(View.GONE);
            }
            if (item.hasLocation == 1) {
                rowHolder.locIcon.setVisibility(View.VISIBLE);
            } else {
                rowHolder.locIcon.setVisibility(View.GONE);
            }

            // A null or empty logoUrl clears the bitmap, so a recycled row does not keep the
            // previous item's logo.
            if (item.logoUrl == null) {
                rowHolder.logo.setImageBitmap(null);
            }else{
                if(!item.logoUrl.isEmpty()) {
                    ImageLoader.with(context)
                            .load(item.logoUrl)
                            .into(rowHolder.logo);
                }else{
                    rowHolder.logo.setImageBitmap(null);
                }

            }

            // Types 4 and 5 share label 2, and types 8 and 9 use string resources. Any other
            // unlisted type falls back to label 1.
            if (item.type == 4 || item.type == 5) {
                rowHolder.typeView.setText(AppSettings.typeLabel(2));
            }else if(item.type == 3){
                rowHolder.typeView.setText(AppSettings.typeLabel(3));
            }else if(item.type == 6){
                rowHolder.typeView.setText(AppSettings.typeLabel(6));

            }else if(item.type == 7){
                rowHolder.typeView.setText(AppSettings.typeLabel(7));

            }else if(item.type == 8){
                rowHolder.typeView.setText(R.string.blog_title);
            }else if(item.type == 9){
                rowHolder.typeView.setText(R.string.title_chattype_chatbot);
            }
            else {
                rowHolder.typeView.setText(AppSettings.typeLabel(1));
            }

            // Further pages are requested only from this layout, with highlighting on, a non-empty
            // query, and the last row being bound.
            if(highlightMatches && !query.isEmpty()){
                if((items.size()-1) == position) {
                    loadMore(position,rowHolder.progress);
                }
            }


        }else{
            // Looked up for every type, although types 2, 4 and 5 use fixed labels below.
            String channelType = AppSettings.typeLabel(item.type);

            String category = item.category;
            // The compact row hides the logo, details, icons and progress bar, and resets the name
            // typeface, row gravity and subscribed-icon colour.
            rowHolder.logo.setVisibility(View.GONE);
            rowHolder.channelHandle.setVisibility(View.GONE);
            rowHolder.channelDesc.setVisibility(View.GONE);
            rowHolder.subscriberCount.setVisibility(View.GONE);
            rowHolder.appIcon.setVisibility(View.GONE);
            rowHolder.mvrIcon.setVisibility(View.GONE);
            rowHolder.pwdIcon.setVisibility(View.GONE);
            rowHolder.hiddenSubCount.setVisibility(View.GONE);
            rowHolder.userIcon.setVisibility(View.GONE);
            rowHolder.category.setVisibility(View.GONE);
            rowHolder.locIcon.setVisibility(View.GONE);
            rowHolder.progress.setVisibility(View.GONE);
            rowHolder.typeView.setVisibility(View.GONE);
            rowHolder.logoContainer.setVisibility(View.GONE);
            rowHolder.channelName.setTypeface(Typeface.DEFAULT);
            rowHolder.rowView.setGravity(Gravity.CENTER_VERTICAL);
            rowHolder.subscribedIcon.setTextColor(Color.BLACK);

            // listStyle 5 swaps the targets: the type goes into categoryLabel and the category
            // into typeLabel. Types 4 and 5 show label 2, and type 2 shows label 1.
            if (item.type == 4 || item.type == 5) {
                if (AppCore.state.settings.listStyle == 5){
                    rowHolder.categoryLabel.setText(AppSettings.typeLabel(2));
                }else{
                    rowHolder.typeLabel.setText(AppSettings.typeLabel(2));
                }
            }else{
                if (item.type == 2){
                    if (AppCore.state.settings.listStyle == 5){
                        rowHolder.categoryLabel.setText(AppSettings.typeLabel(1));
                    }else{
                        rowHolder.typeLabel.setText(AppSettings.typeLabel(1));
                    }
                }else{

                    if(AppCore.state.settings.listStyle == 5){
                        rowHolder.categoryLabel.setText(channelType);
                    }else{
                        rowHolder.typeLabel.setText(channelType);
                    }

                }

            }


            // An empty category gets no separator. For "Sports", styles other than 3 and 5 give "|
            // Sports", style 3 leaves "Sports", and style 5 gives "Sports |".
            if (!category.isEmpty()){
                if (AppCore.state.settings.listStyle != 3 && AppCore.state.settings.listStyle != 5){
                    category  = "| " + category;
                }
                if (AppCore.state.settings.listStyle == 5){
                    category = category + " " + "|";
                }
            }
            if (AppCore.state.settings.listStyle == 5){
                rowHolder.typeLabel.setText(category);
            }else{
                rowHolder.categoryLabel.setText(category);
            }

            // typeLabel is made visible for styles 2, 4 and 5, and categoryLabel for styles 3, 4
            // and 5.
            if (AppCore.state.settings.listStyle == 2 || AppCore.state.settings.listStyle == 4 || AppCore.state.settings.listStyle == 5)
                rowHolder.typeLabel.setVisibility(View.VISIBLE);
            if (AppCore.state.settings.listStyle == 3 || AppCore.state.settings.listStyle == 4 || AppCore.state.settings.listStyle == 5)
                rowHolder.categoryLabel.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

    /**
     * Clears loadingMore even when newResults is null. A page of fewer than 50 flags its own last
     * item lastReached, while an empty page flags the last existing item instead, so loadMore
     * stops asking.
     */
    @Override
    public void addResults(ArrayList<ChannelInfo2> newResults) {
        loadingMore = false;
        if (newResults !=null) {

            if(newResults.size() < 50) {
                if (!newResults.isEmpty()) newResults.get(newResults.size() - 1).lastReached = true;
                else if (!items.isEmpty()) items.get(items.size() - 1).lastReached = true;
            }

            items.addAll(newResults);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row.
     */
    private static class ResultViewHolder {
        ImageView logo;
        TextView channelName;
        TextView channelHandle;
        TextView channelDesc;
        TextView subscriberCount;
        IconTextView subscribedIcon;
        TextView appIcon;
        TextView mvrIcon;
        TextView pwdIcon;
        TextView hiddenSubCount;
        TextView userIcon;
        TextView category;
        TextView locIcon;
        ProgressBar progress;
        TextView typeView;
        TextView typeLabel;
        TextView categoryLabel;
        RelativeLayout logoContainer;
        RelativeLayout rowView;
    }


}
