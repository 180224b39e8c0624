/*
 * Opens ContactActivity when the owning ChannelFragmentB's view is clicked, building the intent
 * from that fragment's context, so the fragment must be attached.
 */
package app.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbeto.edusports.activities.ContactActivity;

class ContactClickListener implements View.OnClickListener {
	ChannelFragmentB owner;
	ContactClickListener(ChannelFragmentB owner) {
		this.owner = owner;
	}
    @Override
    public void onClick(View v) {
    	Context c = owner.getContext();
        Intent mainActivity = new Intent(c, ContactActivity.class);
        owner.startActivity(mainActivity);
    }
}
