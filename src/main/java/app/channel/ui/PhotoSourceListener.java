/*
 * Acts on a choice in a photo source dialog by comparing the chosen label with fixed English
 * texts, so the items array must hold exactly these strings for any branch to run.
 */
package app.channel.ui;

import android.content.DialogInterface;

import com.telbeto.edusports.activities.KastActivity;

class PhotoSourceListener implements DialogInterface.OnClickListener {
    final GenericChannelFragment fragment;
    final CharSequence[] items;

    PhotoSourceListener(GenericChannelFragment fragment, CharSequence[] items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        if (items[item].equals("Take Photo")) {
            fragment.scanPending = false;
            // The camera opens only if the KastActivity host's checkPermission(105) returns true,
            // and scanPending is cleared first either way.
            if(((KastActivity) fragment.getActivity()).checkPermission(105))
                fragment.launchCamera();
        } else if (items[item].equals("Choose from Library")) {
            fragment.pickImage();
        } else if (items[item].equals("Cancel")) {
            dialog.dismiss();
        }
    }
}
