package app.channel.ui;

import com.telbeto.edusports.utils.ExpiryTimer;

class FormDownloadListener implements ExpiryTimer.ExpiryListener {
    final ContactFragment fragment;

    FormDownloadListener(ContactFragment fragment) { this.fragment = fragment; }

    @Override
    public void onExpired(long formId) {
        // Downloads of other forms are ignored. Once this kast's form parts are stored, the form
        // is loaded again from them.
        if(fragment.formId == formId && fragment.isAdded())
            fragment.loadForm(false);
    }
}
