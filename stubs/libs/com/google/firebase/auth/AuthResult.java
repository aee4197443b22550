/*
 * Stand-in for Firebase Auth (com.google.firebase.auth.AuthResult): the result of a sign-in, holding the signed-in
 * user.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
