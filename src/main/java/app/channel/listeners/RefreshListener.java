package app.channel.listeners;

/** Told when a load, registration or verification it waits for has ended. */
public interface RefreshListener {
    void onRefresh(boolean success);
}
