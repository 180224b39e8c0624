package app.channel.ui;

class LoadRunnable implements Runnable {
    final EventBridge owner;

    LoadRunnable(EventBridge channelFragment){

        owner = channelFragment;
    }

    @Override
    public void run() {
        try {

            // Mode 0 asks to send the form and draft mode 1 saves it. Exceptions are caught and
            // ignored.
            if (owner.fragment.saveAsDraft == 0) {

                owner.fragment.confirmSubmit("");
            } else {

                owner.fragment.saveDraft();
            }

        }catch(Exception e){

        }
    }
}
