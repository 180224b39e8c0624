/*
 * Tells the form view the form was sent, passing the mobile-sync flag as text along with the tag
 * and value.
 */
package app.channel.ui;

import com.telbeto.edusports.core.basecore.AppCore;

class UpdateRunnable implements Runnable {
	FormCallback owner;
	String tag;
	String value;
	UpdateRunnable(FormCallback owner, String tag, String value) {
		this.owner = owner;
		this.tag = tag;
		this.value = value;
	}
    @Override
    public void run() {
        // Mobile sync is the inverse of wifiOnly. With wifiOnly true, "0" is sent; with it false,
        // "1" is sent.
        boolean mobileSync = !AppCore.instance.dataStore.config.wifiOnly;
        owner.fragment.formView.showFormSent(String.valueOf(mobileSync? 1: 0), tag, value);
    }

}
