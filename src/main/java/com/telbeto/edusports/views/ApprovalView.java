package com.telbeto.edusports.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telbeto.edusports.R;

/** Marks a kast that still awaits the channel's approval, in the page's R.id.f_mk_approval line. */
public class ApprovalView {
    final long kastId;

    public ApprovalView(Activity activity, View page, long kastId) {
        this.kastId = kastId;
        TextView line = (TextView) page.findViewById(R.id.f_mk_approval);
        line.setText(R.string.kast_awaiting_approval);
        line.setVisibility(View.VISIBLE);
    }
}
