package app.channel.ui;

class RetryRunnable implements Runnable {
	FormCallback owner;
	RetryRunnable(FormCallback owner) {
		this.owner = owner;
	}
    @Override
    public void run() {
        if (owner.fragment.checkRequest(104)) {
        	owner.fragment.retry();
        }
    }
}
