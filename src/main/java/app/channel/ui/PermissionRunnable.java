/*
 * Deferred call that saves the form with location, but only when permission check 104 passes.
 */
package app.channel.ui;

class PermissionRunnable implements Runnable {
    final FormViewCallback owner;

    PermissionRunnable(FormViewCallback formViewCallback){

        owner = formViewCallback;
    }

    @Override
    public void run() {

        // If the check returns false, nothing is saved here.
        if(owner.fragment.checkPermission(104)){

            owner.fragment.saveWithLocation();
        }
    }
}
