package app.channel.ui;

class TripleRunnable2 implements Runnable {
    final FormViewCallback owner;
    final String first, second, third;

    TripleRunnable2(FormViewCallback formViewCallback, String string, String string2, String string3){

        owner = formViewCallback;
        first = string;
        second = string2;
        third = string3;
    }

    @Override
    public void run() {

        // Passes the three captured strings, in order, to the form view's submit.
        owner.fragment.formView.submitFieldValues(first, second, third);

    }
}
