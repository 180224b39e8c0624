package app.channel.ui;

import android.view.View;

class ClickAdapter implements View.OnClickListener {
    final KastInboxFragment owner;

    ClickAdapter(KastInboxFragment owner) {
        this.owner = owner;
    }

    /**
     * Any click on the view opens compose for a kast (kastType 1).
     */
    @Override
    public void onClick(View v) {
        owner.openComposeMessage(1);
    }
}
