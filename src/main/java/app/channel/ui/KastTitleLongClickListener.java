/*
 * Long-click handler that makes a kast's message text selectable when the kast may be shared.
 * Otherwise it shows a "not shareable" toast.
 */
package app.channel.ui;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.telbeto.edusports.R;

class KastTitleLongClickListener implements View.OnLongClickListener {
    final ContactFragment fragment;

    KastTitleLongClickListener(ContactFragment genericChannelFragment){

        fragment = genericChannelFragment;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the value 1 allows selection. Any other value leads to the toast.
        if (fragment.isKastShareable == 1) {
            // setTextIsSelectable exists only from API level 11, so on older devices a shareable
            // kast gets no effect at all.
            if (Build.VERSION.SDK_INT >= 11) {
                ((TextView) v.findViewById(R.id.f_mk_Msgtext)).
                        setTextIsSelectable(true);
            }
        } else {
            fragment.deviceHelper.showToast(fragment.getString(R.string.toast_kastnoshare),
                    0);
        }

        // Returning false leaves the long click unconsumed, so further long-click handling still
        // runs.
        return false;
    }
}
