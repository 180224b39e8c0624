/*
 * Hides the inbox footer: first its progress bar, then the footer layout itself.
 */
package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.R;

class HideFooterRunnable implements Runnable {
    final KastInboxFragment fragment;

    HideFooterRunnable(KastInboxFragment kastInboxFragment){

        fragment = kastInboxFragment;
    }

    @Override
    public void run() {

        fragment.footerLayout.findViewById(R.id.kib_footer_pbar).setVisibility(View.GONE);
        // GONE, rather than INVISIBLE, also removes the footer's space from the layout.
        fragment.footerLayout.setVisibility(View.GONE);
    }
}
