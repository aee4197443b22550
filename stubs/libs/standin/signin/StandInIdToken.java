/*
 * Stand-in id tokens for the Google Sign-In and Firebase Auth (Sign in with Apple) stand-ins. They are NOT signed:
 * the stub backend reads them as they are.
 *
 * Format: an unsecured JWT (RFC 7519, section 6), three dot-separated parts with an empty signature:
 *     BASE64URL(header) "." BASE64URL(payload) "."
 * BASE64URL is base64url without padding of the UTF-8 JSON text.
 *     header   {"alg":"none","typ":"JWT"}
 *     payload  {"iss":"standin:<provider>", "provider":"<provider>", "aud":"<audience>", "sub":"<user id>",
 *               "email":"<e-mail>", "name":"<display name>", "iat":<issued, epoch seconds>, "exp":<iat + 3600>}
 * <provider> is "google" or "apple.com"; <audience> is the server client id asked for (Google) or "" (Apple).
 * The user id depends only on the provider and the lower-cased e-mail, so the same e-mail always signs in as the
 * same user: for "google" 21 decimal digits, for "apple.com" 28 base64url characters.
 */
package standin.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class StandInIdToken {

    public static final long LIFETIME_SECONDS = 3600;
    private static final int BASE64URL = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private StandInIdToken() {
    }

    /** The user id of an e-mail address at a provider. */
    public static String userId(String provider, String email) {
        byte[] digest = sha256(provider + ":" + email.trim().toLowerCase(Locale.ROOT));
        if ("google".equals(provider)) {
            BigInteger number = new BigInteger(1, digest).mod(BigInteger.TEN.pow(20));
            return "1" + String.format(Locale.ROOT, "%020d", number);
        }
        return Base64.encodeToString(digest, BASE64URL).substring(0, 28);
    }

    /** An unsecured JWT as described at the top of this file. */
    public static String create(String provider, String audience, String userId, String email, String name,
                                long issuedAtSeconds) {
        try {
            JSONObject header = new JSONObject();
            header.put("alg", "none");
            header.put("typ", "JWT");
            JSONObject payload = new JSONObject();
            payload.put("iss", "standin:" + provider);
            payload.put("provider", provider);
            payload.put("aud", audience == null ? "" : audience);
            payload.put("sub", userId);
            payload.put("email", email);
            payload.put("name", name == null ? "" : name);
            payload.put("iat", issuedAtSeconds);
            payload.put("exp", issuedAtSeconds + LIFETIME_SECONDS);
            return encode(header.toString()) + "." + encode(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), BASE64URL);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
