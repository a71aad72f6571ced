// Stand-in for Firebase messaging (not served): there is no push service here, so a subscription fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    /**
     * A new object on each call, unlike Firebase's shared instance.
     */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forException(new IllegalStateException("No push service for topic " + topic));
    }
}
