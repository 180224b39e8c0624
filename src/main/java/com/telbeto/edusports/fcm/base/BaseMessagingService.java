/*
 * Prepares shared app state before each incoming push message is passed to the Firebase base
 * class, and saves each new registration token through the shared checker before delegating.
 */
package com.telbeto.edusports.fcm.base;

import com.telbeto.edusports.core.basecore.AppCore;
import com.telbeto.edusports.core.basecore.AppFlags;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public abstract class BaseMessagingService extends FirebaseMessagingService
{
    protected final String logTag = "FCM";

    @Override
    public void onDeletedMessages()
    {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {

        // A missing session is restored first, so initialize runs with session state in place.
        if (AppFlags.session == null)
            AppCore.AppState.checker.restoreSession();

        AppCore.AppState.initialize();

        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onMessageSent(String s)
    {
        super.onMessageSent(s);
    }

    @Override
    public void onNewToken(String currentToken)
    {
        AppCore.AppState.checker.saveToken(currentToken);

        super.onNewToken(currentToken);
    }
}
