// Stand-in for Firebase's instance id result (not served): the app only names the type, so it has no members.
package com.google.firebase.iid;

public interface InstanceIdResult {
}
