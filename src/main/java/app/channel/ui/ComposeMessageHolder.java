package app.channel.ui;

/** After an add to the cart (EventBridge.addToCart) the form's controls are given back. */
class ComposeMessageHolder implements Runnable {
    final EventBridge owner;

    ComposeMessageHolder(EventBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.formPlayer.setControlsEnabled(true, false);
    }
}
