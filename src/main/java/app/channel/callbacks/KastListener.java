package app.channel.callbacks;

/** A kast page that hears the permission answers its host activity receives. */
public interface KastListener {
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
