// Stand-in for firebase-messaging's com.google.firebase.messaging.FirebaseMessaging (the library is
// not served). getToken() answers with a completed Task holding a token that identifies this
// installation: a random UUID made once and kept for the life of the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    private final String mToken = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public Task<String> getToken() {
        // Already complete and new in each process, unlike the library, whose token comes from the
        // server and is kept across restarts.
        return Tasks.forResult(mToken);
    }
}
