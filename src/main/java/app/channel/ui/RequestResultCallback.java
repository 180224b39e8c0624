/*
 * Expiry listener that calls owner.dispatch with its stored two ints and text. It does so only
 * when the received id equals the owner's current lastRequestId, so results for any other id are
 * ignored.
 */
package app.channel.ui;

import com.telbeto.edusports.utils.ExpiryTimer;

class RequestResultCallback implements ExpiryTimer.ExpiryListener {
    final ViewActionHandler owner;
    final int firstValue;
    final int secondValue;
    final String text;

    RequestResultCallback(ViewActionHandler owner, int firstValue, int secondValue, String text) {
        this.owner = owner;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.text = text;
    }

    @Override
    public void onResult(long id) {
        if (owner.lastRequestId == id) {
            owner.dispatch(firstValue, secondValue, text);
        }
    }
}
