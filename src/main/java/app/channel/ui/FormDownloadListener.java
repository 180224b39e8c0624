package app.channel.ui;

/** The download listener ContactFragment names: ContactExpiryListener, which reloads the form once its parts are stored. */
class FormDownloadListener extends ContactExpiryListener {

    FormDownloadListener(ContactFragment fragment) { super(fragment); }
}
