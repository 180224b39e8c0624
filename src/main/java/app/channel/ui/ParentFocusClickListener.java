/*
 * Click handler that stops the parent layout's children from taking focus, then moves focus to the
 * handler's chosen target.
 */
package app.channel.ui;

import android.view.View;
import android.view.ViewGroup;

import com.telbeto.edusports.R;

class ParentFocusClickListener implements View.OnClickListener {
    final ViewActionHandler fragment;

    ParentFocusClickListener(ViewActionHandler viewActionHandler){

        fragment = viewActionHandler;
    }

    @Override
    public void onClick(View v) {

        ViewGroup parent = fragment.rootView.findViewById(R.id.parent);
        // This is set before focusOn, so no child view can claim focus while the target is being
        // focused.
        parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        fragment.focusHelper.focusOn(fragment.focusTarget, true);
    }
}
