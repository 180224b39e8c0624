/*
 * Runs a ChannelDatabase sync for the handler's activity; VerificationResponseHandler starts it on
 * a new thread after a successful verification.
 */
package com.telbeto.edusports.firebasesignin;

import com.telbeto.edusports.core.ChannelDatabase;

class VerifiedRunnable implements Runnable
{
    final VerificationResponseHandler handler;

    VerifiedRunnable(VerificationResponseHandler vr)
    {
        handler = vr;
    }

    @Override
    public void run()
    {
        new ChannelDatabase(handler.verification.activity).sync();
    }
}
