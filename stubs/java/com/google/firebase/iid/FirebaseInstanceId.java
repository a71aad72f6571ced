// Stand-in for Firebase instance ids (not served): there is no push service here, so the task fails.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstanceId {
    /**
     * A new object on each call, unlike Firebase's shared instance.
     */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IllegalStateException("No push service"));
    }
}
