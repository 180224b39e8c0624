/*
 * Fills the given page's link block with one text line per non-empty value, in a fixed order: the
 * re-kaster, the origin channel, then the source link, which alone reacts to taps. The block is
 * emptied first and hidden when none of the three values is set.
 */
package com.telbeto.edusports.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbeto.edusports.R;

/**
 * The lines under a kast's message telling where it comes from: who re-kasted it, from which
 * channel, and its source link (a tap opens it). They go into the page's R.id.f_mk_linkedcontent block.
 */
public class LinkedContentView {
    final Activity activity;
    final long kastId, kastServerId, channelServerId;
    final int authorType;
    final LinearLayout block;

    public LinkedContentView(Activity activity, View page, long kastId, int authorType, String kastedBy, String sourceUrl,
                             long kastServerId, long channelServerId, String originChannel) {
        this.activity = activity;
        this.kastId = kastId;
        this.authorType = authorType;
        this.kastServerId = kastServerId;
        this.channelServerId = channelServerId;
        block = (LinearLayout) page.findViewById(R.id.f_mk_linkedcontent);
        // Clearing first lets the same page be bound again without keeping lines from an earlier
        // kast.
        block.removeAllViews();
        if (kastedBy != null && !kastedBy.isEmpty()) addLine(activity.getString(R.string.kasted_by, kastedBy));
        if (originChannel != null && !originChannel.isEmpty()) addLine(activity.getString(R.string.kast_origin, originChannel));
        if (sourceUrl != null && !sourceUrl.isEmpty()) {
            final Uri source = Uri.parse(sourceUrl);
            // addLine returns the new TextView, so only the link line gets the click listener.
            addLine(sourceUrl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The link is parsed once when the line is built; the tap hands it to
                        // whatever app handles ACTION_VIEW for it.
                        LinkedContentView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, source));
                    } catch (ActivityNotFoundException e) {
                        // no app can open this link; the tap does nothing
                    }
                }
            });
        }
        // hasContent counts the child lines, so a kast with no values leaves the block GONE.
        block.setVisibility(hasContent() ? View.VISIBLE : View.GONE);
    }

    TextView addLine(String text) {
        TextView line = new TextView(activity);
        line.setText(text);
        block.addView(line);
        return line;
    }

    public boolean hasContent() {
        return block.getChildCount() > 0;
    }
}
