/*
 * Wraps a call to submitGatewayCode on the activity reached through the watcher's verification
 * field.
 */
package com.telbeto.edusports.firebasesignin;

class SubmitGatewayCodeRunnable implements Runnable
{

    final GatewayCodeWatcher watcher;

    SubmitGatewayCodeRunnable(GatewayCodeWatcher mgcw)
    {
        watcher = mgcw;
    }

    @Override
    public void run()
    {

        watcher.verification.submitGatewayCode();

    }

}
