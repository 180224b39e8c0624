/*
 * Channel fragment for the people view. It inflates fragment_people, loads content through the
 * GenericChannelFragment flow, and draws a header with either an avatar or a coloured initial.
 * While the base class keeps the receiver registered, it listens on the local broadcast manager
 * for the "DownloadManager.Action.Success" action.
 */
package app.channel.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.telbeto.edusports.R;
import com.telbeto.edusports.utils.ChatMessageSender;

public class PeopleFragment extends GenericChannelFragment {
    /**
     * The same instance has to be used for registering and unregistering, otherwise
     * unregisterReceiver fails to match it.
     */
    BroadcastReceiver messageReceiver = new DownloadFinishedReceiver(this);

    @Override
    void registerReceiver(){
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter("DownloadManager.Action.Success"));
    }
    @Override
    void unregisterReceiver(){
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires a "kastID" long in the arguments. Missing arguments throw here, and a missing
        // key reads as 0.
        kastId = getArguments().getLong("kastID");
        // The saved state is stored so populateHeader can later pass its "mpBundle" on to the
        // header binding.
        this.savedInstanceState = savedInstanceState;
        rootView = inflater.inflate(com.telbeto.edusports.R.layout.fragment_people, container, false);
        setupViews(kastId, rootView);
        this.loadContent();
        return rootView;
    }
    @Override
    protected void populateHeader() {
            // An avatar mode needs a title; fall back to the default header otherwise
            if (this.avatarMode != 0 && this.kastTitle.isEmpty()) {
                this.position = 0;
                this.avatarMode = 0;
            }
            ChatMessageSender sender = new ChatMessageSender(this.getActivity());
            sender.bindHeader(this.getActivity(), this.rootView, this.avatarMode, this.position, this.kastTitle,
                            this.channelId, this.kastId, this.subtitle, this.colorMode, this.sizeMode, this.lastId,
                            savedInstanceState!=null?savedInstanceState.getBundle("mpBundle") : null, true);
            // The initial is taken from the title view's current text, not from kastTitle, and
            // this read happens after bindHeader.
            TextView tv = (TextView) rootView.findViewById(R.id.f_mk_MsgTitle);
            int color = Color.DKGRAY;
            Bundle extras = getArguments();
            // Without "icnColor" the circle is tinted dark grey.
            if (extras.containsKey("icnColor")) {
                color = extras.getInt("icnColor");
            }
            if (this.avatarMode == 0) {
                TextView tvIcn = (TextView) rootView.findViewById(R.id.AL_ICN);
                // An empty title gives an empty icon rather than a substring error. A title such
                // as "sports" shows "S".
                tvIcn.setText(tv.getText().length() == 0 ? "" : tv.getText().toString().substring(0, 1).toUpperCase());
                tvIcn.setVisibility(View.VISIBLE);
                Drawable d = context.getResources().getDrawable(R.drawable.circle_background);
                // SRC_ATOP recolours only the circle's opaque pixels, so the shape keeps its
                // outline while taking the chosen colour.
                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                tvIcn.setTextColor(Color.WHITE);
                tvIcn.setBackgroundDrawable(d);
            } else {
                rootView.findViewById(R.id.AL_ICN).setVisibility(View.GONE);
            }
    }

}
