/*
 * Collects a goods listing (title, price, site, description, new or used condition and a terms
 * tick) and then drives the upload of the already chosen media and the post through a chain of
 * server calls. Each request records its kind in requestType before it is sent, and succeeded
 * switches on that field to start the next step: refresh token, post uuid, one media uuid per
 * path, uploads one after another, then the final put. Form values and the returned uuids live in
 * the shared Utility.mainFeedParams, and progress or errors are reported by writing
 * Constants.g_progressValue and Constants.g_postError. Videos are first re-encoded with FFmpeg,
 * whose asynchronous callback resumes the same chain.
 */
package com.star.pibbledev.main_C_add.goods;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.Dashboard_Activity;
import com.star.pibbledev.main_A_home.utility.FileManager;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.GoodsModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePost_Goods_Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestListener {
    ImageButton img_back;
    LinearLayout linear_next;

    TextView txt_title, txt_next;
    EditText edt_title, edt_price, edt_site, edt_description;
    CheckBox check_new, check_used;
    ImageView img_term;

    /**
     * The next button is enabled only when all three flags are true; isChecked follows the terms
     * image, while isTitle and isPrice follow the two text watchers.
     */
    boolean isChecked = false, isTitle = false, isPrice = false;

    /**
     * Index into mainFeedParams.mediaPaths of the file being uploaded; it advances by one on each
     * upload success.
     */
    int cnt_mediaUploading;
    long videoLengthInSec;

    /**
     * Kind of the request in flight, set before each call so succeeded can route the response; the
     * constants below serve only as these keys.
     */
    private String requestType;
    private static final String REQUEST_REFRESH_TOKEN = "request_refresh_token";
    private static final String REQUEST_GET_POST_UUID = "request_get_post_uuid";
    private static final String REQUEST_GET_MEDIA_UUID = "request_get_media_uuid";
    private static final String REQUEST_UPLOAD_MEDIA_FILE = "request_upload_media_file";
    private static final String REQUEST_PUT_POSTING = "request_put_posting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_goods);
        setLightStatusBar();

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_next = (LinearLayout) findViewById(R.id.linear_next);
        linear_next.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_next = (TextView) findViewById(R.id.txt_next);

        edt_title = (EditText) findViewById(R.id.edt_title);
        edt_price = (EditText) findViewById(R.id.edt_price);
        edt_site = (EditText) findViewById(R.id.edt_site);
        edt_description = (EditText) findViewById(R.id.edt_description);

        check_new = (CheckBox) findViewById(R.id.check_new);
        check_new.setOnCheckedChangeListener(this);

        check_used = (CheckBox) findViewById(R.id.check_used);
        check_used.setOnCheckedChangeListener(this);

        img_term = (ImageView) findViewById(R.id.img_term);
        img_term.setOnClickListener(this);

        // A fresh GoodsModel replaces any model left in the shared params from an earlier post.
        Utility.mainFeedParams.goodsModel = new GoodsModel();

        // Runs before any input, so the next button starts disabled.
        setChangeNextButton();
        img_term.setTag("0");
        // Checking the new box fires onCheckedChanged; the assignment after it pins isNew to 1
        // whatever that listener did with the model's starting value.
        check_new.setChecked(true);
        Utility.mainFeedParams.goodsModel.isNew = 1;

        edt_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                isTitle = editable.toString().length() > 0;
                setChangeNextButton();
            }
        });

        edt_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Empty text, "0" and "0.00" all leave isPrice false because the parsed value
                    // must be non-zero; "12.5" sets it true.
                    isPrice = editable.toString().length() > 0 && Double.parseDouble(editable.toString()) != 0;
                } catch (NumberFormatException e) {
                    // partial input such as "." is not a price yet
                    isPrice = false;
                }
                setChangeNextButton();
            }
        });
    }

    /**
     * Each place that changes one of the three flags calls this afterwards, so the button state
     * follows the form.
     */
    private void setChangeNextButton() {
        if (isChecked && isTitle && isPrice) {
            linear_next.setEnabled(true);
            txt_next.setTextColor(getColor(R.color.colorMain));
        } else {
            linear_next.setEnabled(false);
            txt_next.setTextColor(getColor(R.color.light_gray));
        }
    }

    private void getPostUuid() {
        requestType = REQUEST_GET_POST_UUID;
        String token = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getPostUuid(this, this, token, BackendAPI.post_UUID);
    }

    /**
     * Sends one media-uuid request per media path at once, all under the same requestType;
     * succeeded collects the replies and starts uploading when their count matches the path count.
     * Tokens are appended in the order the replies arrive.
     */
    private void getMediaUuid() {
        requestType = REQUEST_GET_MEDIA_UUID;
        String token = Utility.getReadPref(this).getStringValue("access_token");
        for (int i = 0; i < Utility.mainFeedParams.mediaPaths.size(); i++) {
            ServerRequest.getSharedServerRequest().getPostUuid(this, this, token, BackendAPI.media_UUID);
        }
    }

    /**
     * Uploads the file at index with the media token at the same index of aryMediaTokens.
     * g_progressValue is reset to 0 for each file, and a non-video sets it to 100 straight away
     * since no compression runs.
     */
    private void uploadMediaFile(int index) {
        Constants.g_progressValue = 0;
        requestType = REQUEST_UPLOAD_MEDIA_FILE;

        String postpath = Utility.mainFeedParams.mediaPaths.get(index);
        // Takes everything from the last dot, so "clip.final.mp4" gives ".mp4". The test below is
        // exact and case-sensitive: a path ending ".MP4" takes the direct-upload branch.
        String extension = postpath.substring(postpath.lastIndexOf("."));

        if (extension.equals(".mp4") || extension.equals(".3gp") || extension.equals(".mpeg") || extension.equals(".avi")) {
            executeCompressCommand(postpath, Utility.mainFeedParams.aryMediaTokens.get(index));
        } else {
            Constants.g_progressValue = 100;
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, token, postpath, Utility.mainFeedParams.postUuid, Utility.mainFeedParams.aryMediaTokens.get(index));
        }
    }

    private void putPosting() {
        requestType = REQUEST_PUT_POSTING;
        String token = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().putPosting(this, this, token, "goods", Utility.mainFeedParams);

    }

    /**
     * Writes the re-encoded video to the cache dir under a name built from the current time to the
     * second. The FFmpeg run is started from the size-changed listener, where the player reports
     * the video dimensions; a failure to open or prepare the source goes to failed with code 0.
     */
    private void executeCompressCommand(String postpath, String uuid) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        String outputPath = CreatePost_Goods_Activity.this.getCacheDir().getPath() + "/" + timeStamp + ".mp4";
        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(postpath);
            mediaPlayer.prepare();
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                    // width and height come packed in one int as width * 100000 + height
                    int result = FileManager.getTargetVideoSize(width, height);
                    // Worked example: a result of 72001280 unpacks to vWidth 720 and vHeight 1280.
                    int vWidth = result / 100000;
                    int vHeight = result % 100000;

                    videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(player.getDuration());

                    // Scales to the target width with the height following the aspect ratio (-1),
                    // then crops to the target width and height.
                    String scale = String.format(Locale.KOREA ,"scale=%d:-1,crop=%d:%d", vWidth , vWidth, vHeight);

                    // Sources longer than 60000 ms are cut to their first 59 seconds; shorter ones
                    // are re-encoded whole. Both use libx264 at CRF 18 with the audio stream
                    // copied unchanged.
                    if (player.getDuration() > 60000) {
                        String[] command = {"-y", "-i", postpath, "-vf", scale, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", "-ss", "00:00:00", "-t", "00:00:59", outputPath};
                        execFFmpegBinary(command, outputPath, uuid);
                    } else {
                        String[] command = {"-y", "-i", postpath, "-vf", scale, "-c:v", "libx264", "-crf", "18", "-preset", "ultrafast", "-c:a", "copy", outputPath};
                        execFFmpegBinary(command, outputPath, uuid);
                    }
                    // The player is needed only for size and duration, so it is released once the
                    // command has been started.
                    player.release();
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            failed(e.toString(), 0);
        }
    }

    /**
     * Runs the command through FFmpeg.executeAsync; the log and statistics callbacks, set on the
     * static Config class, only write to the debug log.
     */
    private void execFFmpegBinary(final String[] command, String outputPath, String uuid) {
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                Log.d("123456", message.getText());
            }
        });

        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                Log.d("123456", String.format("frame: %d, time: %d", statistics.getVideoFrameNumber(), statistics.getTime()));
                Log.d("123456", "Started command : ffmpeg " + Arrays.toString(command));
                Log.d("123456", "progress : " + statistics.toString());
            }
        });

        Log.d("123456", "Started command : ffmpeg " + Arrays.toString(command));
        long executionId = FFmpeg.executeAsync(command, (executionId1, returnCode) -> {
            // Only return code 0 moves on. The compressed file is uploaded under the same media
            // uuid the source was given. Other codes are logged and end the flow as a failure.
            if (returnCode == 0) {
                Log.d("123456", "Finished command : ffmpeg " + Arrays.toString(command));
                String token = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().uploadMediaFile(this, this, token, outputPath, Utility.mainFeedParams.postUuid, uuid);
            } else if (returnCode == 255) {
                Log.d("123456", "Async command execution cancelled by user.");
                failed("Async command execution cancelled by user.", returnCode);
            } else {
                Log.d("123456", String.format("Async command execution failed with returnCode=%d.", returnCode));
                failed(String.format("Async command execution failed with returnCode=%d.", returnCode), returnCode);
            }
        });

        // executeAsync returns at once with the id; the upload happens later inside the callback.
        Log.d("123456", "execFFmpegMergeVideo executionId-" + executionId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (view == linear_next) {
            // With no media paths the tap does nothing and no request is sent.
            if (Utility.mainFeedParams.mediaPaths.size() > 0) {
                showHUD();
                // Form text is copied into the shared model at tap time, so putPosting later sends
                // these values.
                Utility.mainFeedParams.goodsModel.title = edt_title.getText().toString();
                Utility.mainFeedParams.goodsModel.price = edt_price.getText().toString();
                Utility.mainFeedParams.goodsModel.site = edt_site.getText().toString();
                Utility.mainFeedParams.goodsModel.description = edt_description.getText().toString();

                // A token refresh comes first; the upload chain starts only from its success in
                // succeeded.
                requestType = REQUEST_REFRESH_TOKEN;
                Utility.requestRefreshToken(this, this);
            }
        } else if (view == img_term) {
            // The tag holds the terms state as "0" or "1", starting at "0" from onCreate; each tap
            // flips it together with the icon and isChecked.
            if (img_term.getTag().equals("0")) {
                img_term.setTag("1");
                img_term.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_check_term_checked));
                isChecked = true;
            } else {
                img_term.setTag("0");
                img_term.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_check_term_unchecked));
                isChecked = false;
            }
            setChangeNextButton();
        }
    }

    /**
     * Keeps exactly one of the two boxes checked, with goodsModel.isNew as the source of truth.
     * Checking used while isNew is 1 sets it to 0 and unchecks new; that re-entrant call sees b
     * false and leaves isNew alone. Tapping the already checked new box to clear it finds isNew
     * still 1, so the box is checked again.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton == check_new) {
            if (b && Utility.mainFeedParams.goodsModel.isNew == 0) {
                Utility.mainFeedParams.goodsModel.isNew = 1;
            }
            if (Utility.mainFeedParams.goodsModel.isNew == 1) {
                check_new.setChecked(true);
                check_used.setChecked(false);
            }
        } else if (compoundButton == check_used) {
            if (b && Utility.mainFeedParams.goodsModel.isNew == 1) {
                Utility.mainFeedParams.goodsModel.isNew = 0;
            }
            if (Utility.mainFeedParams.goodsModel.isNew == 0) {
                check_new.setChecked(false);
                check_used.setChecked(true);
            }
        }
    }

    @Override
    public void succeeded(JSONObject object) {
        switch (requestType) {
            // After saving the token the post-uuid request is sent and the screen moves straight
            // to the dashboard, with finishAffinity closing this screen and those beneath it; the
            // later steps still report back to this listener and update the shared progress
            // fields.
            case REQUEST_REFRESH_TOKEN:
                hideHUD();

                Utility.saveRefreshToken(this, object);

                Constants.g_isPostedMedia = true;
                cnt_mediaUploading = 0;
                getPostUuid();
                startActivity(new Intent(this, Dashboard_Activity.class));
                finishAffinity();
                overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

                break;
            case REQUEST_GET_POST_UUID:
                Utility.mainFeedParams.postUuid = object.optString("uuid");
                // A new token list is made per post, so the count check in the next case starts
                // from zero.
                Utility.mainFeedParams.aryMediaTokens = new ArrayList<String>();

                getMediaUuid();
                break;
            case REQUEST_GET_MEDIA_UUID:
                String uuid = object.optString("uuid");
                Utility.mainFeedParams.aryMediaTokens.add(uuid);

                // Uploads start only once every media uuid has arrived; with 3 paths, the third
                // reply starts upload index 0.
                if (Utility.mainFeedParams.aryMediaTokens.size() == Utility.mainFeedParams.mediaPaths.size()) {
                    cnt_mediaUploading = 0;

                    uploadMediaFile(cnt_mediaUploading);
                }
                break;
            case REQUEST_UPLOAD_MEDIA_FILE:
                // Example with 2 files: the first success makes the count 1 and uploads index 1,
                // the second makes it 2 and sends the post.
                cnt_mediaUploading += 1;
                if (cnt_mediaUploading == Utility.mainFeedParams.mediaPaths.size()) {
                    putPosting();
                    cnt_mediaUploading = 0;
                } else {
                    uploadMediaFile(cnt_mediaUploading);
                }
                break;
            case REQUEST_PUT_POSTING:
                // 130 marks the post as finished, distinct from the 0 and 100 set during uploads
                // and the 404 set by failed.
                Constants.g_progressValue = 130;
                break;
        }
    }

    @Override
    public void failed(String error, int code) {
        // Failures from any step land here and leave 404 with the error text in the shared fields.
        hideHUD();

        Constants.g_progressValue = 404;
        Constants.g_postError = error;
    }

    @Override
    public void succeedGetArray(JSONArray array) {

    }
}
