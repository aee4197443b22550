/*
 * Sends the app's HTTP calls through Volley and reports each result to a listener callback. Every
 * method builds a request, attaches caller headers, a form body, JSON body or query string, sets a
 * 10-second retry policy and adds it to one queue shared by the process. Volley later delivers the
 * reply: text replies are parsed into JSON here, and JSON request types parse their own replies.
 * An HTTP error becomes its body text and status code; a failure with no HTTP response becomes a
 * fixed message, with 400 where the listener takes a code. Upload methods read files through
 * FileManager and turn images into resized JPEG parts.
 */
package com.star.pibbledev.services.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.star.pibbledev.services.global.FileManager;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerMethod {
    /**
     * Prefix for every log line in this class, so all request traces can be filtered together.
     */
    private final static String TAG = "pbbServerMethod";

    // log
    private static final boolean logStartRequestUrl = true;
    /**
     * Both flags are compile-time constants, so the logging branches they guard are fixed when the
     * class is built. The end message is written right after the request is queued, not when the
     * reply arrives, so a start/end pair only brackets the enqueuing.
     */
    private static final boolean logEndRequestUrl = true;

    /**
     * Created lazily by getQueue and never cleared or replaced, so every request from every caller
     * goes through the same worker threads and cache.
     */
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so two threads calling at once cannot each create a queue. It stores the
     * application context rather than the passed one, so the long-lived queue does not keep an
     * Activity alive.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * Appends params to the URL's query string for methods whose params cannot travel in a body.
     * Example: "/posts?page=2" with {page=3, q=a} becomes "/posts?page=2&q=a". Values are
     * percent-encoded by Uri.Builder, and the order of added pairs follows the map's iteration
     * order.
     */
    private static String withQuery(String url, Map<String, String> params) {
        // A null or empty map returns the URL string untouched, without parsing it.
        if (params == null || params.isEmpty()) { return url; }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A param the URL already carries is not sent twice.
            if (uri.getQueryParameter(entry.getKey()) == null) { builder.appendQueryParameter(entry.getKey(), entry.getValue()); }
        }
        return builder.build().toString();
    }

    /**
     * Form POST: params are form-encoded into the request body by StringRequest, and headerParams
     * replaces the library's default headers. The reply is read as text and must be a JSON object.
     */
    static void Post(Context context, String requestURL, final Map<String, String> headerParams, final Map<String, String> params, final RequestListener listener) {
        if(logStartRequestUrl) { MLog.h(TAG + ", Post start.... requestURL=" + requestURL); }

        // All calls share one queue, started on first use and kept for the process lifetime.
        RequestQueue queue = getQueue(context);
        // Nothing in this method checks whether params or headerParams are null; both are handed
        // to Volley unchanged through the overrides below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL,
                response -> {
                    try {
                        // The reply text must be a single JSON object; an array or plain text
                        // fails here and is reported as "JSON parsing exception." with 400, not
                        // the server's real status.
                        JSONObject jsonResult = new JSONObject(response);
                        listener.succeeded(jsonResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.failed("JSON parsing exception.", 400);
                    }
                },
                volleyError -> {
                    // A networkResponse exists only when the server answered with an HTTP status.
                    // Timeouts and lost connections have none and fall to the else branch, so a
                    // 400 from this method may not mean the server was reached.
                    if(volleyError != null && volleyError.networkResponse != null) {
                        // The error body is decoded as UTF-8 and passed on unchanged, so callers
                        // can parse the server's own error message.
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }
        };

        // 10 000 ms timeout with the library's default retry count. A backoff multiplier of 1.0
        // adds the current timeout to itself on each retry, so a retried request waits 10 s, then
        // 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", Post End====== requestURL=" + requestURL); }
    }

    /**
     * JSON POST: param is serialized as the body by JsonObjectRequest, and the reply is parsed by
     * Volley itself. A reply that is not a JSON object becomes a parse error without a
     * networkResponse, so it arrives as "server error." with 400.
     */
    static void PostWithJsonParam(Context context, String requestURL, final Map<String, String> headerParams, final JSONObject param, final RequestListener listener) {
        if(logStartRequestUrl) { MLog.h(TAG + ", PostWithJsonParam start.... requestURL=" + requestURL); }

        RequestQueue queue = getQueue(context);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, requestURL, param,
                listener::succeeded,
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;

                        // This failure path checks the listener for null before calling it.
                        if (listener != null) { listener.failed(body, errorCode); }
                    } else {
                        if (listener != null) { listener.failed("server error.", 400); }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", PostWithJsonParam End====== requestURL=" + requestURL); }
    }

    /**
     * Form POST to the fixed password-reset endpoint. It sends no caller headers, so the request
     * carries only the library's default headers. Unlike the other methods, it writes no start or
     * end log lines.
     */
    static void PostEncoder(Context context, final Map<String, String> params, final RequestListener listener) {
        RequestQueue queue = getQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, BackendAPI.postResetPassword,
                response -> {
                    try {
                        JSONObject jsonResult = new JSONObject(response);
                        listener.succeeded(jsonResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.failed("JSON parsing exception.", 400);
                    }
                },
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Declares the form encoding and UTF-8 charset for the body built from params.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * JSON PUT, built like PostWithJsonParam: param becomes the body, and the reply must parse as
     * a JSON object or it is reported as "server error." with 400.
     */
    static void Put(Context context, String requestURL, final Map<String, String> headerParams, final JSONObject param, final RequestListener listener) {
        if(logStartRequestUrl) { MLog.h(TAG + ", Put start.... requestURL=" + requestURL); }

        RequestQueue queue = getQueue(context);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.PUT, requestURL, param,
                listener::succeeded,
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", Put End====== requestURL=" + requestURL); }
    }

    //  Patch
    static void Patch(Context context, String requestURL, final Map<String, String> headerParams, final JSONObject param, final RequestListener listener) {
        // JSON PATCH, identical in shape to Put apart from the HTTP method.
        if(logStartRequestUrl) { MLog.h(TAG + ", Patch start... requestURL=" + requestURL); }

        RequestQueue queue = getQueue(context);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.PATCH, requestURL, param,
                listener::succeeded,
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", Patch End====== requestURL=" + requestURL); }
    }

    // Get
    static void Get(Context context, String requestURL, final Map<String, String> headerParams, final Map<String, String> params, final RequestListener listener) {
        // Query GET: params go into the URL through withQuery. Volley's default stack writes no
        // body for GET, so the getParams override below does not change what is sent.
        if(logStartRequestUrl) { MLog.h(TAG + ", Get start... requestURL=" + requestURL); }

        RequestQueue queue = getQueue(context);
        // The URL is rebuilt from params here, but the start and end logs show the original
        // requestURL without the query.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, withQuery(requestURL, params),
                response -> {
                    try {
                        JSONObject jsonResult = new JSONObject(response);
                        listener.succeeded(jsonResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.failed("JSON parsing exception.", 400);
                    }
                },
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", Get End====== requestURL=" + requestURL); }
    }

    /**
     * GET with a JSON body. Because the default stack writes no body for GET, param does not reach
     * the server. Values must already be in requestURL, and the reply must be a JSON object.
     */
    static void GetWithJsonParam(Context context, String requestURL, final Map<String, String> headerParams, final JSONObject param, final RequestListener listener) {
        if(logStartRequestUrl) { MLog.h(TAG + ", GetWithJsonParam start... requestURL=" + requestURL); }

        RequestQueue queue = getQueue(context);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, requestURL, param,
                listener::succeeded,
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", GetWithJsonParam End====== requestURL=" + requestURL); }
    }

    // Delete
    static void Delete(Context context, String requestURL, final Map<String, String> headerParams, final Map<String, String> params, final RequestListener listener) {
        // Query DELETE, built like Get: params are appended to the URL, and the reply text is
        // parsed into a JSON object here.
        if(logStartRequestUrl) { MLog.h(TAG + ", Delete start... requestURL=" + requestURL); }

        RequestQueue queue = getQueue(context);
        // A key already present in requestURL keeps its URL value, and the map's value for that
        // key is dropped.
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, withQuery(requestURL, params),
                response -> {
                    try {
                        JSONObject jsonResult = new JSONObject(response);
                        listener.succeeded(jsonResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.failed("JSON parsing exception.", 400);
                    }
                },
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }


            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", Delete End====== requestURL=" + requestURL); }
    }

    /**
     * The reply is parsed by JsonObjectRequest, so an empty or non-object reply to this DELETE
     * reaches the listener as "server error." with 400.
     */
    static void DeleteJSONParams(Context context, String requestURL, final Map<String, String> headerParams, final JSONObject param, final RequestListener listener) {
        // DELETE. HurlStack writes no body for it, so param never reaches the server: a caller puts
        // its values in the URL. Like the other methods here, it uses the shared queue.
        if(logStartRequestUrl) { MLog.h(TAG + ", DeleteJSONParams start... requestURL=" + requestURL); }

        // The shared queue runs on the default stack, which is HurlStack.
        RequestQueue queue = getQueue(context);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.DELETE, requestURL, param,
                listener::succeeded,
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", DeleteJSONParams End====== requestURL=" + requestURL); }
    }

    /**
     * GET whose reply must be a JSON array. The array goes to succeedGetArray instead of
     * succeeded, and any other reply shape is reported as "server error." with 400. The param
     * array is not sent, for the same no-body reason as GetWithJsonParam.
     */
    static void jsonArrayGetWithJsonParam(Context context, String requestURL, final Map<String, String> headerParams, final JSONArray param, final RequestListener listener) {
        if(logStartRequestUrl) { MLog.h(TAG + ", jsonArrayGetWithJsonParam start... requestURL=" + requestURL); }

        RequestQueue queue = getQueue(context);
        JsonArrayRequest stringRequest = new JsonArrayRequest(Request.Method.GET, requestURL, param,
                listener::succeedGetArray,
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", jsonArrayGetWithJsonParam End====== requestURL=" + requestURL); }
    }

    // Image Download
    static void Download(final Context context, String requestURL, final Map<String, String> headerParams, DownloadListener listener) {
        // Fetches raw bytes with POST and the caller's headers, and sends no body parameters.
        // Failures report only the error text, without the HTTP status.
        if(logStartRequestUrl) { MLog.h(TAG + ", Download start... requestURL=" + requestURL); }

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST, requestURL,
                asset -> {
                    // When the request yields a null asset, neither callback runs, so the caller
                    // gets no result at all.
                    if(asset != null) {
                        listener.DownloadSuccess(asset);
                    }
                },
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        listener.DownloadFailed(body);
                    } else {
                        listener.DownloadFailed("server error.");
                    }
                }, headerParams);

        RequestQueue mQueue = getQueue(context);
        request.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        mQueue.add(request);

        if(logEndRequestUrl) { MLog.h(TAG + ", Download End====== requestURL=" + requestURL); }
    }

    /**
     * Same as Download, except that the bytes are fetched with GET.
     */
    static void commerceImageDownload(final Context context, String requestURL, final Map<String, String> headerParams, DownloadListener listener) {
        if(logStartRequestUrl) { MLog.h(TAG + ", commerceImageDownload start... requestURL=" + requestURL); }

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, requestURL,
                asset -> {
                    if(asset != null) {
                        listener.DownloadSuccess(asset);
                    }
                },
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        listener.DownloadFailed(body);
                    } else {
                        listener.DownloadFailed("server error.");
                    }
                }, headerParams);

        // Also uses the shared queue, so downloads and API calls are scheduled together.
        RequestQueue mQueue = getQueue(context);
        request.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        mQueue.add(request);

        if(logEndRequestUrl) { MLog.h(TAG + ", commerceImageDownload End====== requestURL=" + requestURL); }
    }

    // Single file upload: video as is, image resized
    static void fileUploadWithPath(final Context context, String requestURL, final Map<String, String> headerParams, final String filepath, final String keyValue, final Map<String, String> params, final RequestListener listener) {
        if(logStartRequestUrl) { MLog.h(TAG + ", fileUploadWithPath start... requestURL=" + requestURL); }

        // Multipart PUT with the caller's headers, text params and one file part under keyValue.
        // The reply bytes are decoded with the platform default charset, which is UTF-8 on
        // Android, then parsed as a JSON object.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.PUT, requestURL,
                response -> {
                    try {
                        JSONObject jResult = new JSONObject(new String(response.data));
                        listener.succeeded(jResult);
                    } catch (JSONException e) {
                        // A reply that is not a JSON object is reported through failed().
                        e.printStackTrace();
                        listener.failed("JSON parsing exception.", 400);
                    }
                }, volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        // Logs the raw error body and status before the listener sees them.
                        // guardNull keeps the log call working if the body is null.
                        if (logEndRequestUrl) { MLog.e(TAG + ", fileUploadWithPath : body=" + Utils.guardNull(body) + ", errorCode=" + errorCode); }
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            // The file is read and resized here, when the body is built, not when
            // fileUploadWithPath is called. A file that changes or disappears in between affects
            // what is sent.
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part's file name is the current time in milliseconds, so uploads made within
                // the same millisecond get the same name.
                long imageName = System.currentTimeMillis();

                if (Utils.isVideoType(filepath)) {
                    // A video is sent byte for byte. It is always labelled video/mp4, while its
                    // name keeps the file's own extension.
                    params.put(keyValue, new DataPart(imageName + Utils.getExtension(filepath), FileManager.getFileDataFromPath(filepath), "video/mp4"));
                } else { // image
                    // target size is packed as width * 100000 + height
                    int size = FileManager.getTargetImageSize(filepath);
                    // The packed size is split back into width and height. Example: 108001920 /
                    // 100000 = 1080 wide and 108001920 % 100000 = 1920 high, then the image is
                    // cropped to that size.
                    Bitmap bitmap = FileManager.getResizeImage(size/100000, size % 100000, ScalingUtilities.ScalingLogic.CROP, true, filepath);

                    // If the image cannot be decoded or resized, no file part is added and the
                    // request still goes out with only the text params.
                    if (bitmap != null) {
                        params.put(keyValue, new DataPart(imageName + ".jpg", FileManager.getFileDataFromDrawable(bitmap), "image/jpeg"));
                    }
                }

                return params;
            }
        };

        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        getQueue(context).add(volleyMultipartRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", fileUploadWithPath End====== requestURL=" + requestURL); }
    }

    // twoFile : original_media + edited media
    static void digitalGoodsFileUploadWithPath(final Context context, String requestURL, final Map<String, String> headerParams, final String filepath, final String originalPath, final String keyValue, final Map<String, String> params, final RequestListener listener) {
        if(logStartRequestUrl) { MLog.h(TAG + ", digitalGoodsFileUploadWithPath start... requestURL=" + requestURL); }

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.PUT, requestURL,
                response -> {
                    try {
                        JSONObject jResult = new JSONObject(new String(response.data));
                        listener.succeeded(jResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.failed("JSON parsing exception.", 400);
                    }
                }, volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        // The log label names fileUploadWithPath even though this method produced
                        // it.
                        if (logEndRequestUrl) { MLog.e(TAG + ", fileUploadWithPath : body=" + Utils.guardNull(body) + ", errorCode=" + errorCode); }
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                // An empty filepath sends no file parts at all, not even the original, so only the
                // text params go out.
                if(!Utils.isEmpty(filepath)) {
                    long imageName = System.currentTimeMillis();

                    // A video is sent alone. originalPath is ignored for videos.
                    if (Utils.isVideoType(filepath)) {
                        params.put(keyValue, new DataPart(imageName + Utils.getExtension(filepath), FileManager.getFileDataFromPath(filepath), "video/mp4"));
                    } else { // image
                        // The original image is sent raw, without resizing, under the fixed key
                        // "original_media". It shares the timestamp name with the edited part,
                        // adding "_original" before the extension.
                        if(!Utils.isEmpty(originalPath)) {
                            DataPart dataPart = new DataPart(imageName + "_original.jpg", FileManager.getFileDataFromPath(originalPath), "image/jpeg");
                            params.put("original_media", dataPart);
                            MLog.h(TAG + ", original_media : newPath=" + imageName + "_original.jpg, originalPath=" + originalPath + ", mage/jpeg");
                        }

                        // Same packing as in fileUploadWithPath: size / 100000 gives the width and
                        // size % 100000 gives the height of the edited image's crop target.
                        int size = FileManager.getTargetImageSize(filepath);
                        Bitmap bitmap = FileManager.getResizeImage(size/100000, size%100000, ScalingUtilities.ScalingLogic.CROP, true, filepath);

                        // If the edited image fails to decode, the original can still be sent
                        // without it.
                        if (bitmap != null) {
                            params.put(keyValue, new DataPart(imageName + ".jpg", FileManager.getFileDataFromDrawable(bitmap), "image/jpeg"));
                        }
                    }
                }

                return params;
            }
        };

        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        getQueue(context).add(volleyMultipartRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", digitalGoodsFileUploadWithPath End====== requestURL=" + requestURL); }
    }

    /**
     * Multipart POST that uploads one image under keyValue, with no text params. The part is
     * always treated as an image, so a video path here is decoded as a picture.
     */
    static void fileUploadWithPathPost(final Context context, String requestURL, final Map<String, String> headerParams, final String filepath, final String keyValue, final RequestListener listener) {
        if(logStartRequestUrl) { MLog.h(TAG + ", fileUploadWithPathPost start... requestURL=" + requestURL); }

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, requestURL,
                response -> {
                    try {
                        // A reply that is not a JSON object is reported through failed().
                        JSONObject jResult = new JSONObject(new String(response.data));
                        listener.succeeded(jResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.failed("JSON parsing exception.", 400);
                    }
                }, volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        String body = new String(volleyError.networkResponse.data, StandardCharsets.UTF_8);
                        int errorCode = volleyError.networkResponse.statusCode;
                        listener.failed(body, errorCode);
                    } else {
                        listener.failed("server error.", 400);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                long imageName = System.currentTimeMillis();

                // The target size is computed before the avatar check, so it is looked up even
                // when the avatar branch ignores it.
                int size = FileManager.getTargetImageSize(filepath);
                int width = size/100000;
                int height = size%100000;

                Bitmap bitmap;
                // The key "avatar" always gets a fixed 161 by 161 crop, whatever the source
                // dimensions; every other key uses the packed target size.
                if(keyValue.equals("avatar")) { // Avatar
                    bitmap = FileManager.getResizeImage(161, 161, ScalingUtilities.ScalingLogic.CROP, true, filepath);
                } else {
                    bitmap = FileManager.getResizeImage(width, height, ScalingUtilities.ScalingLogic.CROP, true, filepath);
                }

                // A failed decode leaves the map empty, so the POST is sent without any file part.
                if (bitmap != null) {
                    params.put(keyValue, new DataPart(imageName + ".jpg", FileManager.getFileDataFromDrawable(bitmap), "image/jpeg"));
                }

                return params;
            }
        };

        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        getQueue(context).add(volleyMultipartRequest);

        // The end log reuses the fileUploadWithPath label, so its lines look like that method's.
        if(logEndRequestUrl) { MLog.h(TAG + ", fileUploadWithPath End====== requestURL=" + requestURL); }
    }

    // Promos
    static void promoPostsGet(Context context, String requestURL, final Map<String, String> headerParams, final Map<String, String> params, final PromoRequestListener listener) {
        if(logStartRequestUrl) { MLog.h(TAG + ", promoPostsGet start... requestURL=" + requestURL); }

        RequestQueue queue = getQueue(context);
        // requestURL is sent as given: params are not added to the query here, and the default
        // stack writes no body for GET, so params do not reach the server.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestURL,
                response -> {
                    try {
                        JSONObject jsonResult = new JSONObject(response);
                        listener.success(jsonResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.failed("JSON parsing exception.");
                    }
                },
                volleyError -> {
                    if(volleyError != null && volleyError.networkResponse != null) {
                        // The server's error body is passed on without its HTTP status, so callers
                        // cannot tell error codes apart.
                        listener.failed(new String(volleyError.networkResponse.data, StandardCharsets.UTF_8));
                    } else {
                        listener.failed("server error.");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headerParams;
            }
        };

        // Same 10-second, default-retry, 1.0 backoff policy as every other request here.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        queue.add(stringRequest);

        if(logEndRequestUrl) { MLog.h(TAG + ", promoPostsGet End====== requestURL=" + requestURL); }
    }
}
