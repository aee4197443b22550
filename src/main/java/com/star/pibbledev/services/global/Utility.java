/*
 * Static helpers that screens call for token storage and refresh, connectivity checks,
 * server-error alerts, bottom-sheet dialogs, video caching, device ids, impression records, text
 * and number formatting, date parsing and small view animations. State shared between calls lives
 * in preferences through SavePref and ReadPref (tokens, device_uuid, SNS login keys), in a config
 * file under the app's files directory, in the impression database, and in two Volley queues that
 * are created lazily. Server errors go to parseError, which checks isOnNetwork and isJSONValid,
 * filters text through isShowableMessage and then opens one of the showAlert variants. The token
 * methods work as a set: saveRefreshToken writes access_token, refresh_token and expires_in,
 * isLifeToken reads expires_in, and requestRefreshToken sends the device_uuid that
 * saveUUIDToStorage stored. Many methods log and return early when given a null Context or view.
 */
package com.star.pibbledev.services.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.samsung.android.sdk.coldwallet.ScwService;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.adapter.ChatRoomsAdapter;
import com.star.pibbledev.dashboard.DashboardFragment;
import com.star.pibbledev.dev.DevModeActivity;
import com.star.pibbledev.services.global.customView.CustomSpannable;
import com.star.pibbledev.services.global.customView.SlidingAnimation;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.AskingHelpBottomSheetDialog;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.CommerceBottomSheetDialog;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.FeedbackBottomSheetDialog;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.FundingDetailBottomSheetDialog;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.GoodsHomeBottomSheetDialog;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.PromotionBottomSheetDialog;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.PromotionEngageDetailBottomSheetDialog;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.UpvoteUsersBottomSheetDialog;
import com.star.pibbledev.services.global.customView.bottomsheetdialog.WebViewBottomSheetDialog;
import com.star.pibbledev.services.global.model.ImpressionModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.SnsLoginModel;
import com.star.pibbledev.services.global.model.UpvoteUsersModel;
import com.star.pibbledev.services.global.pref.ReadPref;
import com.star.pibbledev.services.global.pref.SavePref;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.HurlStack;
import com.star.pibbledev.services.network.InputStreamVolleyRequest;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.services.sqlite.DatabaseHelper;
import com.star.pibbledev.services.sqlite.Impression;
import com.star.pibbledev.services.verify.VerifyPhoneActivity;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the two queue fields are the only mutable static state; every other
 * method works on preferences, files, the database or the views passed in.
 */
public class Utility {
    static final String TAG = "pbbUtility";

    /**
     * Used by getTimeAgoWithoutYear to bucket elapsed time; DAY_MILLIS works out to 86,400,000.
     */
    private static final long MINUTE_MILLIS = 60 * 1000;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Queue for the token request, created on first use by getRequestQueue and kept for the life
     * of the process.
     */
    private static RequestQueue sRequestQueue;
    /**
     * A separate queue built on the project's HurlStack for video downloads, so large file fetches
     * run on their own Volley dispatcher threads, not the token queue's.
     */
    private static RequestQueue sVideoRequestQueue;

    /**
     * Synchronized so two threads calling at once cannot each create a queue; the application
     * context keeps the queue from holding a reference to a short-lived activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    private static synchronized RequestQueue getVideoRequestQueue(Context context) {
        if (sVideoRequestQueue == null) {
            sVideoRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
        return sVideoRequestQueue;
    }

    /**
     * Adds 0.5 before the cast truncates, which rounds to the nearest pixel: with
     * Constants.density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21 px. Negative inputs round
     * toward zero instead, because the cast truncates.
     */
    public static int dpToPx(float dp) {
        return (int)(dp * Constants.density + 0.5f);
    }

    // 모든 스택 지우고 메인화면으로 다시 시작하기...
    public static void restartApp(Context context) {
        if (context == null) {
            MLog.h(TAG + ", restartApp : context is null. just return");
            return;
        }
        // The launcher intent's component goes to makeRestartActivityTask, which clears the
        // current task and starts that activity fresh; exit(0) then ends this process, so all
        // static state, including both Volley queues, is rebuilt on the next launch.
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(Intent.makeRestartActivityTask(mStartActivity != null ? mStartActivity.getComponent() : null));
        Runtime.getRuntime().exit(0);
    }

    // 선택된 태그 가져오기
    public static String getSelectedTag() {
        String strTags = "";
        // Joins Globals.mainFeedParams.aryTags with a '#' before each tag and single spaces
        // between them: ["art","cat"] gives "#art #cat". A null or empty list returns "", and so
        // does any exception thrown while the list is read.
        if ((Globals.mainFeedParams.aryTags != null) && (Globals.mainFeedParams.aryTags.size() > 0)) {
            try {
                StringBuilder strTagsBuilder = new StringBuilder();
                for (int i=0; i < Globals.mainFeedParams.aryTags.size() ; i++) {
                    if (i == 0) {
                        strTagsBuilder = new StringBuilder("#" + Globals.mainFeedParams.aryTags.get(0));
                    } else {
                        strTagsBuilder.append(" #").append(Globals.mainFeedParams.aryTags.get(i));
                    }
                }
                strTags = strTagsBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strTags;
    }

    // 저장된 SharedPreferences 불러오기
    public static SavePref getSavedPref(Context context) {
        // Builds a new SavePref on every call; nothing is cached, so each save in this class uses
        // its own instance.
        return new SavePref(context);
    }

    // 읽어들이는 SharedPreferences 불러오기
    public static ReadPref getReadPref(Context context) {
        return new ReadPref(context);
    }

    // expire time 이 데이터가 존재하고 현재 시간보다 크다면, 라이프 토큰 사용 중이라는 뜻이다.
    public static boolean isLifeToken(Context context) {
        String tmp_ExpireTime;
        // Compares in seconds: expires_in is read as an epoch-seconds value, and the token counts
        // as live only while that value is strictly greater than now / 1000. A missing, "null" or
        // empty value is replaced by "0" before parsing.
        Long curTime = System.currentTimeMillis() / 1000;
        String expire_time = getReadPref(context).getStringValue("expires_in");
        if ((expire_time == null || expire_time.equals("null")) || expire_time.equals("")) {
            tmp_ExpireTime = "0";
        } else {
            tmp_ExpireTime = expire_time;
        }
        Long endTime = Utils.tryParseLong0(tmp_ExpireTime);
        return (endTime > curTime);
    }

    // 저장된 device_uuid 로 refresh token 을 받아와 토큰 갱신을 요청한다.
    public static void requestRefreshToken(final Context context, final RequestListener requestListener) {
        //가장 최근의 저장된 uuid 값을 불러온다.
        final String device_uuid = Utils.guardNull(Utility.getReadPref(context).getStringValue("device_uuid"));
        MLog.h(TAG + ", requestRefreshToken : device_id=" + device_uuid);

        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("Content-Type", "application/json");

        final Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", device_uuid);

        // device_id reaches the server only through the query string; with the default stack used
        // by this queue, Volley does not send getParams as a body for a GET, so the params map
        // below adds nothing to the request.
        String todo_url = String.format("%s?device_id=%s", BackendAPI.refreshToken, device_uuid);
        MLog.h(TAG + ", url=" + todo_url);

        // Instantiate the RequestQueue.
        RequestQueue queue = getRequestQueue(context);

        // On success the response's refresh_token, or "" when the key is absent (optString), is
        // passed to ServerRequest.postRefreshToken, which carries on with requestListener. A body
        // that is not JSON is only logged, and the error listener does nothing, so in both of
        // those cases requestListener is never called from here.
        StringRequest sr = new StringRequest(Request.Method.GET, todo_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // 데이터를 정상적으로 받았다면...
                    JSONObject responseObject = new JSONObject(response);
                    String refresh_token = responseObject.optString("refresh_token");
                    ServerRequest.getSharedServerRequest().postRefreshToken(context, requestListener, refresh_token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 오류는 무시한다.
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams(){
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerParams;
            }
        };
        // 10-second initial timeout, with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(sr); // add the request to the RequestQueue.
    }

    /**
     * Unlike requestRefreshToken, this sends nothing itself: it reads the stored refresh_token and
     * passes it straight to ServerRequest.postRefreshSignUpToken.
     */
    public static void requestSignUpRefreshToken(final Context context, final RequestListener requestListener) {
        if (context == null) {
            MLog.h(TAG + ", requestSignUpRefreshToken : context is null. just return");
            return;
        }
        // 저장된 refresh token 을 불러온다.
        final String refresh_token = Utils.guardNull(Utility.getReadPref(context).getStringValue("refresh_token"));
        ServerRequest.getSharedServerRequest().postRefreshSignUpToken(context, requestListener, refresh_token);
    }

    // Refresh token 관련 모든 데이터 초기화
    public static void initRefreshToken(Context context) {
        // Writes empty strings instead of removing the keys, so isLifeToken afterwards sees an
        // empty expires_in and reports the token as not live.
        getSavedPref(context).saveString("access_token", "");
        getSavedPref(context).saveString("sign_up_token", ""); // sign_up_token 청소
        getSavedPref(context).saveString("refresh_token", ""); // refresh_token 청소
        getSavedPref(context).saveString("expires_in", "");    // lifetime 청소
    }

    // refresh token 을 shared preference 에 저장
    public static void saveRefreshToken(Context context, JSONObject jsonObject) {
        if ((context == null) || (jsonObject == null)) {
            MLog.h(TAG + ", saveRefreshToken : context is null or jsonObject is null");
            return;
        }
        // All three getString calls run before any save, so if any key is missing the
        // JSONException skips every write and the stored tokens stay as they were.
        try {
            String access_token = Utils.guardNull(jsonObject.getString("access_token"));
            String refresh_token = Utils.guardNull(jsonObject.getString("refresh_token"));
            String expires_in = Utils.guardNull(jsonObject.getString("expires_in")); // Refresh 토큰 만료되는 시간
            getSavedPref(context).saveString("access_token", access_token);         // accesstoken
            getSavedPref(context).saveString("refresh_token", refresh_token);       // refreshtoken
            getSavedPref(context).saveString("expires_in", expires_in);             // expires_in
            MLog.h(TAG + ", googleLoginProcess Google SNS Login : EXPIRED_TIME=" + expires_in);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveSignUpRefreshToken(Context context, JSONObject jsonObject) {
        if ((context == null) || (jsonObject == null)) {
            MLog.h(TAG + ", saveSignUpRefreshToken : context is null or jsonObject is null");
            return;
        }
        // Reads and writes alternate here, so a missing key stops the sequence partway: without
        // expires_in, sign_up_token and refresh_token are already saved. access_token is not
        // touched by this method.
        try {
            getSavedPref(context).saveString("sign_up_token", jsonObject.getString("sign_up_token"));   // sign_up_token
            getSavedPref(context).saveString("refresh_token", jsonObject.getString("refresh_token"));   // refresh_token
            getSavedPref(context).saveString("expires_in", jsonObject.getString("expires_in"));         // expires_in
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 키보드 보여주기
    public static void showKeyboard(Activity activity) {
        if (activity == null) {
            MLog.h(TAG + ", showKeyboard : activity is null. just return");
            return;
        }
        // toggleSoftInput flips the keyboard's state rather than only opening it, so calling this
        // while the keyboard is already shown hides it.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    // 키보드 가려주기
    public static void dismissKeyboard(Activity activity) {
        if (activity == null) {
            MLog.h(TAG + ", dismissKeyboard : activity is null. just return");
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    public static boolean isOnNetworkCheck(Context context) {
        boolean isOnline = false;
        if (context == null) {
            MLog.h(TAG + ", isOnNetworkCheck : context is null. return false");
            return isOnline;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only cellular and Wi-Fi transports count as online; an active network with any other
        // transport, such as Ethernet, returns false.
        if (cm.getActiveNetwork() == null) return isOnline;
        else {
            isOnline = (cm.getNetworkCapabilities(cm.getActiveNetwork()).hasTransport((NetworkCapabilities.TRANSPORT_CELLULAR)) ||
                    (cm.getNetworkCapabilities(cm.getActiveNetwork()).hasTransport((NetworkCapabilities.TRANSPORT_WIFI))));
        }
        return isOnline;
    }

    // 네트워크 사용 가능한지 여부 알아오기
    public static boolean isOnNetwork(Context context) {
        if (context == null) {
            MLog.h(TAG + ", isOnNetwork : context is null. return false");
            return false;
        }
        // When offline, this shows the offline dialog, which requires context to be an
        // AppCompatActivity; passing any other Context type causes a ClassCastException on this
        // path, so callers must pass an activity.
        boolean onNetwork = isOnNetworkCheck(context);
        if (onNetwork) { return true; }
        else {
            isNetworkOffline((AppCompatActivity)context);
            return false;
        }
    }

    /**
     * Takes heights in dp and converts them with dpToPx, whereas bannerViewAnimation takes pixels.
     * Both replace the layout's params with MATCH_PARENT width and the start height, which drops
     * any margins or weight it had, then run SlidingAnimation from the start height to the end
     * height on an accelerating curve.
     */
    public static void ViewAnimation(LinearLayout layout, int initFrom, int initTo, int duration){
        if (layout == null) {
            MLog.h(TAG + ", ViewAnimation : layout is null. just return");
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(initFrom));
        layout.setLayoutParams(layoutParams);
        Animation slide = new SlidingAnimation(layout, dpToPx(initFrom), dpToPx(initTo));
        slide.setInterpolator(new AccelerateInterpolator());
        slide.setDuration(duration);
        layout.setAnimation(slide);
        layout.startAnimation(slide);

    }

    /**
     * Same steps as ViewAnimation, but initFrom and initTo are already pixels and are used without
     * conversion.
     */
    public static void bannerViewAnimation(LinearLayout layout, int initFrom, int initTo, int duration){
        if (layout == null) {
            MLog.h(TAG + ", bannerViewAnimation : layout is null. just return");
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, initFrom);
        layout.setLayoutParams(layoutParams);
        Animation slide = new SlidingAnimation(layout, initFrom, initTo);
        slide.setInterpolator(new AccelerateInterpolator());
        slide.setDuration(duration);
        layout.setAnimation(slide);
        layout.startAnimation(slide);

    }

    /**
     * Scales about the view's centre (0.5, 0.5 relative to itself); delay is the animation's
     * length in ms, not a start delay. fillAfter keeps the end scale on screen after the
     * animation, but the view's layout size does not change.
     */
    public static void scaleView(View v, float startScale, float endScale, int delay) {
        if (v == null) {
            MLog.h(TAG + ", scaleView : view is null. just return");
            return;
        }
        Animation anim = new ScaleAnimation(
                startScale, endScale, // Start and end values for the X axis scaling
                startScale, endScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(delay);
        v.startAnimation(anim);
    }

    /**
     * 특정 String이 JSON 포멧에 맞는지 확인
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 서버에서 받은 오류 메시지를 파싱하여 Alert로 표시한다.
     * "cannot"이 포함된 메시지는 표시하지 않는다.
     * @param context
     * @param msg 서버에서 받은 오류 메시지
     *
     */
    public static void parseError(AppCompatActivity context,String msg) {
        if (context == null) {
            MLog.h(TAG + ", parseError : context is null. just return");
            return;
        }
        // When offline, the only thing shown is the offline dialog from isOnNetwork; server errors
        // are not parsed at all in that case.
        if (Utility.isOnNetwork(context)) {
            if (Utility.isJSONValid(msg)) {
                try {
                    JSONObject msgObj = new JSONObject(msg);
                    // Checks keys in this order: the first element of messages, then message, then
                    // error, and uses only the first key present. An empty messages array throws
                    // on get(0); the exception is caught and nothing is shown.
                    if (msgObj.has("messages")) {
                        JSONArray arrayMsg = msgObj.getJSONArray("messages");
                        JSONObject errMsg = (JSONObject) arrayMsg.get(0);
                        if (errMsg.has("message")) {
                            if (isShowableMessage(errMsg.get("message").toString())) {
                                Utility.showAlert(context, context.getString(R.string.oh_snap), errMsg.get("message").toString(), context.getString(R.string.ok));
                            }
                        }
                    } else if (msgObj.has("message")) {
                        if (isShowableMessage(msgObj.get("message").toString())) {
                            Utility.showAlert(context, context.getString(R.string.oh_snap), msgObj.get("message").toString(), context.getString(R.string.ok));
                        }
                    } else if (msgObj.has("error")) {
                        // The error branch skips the "cannot" filter and uses showAlert_swap,
                        // whose button also finishes the activity.
                        Utility.showAlert_swap(context, context.getString(R.string.error_swap), msgObj.get("error").toString(), context.getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A body that is not JSON is treated as HTML: each <h1> element found becomes its
                // own alert, with its tags stripped by Html.fromHtml. A body with no <h1> shows
                // nothing.
                if (isShowableMessage(msg)) {
                    Pattern pattern = Pattern.compile("<h1.*>.*?</h1>");
                    Matcher m = pattern.matcher(msg);
                    while (m.find()) {
                        Utility.showAlert(context, context.getString(R.string.oh_snap), String.valueOf(Html.fromHtml(m.group(), Html.FROM_HTML_MODE_COMPACT)), context.getString(R.string.ok));
                    }
                }
            }
        }
    }

    /**
     * Differs from parseError in three ways: there is no network check, only the error key is read
     * and it is filtered by isShowableMessage, and the dialog used only dismisses, leaving the
     * activity open.
     */
    public static void parseErrorPex(AppCompatActivity context,String msg) {
        if (context == null) {
            MLog.h(TAG + ", parseErrorPex : context is null. just return");
            return;
        }

        if (Utility.isJSONValid(msg)) {
            try {
                JSONObject msgObj = new JSONObject(msg);
                if (msgObj.has("error")) {
                    if (isShowableMessage(msgObj.get("error").toString())) {
                        Utility.showAlert_swap_pex(context, context.getString(R.string.error_swap), msgObj.get("error").toString(), context.getString(R.string.ok));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (isShowableMessage(msg)) {
                Pattern pattern = Pattern.compile("<h1.*>.*?</h1>");
                Matcher m = pattern.matcher(msg);
                while (m.find()) {
                    Utility.showAlert(context, context.getString(R.string.oh_snap), String.valueOf(Html.fromHtml(m.group(), Html.FROM_HTML_MODE_COMPACT)), context.getString(R.string.ok));
                }
            }
        }
    }

    /**
     * Maps six known server error codes to localized strings; any other code, including an empty
     * one, returns null, so callers need their own fallback text.
     */
    public static String digitalGoodsError(Context context, String error_code) {
        if (context == null) {
            MLog.h(TAG + ", digitalGoodsError : context is null. return null");
            return null;
        }
        String type = Utils.guardNull(error_code);
        String ret = null;
        // Digital Goods Error
        switch (type) {
            case "error_pib_balance": // 보유 PIB 수량 부족
                ret = context.getString(R.string.error_pib_balance);
                break;
            case "error_bitdna_add_hashes": // BITDNA 에러 발생
                ret = context.getString(R.string.error_bitdna_add_hashes);
                break;
            case "unknown_error": // 알수 없는 에러
                ret = context.getString(R.string.unknown_error);
                break;
            case "error_payment_process": // 결재 처리 에러
                ret = context.getString(R.string.error_payment_process);
                break;
            case "error_no_original_content": // 원본 컨텐츠 없음 에러
                ret = context.getString(R.string.error_no_original_content);
                break;
            case "error_bitdna_service": // BITDNA SERVICE 에러
                ret = context.getString(R.string.error_bitdna_service);
                break;
        }
        return ret;
    }

    /**
     * Case-insensitive: "cannot" anywhere in the text hides the message, so "You Cannot vote
     * twice" is not shown. A null message becomes "" and is shown.
     */
    private static boolean isShowableMessage(String str) {
        return !(Utils.guardNull(str).toLowerCase().contains("cannot"));
    }

    // Server Error를 화면의 Alert로 표시하기
    public static void showAlert(final AppCompatActivity context, String title, String message, String pButtonText) {
        if (context == null) {
            MLog.h(TAG + ", showAlert : context is null. just return");
            return;
        }
        String strTitle = Utils.guardNull(title);
        String strMsg = Utils.guardNull(message);
        String strPButtonText = Utils.guardNull(pButtonText);

        // These three exact texts are compared ignoring case, after the null guard, and are
        // dropped without any dialog; a longer message that only contains one of them is still
        // shown.
        if (strMsg.equalsIgnoreCase("Internal Serve Error")) return;
        if (strMsg.equalsIgnoreCase("Server Error.")) return;
        if (strMsg.equalsIgnoreCase("The request timed out")) return;

        // Any button click only dismisses the dialog. The transparent window background lets the
        // dialog's own layout shape show without the default frame.
        Dialog alertDialog = new AlertVerticalDialog(context, strTitle, strMsg, null, strPButtonText, R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int which) {
                dismiss();
            }
        };
        if (alertDialog.getWindow() != null) { alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); }
        alertDialog.show();
    }

    public static void showAlert_swap(final AppCompatActivity context, String title, String message, String pButtonText) {
        if (context == null) {
            MLog.h(TAG + ", showAlert_swap : context is null. just return");
            return;
        }
        String strTitle = Utils.guardNull(title);
        String strMsg = Utils.guardNull(message);
        String strPButtonText = Utils.guardNull(pButtonText);

        if (strMsg.equalsIgnoreCase("Internal Serve Error")) return;
        if (strMsg.equalsIgnoreCase("Server Error.")) return;
        if (strMsg.equalsIgnoreCase("The request timed out")) return;

        Dialog alertDialog = new AlertVerticalDialog(context, strTitle, strMsg, null, strPButtonText, R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int which) {
                // Clicking the button finishes the calling activity before dismissing. Touches
                // outside the dialog are ignored, but the back key can still cancel it, and that
                // path does not finish the activity.
                if (context != null) {
                    context.finish();
                }
                dismiss();
            }
        };
        if (alertDialog.getWindow() != null) { alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); }
        alertDialog.setCanceledOnTouchOutside(false); // 바깥 터치로 Close 안된다.
        alertDialog.show();
    }

    /**
     * Same filters and outside-touch lock as showAlert_swap, but the button only dismisses,
     * leaving the activity running.
     */
    public static void showAlert_swap_pex(final AppCompatActivity context, String title, String message, String pButtonText) {
        if (context == null) {
            MLog.h(TAG + ", showAlert_swap_pex : context is null. just return");
            return;
        }
        String strTitle = Utils.guardNull(title);
        String strMsg = Utils.guardNull(message);
        String strPButtonText = Utils.guardNull(pButtonText);

        if (strMsg.equalsIgnoreCase("Internal Serve Error")) return;
        if (strMsg.equalsIgnoreCase("Server Error.")) return;
        if (strMsg.equalsIgnoreCase("The request timed out")) return;

        Dialog alertDialog = new AlertVerticalDialog(context, strTitle, strMsg, null, strPButtonText, R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int which) {
                dismiss();
            }
        };
        if (alertDialog.getWindow() != null) { alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); }
        alertDialog.setCanceledOnTouchOutside(false); // 바깥 터치로 Close 안된다.
        alertDialog.show();
    }

    public static void needReconnectToServer(final AppCompatActivity context) {
        if (context == null) {
            MLog.h(TAG + ", guideOnlyReconnectToServer : context is null. just return");
            return;
        }
        Dialog alertDialog = new AlertVerticalDialog(context, context.getString(R.string.oh_snap), context.getString(R.string.need_reconnect_app), null, context.getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int which) {
                dismiss();
            }
        };
        if (alertDialog.getWindow() != null) { alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); }
        alertDialog.show();

        // setCancelable(true) lets the back key dismiss the dialog; it takes effect even though it
        // is called after show.
        alertDialog.setCancelable(true);
    }

    public static void disconnectedReconnectToServer(final AppCompatActivity context) {
        if (context == null) {
            MLog.h(TAG + ", disconnectedReconnectToServer : context is null. just return");
            return;
        }
        // Same pattern as needReconnectToServer, with the disconnected message.
        Dialog alertDialog = new AlertVerticalDialog(context, context.getString(R.string.oh_snap), context.getString(R.string.disconnected_reconnect_app), null, context.getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int which) {
                dismiss();
            }
        };
        if (alertDialog.getWindow() != null) { alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); }
        alertDialog.show();

        alertDialog.setCancelable(true);
    }

    public static void isNetworkOffline(final AppCompatActivity context) {
        if (context == null) {
            MLog.h(TAG + ", isNetworkOffline : context is null. just return");
            return;
        }
        // Shown by isOnNetwork when no cellular or Wi-Fi network is active.
        Dialog alertDialog = new AlertVerticalDialog(context, context.getString(R.string.oh_snap), context.getString(R.string.network_error_not_online), null, context.getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int which) {
                dismiss();
            }
        };
        if (alertDialog.getWindow() != null) { alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); }
        alertDialog.show();

        alertDialog.setCancelable(true);
    }

    // edt_name의 count를 해주기 위해 TextWatcher으로 체크한다.
    // 사이즈 표시는 20자 기준이다.
    public static void showEditRoomnameDialog(final Activity activity, final int position, final String roomname, final ChatRoomsAdapter.MessageRoomListListener listener) {
        if (activity == null) {
            MLog.h(TAG + ", showEditRoomnameDialog : activity is null. just return");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_edit_roomname, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView txt_name = view.findViewById(R.id.txt_name);
        txt_name.setText(activity.getString(R.string.title_nowroomname) + " " + Utils.guardNull(roomname));
        final TextView txt_count = view.findViewById(R.id.txt_count);
        final EditText edt_name = view.findViewById(R.id.edt_name);
        edt_name.setText("");
        edt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Shows "n / 20" in the main text colour while there is text, and the placeholder hint
            // otherwise; the counter only reports length, and this code does not stop input at 20.
            @Override
            public void afterTextChanged(Editable s) {
                if (txt_count != null) {
                    if ((s != null) && (s.length() > 0)) {
                        txt_count.setTextColor(activity.getColor(R.color.app_text_main));
                        txt_count.setText(s.length() + " / " + "20");
                    } else {
                        txt_count.setTextColor(activity.getColor(R.color.app_text_sub2));
                        txt_count.setText(activity.getString(R.string.count_roomname));
                    }
                }
            }
        });

        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears the field before closing; the listener is not called.
                edt_name.setText("");
                dialog.dismiss();
            }
        });

        Button btn_rename = view.findViewById(R.id.btn_rename);
        btn_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name, or one equal to the current name, shows a toast and keeps the
                // dialog open; otherwise the listener gets the row position and the new name, and
                // the dialog closes. The name is not trimmed, so " a" differs from "a".
                String renamed = Utils.guardNull(edt_name.getText().toString());
                if (Utils.isEmpty(renamed) || renamed.equals(roomname)) {
                    int strID = R.string.msg_edit_roomname;
                    if (renamed.equals(roomname)) { strID = R.string.msg_same_roomname; }
                    PibbleApplication.showToast(activity.getString(strID));
                    return;
                }

                if (listener != null) listener.onClickEditRoomname(position, renamed);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Like the other show…Dialog helpers below, it logs and returns when any argument is null,
     * then shows a cancelable bottom sheet under a fixed fragment tag, which findFragmentByTag can
     * use to look it up.
     */
    public static void showAskingHelpDialog(final Context context, final PostsModel postsModel, final FragmentManager fragmentManager) {
        if (context == null) {
            MLog.h(TAG + ", showAskingHelpDialog : context is null. just return");
            return;
        }
        if (postsModel == null) {
            MLog.h(TAG + ", showAskingHelpDialog : postsModel is null. just return");
            return;
        }
        if (fragmentManager == null) {
            MLog.h(TAG + ", showAskingHelpDialog : fragmentManager is null. just return");
            return;
        }
        AskingHelpBottomSheetDialog bottomSheetDialog = new AskingHelpBottomSheetDialog(context, postsModel);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show(fragmentManager, "pbbAskingHelpBottomSheetDialog");
    }

    // CommerceBottomSheetDialog 표시
    public static void showDigitalGoodsDialog(final Context context, final PostsModel postsModel, final FragmentManager fragmentManager) {
        if (context == null) {
            MLog.h(TAG + ", showDigitalGoodsDialog : context is null. just return");
            return;
        }
        if (postsModel == null) {
            MLog.h(TAG + ", showDigitalGoodsDialog : postsModel is null. just return");
            return;
        }
        if (fragmentManager == null) {
            MLog.h(TAG + ", showDigitalGoodsDialog : fragmentManager is null. just return");
            return;
        }
        CommerceBottomSheetDialog bottomSheetDialog = new CommerceBottomSheetDialog(context, postsModel);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show(fragmentManager, "pbbCommerceBottomSheetDialog");
    }

    // GoodsHome 표시
    public static void showGoodsDialog(final Context context, final PostsModel postsModel, final FragmentManager fragmentManager) {
        if (context == null) {
            MLog.h(TAG + ", showGoodsDialog : context is null. just return");
            return;
        }
        if (postsModel == null) {
            MLog.h(TAG + ", showGoodsDialog : postsModel is null. just return");
            return;
        }
        if (fragmentManager == null) {
            MLog.h(TAG + ", showGoodsDialog : fragmentManager is null. just return");
            return;
        }
        GoodsHomeBottomSheetDialog bottomSheetDialog = new GoodsHomeBottomSheetDialog(context, postsModel);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show(fragmentManager, "pbbGoodsHomeBottomSheetDialog");
    }

    public static void showCreatePromotionDialog(final Context context, final PostsModel postsModel, final FragmentManager fragmentManager) {
        if (context == null) {
            MLog.h(TAG + ", showCreatePromotionDialog : context is null. just return");
            return;
        }
        if (postsModel == null) {
            MLog.h(TAG + ", showCreatePromotionDialog : postsModel is null. just return");
            return;
        }
        if (fragmentManager == null) {
            MLog.h(TAG + ", showCreatePromotionDialog : fragmentManager is null. just return");
            return;
        }
        PromotionBottomSheetDialog bottomSheetDialog = new PromotionBottomSheetDialog(context, postsModel);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show(fragmentManager, "pbbPromotionBottomSheetDialog");
    }
    /**
     * Overload that passes an empty title.
     */
    public static void showWebViewDialog(final Context context, final String url, final FragmentManager fragmentManager) {
        showWebViewDialog(context, url, fragmentManager, "");
    }
    /**
     * url is not null-checked here; it goes to WebViewBottomSheetDialog as given.
     */
    public static void showWebViewDialog(final Context context, final String url, final FragmentManager fragmentManager, String title) {
        if (context == null) {
            MLog.h(TAG + ", showWebViewDialog : context is null. just return");
            return;
        }
        if (fragmentManager == null) {
            MLog.h(TAG + ", showWebViewDialog : fragmentManager is null. just return");
            return;
        }
        WebViewBottomSheetDialog bottomSheetDialog = new WebViewBottomSheetDialog(context, url, title);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show(fragmentManager, "pbbWebViewBottomSheetDialog");
    }

    /**
     * isSetting is passed unchanged to FundingDetailBottomSheetDialog.
     */
    public static void showFundingDetailDialog(final Context context, final PostsModel postsModel, boolean isSetting, final FragmentManager fragmentManager) {
        if (context == null) {
            MLog.h(TAG + ", showFundingDetailDialog : context is null. just return");
            return;
        }
        if (postsModel == null) {
            MLog.h(TAG + ", showFundingDetailDialog : postsModel is null. just return");
            return;
        }
        if (fragmentManager == null) {
            MLog.h(TAG + ", showFundingDetailDialog : fragmentManager is null. just return");
            return;
        }
        FundingDetailBottomSheetDialog bottomSheetDialog = new FundingDetailBottomSheetDialog(context, postsModel, isSetting);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show(fragmentManager, "pbbFundingDetailBottomSheetDialog");
    }

    // Promotion Engage Detail 표시
    public static void showPromotionEngageDetailDialog(final Context context, final PostsModel postsModel, final FragmentManager fragmentManager) {
        if (context == null) {
            MLog.h(TAG + ", showPromotionEngageDetailDialog : context is null. just return");
            return;
        }
        if (postsModel == null) {
            MLog.h(TAG + ", showPromotionEngageDetailDialog : postsModel is null. just return");
            return;
        }
        if (fragmentManager == null) {
            MLog.h(TAG + ", showPromotionEngageDetailDialog : fragmentManager is null. just return");
            return;
        }
        PromotionEngageDetailBottomSheetDialog promotionEngageDetailBottomSheetDialog = new PromotionEngageDetailBottomSheetDialog(context, postsModel);
        promotionEngageDetailBottomSheetDialog.setCancelable(true);
        promotionEngageDetailBottomSheetDialog.show(fragmentManager, "pbbPromotionEngageDetailBottomSheetDialog");
    }

    public static void showDigitalGoodsFeedbackDialog(final Context context, final PostsModel postsModel, final FragmentManager fragmentManager) {
        if (context == null) {
            MLog.h(TAG + ", showDigitalGoodsFeedbackDialog : context is null. just return");
            return;
        }
        if (postsModel == null) {
            MLog.h(TAG + ", showDigitalGoodsFeedbackDialog : postsModel is null. just return");
            return;
        }
        if (fragmentManager == null) {
            MLog.h(TAG + ", showDigitalGoodsFeedbackDialog : fragmentManager is null. just return");
            return;
        }
        FeedbackBottomSheetDialog bottomSheetDialog = new FeedbackBottomSheetDialog(context, postsModel);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show(fragmentManager, "pbbFeedbackBottomSheetDialog");
    }

    /**
     * Only checks the list for null; an empty list is still shown.
     */
    public static void showUpvoteUserDialog(final Context context, final ArrayList<UpvoteUsersModel> aryUpvoteUsers, boolean isOwnPost, final FragmentManager fragmentManager) {
        if (context == null) {
            MLog.h(TAG + ", showUpvoteUserDialog : context is null. just return");
            return;
        }
        if (aryUpvoteUsers == null) {
            MLog.h(TAG + ", showUpvoteUserDialog : aryUpvoteUsers is null. just return");
            return;
        }
        if (fragmentManager == null) {
            MLog.h(TAG + ", showUpvoteUserDialog : fragmentManager is null. just return");
            return;
        }
        UpvoteUsersBottomSheetDialog bottomSheetDialog = new UpvoteUsersBottomSheetDialog(context, aryUpvoteUsers, isOwnPost);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show(fragmentManager, "pbbUpvoteUsersBottomSheetDialog");
    }

    /**
     * 로컬에 같은 이름의 파일이 있으면 그 경로를 돌려주고,
     * 없으면 다운로드를 시작한 뒤 원래 URL을 돌려준다.
     */
    public static String getLocalVideoFileUrl(Context context, String fileUrl){
        if (context == null) {
            MLog.h(TAG + ", getLocalVideoFileUrl : context is null. return empty");
            return "";
        }
        // The cache key is only the URL's last path segment, so two URLs ending in the same file
        // name share one cached file. A hit returns the local absolute path. A miss queues the
        // download on the video queue and returns the remote URL at once, so the first playback
        // streams and later calls find the saved file.
        fileUrl = Utils.guardNull(fileUrl);
        String fileName = getFileName(fileUrl);
        File file = context.getFileStreamPath(fileName);
        if(file.exists()){ //만약 동일한 파일이 존재하면... 굳이 새로운 파일을 다운받을 필요가 없다!
            return file.getAbsolutePath();
        } else {
            HashMap<String, String> mParams = new HashMap<>();
            InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, fileUrl,
                    response -> {
                        try {
                            if (response != null) {
                                // Writes into the app's private files directory, where
                                // getFileStreamPath looks, so the next call finds the file. The
                                // whole body arrives as one byte array and is written in one go,
                                // on the thread Volley delivers responses on (the main thread by
                                // default). A failure is only logged.
                                FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                                outputStream.write(response);
                                outputStream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                error.printStackTrace();
            }, mParams);
            RequestQueue volleyRequestQueue = getVideoRequestQueue(context);
            volleyRequestQueue.add(request);
        }
        return fileUrl;
    }

    /**
     * Keeps everything after the last '/': "media/clips/a.mp4" gives "a.mp4". A string with no '/'
     * comes back whole, because lastIndexOf gives -1 and the +1 makes the start 0. Any query
     * string stays part of the name.
     */
    private static String getFileName(String url){
        String fileName;
        fileName = Utils.guardNull(url);
        fileName = fileName.substring( fileName.lastIndexOf('/')+1, fileName.length() );
        return fileName;
    }

    /**
     * (1) 디바이스 정보를 불러온다.
     * (2) new UUID 값을 만든다.
     * 1을 UUID화 한 값과 2를 이어 붙여 디바이스 ID로 돌려준다.
     */
    public static String makeDeviceId() {
        // Build fields are joined with '#' and hashed by UUID.nameUUIDFromBytes, a name-based MD5
        // UUID, so the first 36 characters are the same on every call on one device build, while
        // the random UUID after the '-' changes each time. The result is 73 characters long and
        // must be stored through saveUUIDToStorage to be reused.
        String serial_str = Build.BOARD + "#" + Build.BRAND + "#" + Arrays.toString(Build.SUPPORTED_ABIS) + "#" + Build.DEVICE + "#" + Build.DISPLAY + "#" + Build.HOST
                + "#" + Build.ID + "#" + Build.MANUFACTURER + "#" + Build.MODEL + "#" + Build.PRODUCT + "#" + Build.TAGS + "#" + Build.TYPE + "#" + Build.USER + "#";
        String uuid_str = UUID.randomUUID().toString();
        MLog.h(TAG + ", makeDeviceId : deviceInfo=" + serial_str + ", uniqueID=" + uuid_str);
        return UUID.nameUUIDFromBytes(serial_str.getBytes(StandardCharsets.UTF_8)).toString() + "-" + uuid_str;
    }

    public static String readFromFile(Context context) {
        if (context == null) {
            MLog.h(TAG + ", readFromFile : context is null. return empty");
            return "";
        }
        // Reads files/PIBBLE/config.txt, the file writeToFile writes, and joins its lines with no
        // separator. A missing file throws FileNotFoundException, which is an IOException, so the
        // result is "". The streams are closed only when reading finishes without an exception.
        StringBuffer strBuffer = new StringBuffer("");
        File configFile = new File(context.getFilesDir()+"/PIBBLE", "config.txt");
        try {
            FileInputStream is = new FileInputStream(configFile);
            DataInputStream dis = new DataInputStream(is);
            BufferedReader br = new BufferedReader(new InputStreamReader(dis));
            String line;
            while ((line = br.readLine()) != null) {
                strBuffer.append(line);
            }
            dis.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return String.valueOf(strBuffer);
    }

    private static void writeToFile(Context context, String data) {
        if (context == null) {
            MLog.h(TAG + ", writeToFile : context is null. just return");
            return;
        }

        // Creates the PIBBLE folder if it is missing. FileWriter without the append flag truncates
        // the file, so append() here writes into an empty file and replaces the old contents.
        File configDir = new File(context.getFilesDir()+"/PIBBLE");
        if (!configDir.exists()) configDir.mkdir();
        try {
            File configFile = new File(configDir, "config.txt");
            FileWriter writer = new FileWriter(configFile);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveUUIDToStorage(Context context, String str_uuid) {
        if (context == null) {
            MLog.h(TAG + ", saveUUIDToStorage : context is null. just return");
            return;
        }
        // Stores the id in two places: in preferences under device_uuid, which requestRefreshToken
        // reads, and in config.txt as a one-key JSON object, which readFromFile returns as text. A
        // JSON error stops only the file write; the preference has already been saved.
        String deviceInfo = Utils.guardNull(str_uuid);
        getSavedPref(context).saveString("device_uuid", deviceInfo);
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("device_uuid", deviceInfo);
            writeToFile(context, jsonParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceUUID(Context context, String response) {
        if (context == null) {
            MLog.h(TAG + ", getDeviceUUID : context is null. return empty");
            return "";
        }
        String deviceUUID = "";
        try {
            // 데이터를 정상적으로 받았다면...
            JSONObject responseObject = new JSONObject(response);
            // optString gives "" when the key is absent, so a valid JSON object without
            // device_uuid still overwrites the stored value with "".
            deviceUUID = responseObject.optString("device_uuid");
        } catch (JSONException e) {
            e.printStackTrace();
            return deviceUUID;
        }
        // Runs only when parsing succeeded, so a bad response keeps the previous
        // device_uuid.
        getSavedPref(context).saveString("device_uuid", deviceUUID);
        return deviceUUID;
    }

    // 각 Post의 Impression 데이터를 로컬 DB에 추가
    public static void saveImpressionToSql(Context context, ImpressionModel impressionModel) {
        if ((context == null) || (impressionModel == null)) {
            MLog.e(TAG + ", saveImpressionToSql. context or impressionModel is null. just return!");
            return;
        }
        // Each database helper here opens its own DatabaseHelper and closes it before returning;
        // none of them keeps a connection open between calls.
        DatabaseHelper db = new DatabaseHelper(context);
        db.insertImpression(impressionModel);
        db.close();
    }

    public static ArrayList<ImpressionModel> getAllImpressions(Context context) {
        if (context == null) {
            MLog.h(TAG + ", getAllImpressions : context is null. return new ArrayList<>()");
            return new ArrayList<>();
        }
        ArrayList<ImpressionModel> aryImpressionModels = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper(context);
        if (db.getImpressionsCount() == 0) {
            db.close();
            return aryImpressionModels;
        }
        // Each pass reads the count and the full list again and copies element i, so the result
        // follows the order DatabaseHelper.getAllImpressions returns. Each model carries its row
        // id, the kind of value deleteImpressionsFromSql takes as its bound.
        for (int i=0 ; i < db.getImpressionsCount() ; i++) {
            Impression impression = db.getAllImpressions().get(i);
            ImpressionModel impressionModel = new ImpressionModel();
            impressionModel.type = impression.getType();
            impressionModel.postId = impression.getPostId();
            impressionModel.userId = impression.getUserId();
            impressionModel.promoId = impression.getPromoId();
            impressionModel.upvoteAmount = impression.getUpvote();
            impressionModel.timestamp = impression.getTimestamp();
            impressionModel.id = impression.getId();
            aryImpressionModels.add(impressionModel);
        }
        db.close();
        return aryImpressionModels;
    }

    /**
     * Returns 0 for a null context as well as for an empty table.
     */
    public static int impressionCount(Context context) {
        if (context == null) {
            MLog.h(TAG + ", impressionCount : context is null. return 0");
            return 0;
        }
        int count = 0;
        DatabaseHelper db = new DatabaseHelper(context);
        count = db.getImpressionsCount();
        db.close();

        return count;
    }

    /**
     * Removes every stored impression; deleteImpressionsFromSql keeps the rows stored after a
     * given id.
     */
    public static void deleteAllImpressionsFromSql(Context context) {
        if (context == null) {
            MLog.h(TAG + ", deleteAllImpressionsFromSql : context is null. just return");
            return;
        }
        DatabaseHelper db = new DatabaseHelper(context);
        db.deleteAllImpressions();
        db.close();
    }

    // Deletes the stored impressions up to this row id, keeping the ones stored after them.
    public static void deleteImpressionsFromSql(Context context, int upToId) {
        if (context == null) {
            MLog.h(TAG + ", deleteImpressionsFromSql : context is null. just return");
            return;
        }
        DatabaseHelper db = new DatabaseHelper(context);
        db.deleteImpressions(upToId);
        db.close();
    }

    /**
     * userId comes from the saved "id" preference; timestamp and id are left at their defaults
     * here. context is not null-checked.
     */
    public static ImpressionModel getImpressionFromPost(Context context, int postId, int promoId, int upvoteAmount, String type) {
        // 포스트로부터 Impression 추출
        ImpressionModel impressionModel = new ImpressionModel();
        impressionModel.type = type;
        impressionModel.postId = postId;
        impressionModel.userId = getReadPref(context).getIntValue("id");
        impressionModel.promoId = promoId;
        impressionModel.upvoteAmount = upvoteAmount;
        return impressionModel;
    }

    /*
     * Shared functionality
     */
    public static void shareTextAction(Context context, String shareBody, String sub, String title){
        // Null arguments become "" before the ACTION_SEND intent is built; the chooser, titled
        // with title, lets the user pick the app that receives the text.
        shareBody = Utils.guardNull(shareBody);
        sub = Utils.guardNull(sub);
        title = Utils.guardNull(title);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,sub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(sharingIntent, title));
    }

    /**
     * For Browser Calling
     */
    public static void openBrowser(Context context, String site) {
        site = Utils.guardNull(site);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(Utility.checkWebsite(site)) {
            intent.setData(Uri.parse("http://"+site));
        } else {
            intent.setData(Uri.parse(site));
        }
        context.startActivity(intent);
    }

    public static boolean checkWebsite(String site) {
        site = Utils.guardNull(site);

        return !site.contains("http://") && !site.contains("https://");
    }

    public static String truncate(String str, int len){
        str = Utils.guardNull(str);
        // Cuts to len characters and appends "...": ("abcdef", 3) gives "abc...", so the result
        // can be len + 3 long. A string no longer than len comes back unchanged; len must not be
        // negative.
        if (str.length() > len) str = str.substring(0,len)+"...";
        return str;
    }

    public static String getUserEmoName(String userName) {
        // First and last character, upper-cased: "alice" gives "AE", a one-letter name such as "j"
        // gives "JJ", and null or "" gives "NU".
        if ((userName == null) || (userName.length() == 0)) {
            return "NU";
        } else {
            return (String.valueOf(userName.charAt(0)) + String.valueOf(userName.charAt(userName.length() - 1))).toUpperCase();
        }
    }

    public static String getConvertedValue(String value, boolean isPIB) {
        if ((value == null) || value.equals("null")) {
            return "0";
        } else {
            // With isPIB, 100000 and above shows "Rich", and values above 1000 show thousands with
            // one truncated decimal: for 2345, 2345 / 1000 = 2 and 345 / 100 = 3, giving "2.3K".
            // Without isPIB, "M" starts at 1,000,000 and "K" above 1000, and a zero decimal is
            // dropped: 1,250,000 gives "1.2M", 3,000,000 gives "3M", 1,050 gives "1K". Exactly
            // 1000 falls through to formatBigDecimal.
            float fval = Utils.tryParseFloat0(value);

            if (isPIB) {
                if (fval >= 100000) {
                    return "Rich";
                } else if (fval > 1000) {
                    return ((int) (fval / 1000)) + "." + ((int) (fval % 1000))/100 + "K";
                } else {
                    // The BigDecimal is built from the original text unless the parsed value is 0,
                    // in which case "0" is used; so a nonzero value reaching here must be text
                    // that BigDecimal accepts.
                    return StringFormatter.formatBigDecimal(new BigDecimal(fval == 0 ? "0" : value), "#.#");
                }
            } else{
                if (fval >= 1e6f) {
                    int val1 = (int) (fval / 1e6f);
                    int val2 = (int) (fval % 1e6f)/100000;
                    if (val2 == 0){
                        return val1 + "M";
                    } else {
                        return val1 + "." + val2 + "M";
                    }
                } else if (fval > 1000) {
                    int val1 = (int) (fval / 1000);
                    int val2 = (int) (fval % 1000)/100;
                    if (val2 == 0){
                        return val1 + "K";
                    } else {
                        return val1 + "." + val2 + "K";
                    }
                } else {
                    return StringFormatter.formatBigDecimal(new BigDecimal(fval == 0 ? "0" : value), "#");
                }
            }
        }
    }

    // 앞쪽의 공백과 줄바꿈을 제거한다.
    public static String getWithoutLine(String message){
        // Only ' ' and '\n' are skipped; a tab or '\r' ends the scan. Text made only of spaces and
        // newlines, null, and "" all return "".
        String strMessage = "";
        if ((message != null) && !message.equals("")) {
            for (int i = 0; i < message.length(); i++) {
                String msg = message.substring(i,i+1);
                if (!msg.equals(" ") && !msg.equals("\n")) {
                    strMessage = message.substring(i);
                    break;
                }
            }
        }
        return strMessage;
    }

    public static String getUpperCaseString(String str) {
        // Upper-cases only the first character: "pibble" gives "Pibble". The string must not be
        // empty, since substring(0, 1) throws on "".
        str = Utils.guardNull(str);
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /*
     * remove leading '#'
     */
    public static String getStringWithoutFirstCharacter(String str){
        // Removes one leading '#' only: "##tag" gives "#tag". null or "" gives "", and other text
        // is returned unchanged.
        String result = "";
        if ((str != null) && !str.equals("")){
            if (str.charAt(0) != '#') {
                result = str;
            } else {
                result = str.substring(1);
            }
        }
        return result;
    }

    // remove leading '0'
    public static String getStringWithoutFirstZero(String str){
        // Removes a single '0' only: "007" gives "07", and "0" gives "".
        String result = "";
        if ((str != null) && (str.length() != 0)){
            if (str.charAt(0) != '0') {
                result = str;
            } else {
                result = str.substring(1);
            }
        }
        return result;
    }

    // remove all '#'
    public static String getStringWithoutSpecialCharacter(String str) {
        return Utils.guardNull(str).replaceAll("#", "");
    }


  // 스트링에 숫자가 포함되어 있는지 확인
    public static boolean stringContainsNumber(String s) {
        s = Utils.guardNull(s);
        // Only the ASCII digits 0–9 match; digits from other scripts do not.
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(s);
        return m.find();
    }

    // 스트링에 특수 문자가 있는지 확인
    public static boolean stringContainsSpecialCharacter(String s) {
        s = Utils.guardNull(s);
        // Any character other than ASCII letters, digits and space counts, so "_", "é" or a Hangul
        // letter all return true; "" returns false.
        Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(s);
        return m.find();
    }

    // 스트링에 대문자가 있는지 확인
    public static boolean stringContainsUppercaseCharacter(String s) {
        s = Utils.guardNull(s);
        boolean check = false;
        for (int i=0 ; i < s.length() ; i++) {
            // Character.isUpperCase also counts non-ASCII capitals such as "É".
            if (Character.isUpperCase(s.charAt(i))) {
                check = true;
                break;
            }
        }
        return check;
    }

    // 스트링 길이가 8자 이상인지 확인
    public static boolean stringContains8Characters(String s) {
        s = Utils.guardNull(s);
        return (s.length() >= 8);
    }

    // 스트링 길이가 6자 이상인지 확인
    public static boolean stringContains6Characters(String s) {
        s = Utils.guardNull(s);
        return (s.length() >= 6);
    }

    // 알파벳으로만 이루어져 있거나 숫자를 포함하는지 확인
    public static boolean stringContainsLettersOrNumbers(String s) {
        // True when the text is made entirely of ASCII letters, or contains a digit anywhere:
        // "abc" and "a1!" are true, while "abc!" and "" are false.
        boolean ret = false;
        s = Utils.guardNull(s);

        // 알파벳 패턴
        boolean isLetter = s.matches("[A-Za-z]+");

        // 숫자 패턴
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(s);
        boolean isNumber = m.find();

        if (isLetter || isNumber) { ret = true; }

        return ret;
    }

    public static String getRoundString(String value) {
        value = Utils.guardNull(value);
        String result = null;
        // Strips trailing '0' characters: "1.500" becomes "1.50", then "1.5", and the loop stops
        // at '5'. When the last character is not '0', the loop never runs and the result is null,
        // as for "12". "100" gives "1", "000" gives "", and the decimal point is kept, so "2.0"
        // gives "2.".
        int idx = value.length() - 1;
        while ((0 <= idx) && (Character.toString(value.charAt(idx))).equals("0")) {
            result = value.substring(0, idx);
            idx--;
        }
        return result;
    }

    public static String getTypeFromDate(String str_date, String sourceFormat, String targetFormat) {
        try {
            // Parses str_date in sourceFormat with English month names in the zone named "KST",
            // then formats with Android's DateFormat in the device's default zone, so the output
            // reflects local time. A parse failure returns "".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sourceFormat, Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("KST"));
            return (String) DateFormat.format(targetFormat, simpleDateFormat.parse(str_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes Milliseconds as Long and returns the time format - '00:00' or '00:00:00'
     */
    public static String getTimeFromMS(long time) {
        String strTime = "";

        // Hours appear only when nonzero, and minutes are zero-padded only after an hour: 65,000
        // ms gives "1:05", and 3,725,000 ms is 3725 s, that is 1 h 2 min 5 s, giving "1:02:05".
        // Anything under a minute gives "0:ss".
        int totalSeconds = (int) time / 1000;
        int seconds = totalSeconds % 60;
        int totalMinutes = totalSeconds / 60;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        if (hours == 0) {
            if (seconds < 10) {
                strTime = String.format(Locale.KOREA,"%d:0%d",minutes,seconds);
            } else {
                strTime = String.format(Locale.KOREA,"%d:%d",minutes,seconds);
            }
        } else {
            if (minutes < 10 && seconds < 10) {
                strTime = String.format(Locale.KOREA,"%d:0%d:0%d",hours,minutes,seconds);
            }
            if (minutes < 10 && seconds > 9) {
                strTime = String.format(Locale.KOREA,"%d:0%d:%d",hours,minutes,seconds);
            }
            if (minutes > 9 && seconds < 10) {
                strTime = String.format(Locale.KOREA,"%d:%d:0%d",hours,minutes,seconds);
            }
            if (minutes > 9 && seconds > 9) {
                strTime = String.format(Locale.KOREA,"%d:%d:%d",hours,minutes,seconds);
            }
        }
        return strTime;
    }

    // 1 = 오늘, 2 = 어제, 3 = 이번 달, 4 = 그 외 (파싱 실패 시 1)
    public static int checkingDate(String str_date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Parses in the device's default zone, since no zone is set here, while getCurrentDate
        // writes in "KST". yesterday is built with Calendar.add, so month and year boundaries
        // work: on the 1st, a date on the last day of the previous month returns 2. A later date
        // in the current month also returns 3.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar cal2 = Calendar.getInstance(); //앞의 cal에서 day를 1로 바꾸면 안된다.
        try {
            cal2.setTime(sd.parse(str_date)); //str_date -> date
            int day2 = cal2.get(Calendar.DAY_OF_MONTH);
            int month2 = cal2.get(Calendar.MONTH);
            int year2 = cal2.get(Calendar.YEAR);

            if (year == year2 && month == month2 && day == day2) {
                return 1;
            } else if (yesterday.get(Calendar.YEAR) == year2 && yesterday.get(Calendar.MONTH) == month2 && yesterday.get(Calendar.DAY_OF_MONTH) == day2) {
                return 2;
            } else if (year == year2 && month == month2) {
                return 3;
            } else {
                return 4;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public static String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Formats the current time in the "KST" zone, and the trailing Z is a quoted literal, not
        // a zone marker. getTimeAgo, isMoreThanMin and getTimeAgoWithoutYear parse in the same
        // zone, so the values they read from here round-trip.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.KOREA);
        sd.setTimeZone(TimeZone.getTimeZone("KST"));
        return sd.format(cal.getTime());
    }

    public static String getCurrentDate_yyyyMMdd() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Same zone as getCurrentDate, but eight bare digits: year, month, then day.
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        sd.setTimeZone(TimeZone.getTimeZone("KST"));
        return sd.format(cal.getTime());
    }
    public static String getTimeAgo(String str_date) {
        String timeAgo = "";
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        // Read in the zone getCurrentDate writes in.
        sd.setTimeZone(TimeZone.getTimeZone("KST"));
        try {
            long time = sd.parse(str_date).getTime();
            long now = System.currentTimeMillis();
            // DateUtils gives a localized phrase at minute resolution, such as "5 minutes ago"; a
            // parse failure returns "".
            timeAgo = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return timeAgo;
    }

    // min(분)값이 지났는지 확인
    public static boolean isMoreThanMin(String str_date, int min) {
        // Returns true while fewer than min minutes have passed, and also when the time is in the
        // future or not positive; it returns false once min or more minutes have passed, and on a
        // parse failure. Example: min 5 and a stamp 3 minutes old give 180,000 < 300,000, so true.
        boolean isCheck = false;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        sd.setTimeZone(TimeZone.getTimeZone("KST"));
        try {
            long time = sd.parse(str_date).getTime();
            long now = System.currentTimeMillis();

            // A parsed time below 10^12 ms is taken to be in seconds and multiplied by 1000.
            if (time < 1000000000000L){
                time *= 1000;
            }

            // unreal date
            if (time > now || time <= 0) {
                return true;
            }
            long diff = now - time;
            if (diff < (long) min * 60 * 1000) {
                isCheck = true;
            }
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return isCheck;
    }

    public static String getTimeAgoWithoutYear(Context context, String str_date) {
        String timeAgo = null;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        sd.setTimeZone(TimeZone.getTimeZone("KST"));
        try {
            long time = sd.parse(str_date).getTime();
            long now = System.currentTimeMillis();
            if (time < 1000000000000L){
                time *= 1000;
            }

            // unreal date
            if (time > now || time <= 0) {
                return null;
            }

            // Buckets the age: under 1 min is "just now", under 2 is "a min ago", under 50 is
            // whole minutes, 50–89 min is "an hour ago", under 24 h is whole hours, under 48 h is
            // "yesterday", 2–6 days is whole days, 7–13 days is "a week ago", and anything older
            // is "MMM d" via getTypeFromDate. 3 h 40 min shows 3, not 4, because the division
            // truncates. Future stamps return null, and parse failures return "".
            long diff = now - time;
            if (diff < MINUTE_MILLIS) {
                timeAgo = context.getString(R.string.just_now);
            } else if (diff < 2 * MINUTE_MILLIS) {
                timeAgo = context.getString(R.string.a_min_ago);
            } else if (diff < 50* MINUTE_MILLIS) {
                timeAgo = diff / MINUTE_MILLIS + " " + context.getString(R.string.minutes_ago);
            } else if (diff < 90* MINUTE_MILLIS) {
                timeAgo = context.getString(R.string.an_hour_ago);
            } else if (diff < 24* HOUR_MILLIS) {
                timeAgo = diff / HOUR_MILLIS + " " + context.getString(R.string.hours_ago);
            } else if (diff < 48* HOUR_MILLIS) {
                timeAgo = context.getString(R.string.yesterday);
            } else if ((diff / DAY_MILLIS) < 7) {
                timeAgo = diff / DAY_MILLIS + " " + context.getString(R.string.days_ago);
            } else if (7 <= (diff / DAY_MILLIS) && (diff / DAY_MILLIS) <= 13) {
                timeAgo = context.getString(R.string.a_week_ago);
            } else {
                timeAgo = Utility.getTypeFromDate(str_date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","MMM d");
            }

        } catch (ParseException e) {
            e.printStackTrace();
            timeAgo = "";
        }
        return timeAgo;
    }

    // 시작하는 날짜와 마지막 날짜를 던져주면, 시간순으로 어떤 날짜들이 해당 기간 내에 있는지 알아온다.
    public static List<Date> getDates(String d1,String d2){
        List<Date> dates = new ArrayList<>();
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        Date date1 = null;
        Date date2 = null;

        try {
            date1 = sd.parse(d1);
            date2 = sd.parse(d2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Steps one day at a time from d1, keeping its time of day, and includes each step not
        // after d2: from day 1 at 10:00 to day 3 at 09:00 gives day 1 and day 2, since day 3 at
        // 10:00 is after d2. If d1 is after d2, the list is empty. On a parse failure, any end not
        // yet parsed stays at the current time; d2 is never parsed when d1 fails.
        Calendar cal1 = Calendar.getInstance();
        if (date1 != null) cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        if (date2 != null) cal2.setTime(date2);

        while(!cal1.after(cal2)) {
            dates.add(cal1.getTime());
            cal1.add(Calendar.DATE, 1);
        }
        return dates;
    }

    // For TextView Expended
    //TextView tv, init 시 maxline 값과 viewmore 값을 넣어주자...
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final String date, final boolean viewMore) {
        if (tv == null) {
            MLog.h(TAG + ", makeTextViewResizable : tv is null. just return");
            return;
        }
        // The full text is stored in the view's tag on the first call only, and later calls reuse
        // it, so a recycled view needs its tag cleared before new text is set.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        // Work waits for the next layout pass, when getLineCount and getLayout are valid, and the
        // listener removes itself so it runs once per call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                // Cuts at the end of line maxLine and drops expandText.length() - 1 more
                // characters to make room for " " + expandText; the result is re-parsed as HTML
                // before expandText is made clickable. When maxLine is 0 or less, or the text
                // fits, " " + date is appended in a light grey span instead.
                if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " "
                            + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            Utility.addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString(), Html.FROM_HTML_MODE_COMPACT), tv, date, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    String text = tv.getText().toString() + " "
                            + date;
                    Spannable str = new SpannableString(text);
                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#E3E3E3")), tv.getText().toString().length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(str, TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final String date, final String spannableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // Links only the first occurrence of spannableText. A click with viewMore restores the
        // stored full text and re-runs with maxLine -1, which shows all of it plus the date, with
        // no link. A click without viewMore collapses to 3 lines ending in ".. More", whose next
        // click expands again.
        if (str.contains(spannableText)) {
            ssb.setSpan(new CustomSpannable(false) {
                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, -1, "", date, false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 3, ".. More", "", true);
                    }

                }
            }, str.indexOf(spannableText), str.indexOf(spannableText) + spannableText.length(), 0);
        }
        return ssb;
    }

    // 뷰를 터치하면 click 처리 후 대시보드의 추가 탭을 닫는다.
    public static void dismissTouch(View view) {
        if (view == null) {
            MLog.h(TAG + ", dismissTouch : tv is null. just return");
            return;
        }
        // The listener runs for every touch event, so performClick and onClickAddTab fire on down,
        // move and up alike; returning false lets the view handle each event normally afterwards.
        view.setOnTouchListener((v, event) -> {
            v.performClick();
            DashboardFragment.onClickAddTab(false, false, false);
            return false;
        });
    }

    // 재전송 타이머 설정
    public static void resendCodeTimer(final Context context, final Button btn) {
        if (context == null) {
            MLog.h(TAG + ", resendCodeTimer : context is null. just return");
            return;
        }
        // Disables the button for 30 s and shows the remaining whole seconds, rounded down each
        // second, then re-enables it; it stops at the first tick after the screen is destroyed.
        // btn must not be null.
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                    cancel();
                    return;
                }
                btn.setText(String.format(Locale.KOREA, "%s %d", context.getString(R.string.resend_code_after), millisUntilFinished / 1000));
                btn.setEnabled(false);
            }
            public void onFinish() {
                btn.setText(context.getString(R.string.resend_code));
                btn.setEnabled(true);
            }
        }.start();
    }

    public static void checkPhoneVerify(final AppCompatActivity context) {
        if (context == null) {
            MLog.h(TAG + ", checkPhoneVerify : context is null. just return");
            return;
        }
        Dialog alertDialog = new AlertHorizontalDialog(context, null, context.getString(R.string.phone_verify_message), context.getString(R.string.cancel),context.getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int which) {
                // Only which == 1 opens VerifyPhoneActivity with the slide transition; any other
                // value just closes the dialog.
                if (which == 1){
                    Intent intent = new Intent(context, VerifyPhoneActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }
                dismiss();
            }
        };

        if (alertDialog.getWindow() != null) { alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); }
        alertDialog.show();
    }

    public static boolean getSeedHash() {
        String hash = ScwService.getInstance().getSeedHash();
        // Returns true only when ScwService returns a non-null, non-empty seed hash.
        return (hash != null) && ((hash.length() > 0));
    }

    /**
     * Gets a string representing the bytes as hexadecimal (base16).
     *
     * @param bytes the bytes to convert.
     * @param offset the starting offset into the bytes.
     * @param len the number of bytes to convert.
     * @param allowPrefix true to allow a prefix of 0x, false to disallow.
     *
     * @return the hexadecimal string.
     */
    public static String toHexString(byte[] bytes, int offset, int len, boolean allowPrefix) {
        StringBuilder builder = new StringBuilder();
        if (allowPrefix) {
            builder.append("0x");
        }
        for (int i = offset; i < (offset + len); i++) {
            // Each byte is masked with 0xFF, so negative bytes print as 80–ff, two lowercase
            // digits each: {0x0A, (byte) 0xFF} with offset 1, len 1 and no prefix gives "ff".
            // offset + len must not exceed bytes.length, or the loop throws
            // ArrayIndexOutOfBoundsException.
            int value = bytes[i] & 0xFF;
            builder.append(String.format("%02x", value));
        }
        return builder.toString();
    }
    /*
     * ex) byte[] bytes = new byte[2] {0x30, 0x0D}
     * bytes.toHexString() = 0x300d
     */
    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, 0, bytes.length, true);
    }

    public static float getImageViewHeight(int originalWidth, int originalHeight) {
        // Keeps the aspect ratio at full device width: with Constants.g_deviceWidth 1080, an
        // 800×600 image gives 1080 × 600 / 800 = 810. The division is in float, so originalWidth 0
        // yields Infinity or NaN instead of an exception.
        return ((float) Constants.g_deviceWidth * originalHeight / originalWidth);
    }

    public static void showDevMode(final Activity activity) {
        if (activity == null) {
            MLog.h(TAG + ", showDevMode : activity is null. just return");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_devmode, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        final EditText edtDevPwd = view.findViewById(R.id.edtDevPwd);
        edtDevPwd.setText("");

        Button btnPostive =  view.findViewById(R.id.btnPositive);
        btnPostive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens DevModeActivity only when the typed text equals a fixed code; a wrong
                // entry clears the field and leaves the dialog open for another try.
                if (Utils.guardNull(edtDevPwd.getText().toString()).equals("333")) {
                    Intent intent = new Intent(activity, DevModeActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    dialog.dismiss();
                } else {
                    edtDevPwd.setText("");
                }
            }
        });
        dialog.show();
    }

    /**
     * SnsLoginModel 가져오기 [Type, Email, ID]
     * @param context   Context
     * @return          SnsLoginModel Class
     */
    public static SnsLoginModel readSnsLoginInfo(Context context) {
        MLog.h(TAG + ", readSnsLoginInfo start...");
        if (context == null) {
            MLog.h(TAG + ", SnsLoginModel : context is null");
            return null;
        }
        try {
            // Each field is null-guarded, so a returned model has no null fields; null comes back
            // only for a null context, or when an exception is thrown while reading.
            SnsLoginModel snsLoginModel = new SnsLoginModel();
            snsLoginModel.type = Utils.guardNull(getReadPref(context).getStringValue("KEY_SNSLOGIN_TYPE"));
            snsLoginModel.email = Utils.guardNull(getReadPref(context).getStringValue("KEY_SNSLOGIN_EMAIL"));
            snsLoginModel.id = Utils.guardNull(getReadPref(context).getStringValue("KEY_SNSLOGIN_ID"));
            return snsLoginModel;
        } catch (Exception e) {
            MLog.e(TAG + ", readSnsLoginInfo : " + e.getMessage());
            return null;
        }
    }

    /**
     * SnsLoginModel 초기화 [Type, Email, ID]
     * @param context   Context
     */
    public static void resetSnsLoginInfo(Context context) {
        MLog.h(TAG + ", resetSnsLoginInfo start...");
        if (context == null) {
            MLog.h(TAG +", resetSnsLoginInfo : context is null");
            return;
        }
        try {
            // Clears by saving "" under all three keys rather than removing them.
            Utility.getSavedPref(context).saveString("KEY_SNSLOGIN_TYPE", "");
            Utility.getSavedPref(context).saveString("KEY_SNSLOGIN_EMAIL", "");
            Utility.getSavedPref(context).saveString("KEY_SNSLOGIN_ID", "");
        } catch (Exception e) {
            MLog.e(TAG + ", resetSnsLoginInfo : " + e.getMessage());
        }
    }

    public static void saveSnsLoginInfo(Context context, SnsLoginModel snsLoginModel) {
        MLog.h(TAG + ", saveSnsLoginInfo start...");
        if (context == null) {
            MLog.h(TAG + ", saveSnsLoginInfo : context is null");
            return;
        }
        if (snsLoginModel == null) {
            MLog.h(TAG + ", saveSnsLoginInfo : model is null");
            return;
        }
        // An empty type, email or id leaves all three stored values unchanged, so this check never
        // writes a partial triple.
        if (Utils.isEmpty(snsLoginModel.type) || Utils.isEmpty(snsLoginModel.email) || Utils.isEmpty(snsLoginModel.id)) {
            MLog.e(TAG + ", saveSnsLoginInfo : type is null or email is null or id is null. just return!");
            return;
        }

        try {
            Utility.getSavedPref(context).saveString("KEY_SNSLOGIN_TYPE", Utils.guardNull(snsLoginModel.type));
            Utility.getSavedPref(context).saveString("KEY_SNSLOGIN_EMAIL", Utils.guardNull(snsLoginModel.email));
            Utility.getSavedPref(context).saveString("KEY_SNSLOGIN_ID", Utils.guardNull(snsLoginModel.id));
            MLog.h(TAG + ", saveSnsLoginInfo : type=" + snsLoginModel.type + ", email=" + snsLoginModel.email + ", id=" + snsLoginModel.id);
        } catch (Exception e) {
            MLog.h(TAG + ", saveSnsLoginInfo : " + e.getMessage());
        }
    }

    // GIF는 Glide로, 그 외 이미지는 UniversalImageLoader로 표시한다.
    public static boolean bindImageUrlWithGif(Context mContext, ImageView imgView, String img_Url) {
        if ((mContext == null) || (imgView == null) || Utils.isEmpty(img_Url)) { return false; }
        // Only a URL ending in ".gif", ignoring case, goes to Glide, so it animates; a GIF URL
        // with a query string after the extension goes to ImageLoader. true means the load was
        // started, not finished; false means a null or empty argument, or an exception while
        // starting the load.
        if (img_Url.toLowerCase().endsWith(".gif")) {
            try {
                DrawableImageViewTarget gifImage = new DrawableImageViewTarget(imgView);
                Glide.with(mContext).load(img_Url).into(gifImage);
            } catch (Exception e) {
                MLog.h(TAG + ", bindImageUrlWithGif.(DrawableImageViewTarget & Glide.with) e=" + e.toString());
                return false;
            }
        } else {
            try {
                ImageLoader.getInstance().displayImage(img_Url, imgView);
            } catch (Exception e) {
                MLog.h(TAG + ", bindImageUrlWithGif,(imageLoader) e=" + e.toString());
                return false;
            }
        }
        return true;
    }
}
