/*
 * Opens the tapped inbox entry, then closes the floating action menu if it is open.
 */
package app.channel.ui;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener
    {
     final KastInboxFragment2 fragment;
     final long kastId;

     ListItemClickListener(KastInboxFragment2 inboxFragment, long kastIdValue)
     {
     fragment=inboxFragment;
      kastId=kastIdValue;
     }

     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id)
     {
      // The clicked row's adapter id goes first, and the kastId fixed at construction goes second.
      fragment.openKast(id,kastId);
      if(fragment.fabMenuOpen)
      {
       fragment.hideFabMenu();
      }
     }
    }
