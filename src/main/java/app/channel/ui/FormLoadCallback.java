package app.channel.ui;

import app.channel.model.ChannelItem;

import com.telbeto.edusports.core.ChannelDatabase;
import com.telbeto.edusports.utils.ExpiryTimer;

/**
 * Shows the form again once its missing parts are stored, if it is still the one on screen.
 */
class FormLoadCallback implements ExpiryTimer.ExpiryListener {
    final FormListFragment fragment;

    FormLoadCallback(FormListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onExpired(long formId) {
        if (formId != fragment.formId || !fragment.isAdded()) return;
        fragment.forms = new ChannelDatabase(fragment.context).getForms(fragment.channelServerId);
        for (ChannelItem form : fragment.forms) {
            if (form.serverFormId == formId) fragment.showForm(form);
        }
    }
}
