/*
 * On click, blocks focus for every view under the fragment's parent layout, then submits the form
 * list with the fragment's compressMedia setting and true as the second argument.
 */
package app.channel.ui;

import android.view.View;
import android.view.ViewGroup;

import com.telbeto.edusports.R;

class FocusClickListener implements View.OnClickListener {
    final GenericChannelFragment fragment;

    FocusClickListener(GenericChannelFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        ViewGroup vg = (ViewGroup) fragment.rootView.findViewById(R.id.parent);
        vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        fragment.formListFragment.submitForm(fragment.compressMedia, true);
    }
}
