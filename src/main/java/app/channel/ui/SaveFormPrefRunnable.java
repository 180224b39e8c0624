/*
 * Holds two strings so that, when this Runnable runs, the owner's fragment receives them in the
 * same order through saveFormPref.
 */
package app.channel.ui;

class SaveFormPrefRunnable implements Runnable {

    final FormCallback owner;
    final String firstArg;
    final String secondArg;

    SaveFormPrefRunnable(FormCallback owner, String arg1, String arg2) {

        this.owner = owner;
        this.firstArg = arg1;
        this.secondArg = arg2;
    }

    @Override
    public void run() {
        owner.fragment.saveFormPref(firstArg, secondArg);
    }
}
