/*
 * Lets the user choose a PGB amount to upvote a post, comment, user or answer, and sends that
 * upvote to the server directly. onCreate reads the target kind, post id and upvote state from the
 * Intent and starts a balance fetch. succeedGetArray then sets the allowed range from 10 up to the
 * PGB balance and fills in a starting amount. postUpVote picks the server call by the target
 * string; with an expired token it requests a refresh, and succeeded replays whatever requestType
 * names once the new token is saved. A successful upvote closes the screen after writing a shared
 * Constants value: g_upvoteUserReUpvoteAmount for user upvotes, g_isChanged for the rest.
 */
package com.star.pibbledev.main_A_home.upvote;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpvoteSetAmountPostActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private final static String TAG = "pbbUpvoteSetAmountPostActivity";

    /**
     * One of these is held in requestType so that succeeded knows which request to replay after a
     * token refresh.
     */
    private static final String REQUEST_POST_UPVOTE = "request_post_upvote";
    private static final String REQUEST_GET_BALANCES = "request_get_balances";

    TextView txt_balance;
    EditText edt_brush;
    SeekBar seekbar;
    Button btn_min;
    Button btn_max;
    Button btn_upvote;
    Button btn_cancel;

    /**
     * Chooses the server call in postUpVote and the succeeded replay: "users_posts_upvote",
     * "post_upvote", "comment_upvote", "user_upvote" or "answer_upvote".
     */
    String targetType;

    int postId;
    /**
     * Both stay 0 until the balance arrives, so before then the watcher disables upvote for any
     * positive amount.
     */
    int maxValue, minValue;

    String requestType;

    /**
     * True means the target was already upvoted; pressing upvote then only shows an alert.
     */
    boolean isUpvote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upvote_post_setamount);
        setLightStatusBar();

        txt_balance = (TextView) findViewById(R.id.txt_balance);
        edt_brush = (EditText) findViewById(R.id.edt_brush);
        edt_brush.setOnClickListener(this);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        btn_min = (Button) findViewById(R.id.btn_min);
        btn_min.setOnClickListener(this);
        btn_max = (Button) findViewById(R.id.btn_max);
        btn_max.setOnClickListener(this);
        btn_upvote = (Button) findViewById(R.id.btn_upvote);
        btn_upvote.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        postId = getIntent().getIntExtra("post_id", 0);
        targetType = getIntent().getStringExtra("target");
        isUpvote = getIntent().getBooleanExtra("upvote", false);

        // The fetch is asynchronous, so its result arrives after the listeners below are attached,
        // and its setText calls run the watcher.
        getBalances();

        edt_brush.addTextChangedListener(new BrushTextWatcher());
        seekbar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    private void setButtonEnable(boolean enable) {
        btn_upvote.setEnabled(enable);
        if (enable)
            btn_upvote.setTextColor(getColor(R.color.robins_egg_blue));
        else btn_upvote.setTextColor(getColor(R.color.charcoal));
    }

    /**
     * Offline, it returns without any retry. With an expired token it only requests a refresh, and
     * succeeded calls this method again afterwards.
     */
    private void getBalances() {
        if (Utility.isOnNetwork(this) == false) {
            return;
        }

        requestType = REQUEST_GET_BALANCES;

        if (Utility.isLifeToken(this) == false) {
            Utility.requestRefreshToken(this, this);
            return;
        }

        String authToken = Utility.getReadPref(this).getStringValue("access_token");

        ServerRequest.getSharedServerRequest().getBalances(this, this, authToken);
    }

    /**
     * The HUD stays up through a token refresh until succeeded or failed hides it. The comment,
     * user, help and answer ids are read from the Intent each time a request is sent.
     */
    public void postUpVote() {
        if (Utility.isOnNetwork(this) == false) {
            return;
        }

        showHUD();
        String amount = edt_brush.getText().toString().replace(",", "");
        requestType = REQUEST_POST_UPVOTE;
        if (Utility.isLifeToken(this)) {
            String authToken = Utility.getReadPref(this).getStringValue("access_token");
            // Both post target kinds send the same post upvote request.
            switch (targetType) {
                case "users_posts_upvote":
                case "post_upvote":
                    ServerRequest.getSharedServerRequest().postUpvote(this, this, authToken, postId, Utils.tryParseInt0(amount));
                    break;
                case "comment_upvote":
                    int commentId = getIntent().getIntExtra("comment_id", 0);
                    ServerRequest.getSharedServerRequest().postCommentUpvote(this, this, authToken,
                            postId, commentId, Utils.tryParseInt0(amount));
                    break;
                case "user_upvote":
                    String username = getIntent().getStringExtra("username");
                    ServerRequest.getSharedServerRequest().postUserUpvote(this, this, authToken,
                            username, Utils.tryParseInt0(amount));
                    break;
                // Answer upvotes are addressed by "help_id" and "answer_id", not by postId.
                case "answer_upvote":
                    int helpId = getIntent().getIntExtra("help_id", 0);
                    int answerID = getIntent().getIntExtra("answer_id", 0);

                    ServerRequest.getSharedServerRequest().postUpvoteAnswer(this, this, authToken, helpId, answerID, Utils.tryParseInt0(amount));
                default:
                    break;
            }
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_cancel) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (v == btn_min) {
            // The minimum is 10, which matches minValue.
            edt_brush.setText(getString(R.string.num_10));
            seekbar.setProgress(10);
        } else if (v == btn_max) {
            // maxValue is the whole PGB balance, so Max offers all of it.
            edt_brush.setText(String.valueOf(maxValue));
            seekbar.setProgress(maxValue);
        } else if (v == btn_upvote) {
            // An already-upvoted target shows an alert and sends nothing.
            if (isUpvote) {
                Utility.showAlert(this, getString(R.string.oh_snap), getString(R.string.already_upvoted_message), getString(R.string.ok));
                return;
            }
            postUpVote();
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // With a live token, the object is the upvote result. The amount is read again from the
        // field here; user upvotes store it in g_upvoteUserReUpvoteAmount instead of setting
        // g_isChanged.
        if (Utility.isLifeToken(this)) {
            hideHUD();
            if (targetType.equals("user_upvote")) {
                Constants.g_upvoteUserReUpvoteAmount = Utils.tryParseInt0(edt_brush.getText().toString().replace(",", ""));
            } else {
                Constants.g_isChanged = true;
            }
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // Otherwise the object is a token refresh response, and the request named by
            // requestType is replayed after it is saved.
            Utility.saveRefreshToken(this, objResult);

            if (requestType.equals(REQUEST_GET_BALANCES)) {
                getBalances();
            } else if (requestType.equals(REQUEST_POST_UPVOTE)) {
                // The token is read after saveRefreshToken, so the replay uses whatever that call
                // stored.
                String authToken = Utility.getReadPref(this).getStringValue("access_token");
                String amount = edt_brush.getText().toString().replace(",", "");
                switch (targetType) {
                    case "users_posts_upvote":
                    case "post_upvote":
                        ServerRequest.getSharedServerRequest().postUpvote(this, this, authToken, postId, Utils.tryParseInt0(amount));
                        break;
                    case "comment_upvote":
                        int commentId = getIntent().getIntExtra("comment_id", 0);
                        ServerRequest.getSharedServerRequest().postCommentUpvote(this, this, authToken,
                                postId, commentId, Utils.tryParseInt0(amount));
                        break;
                    case "user_upvote":
                        String username = getIntent().getStringExtra("username");
                        ServerRequest.getSharedServerRequest().postUserUpvote(this, this, authToken,
                                username, Utils.tryParseInt0(amount));
                        break;
                    case "answer_upvote":
                        int helpId = getIntent().getIntExtra("help_id", 0);
                        int answerID = getIntent().getIntExtra("answer_id", 0);
                        ServerRequest.getSharedServerRequest().postUpvoteAnswer(this, this, authToken, helpId, answerID, Utils.tryParseInt0(amount));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
        if (objResult == null) {
            return;
        }

        String strBalance = "0";
        // Only the entry whose symbol is "PGB" counts; if several match, the last one wins, and if
        // none match the balance is "0".
        for (int index = 0; index < objResult.length(); index++) {
            try {
                JSONObject object = (JSONObject) objResult.get(index);
                if (object.optString("symbol").equals("PGB")) {
                    strBalance = StringFormatter.formatBigDecimal(new BigDecimal(object.optString("available")), "#");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Fixed lower bound for an upvote; the watcher checks amounts against minValue and
        // maxValue.
        minValue = 10;
        maxValue = Utils.tryParseInt0(strBalance);
        seekbar.setMax(maxValue);
        txt_balance.setText(String.format(Locale.KOREA, "%s : %d PGB", getString(R.string.available_PGB), maxValue));
        // Writing 10 runs the watcher, which enables upvote only if 10 does not exceed the
        // balance.
        edt_brush.setText(R.string.num_10);
        seekbar.setProgress(10);

        // A user upvote can start from the amount received, if it is above 10. Example: 25 with a
        // balance of 100 shows 25. A value of 200 with that balance ends up as 100, because the
        // seek bar clamps it and writes the result back.
        if (targetType != null && targetType.equals("user_upvote")) {
            int upvoteAmount = getIntent().getIntExtra("received_amount", 10);
            if (upvoteAmount > 10) {
                edt_brush.setText(String.valueOf(upvoteAmount));
                seekbar.setProgress(upvoteAmount);
            }
        }

        // With a balance below 10, every input is locked.
        setButtonEnable(maxValue >= 10);
        if (maxValue < 10) {
            edt_brush.setEnabled(false);
            btn_min.setEnabled(false);
            btn_max.setEnabled(false);
            setButtonEnable(false);
        }
    }

    @Override
    public void failed(String strError, int errorCode) {
        hideHUD();
        Utility.parseError(this, strError);
    }

    /**
     * Only afterTextChanged acts; the field is never comma-formatted here.
     */
    private class BrushTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * This field has no comma formatting, so the text is parsed directly. Upvote is allowed
         * only from minValue (10) up to the balance. For example, with a balance of 50, both 5 and
         * 60 disable it, unless the seek bar has cut 60 back to 50.
         */
        @Override
        public void afterTextChanged(Editable s) {
            MLog.h(TAG + ", [textTest] afterTextChanged... s=" + s + ", edt_brush.getText().toString()=" + edt_brush.getText().toString());
            String strTemp = Utils.guardNull(edt_brush.getText().toString());
            // The cursor is moved to the end so typing goes on after the last digit.
            Selection.setSelection(edt_brush.getText(), strTemp.length());
            int value = Utils.tryParseInt0(strTemp);
            seekbar.setProgress(value);
            // The field is read again because setProgress may have clamped the value and written
            // it back through SeekBarListener.
            value = Utils.tryParseInt0(Utils.guardNull(edt_brush.getText().toString()));
            setButtonEnable(value >= minValue && value <= maxValue);
        }
    }

    /**
     * Every progress change, including calls to setProgress, writes plain digits into the field.
     * The loop with the watcher stops because setting the same progress again fires no callback.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            edt_brush.setText(String.valueOf(i));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
