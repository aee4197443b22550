/*
 * Lets the user pick a PGB amount and send an upvote for a post, comment, user or answer, then
 * closes the screen. On creation it reads the target and ids from the intent, seeds the amount at
 * 10 (or the earlier amount for a user upvote), and requests balances. When the balances arrive,
 * succeedGetArray sets the seekbar limit and the balance label from the PGB entry. The edit text
 * and the seekbar mirror each other. Balance and upvote requests go through the shared
 * ServerRequest with this activity as listener, and requestType records the pending call so that
 * succeeded can repeat it after a token refresh.
 */
package com.star.pibbledev.main_A_home.upvote;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.auth.Auth_VerifyPhone_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Upvote_SetAmountPost_Activity extends BaseActivity
        implements View.OnClickListener, RequestListener {

    /**
     * Values for requestType. succeeded and failed compare against them to tell which call was
     * pending when a refresh response or an error arrives.
     */
    private static final String REQUEST_GET_BALANCES = "request_get_balances";
    private static final String REQUEST_POST_UPVOTE = "request_post_upvote";

    /**
     * Shortcut areas that animate the seekbar to 0, up by 10, or to its max.
     */
    LinearLayout linear_min, linear_more, linear_max;
    LinearLayout linear_edtValue;
    TextView txt_balance;
    EditText edt_brush;
    SeekBar seekbar;
    Button btn_upvote, btn_cancel;

    /**
     * Intent "target" extra. It chooses which upvote endpoint onClick and succeeded call, and for
     * "user_upvote" where succeeded stores the sent amount.
     */
    String targetType;
    String requestType;
    /**
     * When true, the upvote button only shows the already-upvoted alert and sends nothing.
     */
    boolean isUpvote;

    int postId;
    /**
     * minValue stays 0 until balances load and then becomes 10. maxValue is the whole PGB balance,
     * which is also the seekbar max.
     */
    int minValue, maxValue;
    /**
     * True while the keyboard is up for typing. A touch on the field sets it, and a tap on
     * linear_edtValue toggles it.
     */
    boolean isManual = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upvote_post_setamount);
        setLightStatusBar();

        linear_edtValue = findViewById(R.id.linear_edtValue);
        linear_edtValue.setOnClickListener(this);

        linear_min = findViewById(R.id.linear_min);
        linear_min.setOnClickListener(this);

        linear_more = findViewById(R.id.linear_more);
        linear_more.setOnClickListener(this);

        linear_max = findViewById(R.id.linear_max);
        linear_max.setOnClickListener(this);

        txt_balance = findViewById(R.id.txt_balance);
        edt_brush = findViewById(R.id.edt_brush);
        seekbar = findViewById(R.id.seekbar);

        btn_upvote = findViewById(R.id.btn_upvote);
        btn_upvote.setOnClickListener(this);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        // Reset on entry, so callers see true only after this screen has sent a non-user upvote.
        Constants.g_isChanged = false;

        postId = getIntent().getIntExtra("post_id", 0);
        targetType = getIntent().getStringExtra("target");
        isUpvote = getIntent().getBooleanExtra("upvote", false);

        edt_brush.setCursorVisible(false);
        // The listener returns false, so the EditText still handles the touch itself (focus,
        // cursor placement) after the keyboard is shown.
        edt_brush.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    edt_brush.setCursorVisible(true);
                    Utility.showKeyboard(Upvote_SetAmountPost_Activity.this);
                    isManual = true;
                }
                return false;
            }
        });

        // Enter commits the typed amount. With a balance of 50, a typed 80 becomes "50" and a
        // typed 3 becomes "10". The seekbar is then set from the typed value, and SeekBar itself
        // keeps progress within its max. Returning true consumes the key.
        edt_brush.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (edt_brush.length() > 0) {
                        int value = Integer.parseInt(edt_brush.getText().toString());
                        if (value > maxValue) edt_brush.setText(String.valueOf(maxValue));
                        else if (value < 10) edt_brush.setText(getString(R.string.num_10));

                        seekbar.setProgress(value);
                    } else {
                        edt_brush.setText(getString(R.string.num_10));
                        seekbar.setProgress(10);
                    }
                    return true;
                }
                return false;
            }
        });

        // Seeds the starting amount. A user upvote reuses "received_amount" only when it is above
        // 10. The seekbar listener is attached after this block, so these setProgress calls do not
        // rewrite the text.
        if (targetType != null) {
            if (targetType.equals("user_upvote")) {
                int amount = getIntent().getIntExtra("received_amount", 10);
                if (amount > 10) {
                    edt_brush.setText(String.valueOf(amount));
                    seekbar.setProgress(amount);
                } else {
                    edt_brush.setText(R.string.num_10);
                    seekbar.setProgress(10);
                }
            } else {
                edt_brush.setText(R.string.num_10);
                seekbar.setProgress(10);
            }
        }

        // Progress below minValue shows minValue instead. When the min shortcut animates to 0, the
        // text stops at 10 once balances are loaded. Before that, minValue is 0 and raw progress
        // shows.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (seekBar.getProgress() < minValue) edt_brush.setText(String.valueOf(minValue));
                else edt_brush.setText(String.valueOf(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The seekbar max and minValue stay unset until this request returns.
        getBalances();


    }


    /**
     * requestType is set first, so a refresh-token response can be routed back here. Without a
     * live token a refresh is requested, and succeeded saves it and calls this method again.
     */
    private void getBalances() {
        requestType = REQUEST_GET_BALANCES;

        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getBalances(this, this, accessToken);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Button index 1 (the OK label) opens phone verification. Every button press dismisses the
     * dialog.
     */
    private void checkPhoneVerifyStatus() {
        AlertHorizontalDialog alertHorizontalDialog = new AlertHorizontalDialog(
                this, null, getString(R.string.phone_verify_message),
                getString(R.string.cancel), getString(R.string.ok), R.color.colorMain, R.color.colorMain
        ) {
            @Override
            public void onClickButton(int index) {
                if (index == 1) {
                    Intent intent = new Intent(Upvote_SetAmountPost_Activity.this, Auth_VerifyPhone_Activity.class);
                    intent.putExtra("activity_type", "type_check_phone_verify");
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                }
                dismiss();
            }
        };

        // A transparent window background means only the dialog's own layout is drawn.
        if (alertHorizontalDialog.getWindow() != null)
            alertHorizontalDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

        alertHorizontalDialog.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    @Override
    public void onClick(View view) {
        if (view == btn_cancel) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (view == linear_min) {
            // A one-element array lets the anonymous listener, which can only capture effectively
            // final locals, keep the latest animated value. The animation runs from the current
            // progress to 0 over 1000 ms with a bounce.
            int[] value = {seekbar.getProgress()};
            ValueAnimator sliderDown = ValueAnimator.ofInt(value[0], 0);
            sliderDown.setDuration(1000);
            sliderDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    value[0] = (int) valueAnimator.getAnimatedValue();
                    seekbar.setProgress(value[0]);
                }
            });
            sliderDown.setInterpolator(new BounceInterpolator());
            sliderDown.start();
        } else if (view == linear_max) {
            int[] value = {seekbar.getProgress()};
            ValueAnimator sliderDown = ValueAnimator.ofInt(value[0], seekbar.getMax());
            sliderDown.setDuration(1000);
            sliderDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    value[0] = (int) valueAnimator.getAnimatedValue();
                    seekbar.setProgress(value[0]);
                }
            });
            sliderDown.setInterpolator(new BounceInterpolator());
            sliderDown.start();
        } else if (view == linear_more) {
            int[] value = {seekbar.getProgress()};
            // Adds 10 only when the result stays strictly below the max. With max 50, progress 35
            // goes to 45, but progress 40 stays unchanged.
            if (value[0] + 10 < seekbar.getMax()) {
                ValueAnimator sliderDown = ValueAnimator.ofInt(value[0], value[0] + 10);
                sliderDown.setDuration(100);
                sliderDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        value[0] = (int) valueAnimator.getAnimatedValue();
                        seekbar.setProgress(value[0]);
                    }
                });
                sliderDown.setInterpolator(new BounceInterpolator());
                sliderDown.start();
            }
        } else if (view == btn_upvote) {
            if (isUpvote) {
                Utility.showAlert(Upvote_SetAmountPost_Activity.this, getString(R.string.oh_snap),
                        getString(R.string.already_upvoted_message), getString(R.string.ok));
            } else {
                // The button stays disabled until succeeded or failed re-enables it, so repeated
                // taps cannot send a second request while one is pending.
                btn_upvote.setEnabled(false);
                requestType = REQUEST_POST_UPVOTE;

                // An empty field is treated as 10 before parsing.
                if (edt_brush.length() == 0) edt_brush.setText(getString(R.string.num_10));
                int typed = Integer.parseInt(edt_brush.getText().toString());
                // Typed values above the loaded balance are replaced by the balance, and values
                // under 10 are replaced by 10.
                if (minValue > 0 && typed > maxValue) edt_brush.setText(String.valueOf(maxValue));
                else if (typed < 10) edt_brush.setText(getString(R.string.num_10));

                // The clamped text is the exact amount sent. The refresh path in succeeded reads
                // the same text again.
                String amount = edt_brush.getText().toString();

                // succeeded or failed hides this HUD.
                showHUD();

                if (Utility.isLifeToken(this)) {
                    String accessToken = Utility.getReadPref(this).getStringValue("access_token");

                    // Post and users-posts upvotes share postUpvote. A comment upvote sends
                    // "comment_id" along with postId, a user upvote sends "username", and an
                    // answer upvote sends "help_id" and "answer_id".
                    switch (targetType) {
                        case "post_upvote":
                        case "users_posts_upvote":
                            ServerRequest.getSharedServerRequest().postUpvote(this, this, accessToken, postId, Integer.parseInt(amount));
                            break;
                        case "comment_upvote":
                            int commentId = getIntent().getIntExtra("comment_id", 0);
                            ServerRequest.getSharedServerRequest().postCommentUpvote(this, this, accessToken, postId, commentId, Integer.parseInt(amount));
                            break;
                        case "user_upvote":
                            String username = getIntent().getStringExtra("username");
                            ServerRequest.getSharedServerRequest().postUserUpvote(this, this, accessToken, username, Integer.parseInt(amount));
                            break;
                        case "answer_upvote":
                            int helpId = getIntent().getIntExtra("help_id", 0);
                            int answerId = getIntent().getIntExtra("answer_id", 0);
                            ServerRequest.getSharedServerRequest().postUpvoteAnswer(this, this, accessToken, helpId, answerId, Integer.parseInt(amount));
                            break;

                    }
                } else Utility.requestRefreshToken(this, this);
            }
        } else if (view == linear_edtValue) {
            // A tap while typing commits the text to the seekbar and hides the keyboard. Otherwise
            // the tap opens the keyboard with the cursor at the end.
            if (isManual) {
                edt_brush.setCursorVisible(false);
                Utility.dismissKeyboard(this);
                if (edt_brush.length() == 0) edt_brush.setText(getString(R.string.num_10));
                // No clamping happens here. Progress is bounded by the SeekBar, and the progress
                // listener rewrites the text.
                seekbar.setProgress(Integer.parseInt(edt_brush.getText().toString()));
                isManual = false;
            } else {
                edt_brush.requestFocus();
                edt_brush.setCursorVisible(true);
                Utility.showKeyboard(this);
                edt_brush.setSelection(edt_brush.length());
                isManual = true;
            }

        }
    }

    /**
     * This callback also receives refresh-token responses. A live token means the pending upvote
     * finished. A user upvote publishes the sent amount through g_upvoteUserReUpvoteAmount, and
     * other targets set g_isChanged before closing.
     */
    @Override
    public void succeeded(JSONObject response) {
        if (Utility.isLifeToken(this)) {
            hideHUD();
            btn_upvote.setEnabled(true);

            if (targetType.equals("user_upvote"))
                Constants.g_upvoteUserReUpvoteAmount = Integer.parseInt(edt_brush.getText().toString());
            else Constants.g_isChanged = true;

            this.finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        } else {
            // The refreshed token has to be saved before access_token is read again below. The
            // pending call named by requestType is then repeated with the same amount text.
            Utility.saveRefreshToken(this, response);
            if (requestType.equals(REQUEST_GET_BALANCES)) {
                getBalances();
            } else if (requestType.equals(REQUEST_POST_UPVOTE)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");

                String amount = edt_brush.getText().toString();

                switch (targetType) {
                    case "post_upvote":
                    case "users_posts_upvote":
                        ServerRequest.getSharedServerRequest().postUpvote(this, this, accessToken, postId, Integer.parseInt(amount));
                        break;
                    case "comment_upvote":
                        int commentId = getIntent().getIntExtra("comment_id", 0);
                        ServerRequest.getSharedServerRequest().postCommentUpvote(this, this, accessToken, postId, commentId, Integer.parseInt(amount));
                        break;
                    case "user_upvote":
                        String username = getIntent().getStringExtra("username");
                        ServerRequest.getSharedServerRequest().postUserUpvote(this, this, accessToken, username, Integer.parseInt(amount));
                        break;
                    case "answer_upvote":
                        int helpId = getIntent().getIntExtra("help_id", 0);
                        int answerId = getIntent().getIntExtra("answer_id", 0);
                        ServerRequest.getSharedServerRequest().postUpvoteAnswer(this, this, accessToken, helpId, answerId, Integer.parseInt(amount));
                        break;
                }
            }
        }


    }

    /**
     * Scans the accounts for symbol "PGB". If several match, the last one wins, and if none match
     * the balance stays "0". The available value is formatted with pattern "#" and then parsed as
     * an int. For example, an available value of 123 gives maxValue 123 and a seekbar max of 123.
     */
    @Override
    public void succeedGetArray(JSONArray responseArray) {
        // On a null array minValue and maxValue keep their current values, so before the first
        // load minValue stays 0.
        if (responseArray == null)
            return;

        String currentAmount = "0";
        for (int i = 0; i < responseArray.length(); i++) {
            try {
                JSONObject accountObject = (JSONObject) responseArray.get(i);

                if ("PGB".equals(accountObject.optString("symbol"))) {
                    currentAmount = StringFormatter.formatBigDecimal(new BigDecimal(accountObject.optString("available")), "#");
                }

            } catch (JSONException e) {
                // An entry that throws JSONException is logged and skipped, and the scan
                // continues.
                e.printStackTrace();
            }
        }

        // This is the only place minValue becomes 10, which turns on the floor in the progress
        // listener and the balance clamp in onClick.
        minValue = 10;
        maxValue = Integer.parseInt(currentAmount);

        seekbar.setMax(maxValue);
        // The label shows the balance as plain digits followed by the R.string.pgb text.
        // Locale.KOREA fixes how %d is rendered.
        txt_balance.setText(String.format(Locale.KOREA, "%d %s", maxValue, getString(R.string.pgb)));
    }

    @Override
    public void failed(String message, int code) {
        // The HUD is hidden on every failure, including a balance load that never showed one.
        hideHUD();
        // Every failure re-enables the button. A 403 response leads to the phone verification
        // prompt. Any other failure reloads balances after a failed upvote, and the error message
        // is shown only while the token is live.
        if (code == 403) {
            btn_upvote.setEnabled(true);
            checkPhoneVerifyStatus();
        } else {
            btn_upvote.setEnabled(true);
            if (REQUEST_POST_UPVOTE.equals(requestType)) getBalances();

            if (Utility.isLifeToken(this))
                Utility.parseError(this, message);

        }
    }
}
