package app.channel.ui;

import android.view.View;
import android.widget.EditText;

import com.telbeto.edusports.R;

/** Empties the search field of the subscribed channel list and ends a running search. */
class ClearSearchListener implements View.OnClickListener {
    final SubscribedChannelFragment owner;

    ClearSearchListener(SubscribedChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ((EditText) owner.rootView.findViewById(R.id.home_search_txt)).setText("");
        owner.closeSearchIfActive();
    }
}
