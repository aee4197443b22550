/*
 * Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseUser): a user signed in through the stand-in picker,
 * with a uid that depends only on the provider and the e-mail. getIdToken makes a fresh stand-in id token (see
 * standin.signin.StandInIdToken) on every call; reload has nothing to reload and completes at once. The tasks are
 * real play-services Tasks, so their listeners run on the main thread.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.signin.StandInIdToken;

public class FirebaseUser {

    private final String providerId;
    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String providerId, String uid, String email, String displayName) {
        this.providerId = providerId;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        return Tasks.forResult(new GetTokenResult(StandInIdToken.create(providerId, "", uid, email, displayName, now)));
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Task<Void> reload() {
        return Tasks.forResult(null);
    }
}
