package app.channel.callbacks;

/** A kast page told when the form it shows is cancelled. */
public interface FormCallback {
    void onFormCancel(int reason);
}
