/*
 * Stand-in for the app's backend server (see StubServer): start, account and session endpoints:
 * tokens and their refresh, sign-in (e-mail and password, Google and Apple), sign-up with e-mail and phone
 * verification, countries, adding a phone, password reset, sign-out, the own profile and the FCM device token.
 *
 * Social sign-in reads the id token made by the Google Sign-In and Firebase Auth stand-ins
 * (stubs/libs/standin/signin/StandInIdToken): an unsecured JWT "BASE64URL(header).BASE64URL(payload)." whose payload
 * holds provider ("google" or "apple.com"), sub (the provider's user id), email, name and exp (epoch seconds).
 */
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

public class AuthApi implements Api {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private Store store;

    @Override
    public void register(Router router, Store store, StubServer server) {
        this.store = store;

        // The refresh token of the session signed in on a device; null when there is none.
        router.get("/account/auth/refresh-token", request -> {
            Store.Session session = store.sessionByDevice(request.query("device_id"));
            String token = session != null && session.kind == Store.Kind.ACCESS ? session.refreshToken : null;
            return Response.ok(Json.obj("refresh_token", token));
        });

        // Bearer <refresh token> -> new access_token, refresh_token (rotated), expires_in.
        router.post("/account/auth/refresh-tokens", request -> {
            Store.Session session = store.sessionByRefresh(request.bearer());
            if (session.kind != Store.Kind.ACCESS) throw ApiError.unauthorized("The account sign-up is not finished.");
            return Response.ok(store.issueTokens(session));
        });

        // Bearer <refresh token> of a sign-up -> new sign_up_token, refresh_token, expires_in.
        router.post("/account/auth/refresh-sign-up-tokens", request -> {
            Store.Session session = store.sessionByRefresh(request.bearer());
            if (session.kind != Store.Kind.SIGNUP) throw ApiError.unauthorized("This session has no sign-up in progress.");
            return Response.ok(store.issueTokens(session));
        });

        // Keeps the FCM token of the signed-in user's device.
        router.post("/firebase/android", request -> {
            Store.User user = store.authUser(request);
            String token = request.required("token");
            if (!user.deviceTokens.contains(token)) user.deviceTokens.add(token);
            return Response.ok(Json.obj("token", token, "message", "Device token saved."));
        });

        // Login (e-mail or username), password, device_id.
        router.post("/account/auth/sign-in", request -> {
            String login = request.required("login").trim();
            String password = request.required("password");
            Store.User user = store.userByEmail(login);
            if (user == null) user = store.userByUsername(login);
            if (user == null) throw ApiError.unauthorized("No account is registered with this email.");
            if (!user.hasPassword()) {
                throw ApiError.unauthorized("This account signs in with " + capitalized(user.snsType) + ".");
            }
            if (!user.checkPassword(password)) throw ApiError.unauthorized("The password is incorrect.");
            return Response.ok(signInAnswer(user, request.param("device_id")));
        });

        // idToken, sns_type (google|apple), sns_id, nickname, email, device_id.
        router.post("/account/auth/social-sign-in", request -> {
            String snsType = request.required("sns_type").trim();
            String provider;
            if (snsType.equals("google")) provider = "google";
            else if (snsType.equals("apple")) provider = "apple.com";
            else throw ApiError.badRequest("Unsupported sign-in type: " + snsType);
            JSONObject claims = readIdToken(request.required("idToken"));
            if (!provider.equals(claims.optString("provider"))) {
                throw ApiError.unauthorized("The sign-in token is not from " + capitalized(snsType) + ".");
            }
            if (claims.optLong("exp") <= store.now()) throw ApiError.unauthorized("The sign-in token has expired.");
            String sub = claims.optString("sub");
            String email = claims.optString("email").trim();
            if (sub.isEmpty() || email.isEmpty()) throw ApiError.unauthorized("The sign-in token has no account.");
            String snsId = request.param("sns_id");
            String formEmail = request.param("email");
            if ((snsId != null && !snsId.isEmpty() && !snsId.equals(sub))
                    || (formEmail != null && !formEmail.isEmpty() && !formEmail.trim().equalsIgnoreCase(email))) {
                throw ApiError.unauthorized("The sign-in token does not match the account.");
            }
            Store.User user = store.userBySns(snsType, sub);
            if (user == null) user = store.userByEmail(email);
            if (user == null) {
                String nickname = request.param("nickname");
                String base = nickname != null && !nickname.trim().isEmpty() ? nickname : email.split("@")[0];
                user = store.newUser(email, store.uniqueUsername(base), null);
                user.snsType = snsType;
            }
            user.snsIds.put(snsType, sub);
            user.emailVerified = true; // the provider vouches for the address
            return Response.ok(signInAnswer(user, request.param("device_id")));
        });

        // Email, username, password -> an account whose sign-up is not finished, and its sign-up tokens.
        router.post("/account/auth/sign-up", request -> {
            String email = request.required("email").trim();
            String username = request.required("username").trim();
            String password = request.required("password");
            if (!EMAIL.matcher(email).matches()) throw ApiError.badRequest("The email address is not valid.");
            Store.User user = store.newUser(email, username, password);
            JSONObject answer = store.startSession(user, Store.Kind.SIGNUP, null);
            return Response.ok(Json.put(answer, "user", accountJson(user)));
        });

        // Sends a code to {email} or to {phone: {number, country_id}}.
        router.post("/account/confirmation", request -> {
            Store.User user = store.authAnyUser(request);
            JSONObject body = request.json();
            if (body.optJSONObject("phone") != null) return sendPhoneCode(user, body.optJSONObject("phone"));
            String email = request.param("email");
            if (email == null || email.trim().isEmpty()) email = user.email;
            email = email.trim();
            if (!EMAIL.matcher(email).matches()) throw ApiError.badRequest("The email address is not valid.");
            Store.User other = store.userByEmail(email);
            if (other != null && other != user) throw ApiError.conflict("This email is already registered.");
            store.issueCode(Store.CODE_EMAIL, user, email, Json.obj("email", email));
            return Response.message("A verification code was sent to " + email + ".");
        });

        // ?hash=<e-mail code> or ?code=<phone code>.
        router.get("/account/confirmation", request -> {
            Store.User user = store.authAnyUser(request);
            String hash = request.query("hash");
            if (hash != null) {
                Store.Code code = store.useCode(Store.CODE_EMAIL, user, hash);
                user.email = code.data.optString("email", user.email);
                user.emailVerified = true;
                return Response.ok(Json.obj("message", "Email verified.",
                        "data", Json.obj("email", user.email, "email_verified", true)));
            }
            return Response.ok(checkPhoneCode(user, request.query("code")));
        });

        // Countries for the phone number.
        router.get("/country", request -> {
            org.json.JSONArray items = new org.json.JSONArray();
            for (Store.Country country : store.countries()) items.put(store.countryJson(country));
            return Response.ok(Json.obj("items", items, "total", items.length()));
        });

        // A signed-in user adds or verifies a phone: {phone: {number, country_id}, purpose}.
        router.post("/account/confirmation/addinfo", request -> {
            Store.User user = store.authUser(request);
            JSONObject phone = request.json().optJSONObject("phone");
            if (phone == null) throw ApiError.badRequest("The field phone is required.");
            return sendPhoneCode(user, phone);
        });

        // ?code=<phone code> -> {data: {phone, phone_verified, country_id, phonecode}}.
        router.get("/account/confirmation/addinfo", request ->
                Response.ok(checkPhoneCode(store.authUser(request), request.query("code"))));

        // Finishes the sign-up (e-mail and phone verified) and answers with access tokens.
        router.post("/account/create", request -> {
            Store.User user = store.authSignUpUser(request);
            if (!user.emailVerified) throw ApiError.forbidden("Verify your email address first.");
            if (!user.phoneVerified) throw ApiError.forbidden("Verify your phone number first.");
            store.finishAccount(user);
            JSONObject answer = store.upgradeSession(store.sessionByBearer(request.bearer()));
            return Response.ok(Json.put(answer, "user", accountJson(user)));
        });

        // {email, purpose: password_reset | pincode_reset} sends a code to the account's e-mail.
        router.post("/account/auth/confirmation", request -> {
            String purpose = request.required("purpose").trim();
            if (!purpose.equals(Store.CODE_PASSWORD_RESET) && !purpose.equals(Store.CODE_PINCODE_RESET)) {
                throw ApiError.badRequest("Unknown purpose: " + purpose);
            }
            Store.User user = purpose.equals(Store.CODE_PINCODE_RESET) ? store.authUser(request) : null;
            if (user == null) {
                user = store.userByEmail(request.required("email"));
                if (user == null) throw ApiError.notFound("No account is registered with this email.");
            }
            store.issueCode(purpose, user, user.email, null);
            return Response.message("A verification code was sent to " + user.email + ".");
        });

        // ?hash=<code> -> {token} for password-restore (or the wallet's pin-code-restore).
        router.get("/account/auth/confirmation", request -> {
            String hash = request.query("hash");
            hash = hash == null ? "" : hash.trim();
            Store.User user = store.optionalUser(request);
            Store.Code code = null;
            for (String purpose : new String[]{Store.CODE_PASSWORD_RESET, Store.CODE_PINCODE_RESET}) {
                Store.Code found = store.findCode(purpose, hash);
                if (found != null && (code == null || (user != null && found.userId == user.id))) code = found;
            }
            if (code == null) throw ApiError.badRequest("Invalid verification code.");
            Store.User owner = store.user(code.userId);
            store.useCode(code.purpose, owner, hash);
            return Response.ok(Json.obj("token", store.issueActionToken(code.purpose, owner)));
        });

        // Form token, new_password.
        router.post("/account/auth/password-restore", request -> {
            Store.User user = store.useActionToken(Store.CODE_PASSWORD_RESET, request.required("token"));
            String password = request.required("new_password");
            user.setPassword(password);
            store.endSessions(user);
            return Response.message("Your password has been changed.");
        });

        // Ends the session of the access token (its refresh token and device binding).
        router.post("/account/auth/sign-out", request -> {
            store.authUser(request);
            store.endSession(store.sessionByBearer(request.bearer()));
            return Response.message("Signed out.");
        });

        // The signed-in user's profile.
        router.get("/account/profile", request -> {
            Store.User user = store.authUser(request);
            return Response.ok(store.profileJson(user, user));
        });
    }

    /** Access tokens for a finished account, sign-up tokens otherwise; with the user's verification state. */
    private JSONObject signInAnswer(Store.User user, String deviceId) {
        if (user.banned) throw ApiError.forbidden("This account is blocked.");
        Store.Kind kind = user.created ? Store.Kind.ACCESS : Store.Kind.SIGNUP;
        JSONObject answer = store.startSession(user, kind, deviceId);
        return Json.put(answer, "user", accountJson(user));
    }

    private JSONObject accountJson(Store.User user) {
        return Json.obj("id", user.id, "uuid", user.uuid, "username", user.username, "email", user.email,
                "is_mail_verified", user.emailVerified, "is_phone_verified", user.phoneVerified,
                "sns_type", user.snsType);
    }

    private Response sendPhoneCode(Store.User user, JSONObject phone) {
        String number = phone.optString("number").trim().replaceAll("[\\s-]", "");
        while (number.startsWith("0")) number = number.substring(1);
        if (number.isEmpty() || !number.matches("\\d{4,15}")) throw ApiError.badRequest("The phone number is not valid.");
        Store.Country country = store.country(phone.optInt("country_id"));
        if (country == null) throw ApiError.badRequest("Select your country.");
        String target = "+" + country.phonecode + " " + number;
        store.issueCode(Store.CODE_PHONE, user, target, Json.obj("number", number, "country_id", country.id));
        return Response.message("A verification code was sent to " + target + ".");
    }

    private JSONObject checkPhoneCode(Store.User user, String value) {
        Store.Code code = store.useCode(Store.CODE_PHONE, user, value);
        user.phone = code.data.optString("number");
        user.countryId = code.data.optInt("country_id");
        user.phoneVerified = true;
        Store.Country country = store.country(user.countryId);
        JSONObject data = Json.obj("phone", user.phone, "phone_verified", true, "country_id", user.countryId,
                "phonecode", country == null ? "" : country.phonecode);
        return Json.obj("message", "Phone number verified.", "data", data);
    }

    /** The payload of an unsecured stand-in id token; 401 when it is not one. */
    private static JSONObject readIdToken(String token) {
        String[] parts = token.trim().split("\\.", -1);
        if (parts.length < 2) throw ApiError.unauthorized("The sign-in token is not valid.");
        try {
            JSONObject header = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8));
            if (!"none".equals(header.optString("alg"))) throw ApiError.unauthorized("The sign-in token is not valid.");
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | org.json.JSONException e) {
            throw ApiError.unauthorized("The sign-in token is not valid.");
        }
    }

    private static String capitalized(String text) {
        if (text == null || text.isEmpty()) return "";
        if (text.equals("email")) return "email and password";
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
