package app.channel.ui;

class DeferredCallB implements Runnable {

    final FormSubFragment owner;
    final String firstArg;
    final String secondArg;

    DeferredCallB(FormSubFragment owner, String arg1, String arg2) {

        this.owner = owner;
        this.firstArg = arg1;
        this.secondArg = arg2;
    }

    @Override
    public void run() {
        owner.callback.onResult(firstArg, secondArg);
    }
}
