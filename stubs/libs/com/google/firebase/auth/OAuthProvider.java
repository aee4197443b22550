/*
 * Stand-in for Firebase Auth (com.google.firebase.auth.OAuthProvider), an outside sign-in service: names the
 * provider to sign in with (e.g. "apple.com") for FirebaseAuth.startActivityForSignInWithProvider. The scopes and
 * custom parameters are kept; the stand-in picker always asks for an e-mail and a name.
 */
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OAuthProvider {

    private final String providerId;
    private final List<String> scopes;
    private final Map<String, String> customParameters;

    private OAuthProvider(String providerId, List<String> scopes, Map<String, String> customParameters) {
        this.providerId = providerId;
        this.scopes = scopes;
        this.customParameters = customParameters;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    String getProviderId() {
        return providerId;
    }

    public static class Builder {
        private final String providerId;
        private final List<String> scopes = new ArrayList<>();
        private final Map<String, String> customParameters = new HashMap<>();

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        public Builder setScopes(List<String> scopes) {
            this.scopes.clear();
            this.scopes.addAll(scopes);
            return this;
        }

        public Builder addCustomParameter(String paramKey, String paramValue) {
            customParameters.put(paramKey, paramValue);
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId, new ArrayList<>(scopes), new HashMap<>(customParameters));
        }
    }
}
