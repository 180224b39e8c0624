/*
 * When run, loads items for the stored argument through the host's fragment and passes the result
 * straight to that fragment for display.
 */
package app.channel.ui;

class DeferredLoadTask implements Runnable {
    final FormViewCallback host;
    final String argument;

    DeferredLoadTask(FormViewCallback host, String argument) {
        this.host = host;
        this.argument = argument;
    }

    @Override
    public void run() {
        FormListFragment cb = host.fragment;
        cb.displayItems(cb.loadItems(argument));
    }
}
