/*
 * Builds a dialog around a phone-number field and sends an invite text with the channel's link
 * through an SMS app. The keyboard's send action and the Invite button are each given this object.
 * trySubmit checks the number, builds the text from the channel's stored name and the deep-link
 * base, and starts the SMS app.
 */
package app.intro.form;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.telbeto.edusports.R;
import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.core.basecore.AppCore;

/**
 * Invites someone to a channel: asks for a mobile number and hands a text with the channel's link
 * to the messaging app for it. The dialog stays open until a valid number is given.
 */
public class InviteDialog {
    final Context context;
    final long channelId;
    EditText numberView;

    public InviteDialog(Context context, long channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void show() {
        numberView = new EditText(context);
        numberView.setHint("Mobile number");
        numberView.setInputType(InputType.TYPE_CLASS_PHONE);
        numberView.setImeOptions(EditorInfo.IME_ACTION_SEND);
        numberView.setOnEditorActionListener(new EditorActionListener(this));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Invite to channel")
                .setView(numberView)
                .setPositiveButton("Invite", null)
                .setNegativeButton("Cancel", new NegativeButtonListener(this))
                .create();
        // getButton only returns the button after show(). Replacing the positive listener after
        // show stops AlertDialog's automatic dismiss on click.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ValidatedDismissListener(this, dialog));
    }

    /** False, with the reason on the field, when the number is not one. */
    boolean trySubmit() {
        // Spaces and hyphens are stripped first. For example, "+1 555-0100" becomes "+15550100", 8
        // digits, which passes. "12-34" becomes "1234", only 4 digits, which fails.
        String number = numberView.getText().toString().replaceAll("[\\s-]", "");
        if (!number.matches("\\+?[0-9]{6,15}")) {
            numberView.setError("Enter a valid mobile number");
            return false;
        }
        ChannelDatabase database = new ChannelDatabase(context);
        String name = database.getSubscriberIds(database.getLocalChannelId(channelId));
        // The name is used as is in the sentence. In the link, its spaces become underscores:
        // "Chess Club" ends the link with "Chess_Club".
        String text = "Join '" + name + "' on " + AppCore.AppState.networkChecker.appName + ": "
                + context.getString(R.string.config_deeplinkurl) + name.replace(" ", "_");
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        sms.putExtra("sms_body", text);
        sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app handles smsto, startActivity throws ActivityNotFoundException, a
        // RuntimeException. The user gets a toast, but trySubmit still returns true.
        try {
            context.startActivity(sms);
        } catch (RuntimeException e) {
            AppCore.AppState.networkChecker.showToast("No messaging app to send the invite", 0);
        }
        return true;
    }
}
