/*
 * Handles a tap on a sort row: it marks the row selected in the adapter, then tells the host
 * activity which sort item was chosen.
 */
package app.channel.ui;

import adapter.SortAdapter;
import android.view.View;
import android.widget.AdapterView;

class SortItemClickListener implements AdapterView.OnItemClickListener {
    final SortFragment fragment;
    final SortAdapter listener;

    SortItemClickListener(SortFragment sortFragment, SortAdapter sortAdapter){

        fragment = sortFragment;
        listener = sortAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter is null-checked, but the activity cast that follows is not checked.
        if(listener != null){

            listener.setSelected(position, view);
        }

        ((SortFragment.OnSortSelectedListener)fragment.getActivity()).onSortSelected(fragment
                .sortItems.get(position), position, id);
    }
}
