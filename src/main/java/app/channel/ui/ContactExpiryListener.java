/*
 * Clears the contact fragment's awaiting-expiry state when the timer reports an expiry whose id
 * matches the fragment's current expiryId; other ids are ignored.
 */
package app.channel.ui;

import com.telbeto.edusports.utils.ExpiryTimer;

class ContactExpiryListener implements ExpiryTimer.ExpiryListener {
    final ContactFragment fragment;

    ContactExpiryListener(ContactFragment fragment) { this.fragment = fragment; }

    @Override
    public void onExpired(long expiryId) {
        if(fragment.expiryId == expiryId)
            fragment.setAwaitingExpiry(false);
    }
}
