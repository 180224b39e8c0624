package app.channel.ui;

import app.channel.callbacks.FragmentHost;

/** Tells the host the page is the one shown, when it became so before it was attached. */
class DelayedInitRunnable implements Runnable {
    final ContactFragment fragment;

    DelayedInitRunnable(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.userVisibleHint && fragment.activity instanceof FragmentHost) {
            ((FragmentHost) fragment.activity).setCurrentFragment(fragment);
        }
    }
}
