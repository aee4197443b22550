/*
 * Stand-in for Firebase Auth (com.google.firebase.auth.GetTokenResult): holds a user's id token, a stand-in token
 * (see standin.signin.StandInIdToken).
 */
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
