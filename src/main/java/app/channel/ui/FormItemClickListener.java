/*
 * Item click listener for the form list. It reads the clicked row's item from the adapter view,
 * casts it to ChannelItem and asks the owner to show it. An item of any other type throws
 * ClassCastException.
 */
package app.channel.ui;

import android.view.View;
import android.widget.AdapterView;

import app.channel.model.ChannelItem;

class FormItemClickListener implements AdapterView.OnItemClickListener {
    final FormListFragment owner;

    FormItemClickListener(FormListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        owner.showForm((ChannelItem) adapterView.getItemAtPosition(i));
    }
}
