/*
 * Opens the fragment's stored URL in an outside browsable app when the view is clicked. It logs
 * the event, or shows a toast if the launch fails.
 */
package app.channel.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telbeto.edusports.R;

class ExternalLinkClickListener implements View.OnClickListener {
    final GenericChannelFragment fragment;

    ExternalLinkClickListener(GenericChannelFragment genericChannelFragment){

        fragment = genericChannelFragment;
    }

    @Override
    public void onClick(View v) {

        try {

            // ACTION_VIEW with CATEGORY_BROWSABLE lets any installed app that can browse the URI
            // handle it.
            Intent actionIntent = new Intent();
            actionIntent.setAction(Intent.ACTION_VIEW);
            actionIntent.addCategory(Intent.CATEGORY_BROWSABLE);

            if (!fragment.url.startsWith("http://") &&
                    !fragment.url.startsWith("https://"))
                fragment.url = "http://" + fragment.url;

            actionIntent.setData(Uri.parse(fragment.url));
            fragment.getContext().startActivity(actionIntent);
            // The event is logged only after startActivity returns without throwing.
            fragment.callback.logEvent(4, fragment.kastServerId, fragment.channelServerId);

        } catch (Exception e) {

            // Any exception, including the one thrown when no app matches the intent, ends here
            // and nothing is logged.
            fragment.callback.showToast(fragment.getContext().getString(R.string.toast_notopenurl), 0);
        }
    }
}
