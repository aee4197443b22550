/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInClient of play-services-auth):
 * getSignInIntent opens the stand-in account picker (standin.signin.SignInPickerActivity) and passes on the
 * server client id asked for in the options; signOut forgets the last signed-in account. See GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.signin.SignInPickerActivity;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return SignInPickerActivity.newIntent(activity, GoogleSignIn.PROVIDER)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
    }

    public Task<Void> signOut() {
        GoogleSignIn.preferences(activity).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
