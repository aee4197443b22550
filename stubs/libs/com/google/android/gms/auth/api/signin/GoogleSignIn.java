/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn of play-services-auth), an
 * outside sign-in service. GoogleSignInOptions and GoogleSignInAccount are the real classes of play-services-base
 * (in the pom); this class and GoogleSignInClient stand in for the rest.
 * The client's sign-in Intent opens the stand-in account picker (standin.signin.SignInPickerActivity), where the
 * user types an e-mail and a name. getSignedInAccountFromIntent turns the picker's result into a signed-in account
 * whose id token is a stand-in token (see standin.signin.StandInIdToken) for the server client id asked for, and
 * remembers it in the app's SharedPreferences file "standin_google_signin" for getLastSignedInAccount until
 * signOut. A cancelled picker gives an ApiException with status 12501 (sign-in cancelled).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

import standin.signin.SignInPickerActivity;
import standin.signin.StandInIdToken;

public final class GoogleSignIn {

    static final String PROVIDER = "google";
    static final String EXTRA_SERVER_CLIENT_ID = "standin.signin.SERVER_CLIENT_ID";
    static final String PREFS = "standin_google_signin";

    private static final int STATUS_SIGN_IN_CANCELLED = 12501;
    private static final String KEY_ID = "id";
    private static final String KEY_ID_TOKEN = "id_token";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_NAME = "name";
    private static final String KEY_EXPIRES = "expires";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInPickerActivity.EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(STATUS_SIGN_IN_CANCELLED)));
        }
        String name = data.getStringExtra(SignInPickerActivity.EXTRA_NAME);
        String id = StandInIdToken.userId(PROVIDER, email);
        long now = System.currentTimeMillis() / 1000;
        String idToken = StandInIdToken.create(PROVIDER, data.getStringExtra(EXTRA_SERVER_CLIENT_ID), id, email, name, now);
        long expires = now + StandInIdToken.LIFETIME_SECONDS;

        SharedPreferences.Editor editor = preferences(null).edit();
        editor.putString(KEY_ID, id);
        editor.putString(KEY_ID_TOKEN, idToken);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_NAME, name);
        editor.putLong(KEY_EXPIRES, expires);
        editor.apply();
        return Tasks.forResult(account(id, idToken, email, name, expires));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = preferences(context);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            return null;
        }
        return account(id, prefs.getString(KEY_ID_TOKEN, null), prefs.getString(KEY_EMAIL, null),
                prefs.getString(KEY_NAME, null), prefs.getLong(KEY_EXPIRES, 0));
    }

    static SharedPreferences preferences(Context context) {
        Context app = context != null ? context.getApplicationContext() : ActivityThread.currentApplication();
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Builds a real GoogleSignInAccount through its public factory (obfuscated name in play-services-base 18.5.0):
     * id, id token, e-mail, display name, given name, family name, photo, expiry (epoch seconds), obfuscated
     * identifier, granted scopes.
     */
    private static GoogleSignInAccount account(String id, String idToken, String email, String name, long expires) {
        return GoogleSignInAccount.zaa(id, idToken, email, name, null, null, null, expires, id, new HashSet<>());
    }
}
