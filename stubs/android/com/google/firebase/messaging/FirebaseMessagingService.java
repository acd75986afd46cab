// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of firebase-messaging, which
// is not served: a plain Service whose two callbacks the app's subclass overrides. Nothing delivers
// tokens or messages by itself; a caller (a test) invokes onNewToken / onMessageReceived directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with a new registration token. */
    public void onNewToken(String token) {
    }

    /** Called with each message received. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
