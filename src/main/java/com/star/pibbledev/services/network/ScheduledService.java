/*
 * Background Android service that runs two repeating timer jobs: refreshing the auth tokens
 * through a Volley POST and posting stored impressions through ServerRequest. A successful refresh
 * writes the new tokens to preferences. For impressions the service is its own RequestListener,
 * and postedUpToId allows one outstanding post at a time. succeeded and failed clear postedUpToId,
 * and a success with a body also deletes the stored impressions up to the highest id that was
 * sent.
 */
package com.star.pibbledev.services.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.ImpressionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduledService extends Service implements RequestListener {

    /**
     * One Timer thread runs both tasks, so a slow run of one delays the other.
     */
    private final Timer timer = new Timer();

    /**
     * Created on the first token refresh, so it can still be null when the service is destroyed.
     */
    private RequestQueue queue;

    // Highest row id among the impressions posted and not yet answered; -1 while none are.
    private volatile int postedUpToId = -1;

    @Override
    public void onCreate() {
        super.onCreate();

        // Refresh the auth tokens every 25 minutes
        int INITIAL_DELAY = 30000;
        // 25 * 60 * 1000 = 1,500,000 ms; the first refresh runs 30 s after creation.
        int regularTokenUpTime = 25 * 60 * 1000;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                gettingRefreshToken();
            }
        }, INITIAL_DELAY, regularTokenUpTime);

        // Post stored impressions every 10 seconds
        int INITIAL_IMPRESSION_DELAY = 10000;
        // The first impression post runs 10 s after creation.
        int impressionsPostUpTime = 10 * 1000;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendImpressionData();
            }
        }, INITIAL_IMPRESSION_DELAY, impressionsPostUpTime);

    }
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients that try to bind get no binder.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops future runs of both tasks; a run already in progress is not
        // interrupted.
        timer.cancel();
        if (queue != null) {
            queue.stop();
        }
    }

    private void gettingRefreshToken() {
        final Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Content-Type", "application/json");
        // The bearer credential here is the refresh token, not the access token.
        headerParams.put("Authorization", String.format("Bearer %s", Utility.getReadPref(this).getStringValue("refresh_token")));

        if (queue == null) {
            // The application context is used so the queue does not hold a reference to the
            // service itself.
            queue = Volley.newRequestQueue(getApplicationContext());
        }

        // Errors are ignored, so the stored tokens stay as they are until the next scheduled
        // refresh.
        JsonObjectRequest sendRequest = new JsonObjectRequest(Request.Method.POST,
                BackendAPI.refreshTokens, new JSONObject(),
                this::saveTokenInfo,
                error -> {

                }) {

            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }

        };


        sendRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(sendRequest);

    }

   private void saveTokenInfo(JSONObject response) {
        // optString yields an empty string for a missing key, so a response without a field
        // overwrites the saved value with an empty one.
        Utility.getSavedPref(this).saveString("access_token", response.optString("access_token"));
        Utility.getSavedPref(this).saveString("refresh_token", response.optString("refresh_token"));
        Utility.getSavedPref(this).saveString("expires_in", response.optString("expires_in"));
    }

    private void sendImpressionData() {
        int count = Utility.impressionCount(this);
        // Posts nothing while no impressions are stored, or while the last post is unanswered.
        if (count == 0 || postedUpToId != -1) {
            return;
        }
        String access = Utility.getReadPref(this).getStringValue("access_token");
        ArrayList<ImpressionModel> impressions = Utility.getAllImpressions(this);
        // Example: stored ids 3, 7 and 5 raise postedUpToId from -1 to 7, the bound later passed
        // to the delete.
        for (ImpressionModel impression : impressions)
            postedUpToId = Math.max(postedUpToId, impression.id);
        // Passing this as the listener routes the reply to succeeded or failed below.
        ServerRequest.getSharedServerRequest().postImpressions(this, this, access, impressions);
    }

    // ----- Server Response Data

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void succeeded(JSONObject objResult) {
         // The id is copied before the reset, which runs even on a null body so the next post can
         // proceed.
         int sentUpToId = postedUpToId;
         postedUpToId = -1;
         if (objResult == null) {
            // With a null body nothing is deleted, and the same impressions are posted again on
            // the next run.
            return;
         }
        // A non-null success body clears the stored impressions that were sent; ones stored since
        // wait for the next post.
        Utility.deleteImpressionsFromSql(this, sentUpToId);
    }

    @Override
    public void failed(String strError, int errorCODE) {
        // Nothing is deleted here, so the unsent impressions and any newer ones go out on the next
        // run.
        postedUpToId = -1;
    }
}
