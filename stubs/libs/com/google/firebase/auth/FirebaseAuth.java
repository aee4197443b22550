/*
 * Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), an outside sign-in service, for signing in
 * with an OAuth provider such as Apple. startActivityForSignInWithProvider opens the stand-in account picker
 * (standin.signin.SignInPickerActivity) over the given activity; its task completes with the signed-in user when the
 * user signs in there, or fails with a FirebaseException when the picker is cancelled. The picker runs inside the
 * app, so no sign-in is ever left pending: getPendingAuthResult gives null. The tasks are real play-services Tasks,
 * so their listeners run on the main thread.
 */
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import standin.signin.SignInPickerActivity;
import standin.signin.StandInIdToken;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        final String providerId = provider.getProviderId();
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        activity.startActivity(SignInPickerActivity.newIntent(activity, providerId, new SignInPickerActivity.Receiver() {
            @Override
            public void onAccountPicked(String email, String name) {
                FirebaseUser user = new FirebaseUser(providerId, StandInIdToken.userId(providerId, email), email, name);
                source.trySetResult(new AuthResult(user));
            }

            @Override
            public void onCancelled() {
                source.trySetException(new FirebaseException("The sign-in was cancelled by the user."));
            }
        }));
        return source.getTask();
    }
}
