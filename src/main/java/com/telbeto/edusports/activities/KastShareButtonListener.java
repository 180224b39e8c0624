/*
 * Share button handler for KastActivity that toggles a share submenu, or shows a toast when
 * shareMode is 0. With any other mode, a tap either opens the submenu with a fade-in while the
 * button is hidden with a rotate animation, or closes the menu through closeShareMenu. The
 * activity's shareMenuOpen flag decides which of the two the next tap does.
 */
package com.telbeto.edusports.activities;

import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.basecore.AppCore;

class KastShareButtonListener implements View.OnClickListener {

    private final KastActivity kastActivity;

    KastShareButtonListener(KastActivity kastActivity) {
        this.kastActivity = kastActivity;
    }

    @Override
    public void onClick(View view) {
        if (kastActivity.shareMode != 0) {
            if (!kastActivity.shareMenuOpen) {
                AnimationSet fabFadeIn = (AnimationSet) AnimationUtils.loadAnimation(kastActivity.context, R.anim.fabfadein);
                kastActivity.findViewById(R.id.a_kast_sharesubmenu).setVisibility(View.VISIBLE);
                kastActivity.findViewById(R.id.a_kast_sharesubmenu).setAnimation(fabFadeIn);
                AnimationSet fabRotate = (AnimationSet) AnimationUtils.loadAnimation(kastActivity.context, R.anim.fabrotate);
                // The button is found by searching the clicked view and its children, and it is
                // hidden before its rotate animation is attached.
                view.findViewById(R.id.a_kast_share_button).setVisibility(View.GONE);
                view.findViewById(R.id.a_kast_share_button).setVisibility(View.GONE);
                view.findViewById(R.id.a_kast_share_button).setAnimation(fabRotate);
                kastActivity.shareMenuOpen = true;
            } else {
                kastActivity.closeShareMenu();
                kastActivity.shareMenuOpen = false;
            }

        } else {
            AppCore.AppState.instance.showToast(kastActivity.getString(R.string.toast_kastnoshare), Toast.LENGTH_SHORT);
        }
    }
}
