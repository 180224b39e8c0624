/*
 * Checks the typed channel password against the settings fragment's password. On a match it
 * proceeds to subscribe; otherwise it shows a toast and ends loading.
 */
package app.channel.ui;

import app.kast.channel.ui.SettingsFragment;
import android.content.DialogInterface;
import android.widget.EditText;

import com.telbeto.edusports.R;

public class PasswordConfirmListener implements DialogInterface.OnClickListener {
	EditText input;
	SettingsFragment.SubscribeHandler owner;
	public PasswordConfirmListener(SettingsFragment.SubscribeHandler owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both sides are lower-cased, so the match ignores case. For example, "Secret" typed
        // against a stored "secret" passes.
        String itt = input.getText().toString().toLowerCase();
        if (itt.equals(owner.fragment.password.toLowerCase())) {
            owner.promptPasswordOrSubscribe(true);
        } else {
            owner.fragment.coreSettings.showToast(owner.fragment.getString(R.string.toast_wrongpwd),1);
            owner.fragment.coreSettings.setLoading(owner.fragment.getActivity(),false);
        }

    }
}
