/*
 * Turns each backend operation of the app into one HTTP call. Every request method builds a body
 * or query from its arguments, picks an endpoint from BackendAPI and a header map from one of the
 * five header helpers, then hands everything with the caller's listener to a ServerMethod call
 * (Get, Post, PostWithJsonParam, Put, Patch, DeleteJSONParams, uploads or downloads). Request
 * methods return nothing; outcomes reach the caller only through the RequestListener,
 * PromoRequestListener or DownloadListener it passed in. The header helpers read the stored
 * "language" preference on every call, so a language change applies to the next request with no
 * reset. When building a JSON body throws JSONException, most methods print the stack trace and
 * send nothing, so the listener is never called.
 */
package com.star.pibbledev.services.network;

import android.content.Context;

import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.main_A_home.HomeMainFeedParams;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {
    /**
     * Log prefix joined onto MLog messages by several methods; some other log lines spell the same
     * prefix out literally instead of using it.
     */
    private static final String TAG = "pbbServerRequest";

    /**
     * Single shared instance, created on the first call to getSharedServerRequest and kept for the
     * life of the process; within this class only that method creates one.
     */
    private static ServerRequest _sharedSeverRequest = null;
    /**
     * Returns the cached instance if one exists; otherwise it creates one and stores it in
     * _sharedSeverRequest, so every later call gets that same object.
     */
    public static ServerRequest getSharedServerRequest() {
        if (_sharedSeverRequest != null) return _sharedSeverRequest;
        _sharedSeverRequest = new ServerRequest();
        return _sharedSeverRequest;
    }

    /**
     * Builds the default header set for calls made without a user token: JSON content type, a
     * locale cookie and the app version. The language is read from preferences on each call, so
     * language "en" and an app version V give Cookie "locale=en" and app-version "android/V". A
     * new HashMap is returned each time, so a caller may add entries without touching other
     * requests.
     */
    public Map<String, String> getHeaderParams(Context context) {
        String language = Utility.getReadPref(context).getStringValue("language");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("Cookie", String.format("locale=%s", language));
        headerMap.put("app-version", String.format("android/%s", Constants.APP_VERSION(context)));
        return headerMap;
    }

    /**
     * Same as getHeaderParams plus an Authorization header of the form "Bearer <token>"; most
     * request methods use this set. The token is formatted as given, so a null token becomes the
     * text "Bearer null", since String.format prints null that way.
     */
    public Map<String, String> getHeaderParamsWithToken(Context context, String token) {
        String language = Utility.getReadPref(context).getStringValue("language");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("Authorization", String.format("Bearer %s", token));
        headerMap.put("Cookie", String.format("locale=%s", language));
        headerMap.put("app-version", String.format("android/%s", Constants.APP_VERSION(context)));
        return headerMap;
    }

    /**
     * Yields the same three headers as getHeaderParams. It is used by getVerifyResetEmail and
     * postPasswordResetVerifyEmail, neither of which takes a token argument.
     */
    public Map<String, String> getHeaderParamsWithoutAuthorization(Context context) {
        String language = Utility.getReadPref(context).getStringValue("language");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("Cookie", String.format("locale=%s", language));
        headerMap.put("app-version", String.format("android/%s", Constants.APP_VERSION(context)));
        return headerMap;
    }
    /**
     * Authorization, locale cookie and app version but no Content-Type header. Used by the
     * file-upload calls (uploadMediaFile, uploadCommerceMediaFile, uploadCharityTeam,
     * uploadProfileImage) and by several GETs such as the discover, promotion-list and
     * funding-list calls.
     */
    public Map<String, String> getHeaderParamsWithoutContentType(Context context, String token) {
        String language = Utility.getReadPref(context).getStringValue("language");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", String.format("Bearer %s", token));
        headerMap.put("Cookie", String.format("locale=%s", language));
        headerMap.put("app-version", String.format("android/%s", Constants.APP_VERSION(context)));
        return headerMap;
    }


    /**
     * Only the locale cookie and the app version, with no auth and no content type. Used by the
     * country list and by the place, location and tag searches, none of which take a token.
     */
    public Map<String, String> getHeaderParamsWithCookieAppVersion(Context context) {
        String language = Utility.getReadPref(context).getStringValue("language");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Cookie", String.format("locale=%s", language));
        headerMap.put("app-version", String.format("android/%s", Constants.APP_VERSION(context)));
        return headerMap;
    }

    /**
     * Registers the push device token under the user's access token with the body {"token":
     * deviceToken}. A JSONException here is logged through MLog instead of printed, and no request
     * is sent in that case.
     */
    public void postDeviceToken(RequestListener requestListener, Context context, String accessToken, String deviceToken)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", deviceToken);
            ServerMethod.PostWithJsonParam(context, BackendAPI.deviceToken,
                    getHeaderParamsWithToken(context, accessToken), jsonObject, requestListener);
        } catch (JSONException e) {
            MLog.e(TAG + ", [fcm] postDeviceToken. e=" + e.getMessage());
        }
    }
    /**
     * Exchanges a refresh token for new tokens. The header map is built by hand, so unlike the
     * helper-built maps it has no locale cookie and no app-version header, only the JSON content
     * type and "Bearer <refreshToken>". The body is an empty JSON object.
     */
    public void postRefreshToken(Context context, RequestListener requestListener, String refreshToken)
    {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("Authorization", String.format("Bearer %s", refreshToken));
        ServerMethod.PostWithJsonParam(context, BackendAPI.refreshTokens,
                headerMap, new JSONObject(), requestListener);
    }

    /**
     * Fetches a refresh token for a device with no Authorization header. The device id appears
     * twice: it is formatted into the URL as ?device_id=... and also placed in the params map
     * handed to ServerMethod.Get. It goes into the URL as given, without URL encoding.
     */
    public void getRefreshToken(RequestListener requestListener, Context context, String deviceId)
    {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        ServerMethod.Get(context, String.format("%s?device_id=%s", BackendAPI.refreshToken, deviceId), headerMap, params, requestListener);
    }

    /**
     * Same empty-body refresh as postRefreshToken, but against the sign-up refresh endpoint and
     * with the full helper header set, so the locale cookie and app version are included here.
     */
    public void postRefreshSignUpToken(Context context, RequestListener requestListener, String refreshToken)
    {
        ServerMethod.PostWithJsonParam(context, BackendAPI.refreshSignUpToken,
                getHeaderParamsWithToken(context, refreshToken), new JSONObject(), requestListener);
    }

    /**
     * Signs in with the login name, password and device id sent as a string map through
     * ServerMethod.Post rather than as a JSONObject, and with no Authorization header.
     */
    public void postSignIn(Context context, RequestListener requestListener,
                           String userName, String password, String deviceId) {

        Map<String, String> params = new HashMap<>();
        params.put("login", userName);
        params.put("password", password);
        params.put("device_id", deviceId);
        ServerMethod.Post(context, BackendAPI.postSignIn, getHeaderParams(context), params, requestListener);
    }

    /**
     * Sends a social login key as a string map with the default, token-free headers.
     */
    public void putSocialLoginKey(Context context, RequestListener requestListener, String loginKey) {
        Map<String, String> params = new HashMap<>();
        params.put("login_key", loginKey);
        ServerMethod.Post(context, BackendAPI.putSocialLoginKey, getHeaderParams(context), params, requestListener);
    }

    /**
     * Social sign-in: all nine values go into one string map under snake_case keys, except
     * idToken, which keeps its camelCase key. Only the SNS type is logged, not the tokens or the
     * email.
     */
    public void postSocialSignIn(Context context, RequestListener requestListener, String idToken,
                                 String RefreshToken, String SNS_TYPE, String SNS_ID, String nickname,
                                 String email, String gender, String age, String deviceId) {

        Map<String, String> params = new HashMap<>();
        params.put("idToken", idToken);
        params.put("refresh_token", RefreshToken);
        params.put("sns_type", SNS_TYPE);
        params.put("sns_id", SNS_ID);
        params.put("nickname", nickname);
        params.put("email", email);
        params.put("gender", gender);
        params.put("age", age);
        params.put("device_id", deviceId);

        MLog.h("pbbServerRequest, postSocialSignIn : SNS_TYPE=" + SNS_TYPE);
        ServerMethod.Post(context, BackendAPI.postSocialSignIn, getHeaderParams(context), params, requestListener);
    }

    /**
     * Registers an account with email, username and password as a string map and no Authorization
     * header.
     */
    public void postSignUp(Context context, RequestListener requestListener, String email, String userName, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("username", userName);
        params.put("password", pwd);
        ServerMethod.Post(context, BackendAPI.postSignUp, getHeaderParams(context), params, requestListener);
    }

    /**
     * Checks a new email address with the purpose fixed to "verification", unlike
     * postPasswordResetVerifyEmail, which sends "password_reset" to a different endpoint.
     */
    public void postCheckNewEmail(RequestListener requestListener, Context context, String token, String email) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            jsonObject.put("purpose", "verification");
            ServerMethod.PostWithJsonParam(context, BackendAPI.postCheckNewEmail,
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A GET with a body: the pin is passed both to BackendAPI.getSignUpVerifyEmail to build the
     * URL and as "hash" in the JSON handed to GetWithJsonParam.
     */
    public void getSignUpVerifyEmail(RequestListener requestListener, Context context, String token, String pinCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hash", pinCode);
            ServerMethod.GetWithJsonParam(context, BackendAPI.getSignUpVerifyEmail(pinCode),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the country list; the params map is empty and the headers carry no token.
     */
    public void getAllCountry(RequestListener requestListener, Context context)
    {
        Map<String, String> params = new HashMap<>();
        ServerMethod.Get(context, BackendAPI.getAllCountry, getHeaderParamsWithCookieAppVersion(context), params, requestListener);
    }

    /**
     * bToken picks the endpoint, not the headers: true posts to postVerifyPhone and false to
     * postVerifyPhoneAddInfo, and both send Authorization. countryID arrives as a string and goes
     * through Utils.tryParseInt0, so the body {"phone":{"number":..., "country_id":...},
     * "purpose":...} holds it as a number.
     */
    public void postVerifyPhone(RequestListener requestListener,
                                Context context, String token, String numberStr, String countryID, String purpose, boolean bToken) {
        try {
            JSONObject numberObj = new JSONObject();
            numberObj.put("number", numberStr);
            numberObj.put("country_id", Utils.tryParseInt0(countryID));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", numberObj);
            jsonObject.put("purpose", purpose);
            if (bToken) {
                ServerMethod.PostWithJsonParam(context, BackendAPI.postVerifyPhone,
                        getHeaderParamsWithToken(context, token), jsonObject, requestListener);
            } else {
                ServerMethod.PostWithJsonParam(context, BackendAPI.postVerifyPhoneAddInfo,
                        getHeaderParamsWithToken(context, token), jsonObject, requestListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Verifies an email-reset pin that travels only in the URL built by
     * BackendAPI.getVerifyResetEmail; the params map is empty and no token is sent.
     */
    public void getVerifyResetEmail(RequestListener requestListener, Context context, String pinCode) {
        Map<String, String> params = new HashMap<>();
        ServerMethod.Get(context, BackendAPI.getVerifyResetEmail(pinCode), getHeaderParamsWithoutAuthorization(context), params, requestListener);
    }

    /**
     * Second step after postVerifyPhone: bToken again only chooses between the getVerifyPhone and
     * getVerifyPhoneAddInfo URLs. The pin is in the URL and is also sent as "code" in the JSON
     * given to GetWithJsonParam.
     */
    public void getVerifyPhone(RequestListener requestListener, Context context, String token, String pinCode, boolean bToken) {
        try {
            JSONObject object = new JSONObject();
            object.put("code", pinCode);
            if (bToken) {
                ServerMethod.GetWithJsonParam(context, BackendAPI.getVerifyPhone(pinCode),
                        getHeaderParamsWithToken(context, token), object, requestListener);
            } else {
                ServerMethod.GetWithJsonParam(context, BackendAPI.getVerifyPhoneAddInfo(pinCode),
                        getHeaderParamsWithToken(context, token), object, requestListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the account with an empty JSON body, so the only input is the token in the
     * Authorization header.
     */
    public void postNewAccount(RequestListener requestListener, Context context, String token) {
        ServerMethod.PostWithJsonParam(context, BackendAPI.postNewAccount,
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Requests a password-reset email by posting the email with purpose "password_reset" to the
     * same postVerifyEmail endpoint that postVerifyResetEmail uses, but without an Authorization
     * header.
     */
    public void postPasswordResetVerifyEmail(RequestListener requestListener, Context context, String email) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            jsonObject.put("purpose", "password_reset");
            ServerMethod.PostWithJsonParam(context, BackendAPI.postVerifyEmail,
                    getHeaderParamsWithoutAuthorization(context), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a new password with a reset token. Both values are trimmed first, so leading or
     * trailing spaces and newlines are not sent, and a null token or password throws
     * NullPointerException before any request. ServerMethod.PostEncoder receives no URL from here,
     * so the endpoint is chosen inside that method.
     */
    public void postPasswordReset(RequestListener requestListener, Context context, String token, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token.trim());
        params.put("new_password", password.trim());
        ServerMethod.PostEncoder(context, params, requestListener);
    }


    /**
     * Loads one page of the main feed from a caller-supplied base URL. The page goes both into
     * BackendAPI.getAllPosts and into the JSON body, where per_page is fixed at "10"; both values
     * are strings, not numbers.
     */
    public void getAllPosts(RequestListener requestListener, Context context, String token, String BASE_URL, String page) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("per_page", "10");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getAllPosts(BASE_URL, page),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one post by its numeric id with an empty JSON body.
     */
    public void getPostFromId(RequestListener requestListener,
                              Context context, String token, int postIndex)
    {
        ServerMethod.GetWithJsonParam(context, BackendAPI.getPostFromId(postIndex),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Promotion posts use their own listener type and ServerMethod.promoPostsGet, so their
     * responses do not pass through a RequestListener. count goes to the URL builder and again
     * into the params map, and the headers omit Content-Type.
     */
    public void getPromotionPosts(PromoRequestListener promoRequestListener,
                                  Context context, String token, String count)
    {
        Map<String, String> params = new HashMap<>();
        params.put("count", count);
        ServerMethod.promoPostsGet(context, BackendAPI.getPromotionPosts(count),
                getHeaderParamsWithoutContentType(context, token), params, promoRequestListener);
    }

    /**
     * Builds the leaderboard URL here instead of in BackendAPI. An empty days string drops the
     * days filter: page 2 with days "" gives "<base>?page=2&per_page=10", while days "7" gives
     * "<base>?page=2&per_page=10&days=7". Formatting with a fixed locale keeps %d in ASCII digits
     * whatever the device locale is.
     */
    public void getLeaderBoard(RequestListener requestListener,
                               Context context, String token, int page, String days)
    {
        String strUrl;
        if ((days != null) && days.equals("")) {
            strUrl = String.format(Locale.KOREA, "%s?page=%d&per_page=10", BackendAPI.getLeaderBoard, page);
        } else {
            strUrl = String.format(Locale.KOREA, "%s?page=%d&per_page=10&days=%s", BackendAPI.getLeaderBoard, page, days);
        }
        ServerMethod.GetWithJsonParam(context, strUrl,
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Fetches the banner message; the token is the only input.
     */
    public void getTopGroupBannerMessage(RequestListener requestListener, Context context, String token)
    {
        ServerMethod.GetWithJsonParam(context, BackendAPI.getBannerMessage,
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }


    /**
     * Lists a post's upvoters in a single page: page is "1" and per_page equals upvotesCount, so
     * passing the post's total count returns all of them at once. Both values also go to the URL
     * builder.
     */
    public void getUpVotesOfPost(RequestListener requestListener,
                                 Context context, String token, int postIndex, int upvotesCount)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "1");
            jsonObject.put("per_page", String.valueOf(upvotesCount));
            ServerMethod.GetWithJsonParam(context, BackendAPI.getUpVotesOfPost(postIndex, upvotesCount),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current user's upvote limit with an empty body, so the token is the only input.
     */
    public void getUserUpVoteLimit(RequestListener requestListener, Context context, String token)
    {
        ServerMethod.GetWithJsonParam(context, BackendAPI.getUserUpVoteLimit,
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Upvotes post id, with batches sent as a JSON number under "amount".
     */
    public void postUpvote(RequestListener requestListener,
                           Context context, String token, int id, int batches) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", batches);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postUpvote(id),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * follow is not sent in a body; it goes with the username to BackendAPI.postUserFollow to form
     * the URL, and the posted map is empty.
     */
    public void postUserFollow(RequestListener requestListener,
                               Context context, String token, String username, String follow)
    {
        ServerMethod.Post(context, BackendAPI.postUserFollow(username, follow), getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Links another account by email; the email is written to the MLog output before the post is
     * made.
     */
    public void postIntegrationAccount(RequestListener requestListener, Context context, String token, String email) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            MLog.h("pbbServerRequest, postIntegrationAccount : email=" + email);
            ServerMethod.PostWithJsonParam(context, BackendAPI.integrationAccount,
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a post as a favorite, posting an empty string map.
     */
    public void postFavoritePost(RequestListener requestListener,
                                 Context context, String token, int postsIndex)
    {
        ServerMethod.Post(context, BackendAPI.postFavoritePost(postsIndex),
                getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Removes the favorite through the same URL builder as postFavoritePost; only the HTTP method,
     * DELETE instead of POST, tells the two calls apart.
     */
    public void deleteFavoritePost(RequestListener requestListener,
                                   Context context, String token, int postId)
    {
        ServerMethod.Delete(context, BackendAPI.postFavoritePost(postId),
                getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * The post id goes in the DELETE body and in the query, since Volley's HurlStack sends no body
     * with a DELETE.
     */
    public void deletePost(RequestListener requestListener,
                           Context context, String authtoken, int postsId)
    {
        // For postsId 42 the URL is BackendAPI.deletePost followed by "?id=42", joined by plain
        // concatenation, so the base URL must not already hold a query string.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", postsId);
            ServerMethod.DeleteJSONParams(context, BackendAPI.deletePost + "?id=" + postsId,
                    getHeaderParamsWithToken(context, authtoken), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocks a post for the current user; the id is in the URL and the body is empty.
     */
    public void postBlockPost(RequestListener requestListener,
                              Context context, String token, int postsId)
    {
        ServerMethod.PostWithJsonParam(context, BackendAPI.postBlockPost(postsId),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Mutes or unmutes a user through one endpoint. The flag is nested: isMute true sends
     * {"options":{"muted":true}}, and false sends the same shape with false.
     */
    public void postUserMute(RequestListener requestListener,
                             Context context, String token, int userId, boolean isMute)
    {
        try {
            JSONObject objMuted = new JSONObject();
            objMuted.put("muted", isMute);

            JSONObject objOptions = new JSONObject();
            objOptions.put("options", objMuted);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postUserMute(userId),
                    getHeaderParamsWithToken(context, token), objOptions, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a help request on a post. rewardAll is sent as a number under "reward" and the pin
     * code as "pin_code", next to the description; postId is a string here, unlike most post ids
     * in this class.
     */
    public void postAskingHelp(RequestListener requestListener,
                               Context context, String token, String postId, String description, int rewardAll, String pinCode)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("description", description);
            jsonObject.put("reward", rewardAll);
            jsonObject.put("pin_code", pinCode);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postAskingHelp(postId),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the help request attached to a post, as a GET with an empty string map.
     */
    public void getAskingHelp(RequestListener requestListener, Context context, String token, int postId)
    {
        ServerMethod.Get(context, BackendAPI.getAskingHelp(postId),
                getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Posts an answer to help request helpId, with the text under "body".
     */
    public void postAnswer(RequestListener requestListener, Context context, String token, int helpId, String text)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("body", text);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postAnswer(helpId),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies to answer answersId inside help request helpId; both ids go into the URL and only
     * the text is in the body.
     */
    public void postAnswerReply(RequestListener requestListener,
                                Context context, String token, int helpId, int answersId, String bodyText)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("body", bodyText);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postAnswerReply(helpId, answersId),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages through answers: pageIndex goes only to the URL builder, and the params map is empty.
     */
    public void getAnswers(RequestListener requestListener, Context context, String token, int helpId, int pageIndex)
    {
        ServerMethod.Get(context, BackendAPI.getAnswers(helpId, pageIndex),
                getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Marks an answer as picked, with both ids in the URL and an empty JSON body.
     */
    public void postPickAnswer(RequestListener requestListener,
                               Context context, String token, int helpId, int answersId) {
        ServerMethod.PostWithJsonParam(context, BackendAPI.postPickAnswer(helpId, answersId),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Deletes an answer through DeleteJSONParams with an empty JSON body; the ids are in the URL.
     */
    public void deleteAnswer(RequestListener requestListener,
                             Context context, String token, int helpId, int answersId) {
        ServerMethod.DeleteJSONParams(context, BackendAPI.deleteAnswer(helpId, answersId),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Upvotes an answer, with amount as a JSON number, the same body shape as postUpvote and
     * postCommentUpvote.
     */
    public void postUpvoteAnswer(RequestListener requestListener, Context context, String token, int helpId, int answerId, int amount)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", amount);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postUpvoteAnswer(helpId, answerId),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a single answer by its id.
     */
    public void getAnswerFromId(RequestListener requestListener, Context context, String token, int answerId)
    {
        ServerMethod.Get(context, BackendAPI.getAnswerFromId(answerId),
                getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Loads all comments in one ascending page: page "1", per_page = allCount and order "asc".
     * allCount is a string and goes both into the body and to the URL builder.
     */
    public void getComments(RequestListener requestListener,
                            Context context, String token, String postsID, String allCount)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "1");
            jsonObject.put("per_page", allCount);
            jsonObject.put("order", "asc");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getComments(postsID, allCount),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one comment of a post, identified by both ids in the URL.
     */
    public void getCommentFromId(RequestListener requestListener, Context context, String token,
                                 int postID, int commentId)
    {
        ServerMethod.GetWithJsonParam(context, BackendAPI.getCommentFromId(postID, commentId),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Adds a comment with PUT rather than POST, carrying the text under "body"; replies go through
     * postCommentReply with POST instead.
     */
    public void putCommentPost(RequestListener requestListener,
                               Context context, String authToken, int post_id, String text) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("body", text);
            ServerMethod.Put(context, BackendAPI.putCommentPost(post_id),
                    getHeaderParamsWithToken(context, authToken), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies to a comment; post and comment ids are in the URL and only the text is in the body.
     */
    public void postCommentReply(RequestListener requestListener,
                                 Context context, String token, int post_id, int comment_id, String text)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("body", text);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postCommentReply(post_id, comment_id),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upvotes a comment, with amount as a JSON number.
     */
    public void postCommentUpvote(RequestListener requestListener,
                                  Context context, String token, int postId, int commentId, int amount) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", amount);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postCommentUpvote(postId, commentId),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a comment, with both ids in the URL and an empty JSON body.
     */
    public void deleteComment(RequestListener requestListener,
                              Context context, String token, int postsid, int comment_id)
    {
        ServerMethod.DeleteJSONParams(context, BackendAPI.deleteComment(postsid, comment_id),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Edits a post's caption and place with PATCH, sending
     * {"atts":{"caption":...},"place":{"place_id","description","lat","lng"}}.
     * mainFeedParams.locationModel must be non-null, or NullPointerException is thrown before
     * anything is sent. Tags are edited by patchEditPostTags against the same URL.
     */
    public void patchEditPost(RequestListener requestListener,
                              Context context, String token, int postId, HomeMainFeedParams mainFeedParams) {
        try {
            JSONObject objAtts = new JSONObject();
            objAtts.put("caption", mainFeedParams.caption);

            JSONObject objPlace = new JSONObject();
            objPlace.put("place_id", mainFeedParams.locationModel.placeId);
            objPlace.put("description", mainFeedParams.locationModel.description);
            objPlace.put("lat", mainFeedParams.locationModel.latitude);
            objPlace.put("lng", mainFeedParams.locationModel.longitude);

            JSONObject objMedia = new JSONObject();
            objMedia.put("atts", objAtts);
            objMedia.put("place", objPlace);
            ServerMethod.Patch(context, BackendAPI.patchEditPost(postId),
                    getHeaderParamsWithToken(context, token), objMedia, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces a post's tags with PATCH on the same URL as patchEditPost, sending only
     * {"tags":[...]}. An empty list sends "tags":[]; aryTags must be non-null here, because size()
     * is called on it directly.
     */
    public void patchEditPostTags(RequestListener requestListener, Context context, String token,
                             int postId, HomeMainFeedParams mainFeedParams) {
        try {
            JSONArray normalTags = new JSONArray();
            if (mainFeedParams.aryTags.size() > 0) {
                for (int i = 0; i < mainFeedParams.aryTags.size(); i++) {
                    normalTags.put(mainFeedParams.aryTags.get(i));
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tags", normalTags);
            ServerMethod.Patch(context, BackendAPI.patchEditPost(postId),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads an image through ServerMethod.commerceImageDownload. The token is used twice: it
     * is given to BackendAPI.getOriginalImage to build the URL and sent as the Bearer header. The
     * result arrives through the DownloadListener.
     */
    public void getOriginalImage(DownloadListener downloadListener, Context context, String token, String media) {
        String url = BackendAPI.getOriginalImage(media, token);
        ServerMethod.commerceImageDownload(context, url, getHeaderParamsWithToken(context, token), downloadListener);
    }


    /**
     * Loads the promotion action button list with an empty params map.
     */
    public void getPromotionActionButtonList(RequestListener requestListener, Context context, String token)
    {
        ServerMethod.Get(context, BackendAPI.getPromotionActionButtonList,
                getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Submits a promotion for mainFeedParams.postsModel with PUT; the post id is turned into a
     * string for the URL builder. Only destination "site" carries site_url and action_button. For
     * any other destination the code puts null, and JSONObject.put with a null value removes the
     * key, so the body then has neither key. promotionDestination must be non-null, because equals
     * is called on it.
     */
    public void putPromotion(RequestListener requestListener,
                             Context context, String token, HomeMainFeedParams mainFeedParams, String pinCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("budget", mainFeedParams.promotionBudget);
            jsonObject.put("duration", mainFeedParams.promotionDuration);
            jsonObject.put("destination", mainFeedParams.promotionDestination);
            if (mainFeedParams.promotionDestination.equals("site")) {
                jsonObject.put("site_url", mainFeedParams.promotionSite);
                jsonObject.put("action_button", mainFeedParams.promotionActionButtonType);
            } else {
                jsonObject.put("site_url", null);
                jsonObject.put("action_button", null);
            }
            jsonObject.put("pin_code", pinCode);
            ServerMethod.Put(context, BackendAPI.putPromotion(String.valueOf(mainFeedParams.postsModel.id)),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the report reason list.
     */
    public void getReasonList(RequestListener requestListener,
                              Context context, String authToken)
    {
        ServerMethod.Get(context, BackendAPI.getReasonList,
                getHeaderParamsWithToken(context, authToken), new HashMap<>(), requestListener);
    }

    /**
     * Reports a post. The reason is not in the body; it goes with the post id to
     * BackendAPI.postReport to form the URL, and the body is empty.
     */
    public void postReport(RequestListener requestListener,
                           Context context, String authToken, int postsId, String reason)
    {
        ServerMethod.PostWithJsonParam(context, BackendAPI.postReport(postsId, reason),
                getHeaderParamsWithToken(context, authToken), new JSONObject(), requestListener);
    }

    /**
     * Upvotes a user rather than a post, keyed by username in the URL, with amount as a JSON
     * number.
     */
    public void postUserUpvote(RequestListener requestListener,
                               Context context, String token, String userName, int amount) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", amount);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postUserUpvote(userName),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Donates to a funding post. A price of -1 means no price: the key is left out and only
     * post_id, sum and coin are sent. Any other value, 0 included, is sent as "price".
     */
    public void postFundingDonate(RequestListener requestListener,
                                  Context context, String authToken, int postId, int price, int sum, String coin) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("post_id", postId);
            if (price != -1) {
                jsonObject.put("price", price);
            }
            jsonObject.put("sum", sum);
            jsonObject.put("coin", coin);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postFundingDonate,
                    getHeaderParamsWithToken(context, authToken), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads discover content from the given offset, which goes only into the URL; the headers omit
     * Content-Type.
     */
    public void getDiscovers(RequestListener requestListener,
                             Context context, String token, String offset) {
        ServerMethod.Get(context, BackendAPI.getDiscovers(offset),
                getHeaderParamsWithoutContentType(context, token), new HashMap<>(), requestListener);
    }


    /**
     * Loads posts for a tag by its numeric id, 15 per page, with the page in both the URL and the
     * body.
     */
    public void getClickTagPosts(RequestListener requestListener,
                                 Context context, String token, int id, String page) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("per_page", "15");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getClickTagPosts(id, page),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Top discover results for a search string, which goes to the URL builder and as "search" in
     * the body.
     */
    public void getDiscoverTop(RequestListener requestListener,
                               Context context, String token, String searchStr) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("search", searchStr);
            ServerMethod.GetWithJsonParam(context, BackendAPI.getDiscoverTop(searchStr),
                    getHeaderParamsWithoutContentType(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Account search, 15 results per page, with the page and the search text in both the URL and
     * the body.
     */
    public void getDiscoverAccount(RequestListener requestListener,
                                   Context context, String token, String page, String searchStr) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("per_page", "15");
            jsonObject.put("search", searchStr);
            ServerMethod.GetWithJsonParam(context, BackendAPI.getDiscoverAccount(page, searchStr),
                    getHeaderParamsWithoutContentType(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Place search made without a user token; the only headers are the locale cookie and the app
     * version.
     */
    public void getDiscoverPlace(RequestListener requestListener,
                                 Context context, String searchStr) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("search", searchStr);
            ServerMethod.GetWithJsonParam(context, BackendAPI.getDiscoverPlace(searchStr),
                    getHeaderParamsWithCookieAppVersion(context), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts for a tag name; the offset is sent under the key "page", with 15 per page.
     */
    public void getSearchTagPosts(RequestListener requestListener,
                                  Context context, String token, String tag, String offset) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", offset);
            jsonObject.put("per_page", "15");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getSearchTagPosts(tag, offset),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts at a place, 15 per page, with the page in both the URL and the body.
     */
    public void getPlacePosts(RequestListener requestListener,
                              Context context, String token, int placeId, String page) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("per_page", "15");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getPlacePosts(placeId, page),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Follows a tag, optionally tied to a post. postId -1 means no post: putting null removes the
     * key, so the body is {} rather than {"post_id":null}, while any other id gives
     * {"post_id":id}.
     */
    public void postTagFollow(RequestListener requestListener,
                              Context context, String token, String tag, int postId) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (postId == -1) {
                jsonObject.put("post_id", null);
            } else {
                jsonObject.put("post_id", postId);
            }
            ServerMethod.PostWithJsonParam(context, BackendAPI.tag_follow(tag),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unfollows a tag with an empty body; the tag is only in the URL.
     */
    public void postTagUnFollow(RequestListener requestListener, Context context, String token, String tag) {
        ServerMethod.PostWithJsonParam(context, BackendAPI.tag_unfollow(tag),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Runs an authenticated GET against serverURL exactly as given; no BackendAPI builder is
     * involved, so the caller supplies the full URL.
     */
    public void getPostUuid(RequestListener requestListener, Context context, String token, String serverURL) {
        ServerMethod.Get(context, serverURL, getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Uploads one media file from filePath under the form field "media", with uuid = mediaUuid and
     * post_uuid = postUuid as extra fields; the headers omit Content-Type.
     */
    public void uploadMediaFile(RequestListener requestListener, Context context, String token,
                                String filePath, String postUuid, String mediaUuid)
    {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", mediaUuid);
        map.put("post_uuid", postUuid);
        ServerMethod.fileUploadWithPath(context, BackendAPI.uploadMediaFile,
                getHeaderParamsWithoutContentType(context, token), filePath, "media", map, requestListener);
    }

    /**
     * Same fields and endpoint as uploadMediaFile, but goes through
     * digitalGoodsFileUploadWithPath, which also receives originalFilePath next to filePath.
     */
    public void uploadCommerceMediaFile(RequestListener requestListener, Context context, String token,
                                        String filePath, String originalFilePath, String postUuid, String mediaUuid)
    {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", mediaUuid);
        map.put("post_uuid", postUuid);
        ServerMethod.digitalGoodsFileUploadWithPath(context, BackendAPI.uploadMediaFile,
                getHeaderParamsWithoutContentType(context, token), filePath, originalFilePath, "media", map, requestListener);
    }

    /**
     * Publishes a post with PUT, assembling one JSON body from mainFeedParams: type, category_id,
     * uuid and atts, an optional text config, the funding, commerce or goods block, then tags,
     * place and media. Each category block is added only when category matches, so for "goods"
     * only the goods block joins the common fields. locationModel must be non-null, and the
     * funding, commerce or goods model must be set for the category that reads it.
     */
    public void putPosting(RequestListener requestListener,
                           Context context, String token, String category, HomeMainFeedParams mainFeedParams) {
        try {
            // A posts model with no datatype takes the global Constants.g_datatype. The assignment
            // changes mainFeedParams.postsModel itself, so the caller sees the filled-in value
            // after this call.
            if ((mainFeedParams.postsModel != null) && Utils.isEmpty(mainFeedParams.postsModel.datatype)) {
                mainFeedParams.postsModel.datatype = Utils.guardNull(Constants.g_datatype);
            }
            // Stays "" when there is no posts model, which skips both the datatype key and the
            // text-post config below.
            String originalDatatype = "";
            if (mainFeedParams.postsModel != null) {
                originalDatatype = Utils.guardNull(mainFeedParams.postsModel.datatype);
            }

            JSONObject objMedia = new JSONObject();
            objMedia.put("type", category);
            objMedia.put("category_id", mainFeedParams.categoryId);
            objMedia.put("uuid", mainFeedParams.postUuid);

            JSONObject objAtts = new JSONObject();
            objAtts.put("caption", mainFeedParams.caption);
            // An empty datatype leaves atts with only the caption and no "datatype" key.
            if (!Utils.isEmpty(originalDatatype)) {
                // photo, video and text-with-url posts are all sent as DT_MEDIA
                String uploadDatatype = originalDatatype;
                // Any value other than these three, DT_TEXT among them, is sent exactly as it
                // came, and the log line records both the original and the sent value.
                if (originalDatatype.equals("DT_PHOTO") || originalDatatype.equals("DT_VIDEO") ||
                        originalDatatype.equals("DT_TEXTWITHURL")) {
                    uploadDatatype = "DT_MEDIA";
                }
                objAtts.put("datatype", uploadDatatype);

                MLog.h("pbbServerRequest, putPosting. originalDatatype=" + originalDatatype + ", uploadDatatype=" + uploadDatatype);
            }
            objMedia.put("atts", objAtts);

            // Text-only posts get a colour pair under "config", drawn anew from a fresh Random on
            // each call.
            if (Utils.guardNull(originalDatatype).equals("DT_TEXT")) {
                JSONObject objConfig = new JSONObject();
                // The index is drawn over the background array, so it always fits that array,
                // which must be non-empty because nextInt rejects a bound of 0. If the font array
                // is shorter, the font colour falls back to white: with 5 background and 3 font
                // colours, index 4 gives font #FFFFFF and the fifth background colour.
                int colorIndex = new Random().nextInt(Globals.g_aryBackColors.length);
                String strFontColor = (colorIndex < Globals.g_aryFontColors.length) ? Globals.g_aryFontColors[colorIndex] : "#FFFFFF";
                String strBackColor = (colorIndex < Globals.g_aryBackColors.length) ? Globals.g_aryBackColors[colorIndex] : "#00E3C0";
                objConfig.put("fontColor", strFontColor);
                objConfig.put("backgroundColor", strBackColor);
                objMedia.put("config", objConfig);
            }

            // The three funding categories share one builder. fundingAs "individual" sends a
            // campaign and, when a reward model exists, its reward tiers; "team" sends only
            // team_id; any other fundingAs value adds no funding data at all.
            if (category.equals("funding_charity") || category.equals("funding_reward_crowd")
                    || category.equals("funding_crowd")) {

                if (mainFeedParams.fundingModel.fundingAs.equals("individual")) {
                    JSONObject objCampaign = new JSONObject();
                    objCampaign.put("category_id", mainFeedParams.categoryId);
                    objCampaign.put("title", mainFeedParams.fundingModel.campaignModel.title);
                    objCampaign.put("goal", mainFeedParams.fundingModel.campaignModel.goal);
                    objCampaign.put("raising_for", mainFeedParams.fundingModel.campaignModel.raisingFor);
                    objMedia.put("campaign", objCampaign);

                    if (mainFeedParams.fundingModel.rewardModel != null) {
                        JSONObject objRewards = new JSONObject();
                        objRewards.put("price", mainFeedParams.fundingModel.rewardModel.price);
                        objRewards.put("early_price", mainFeedParams.fundingModel.rewardModel.earlyPrice);
                        objRewards.put("early_amount", mainFeedParams.fundingModel.rewardModel.earlyAmount);
                        objRewards.put("super_early_price", mainFeedParams.fundingModel.rewardModel.superEarlyPrice);
                        objRewards.put("super_early_amount", mainFeedParams.fundingModel.rewardModel.superEarlyAmount);
                        objMedia.put("rewards", objRewards);
                    }
                } else if (mainFeedParams.fundingModel.fundingAs.equals("team")) {
                    objMedia.put("team_id", mainFeedParams.fundingModel.teamModel.id);
                }
            }

            if (category.equals("digital_goods")) {
                JSONObject objCommerce = new JSONObject();
                objCommerce.put("name", mainFeedParams.commerceModel.name);
                objCommerce.put("price", mainFeedParams.commerceModel.price);
                // discount and limit are always sent as 0; the commerce model's flags are copied
                // as they are.
                objCommerce.put("discount", 0);
                objCommerce.put("limit", 0);
                objCommerce.put("is_commercial", mainFeedParams.commerceModel.isCommercial);
                objCommerce.put("is_editorial_use", mainFeedParams.commerceModel.isEditorialUse);
                objCommerce.put("is_loyalty_free", mainFeedParams.commerceModel.isLoyaltyFree);
                objCommerce.put("is_exclusive", mainFeedParams.commerceModel.isExclusive);
                objCommerce.put("is_downloadable", mainFeedParams.commerceModel.isDownloadable);
                objMedia.put("commerce", objCommerce);
            }

            if (category.equals("goods")) {
                JSONObject objGoods = new JSONObject();
                objGoods.put("title", mainFeedParams.goodsModel.title);
                objGoods.put("price", mainFeedParams.goodsModel.price);
                objGoods.put("is_new", mainFeedParams.goodsModel.isNew);
                objGoods.put("site", mainFeedParams.goodsModel.site);
                objGoods.put("description", mainFeedParams.goodsModel.description);
                objMedia.put("goods", objGoods);
            }

            // A null or empty tag list sends "tags":[].
            JSONArray normalTags = new JSONArray();
            if (mainFeedParams.aryTags != null && mainFeedParams.aryTags.size() > 0) {
                for (int i = 0; i < mainFeedParams.aryTags.size(); i++) {
                    normalTags.put(mainFeedParams.aryTags.get(i));
                }
            }
            objMedia.put("tags", normalTags);

            // The place block is always sent, so locationModel must be non-null even for a post
            // with no location.
            JSONObject objPlace = new JSONObject();
            objPlace.put("place_id", mainFeedParams.locationModel.placeId);
            objPlace.put("description", mainFeedParams.locationModel.description);
            objPlace.put("lat", mainFeedParams.locationModel.latitude);
            objPlace.put("lng", mainFeedParams.locationModel.longitude);
            objMedia.put("place", objPlace);

            // Media tokens go out as a JSON array in list order; a null or empty list gives
            // "media":[].
            JSONArray arrayMedia = new JSONArray();
            if (mainFeedParams.aryMediaTokens != null && mainFeedParams.aryMediaTokens.size() > 0) {
                for (int i = 0; i < mainFeedParams.aryMediaTokens.size(); i++) {
                    arrayMedia.put(mainFeedParams.aryMediaTokens.get(i));
                }
            }
            objMedia.put("media", arrayMedia);

            ServerMethod.Put(context, BackendAPI.putPostMedia,
                    getHeaderParamsWithToken(context, token), objMedia, requestListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists funding teams of a given type: page goes into the URL, type into the params map, and
     * the headers omit Content-Type.
     */
    public void getFundingTeamList(RequestListener requestListener,
                                   Context context, String token,
                                   String type, int page)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("type", type);
        ServerMethod.Get(context, BackendAPI.getFundingTeamList(page),
                getHeaderParamsWithoutContentType(context, token), hashMap, requestListener);
    }

    /**
     * Fetches a post category; categoryId is sent under "type" in the body as well as in the URL.
     */
    public void getPostCategory(RequestListener requestListener, Context context, String token, String categoryId)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", categoryId);
            ServerMethod.GetWithJsonParam(context, BackendAPI.getPostCategory(categoryId),
                    getHeaderParamsWithoutContentType(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a funding team by uploading the logo file at teamModel.logo under the field "logo",
     * with every other value as a string form field using bracket names such as campaign[title].
     * Numbers become text through String.valueOf. Only the team name and the campaign title go
     * through StringFormatter.convertStringToUTF8; raising_for is sent unchanged.
     */
    public void uploadCharityTeam(RequestListener requestListener,
                                  Context context, String token, HomeMainFeedParams mainFeedParams)
    {
        Map<String, String> map = new HashMap<>();
        map.put("type", mainFeedParams.fundingModel.fundingType);
        map.put("name", StringFormatter.convertStringToUTF8(mainFeedParams.fundingModel.teamModel.name));

        map.put("campaign[title]", StringFormatter.convertStringToUTF8(mainFeedParams.fundingModel.campaignModel.title));
        map.put("campaign[raising_for]", mainFeedParams.fundingModel.campaignModel.raisingFor);
        map.put("campaign[goal]", String.valueOf(mainFeedParams.fundingModel.campaignModel.goal));
        map.put("campaign[category_id]", String.valueOf(mainFeedParams.categoryId));

        // Reward tiers are added only for fundingType "funding_reward_crowd" with a non-null
        // reward model; every other type sends the campaign alone.
        if (mainFeedParams.fundingModel.fundingType.equals("funding_reward_crowd")) {
            if (mainFeedParams.fundingModel.rewardModel != null) {
                map.put("rewards[price]", String.valueOf(mainFeedParams.fundingModel.rewardModel.price));
                map.put("rewards[early_price]", String.valueOf(mainFeedParams.fundingModel.rewardModel.earlyPrice));
                map.put("rewards[early_amount]", String.valueOf(mainFeedParams.fundingModel.rewardModel.earlyAmount));
                map.put("rewards[super_early_price]", String.valueOf(mainFeedParams.fundingModel.rewardModel.superEarlyPrice));
                map.put("rewards[super_early_amount]", String.valueOf(mainFeedParams.fundingModel.rewardModel.superEarlyAmount));
            }
        }

        ServerMethod.fileUploadWithPath(context, BackendAPI.postCharityTeam,
                getHeaderParamsWithoutContentType(context, token), mainFeedParams.fundingModel.teamModel.logo, "logo", map, requestListener);
    }

    /**
     * Location search without a token. The {"search":...} object is wrapped in a one-element
     * JSONArray, because jsonArrayGetWithJsonParam takes an array as its parameter.
     */
    public void getLocationSearchInfo(RequestListener requestListener,
                                      Context context, String searchStr)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("search", searchStr);
            JSONArray aryObject = new JSONArray();
            aryObject.put(jsonObject);
            ServerMethod.jsonArrayGetWithJsonParam(context, BackendAPI.getLocationSearchInfo(searchStr),
                    getHeaderParamsWithCookieAppVersion(context), aryObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tag search with the text in the URL and the body, sent without a token.
     */
    public void getTagSearchInfo(RequestListener requestListener,
                                 Context context, String searchStr)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("search", searchStr);
            ServerMethod.GetWithJsonParam(context, BackendAPI.getTagSearchInfo(searchStr),
                    getHeaderParamsWithCookieAppVersion(context), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the signed-in user's profile; the token is the only input.
     */
    public void getProfile(RequestListener requestListener, Context context, String token)
    {
        ServerMethod.GetWithJsonParam(context, BackendAPI.getUserProfile,
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Fetches another user's profile by username.
     */
    public void getProfileFromUsername(RequestListener requestListener, Context context, String token, String username)
    {
        ServerMethod.GetWithJsonParam(context, BackendAPI.getProfileFromUsername(username),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }


    /**
     * Reads a user's status for a period string, which goes both to the URL builder and into the
     * body.
     */
    public void getUserBrushStatus(RequestListener requestListener,
                                   Context context, String token, String username, String period)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("period", period);
            ServerMethod.GetWithJsonParam(context, BackendAPI.getUserBrushStatus(username, period),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the paged URL here from a caller-given base. An empty sortForCount leaves out the
     * order: url ".../u", page "2", per page "15" and order "desc" give
     * ".../u?page=2&per_page=15&order=desc", while order "" gives ".../u?page=2&per_page=15".
     * sortForCount must be non-null, because length() is called on it; the same values also go
     * into the JSON body.
     */
    public void getUserPosts(RequestListener requestListener,
                             Context context, String authToken, String nextPage, String perPages,
                             String sortForCount, String url)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", nextPage);
            jsonObject.put("per_page", perPages);
            String strUrl = "";
            if (sortForCount.length() > 0) {
                jsonObject.put("order", sortForCount);
                strUrl = String.format("%s?page=%s&per_page=%s&order=%s", url, nextPage, perPages, sortForCount);
            } else {
                strUrl = String.format("%s?page=%s&per_page=%s", url, nextPage, perPages);
            }

            ServerMethod.GetWithJsonParam(context, strUrl,
                    getHeaderParamsWithToken(context, authToken), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a friend request to userName, who is named only in the URL.
     */
    public void postFriendRequest(RequestListener requestListener, Context context, String token, String userName)
    {
        ServerMethod.PostWithJsonParam(context, BackendAPI.postFriendRequest(userName),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Followers list, 15 per page in order "ASC"; the uppercase value matches the followings and
     * friends lists, while comments and muted users send lowercase.
     */
    public void getUserFollowers(RequestListener requestListener,
                                 Context context, String token, String userName, String nextPage)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", nextPage);
            jsonObject.put("per_page", "15");
            jsonObject.put("order", "ASC");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getUserFollowers(userName, nextPage),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body shape as getUserFollowers, sent against the followings endpoint.
     */
    public void getUserFollowings(RequestListener requestListener,
                                  Context context, String token, String userName, String nextPage)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", nextPage);
            jsonObject.put("per_page", "15");
            jsonObject.put("order", "ASC");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getUserFollowings(userName, nextPage),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Followed tags, where the caller chooses per_page instead of the fixed 15 used by the
     * neighbouring lists.
     */
    public void getUserFollowingTags(RequestListener requestListener, Context context, String token, String userName,
                                     String nextPage, String perPage)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", nextPage);
            jsonObject.put("per_page", perPage);
            ServerMethod.GetWithJsonParam(context, BackendAPI.getUserFollowingTags(userName, nextPage, perPage),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Friends of userName, with the same paging body as the followers list.
     */
    public void getUserFriends(RequestListener requestListener, Context context, String token, String userName, String nextPage)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", nextPage);
            jsonObject.put("per_page", "15");
            jsonObject.put("order", "ASC");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getUsersFriends(userName, nextPage),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Friend requests, 15 per page, with no order key.
     */
    public void getRequestFriends(RequestListener requestListener, Context context, String token, String nextPage)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", nextPage);
            jsonObject.put("per_page", "15");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getRequestFriends(nextPage),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts or denies a request from senderUserName; result goes into the URL, not the body.
     */
    public void postFriendRequestAcceptDeny(RequestListener requestListener, Context context,
                                            String token, String senderUserName, String result)
    {
        ServerMethod.PostWithJsonParam(context, BackendAPI.postFriendRequestAcceptDeny(senderUserName, result),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Updates profile text fields; each is sent as given, so a null argument leaves its key out of
     * the body.
     */
    public void postUpdateProfile(RequestListener requestListener,
                                  Context context, String token, String description, String first_name, String last_name, String site_name)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("description", description);
            jsonObject.put("first_name", first_name);
            jsonObject.put("last_name", last_name);
            jsonObject.put("site_name", site_name);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postUpdateProfile,
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a profile image to a url given by the caller, passing imageValue on with the path;
     * no BackendAPI builder is used here.
     */
    public void uploadProfileImage(RequestListener requestListener, Context context,
                                   String token, String imagePath, String imageValue, String url)
    {
        ServerMethod.fileUploadWithPathPost(context, url,
                getHeaderParamsWithoutContentType(context, token), imagePath, imageValue, requestListener);
    }

    /**
     * Creates a chatbot room. prompt_id is sent only for a positive promptCategory, so 0 or -1
     * post an empty object. The catch covers Exception, not only JSONException, so any failure
     * while building or handing off the request is printed and swallowed.
     */
    public void postCreateChatbotRoom(RequestListener requestListener, Context context, String authToken, int promptCategory)
    {
        try {
            JSONObject objParam = new JSONObject();
            if (promptCategory > 0) {
                objParam.put("prompt_id", promptCategory);
            }
            MLog.h("pbbServerRequest, postCreateChatbotRoom. promptId=" + promptCategory + ", objParam=" + objParam);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postCreateChatbotRoom,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens a chat with a single friend, whose id is wrapped in a one-element "users" array.
     */
    public void postCreateChatRoom(RequestListener requestListener, Context context, String authToken, int friendId) {
        try {
            JSONArray arrayUsers = new JSONArray();
            arrayUsers.put(friendId);

            JSONObject objParam = new JSONObject();
            objParam.put("users", arrayUsers);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postCreateChatRoom,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens a chat room about a digital goods post, named by post_id in the body.
     */
    public void postDigitalGoodsRoom(RequestListener requestListener, Context context, String authToken, int postId)
    {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("post_id", postId);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postDigitalGoodsRoom,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same body as postDigitalGoodsRoom, sent for a goods post to its own endpoint.
     */
    public void postGoodsRoom(RequestListener requestListener, Context context, String authToken, int postId)
    {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("post_id", postId);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postGoodsRoom,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chatbot room list; page and per_page go to the URL builder and again into the params map,
     * with the count turned into text by string concatenation.
     */
    public void getChatbotRooms(RequestListener requestListener, Context context, String authToken, String page, int perPageCount)
    {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("per_page", "" + perPageCount);
        ServerMethod.Get(context, BackendAPI.getChatbotRooms(page, perPageCount),
                getHeaderParamsWithToken(context, authToken), map, requestListener);
    }
    /**
     * Passes null instead of an empty map for params; the category is only in the URL.
     */
    public void getChatbotPromptRooms(RequestListener requestListener, Context context, String authToken, String category)
    {
        MLog.h(TAG + ", getChatbotPromptRooms... category=" + category);
        ServerMethod.Get(context, BackendAPI.getChatbotPromptRooms(category),
                getHeaderParamsWithToken(context, authToken), null, requestListener);
    }
    /**
     * Personal chat rooms, paged the same way as getChatbotRooms.
     */
    public void getPersonalRooms(RequestListener requestListener, Context context, String authToken, String page, int perPageCount)
    {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("per_page", "" + perPageCount);
        ServerMethod.Get(context, BackendAPI.getPersonalRooms(page, perPageCount),
                getHeaderParamsWithToken(context, authToken), map, requestListener);
    }
    /**
     * Digital goods chat rooms, paged the same way as getChatbotRooms.
     */
    public void getDigitalGoodsRooms(RequestListener requestListener, Context context, String authToken, String page, int perPageCount)
    {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("per_page", "" + perPageCount);
        ServerMethod.Get(context, BackendAPI.getDigitalGoodsRooms(page, perPageCount),
                getHeaderParamsWithToken(context, authToken), map, requestListener);
    }
    /**
     * Lists the chat rooms tied to one digital goods post.
     */
    public void getDigitalGoodsRoomList(RequestListener requestListener, Context context, String authToken, int postId)
    {
        ServerMethod.Get(context, BackendAPI.getDigitalGoodsRoomList(postId),
                getHeaderParamsWithToken(context, authToken), new HashMap<>(), requestListener);
    }

    /**
     * Defaults isChatbot to false, so this form always targets an ordinary chat room's settings.
     */
    public void patchMuteChatRoom(RequestListener requestListener, Context context,
                                  String authToken, int roomIdx, boolean isMuted)
    {
        patchMuteChatRoom(requestListener, context, authToken, roomIdx, isMuted, false);
    }
    /**
     * Sets the mute flag through the room settings PATCH. is_left is always false here, which is
     * what separates muting from patchDeleteChatRoom, which sends the same shape with is_left
     * true; isChatbot picks the chatbot or the chat room settings URL.
     */
    public void patchMuteChatRoom(RequestListener requestListener, Context context,
                                  String authToken, int roomIdx, boolean isMuted, boolean isChatbot)
    {
        try {
            JSONObject objMuted = new JSONObject();
            objMuted.put("is_mute", isMuted);
            objMuted.put("is_left", false);

            String serverUrl = isChatbot ? BackendAPI.patchChatbotRoomSetting(roomIdx)
                    : BackendAPI.patchChatRoomSetting(roomIdx);

            ServerMethod.Patch(context, serverUrl,
                    getHeaderParamsWithToken(context, authToken), objMuted, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Renames a room through a title PATCH with {"title": newRoomName}; isChatbot chooses which
     * title URL is used.
     */
    public void patchEditChatRoomname(RequestListener requestListener,
                                      Context context, String authToken, int roomId, String newRoomName, boolean isChatbot) {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("title", newRoomName);
            MLog.h(TAG + ", Constants.TITLE=" + newRoomName);

            String serverUrl = isChatbot ? BackendAPI.patchChatbotRoomTitle(roomId)
                    : BackendAPI.patchChatRoomTitle(roomId);

            ServerMethod.Patch(context, serverUrl,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Defaults isChatbot to false, so this form always targets an ordinary chat room.
     */
    public void patchDeleteChatRoom(RequestListener requestListener, Context context,
                                    String authToken, int roomIdx, boolean isMuted)
    {
        patchDeleteChatRoom(requestListener, context, authToken, roomIdx, isMuted, false);
    }
    /**
     * Leaving a room is a settings PATCH, not a DELETE: the body is {"is_mute": isMuted,
     * "is_left": true}, so the mute flag is written in the same call as the leave.
     */
    public void patchDeleteChatRoom(RequestListener requestListener, Context context,
                                    String authToken, int roomIdx, boolean isMuted, boolean isChatbot)
    {
        try {
            JSONObject objMuted = new JSONObject();
            objMuted.put("is_mute", isMuted);
            objMuted.put("is_left", true);

            String serverUrl = isChatbot ? BackendAPI.patchChatbotRoomSetting(roomIdx)
                    : BackendAPI.patchChatRoomSetting(roomIdx);
            ServerMethod.Patch(context, serverUrl,
                    getHeaderParamsWithToken(context, authToken), objMuted, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * History page for a room; roomId, page and count are all strings, given to the URL builder,
     * with page and per_page also in the params map.
     */
    public void getChatHistory(RequestListener requestListener,
                               Context context, String authToken, String roomId, String page, String perPageCount) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("per_page", perPageCount);
        ServerMethod.Get(context, BackendAPI.getChatHistory(roomId, page, perPageCount),
                getHeaderParamsWithToken(context, authToken), map, requestListener);
    }

    /**
     * Loads all messages of a room by its numeric index with an empty body.
     */
    public void getAllMessages(RequestListener requestListener, Context context, String authToken, int roomIdx)
    {
        ServerMethod.GetWithJsonParam(context, BackendAPI.getAllMessages(roomIdx),
                getHeaderParamsWithToken(context, authToken), new JSONObject(), requestListener);
    }

    /**
     * Sends a message; the room travels in the body as room_id, not in the URL.
     */
    public void postMessage(RequestListener requestListener,
                            Context context, String authToken, int roomIdx, String message) {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("room_id", roomIdx);
            objParam.put("message", message);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postMessage,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Chatbot counterpart of getChatHistory, with the same paging inputs.
     */
    public void getChatbotHistory(RequestListener requestListener,
                                  Context context, String authToken, String roomId, String page, String perPageCount) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("per_page", perPageCount);
        ServerMethod.Get(context, BackendAPI.getChatbotHistory(roomId, page, perPageCount),
                getHeaderParamsWithToken(context, authToken), map, requestListener);
    }


    /**
     * Chatbot counterpart of getAllMessages, with an empty body.
     */
    public void getChatbotAllMessages(RequestListener requestListener,
                                      Context context, String authToken, int roomIdx)
    {
        ServerMethod.GetWithJsonParam(context, BackendAPI.getChatbotAllMessages(roomIdx),
                getHeaderParamsWithToken(context, authToken), new JSONObject(), requestListener);
    }


    /**
     * Sends a message to a chatbot room; the log line runs after the hand-off and records only the
     * endpoint, not the message.
     */
    public void postMessageToChatbot(RequestListener requestListener,
                                     Context context, String authToken, int roomIdx, String message) {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("room_id", roomIdx);
            objParam.put("message", message);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postMessageToChatbot,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
            MLog.h("pbbServerRequest, postMessageToChatbot : BackendAPI.postMessageToChatbot=" + BackendAPI.postMessageToChatbot);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same {room_id, message} body as postMessageToChatbot, sent to the image-creation endpoint.
     */
    public void postCreateImage(RequestListener requestListener, Context context, String authToken, int roomIdx, String message)
    {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("room_id", roomIdx);
            objParam.put("message", message);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postCreateImage,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
            MLog.h("pbbServerRequest, postCreateImage : BackendAPI.postCreateImage=" + BackendAPI.postCreateImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a message tagged with a type instead of a room; unlike the chatbot calls, this log
     * line includes the message text itself.
     */
    public void postInstanceMessage(RequestListener requestListener,
                                    Context context, String authToken, String type, String message) {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("type", type);
            objParam.put("message", message);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postInstantMessage,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
            MLog.h("pbbServerRequest, postInstanceMessage : BackendAPI.postInstantMessage=" + BackendAPI.postInstantMessage +
                    ", type=" + type + ", message=" + message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders goods. price and postId arrive as strings and go through Utils.tryParseInt0, so the
     * body holds numbers for value and post_id, while coin and pin_code stay strings.
     */
    public void postGoodsOrder(RequestListener requestListener,
                               Context context, String authToken, String price, String coin,
                               String postId, String pinCode) {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("value", Utils.tryParseInt0(price));
            objParam.put("coin", coin);
            objParam.put("post_id", Utils.tryParseInt0(postId));
            objParam.put("pin_code", pinCode);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postGoodsOrder,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an invoice with PUT: senderUser is sent as recipient_uuid and the price as an int
     * value, together with coin, description, type and post_id.
     */
    public void putGoodsInvoice(RequestListener requestListener,
                                Context context, String authToken, String senderUser, int price,
                                String coin, String description, String type, int postId) {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("recipient_uuid", senderUser);
            objParam.put("value", price);
            objParam.put("coin", coin);
            objParam.put("description", description);
            objParam.put("type", type);
            objParam.put("post_id", postId);
            ServerMethod.Put(context, BackendAPI.putInvoice,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts an invoice with the pin code, posting the same body to the same endpoint as
     * postAcceptInvoice.
     */
    public void postAcceptGoodsInvoice(RequestListener requestListener,
                                       Context context, String authToken, int invoiceId, String pinCode) {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("invoice_id", invoiceId);
            objParam.put("pin_code", pinCode);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postAcceptInvoice,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms an order; postReturnGoods and postApproveReturnGoods send the same {"order_id":...}
     * body to their own endpoints.
     */
    public void postConfirmGoods(RequestListener requestListener,
                                 Context context, String authToken, int orderId) {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("order_id", orderId);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postConfirmGoods,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests a return for an order.
     */
    public void postReturnGoods(RequestListener requestListener,
                                Context context, String authToken, int orderId) {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("order_id", orderId);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postReturnGoods,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Approves a return for an order.
     */
    public void postApproveReturnGoods(RequestListener requestListener,
                                       Context context, String authToken, int orderId) {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("order_id", orderId);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postApproveReturnGoods,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads digital goods for a post through ServerMethod.Download; the result reaches the
     * DownloadListener.
     */
    public void downloadDigitalGoods(DownloadListener downloadListener, Context context, String authToken, int postId)
    {
        ServerMethod.Download(context, BackendAPI.downloadDigitalGoods(postId),
                getHeaderParamsWithToken(context, authToken), downloadListener);
    }
    /**
     * Leaves feedback on a digital goods post with PUT: the comment text and a numeric rate.
     */
    public void putDigitalGoodsFeedback(RequestListener requestListener, Context context, String authToken, int postId, String comment, int rate)
    {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("comment", comment);
            objParam.put("rate", rate);
            ServerMethod.Put(context, BackendAPI.putDigitalGoodsFeedback(postId),
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes a funding campaign named by post_id in the body.
     */
    public void postCloseFunding(RequestListener requestListener, Context context, String authToken, int postsId)
    {
        try {
            JSONObject objParam = new JSONObject();
            objParam.put("post_id", postsId);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postCloseFunding,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads engagement info for one post.
     */
    public void getEngageInfo(RequestListener requestListener, Context context, String authToken, int postsId)
    {
        ServerMethod.Get(context, BackendAPI.getEngageInfo(postsId),
                getHeaderParamsWithToken(context, authToken), new HashMap<>(), requestListener);
    }


    /**
     * Sends a batch of impression events in one request under "metrics". Each model becomes {type,
     * post_id, user_id, promo_id, timestamp}, plus amount only for type "up_vote". An empty list
     * still posts {"metrics":[]}; a model with a null type throws NullPointerException at the
     * equals check.
     */
    public void postImpressions(RequestListener requestListener,
                                Context context, String authToken, ArrayList<ImpressionModel> aryMetricsArray)
    {
        try {
            JSONArray arrayMetrics = new JSONArray();
            for (int i = 0; i < aryMetricsArray.size(); i++) {
                ImpressionModel model = aryMetricsArray.get(i);
                JSONObject objMetrics = new JSONObject();
                objMetrics.put("type", model.type);
                objMetrics.put("post_id", model.postId);
                objMetrics.put("user_id", model.userId);

                // -1 means no promotion. JSONObject.NULL is used rather than null, so the key
                // stays and is sent as JSON null, whereas a plain null would remove it.
                if (model.promoId == -1) {
                    objMetrics.put("promo_id", JSONObject.NULL);
                } else {
                    objMetrics.put("promo_id", model.promoId);
                }
                if (model.type.equals("up_vote")) {
                    objMetrics.put("amount", model.upvoteAmount);
                }
                objMetrics.put("timestamp", model.timestamp);
                arrayMetrics.put(objMetrics);
            }

            JSONObject objParam = new JSONObject();
            objParam.put("metrics", arrayMetrics);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postImpression,
                    getHeaderParamsWithToken(context, authToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * My feed page with 30 posts per page, twice the size of most lists here.
     */
    public void getMyFeeds(RequestListener requestListener, Context context, String authToken, String page)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("per_page", "30");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getMyFeeds(page),
                    getHeaderParamsWithToken(context, authToken), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Friends' feed page, also 30 posts per page.
     */
    public void getFriendFeeds(RequestListener requestListener, Context context, String authToken, String nextPage)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", nextPage);
            jsonObject.put("per_page", "30");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getFriendFeeds(nextPage),
                    getHeaderParamsWithToken(context, authToken), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Signs out with an empty string map; the only input is the token in the Authorization header.
     */
    public void postSignOut(Context context, RequestListener requestListener, String token) {
        ServerMethod.Post(context, BackendAPI.postSignOut, getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Ends a friendship, with username in the URL and an empty body.
     */
    public void postCancelFriendship(RequestListener requestListener, Context context, String authToken, String username)
    {
        ServerMethod.PostWithJsonParam(context, BackendAPI.postCancelFriendship(username),
                getHeaderParamsWithToken(context, authToken), new JSONObject(), requestListener);
    }

    /**
     * Reads account settings; patchUpdateAccountSetting writes to the same URL.
     */
    public void getAccountSettings(RequestListener requestListener, Context context, String authToken)
    {
        ServerMethod.Get(context, BackendAPI.accountSettings, getHeaderParamsWithToken(context, authToken), new HashMap<>(), requestListener);
    }

    /**
     * Patches one setting whose key is param. A non-null enumStr wins and is sent as the value;
     * only when it is null is the boolean isOn used. So param "x" with enumStr "all" sends
     * {"x":"all"}, and with enumStr null and isOn true it sends {"x":true}.
     */
    public void patchUpdateAccountSetting(RequestListener requestListener, Context context, String authToken, boolean isOn, String enumStr, String param)
    {
        try {
            JSONObject object = new JSONObject();
            if (enumStr != null) {
                object.put(param, enumStr);
            } else {
                object.put(param, isOn);
            }
            ServerMethod.Patch(context, BackendAPI.accountSettings, getHeaderParamsWithToken(context, authToken), object, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists promotions filtered by status and count, both given to the URL builder, without a
     * Content-Type header.
     */
    public void getPromotionList(RequestListener requestListener, Context context,
                                 String token, String status, String count) {
        ServerMethod.Get(context, BackendAPI.getPromotionList(status, count),
                getHeaderParamsWithoutContentType(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Changes a promotion's status with an empty PUT body; the id is in the URL.
     */
    public void putPromotionStatue(RequestListener requestListener, Context context, String token, int id)
    {
        ServerMethod.Put(context, BackendAPI.putPromotionStatue(id),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }

    /**
     * Ends a promotion by DELETE with an empty JSON body, using the close_promotion URL builder.
     */
    public void deletePromotion(RequestListener requestListener, Context context, String token, int id)
    {
        ServerMethod.DeleteJSONParams(context, BackendAPI.close_promotion(id),
                getHeaderParamsWithToken(context, token), new JSONObject(), requestListener);
    }


    /**
     * Reads insight figures for one promotion.
     */
    public void getPromotionInsight(RequestListener requestListener, Context context, String token, int id)
    {
        ServerMethod.Get(context, BackendAPI.getPromotionInsight(id),
                getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Lists fundings filtered by status and count, built the same way as getPromotionList.
     */
    public void getFundingList(RequestListener requestListener, Context context, String token,
                               String status, String count)
    {
        ServerMethod.Get(context, BackendAPI.getFundingList(status, count),
                getHeaderParamsWithoutContentType(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Contributors of a funding post, one page at a time.
     */
    public void getFundingContributors(RequestListener requestListener, Context context, String token, int postId, int page)
    {
        ServerMethod.Get(context, BackendAPI.getFundingContributors(postId, page), getHeaderParamsWithoutContentType(context, token), new HashMap<>(), requestListener);
    }


    /**
     * Sets the user's currency.
     */
    public void updateCurrency(RequestListener requestListener,
                               Context context, String token, String currency)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("currency", currency);
            ServerMethod.PostWithJsonParam(context, BackendAPI.updateCurrency,
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Muted users, 15 per page, in order "desc".
     */
    public void getMutedUsers(RequestListener requestListener, Context context, String token, String nextPage)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", nextPage);
            jsonObject.put("per_page", "15");
            jsonObject.put("order", "desc");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getMutedUsers(nextPage),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the username by PATCH.
     */
    public void patchUpdateUsername(RequestListener requestListener, Context context, String token, String username)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            ServerMethod.Patch(context, BackendAPI.updateUsername,
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an email code on the postEmailVerifyForPhoneChange endpoint with verifyType "email"
     * and purpose "verification"; the verifyType key is camelCase, unlike the snake_case keys
     * elsewhere.
     */
    public void postEmailVerifyCode(RequestListener requestListener, Context m_context, String token)
    {
        try {
            JSONObject objVerify = new JSONObject();
            objVerify.put("verifyType", "email");
            objVerify.put("purpose", "verification");
            ServerMethod.PostWithJsonParam(m_context, BackendAPI.postEmailVerifyForPhoneChange,
                    getHeaderParamsWithToken(m_context, token), objVerify, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Checks an email code, which travels only in the URL.
     */
    public void getEmailVerifyCode(RequestListener requestListener, Context m_context, String token, String pinCode)
    {
        ServerMethod.GetWithJsonParam(m_context, BackendAPI.getEmailVerifyCode(pinCode),
                getHeaderParamsWithToken(m_context, token), new JSONObject(), requestListener);
    }

    /**
     * Changes the phone number. Two tokens are involved: accessToken goes in the Authorization
     * header and token goes in the body. country_id is sent as the string received, not converted
     * to a number as postVerifyPhone does.
     */
    public void postPhoneChange(RequestListener requestListener, Context context, String accessToken, String token,
                                String phone, String countryId, String countryCode)
    {
        try {
            JSONObject objPhone = new JSONObject();
            objPhone.put("number", phone);
            objPhone.put("country_id", countryId);
            objPhone.put("country_code", countryCode);
            JSONObject objParam = new JSONObject();
            objParam.put("token", token);
            objParam.put("phone", objPhone);
            objParam.put("purpose", "verification");
            ServerMethod.PostWithJsonParam(context, BackendAPI.postPhoneChange,
                    getHeaderParamsWithToken(context, accessToken), objParam, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the PIN with PUT on BackendAPI.pinCode; postCheckPinCode POSTs to the same URL, so
     * only the HTTP method tells creation from checking.
     */
    public void putCreatePinCode(RequestListener requestListener, Context context, String authToken, String pinCode)
    {
        try {
            JSONObject object = new JSONObject();
            object.put("pin_code", pinCode);
            ServerMethod.Put(context, BackendAPI.pinCode,
                    getHeaderParamsWithToken(context, authToken), object, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void postCheckPinCode(RequestListener requestListener,
                                 Context context, String authToken, String pincode)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pin_code", pincode);
            ServerMethod.PostWithJsonParam(context, BackendAPI.pinCode,
                    getHeaderParamsWithToken(context, authToken), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests an email for a purpose the caller chooses, with Authorization;
     * postPasswordResetVerifyEmail uses the same endpoint with a fixed purpose and no token.
     */
    public void postVerifyResetEmail(RequestListener requestListener,
                                     Context context, String authToken, String email, String purpose)
    {
        try {
            JSONObject object = new JSONObject();
            object.put("email", email);
            object.put("purpose", purpose);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postVerifyEmail,
                    getHeaderParamsWithToken(context, authToken), object, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a new PIN with a reset token. Both are trimmed, so a null for either throws
     * NullPointerException before the body is built.
     */
    public void postRestorePinCode(RequestListener requestListener,
                                   Context context, String authToken, String newPin, String token) {
        try {
            JSONObject object = new JSONObject();
            object.put("pin_code", newPin.trim());
            object.put("token", token.trim());
            ServerMethod.PostWithJsonParam(context, BackendAPI.postRestorePinCode,
                    getHeaderParamsWithToken(context, authToken), object, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Balances come through the array-based GET, with an empty JSONArray as parameters.
     */
    public void getBalances(RequestListener requestListener, Context context, String authToken)
    {
        ServerMethod.jsonArrayGetWithJsonParam(context, BackendAPI.getBalances,
                getHeaderParamsWithToken(context, authToken), new JSONArray(), requestListener);
    }
    /**
     * Wallet balances for one token uuid, which is given to the URL builder.
     */
    public void getSamsungWalletBalances(RequestListener requestListener, Context context, String authToken, String tokenUuid)
    {
        ServerMethod.Get(context, BackendAPI.getSamsungWalletBalances(tokenUuid), getHeaderParamsWithToken(context, authToken), new HashMap<>(), requestListener);
    }

    /**
     * Exchange rate between two coins; from and to go into the URL and into the params map.
     */
    public void getExchangeRate(RequestListener requestListener, Context context, String authToken, String from, String to)
    {
        Map<String, String> map = new HashMap<>();
        map.put("to", to);
        map.put("from", from);
        ServerMethod.Get(context, BackendAPI.getExchangeRate(from, to), getHeaderParamsWithToken(context, authToken), map, requestListener);
    }

    // Request Friend
    public void getRecentlyRequestFriends(RequestListener requestListener, Context context, String authToken, String nextPage) {
        // Recent friend requests, 15 per page, with the page in both the URL and the body.
        try {
            JSONObject object = new JSONObject();
            object.put("page", nextPage);
            object.put("per_page", "15");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getRecentlyRequestFriends(nextPage),
                    getHeaderParamsWithToken(context, authToken), object, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wallet invoice: the same endpoint as putGoodsInvoice, without type or post_id. The amount
     * is sent as the decimal the float stands for, e.g. 0.5f as 0.5.
     */
    public void putWalletInvoice(RequestListener requestListener,
                                 Context context, String authToken, String senderUserUuid,
                                 float amount, String coin, String description)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("recipient_uuid", senderUserUuid);
            // Putting the float directly would widen it to double first, so 0.1f would be sent as
            // 0.10000000149011612; parsing its shortest string form yields 0.1.
            jsonObject.put("value", Double.parseDouble(Float.toString(amount)));
            jsonObject.put("coin", coin);
            jsonObject.put("description", description);
            ServerMethod.Put(context, BackendAPI.putInvoice,
                    getHeaderParamsWithToken(context, authToken), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current gas price.
     */
    public void getGasPrice(RequestListener requestListener, Context context, String token)
    {
        ServerMethod.Get(context, BackendAPI.getGasPrice, getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Transaction fee through the array-based GET with empty array parameters, like getBalances.
     */
    public void getTransactionFee(RequestListener requestListener,
                                  Context context, String token)
    {
        ServerMethod.jsonArrayGetWithJsonParam(context, BackendAPI.getTransactionFee,
                getHeaderParamsWithToken(context, token), new JSONArray(), requestListener);
    }

    /**
     * Nonce for an address, which is given to the URL builder.
     */
    public void getNonceValue(RequestListener requestListener,
                              Context context, String token, String address)
    {
        ServerMethod.Get(context, BackendAPI.getNonceValue(address),
                getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Submits a caller-built transaction string under transaction_data; the string is passed on as
     * given.
     */
    public void postRawTransaction(RequestListener requestListener,
                                   Context context, String token, String transactionData) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("transaction_data", transactionData);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postRawTransaction,
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * pibbleValue is sent as the decimal the float stands for, e.g. 0.1f as 0.1.
     */
    public void postWithdrawToAddress(RequestListener requestListener,
                                      Context context, String token, String address, float pibbleValue, String TOKEN_TYPE, String wp)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("recipient", address);
            // Converted through Float.toString for the same reason as in putWalletInvoice; wp is
            // sent as pin_code.
            jsonObject.put("value", Double.parseDouble(Float.toString(pibbleValue)));
            jsonObject.put("coin", TOKEN_TYPE);
            jsonObject.put("pin_code", wp);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postWithdrawToAddress,
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body as postWithdrawToAddress, except that the recipient goes under "recipient_uuid"
     * instead of "recipient". The float value is sent in the same way.
     */
    public void postWithdrawToFriend(RequestListener requestListener,
                                     Context context, String token, String address, float pibbleValue, String TOKEN_TYPE, String wp)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("recipient_uuid", address);
            jsonObject.put("value", Double.parseDouble(Float.toString(pibbleValue)));
            jsonObject.put("coin", TOKEN_TYPE);
            jsonObject.put("pin_code", wp);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postWithdrawToFriend,
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoices in status "requested", 15 per page; the status is only in the body, and the URL
     * builder gets just the page.
     */
    public void getInvoices(RequestListener requestListener, Context context, String token, String nextPage)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", nextPage);
            jsonObject.put("per_page", "15");
            jsonObject.put("status", "requested");
            ServerMethod.GetWithJsonParam(context, BackendAPI.getInvoices(nextPage), getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts an invoice with the PIN, using the same body and endpoint as postAcceptGoodsInvoice.
     */
    public void postAcceptInvoice(RequestListener requestListener,
                                  Context context, String token, int invoiceId, String pinCode)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("invoice_id", invoiceId);
            jsonObject.put("pin_code", pinCode);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postAcceptInvoice,
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects an invoice; no PIN is sent.
     */
    public void postRejectInvoice(RequestListener requestListener, Context context, String token, int invoiceId)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("invoice_id", invoiceId);
            ServerMethod.PostWithJsonParam(context, BackendAPI.postRejectInvoice,
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exchanges between two coins. value is parsed as a float and then cast to int, which drops
     * the fraction: "2.9" is sent as 2 and "0.5" as 0.
     */
    public void postExchange(RequestListener requestListener,
                             Context context, String token, String from, String to, String value)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from", from);
            jsonObject.put("to", to);
            jsonObject.put("value", (int) Utils.tryParseFloat0(value));
            ServerMethod.PostWithJsonParam(context, BackendAPI.postExchange,
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity history for one coin type, 15 per page.
     */
    public void getActivities(RequestListener requestListener,
                              Context context,String token, String nextPage, String coinType)
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", nextPage);
            jsonObject.put("per_page", "15");
            jsonObject.put("coin_type", coinType);
            ServerMethod.GetWithJsonParam(context, BackendAPI.getActivities(nextPage, coinType),
                    getHeaderParamsWithToken(context, token), jsonObject, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists markets.
     */
    public void getMarketList(RequestListener requestListener,
                              Context context, String token) {
        ServerMethod.Get(context, BackendAPI.getMarketList,
                getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Lists the coins of one market.
     */
    public void getCoinList(RequestListener requestListener,
                            Context context, String token, int marketId)
    {
        ServerMethod.Get(context, BackendAPI.getCoinList(marketId),
                getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Price quote: every argument goes to the URL builder, and the body sends five of them under
     * other names: deadLine as deadlineInMinute, minResult as slippage and accountSeq as
     * TradeType. marketId, from and to are only in the URL.
     */
    public void getPrice(RequestListener requestListener,
                         Context context, String token, int marketId, int from,
                         int to, String amountIn, String amountOut, String deadLine,
                         String minResult, String accountSeq) {
        try {
            JSONObject object = new JSONObject();
            object.put("amountIn", amountIn);
            object.put("amountOut", amountOut);
            object.put("deadlineInMinute", deadLine);
            object.put("slippage", minResult);
            object.put("TradeType", accountSeq);
            ServerMethod.GetWithJsonParam(context, BackendAPI.getPrice(marketId, from, to, amountIn, amountOut, deadLine, minResult, accountSeq),
                    getHeaderParamsWithToken(context, token), object, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getAddress(RequestListener requestListener,
                           Context context, String token, int marketId, int from, int to)
    {
        ServerMethod.Get(context, BackendAPI.getAddress(marketId, from, to),
                getHeaderParamsWithToken(context, token), new HashMap<>(), requestListener);
    }

    /**
     * Posts the same five fields as getPrice plus pin_code; marketId, from and to form the URL.
     */
    public void postPEX(Context context, RequestListener requestListener,
                        String token, int marketId, int from, int to, String amountIn, String amountOut,
                        String deadLine, String minResult, String accountSeq, String pinCode)
    {
        try {
            JSONObject object = new JSONObject();
            object.put("amountIn", amountIn);
            object.put("amountOut", amountOut);
            object.put("deadlineInMinute", deadLine);
            object.put("slippage", minResult);
            object.put("TradeType", accountSeq);
            object.put("pin_code", pinCode);
            ServerMethod.PostWithJsonParam(context, BackendAPI.PEX(marketId, from, to),
                    getHeaderParamsWithToken(context, token), object, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Event list, with null params rather than an empty map.
     */
    public void getNotiEventList(RequestListener requestListener, Context context, String token) {
        MLog.h(TAG + ", getNotiEventList...");
        ServerMethod.Get(context, BackendAPI.notiEventList,
                getHeaderParamsWithToken(context, token), null, requestListener);
    }


    /**
     * Event info with null params; the token is the only input.
     */
    public void getStarbucksEventInfo(RequestListener requestListener, Context context, String token) {
        MLog.h(TAG + ", getStarbucksEventInfo...");
        ServerMethod.Get(context, BackendAPI.starbucksEventInfo,
                getHeaderParamsWithToken(context, token), null, requestListener);
    }

    /**
     * Purchase request: the PIN and the price go through Utils.guardNull before being put, and the
     * price is sent as a string, not a number. Only the price is logged, never the PIN.
     */
    public void postBuyStarbucks(Context context, RequestListener requestListener,
                                 String token, String buyUserPwd, String buyPrice) {
        MLog.h(TAG + ", postBuyStarbucks... buyPrice=" + buyPrice);
        try {
            JSONObject objParams = new JSONObject();
            objParams.put("pin_code", Utils.guardNull(buyUserPwd));
            objParams.put("billing_price_pib", Utils.guardNull(buyPrice));
            ServerMethod.PostWithJsonParam(context, BackendAPI.buyStarbucks,
                    getHeaderParamsWithToken(context, token), objParams, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the user's own invite code with null params.
     */
    public void getMyInviteCode(RequestListener requestListener, Context context, String token) {
        MLog.h(TAG + ", [invite] getMyInviteCode...");
        ServerMethod.Get(context, BackendAPI.myInviteCode,
                getHeaderParamsWithToken(context, token), null, requestListener);
    }
    /**
     * Registers a referral code under "referral"; the raw referral is logged before sending.
     */
    public void postRegisterInviteCode(Context context, RequestListener requestListener,
                                 String token, String referral) {
        MLog.h(TAG + ", [invite] postRegisterInviteCode... , referral=" + referral);
        try {
            JSONObject objParams = new JSONObject();
            objParams.put("referral", Utils.guardNull(referral));
            ServerMethod.PostWithJsonParam(context, BackendAPI.registerInviteCode,
                    getHeaderParamsWithToken(context, token), objParams, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Registers a coupon under the key "code"; the code is logged before sending.
     */
    public void postRegisterCouponCode(Context context, RequestListener requestListener,
                                 String token, String couponCode) {
        MLog.h(TAG + ", [invite] postRegisterCouponCode... couponCode=" + couponCode);
        try {
            JSONObject objParams = new JSONObject();
            objParams.put("code", Utils.guardNull(couponCode));
            ServerMethod.PostWithJsonParam(context, BackendAPI.registerCouponCode,
                    getHeaderParamsWithToken(context, token), objParams, requestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
