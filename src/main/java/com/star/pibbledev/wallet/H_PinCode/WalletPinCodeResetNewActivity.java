/*
 * Collects a new four-digit PIN twice from an on-screen keypad. When both entries match, it sends
 * the PIN with the token passed in the launching Intent to restore the wallet PIN. Digits build
 * inputPin, each of the four PinModel entries in aryPins pairs a dot image with a flag, and setPin
 * redraws every dot from those flags. The first full entry is copied to newInputPin and the pad is
 * cleared for confirmation; a matching second entry shows the HUD and posts the PIN. If
 * isLifeToken is false a token refresh is sent first and its saved result triggers the post again,
 * and success shows a dialog that opens WalletPinCodeRegisterActivity.
 */
package com.star.pibbledev.wallet.H_PinCode;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.PinModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletPinCodeResetNewActivity extends BaseActivity implements View.OnClickListener, RequestListener {


    TextView txt_content;
    TextView txt_num_1, txt_num_2, txt_num_3, txt_num_4, txt_num_5, txt_num_6, txt_num_7, txt_num_8, txt_num_9, txt_num_0;
    LinearLayout linear_pinView;
    ImageView img_1, img_2, img_3, img_4;
    LinearLayout linear_cancel, linear_back;

    /**
     * False while the first PIN is typed and true during confirmation. It stays true after a
     * server failure, so the user only re-enters the confirmation.
     */
    boolean isInputNewPin;
    /**
     * The first complete entry, which the confirmation must equal.
     */
    String newInputPin = "";
    /**
     * Digits typed in the current phase; its length, 0 to 4, is also the number of filled dots.
     */
    String inputPin = "";
    /**
     * Filled once in onCreate, in display order, so index i maps to the dot of the i-th digit.
     */
    ArrayList<ImageView> aryImages = new ArrayList<>();
    /**
     * Rebuilt by initAryPins with every flag false; addPin and deletePin each flip one flag by
     * index.
     */
    ArrayList<PinModel> aryPins = new ArrayList<>();







    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pincodde_reset_new);


        txt_content = findViewById(R.id.txt_content);

        txt_content.setText(R.string.reset_pin);


        txt_num_1 = (TextView) findViewById(R.id.txt_num_1);
        txt_num_1.setOnClickListener(this);

        txt_num_2 = (TextView) findViewById(R.id.txt_num_2);
        txt_num_2.setOnClickListener(this);

        txt_num_3 = (TextView) findViewById(R.id.txt_num_3);
        txt_num_3.setOnClickListener(this);

        txt_num_4 = (TextView) findViewById(R.id.txt_num_4);
        txt_num_4.setOnClickListener(this);

        txt_num_5 = (TextView) findViewById(R.id.txt_num_5);
        txt_num_5.setOnClickListener(this);

        txt_num_6 = (TextView) findViewById(R.id.txt_num_6);
        txt_num_6.setOnClickListener(this);

        txt_num_7 = (TextView) findViewById(R.id.txt_num_7);
        txt_num_7.setOnClickListener(this);

        txt_num_8 = (TextView) findViewById(R.id.txt_num_8);
        txt_num_8.setOnClickListener(this);

        txt_num_9 = (TextView) findViewById(R.id.txt_num_9);
        txt_num_9.setOnClickListener(this);

        txt_num_0 = (TextView) findViewById(R.id.txt_num_0);
        txt_num_0.setOnClickListener(this);

        linear_pinView = (LinearLayout) findViewById(R.id.linear_pinView);

        img_1 = (ImageView) findViewById(R.id.img_1);
        img_2 = (ImageView) findViewById(R.id.img_2);
        img_3 = (ImageView) findViewById(R.id.img_3);
        img_4 = (ImageView) findViewById(R.id.img_4);

        linear_cancel = (LinearLayout) findViewById(R.id.linear_cancel);
        linear_cancel.setOnClickListener(this);

        linear_back = (LinearLayout) findViewById(R.id.linear_back);
        linear_back.setOnClickListener(this);


        // Must run after the four images are found, since it copies them into aryImages and draws
        // all dots empty.
        addAryImages();
        
        
        
    }




    private void addAryImages() {

        aryImages.add(img_1);
        aryImages.add(img_2);
        aryImages.add(img_3);
        aryImages.add(img_4);

        initAryPins();
        
        
    }



    private void initAryPins() {

        // Resetting inputPin here keeps its length in step with the all-false flags built below.
        inputPin = "";
        aryPins.clear();

        for (int i = 0; i < 4; i++) {

            PinModel model = new PinModel();
            model.img = aryImages.get(i);
            model.isSelect = false;
            aryPins.add(model);


        }

        setPin();


    }


    private void addPin(String value) {

        inputPin += value;
        // The new length minus one is the index of the digit just added: after 7 then 3, inputPin
        // is "73" and dot 1 is filled. Callers keep the length at most 4, so the index stays in
        // range.
        aryPins.get(inputPin.length() - 1).isSelect = true;

        setPin();

    }



    private void deletePin() {

        StringBuilder stringBuilder = new StringBuilder(inputPin);
        // Needs a non-empty inputPin, which onClick checks before calling.
        stringBuilder.deleteCharAt(inputPin.length() - 1);
        inputPin = String.valueOf(stringBuilder);

        // After the removal, the length equals the index of the removed digit: "735" becomes "73"
        // and dot 2 is cleared.
        aryPins.get(inputPin.length()).isSelect = false;

        setPin();


    }


    private void setPin() {

        // Every dot is redrawn on each call, filled or ring, from its flag.
        for (int i = 0; i < 4; i++) {

            if (aryPins.get(i).isSelect) {

                aryPins.get(i).img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.linear_oval_white));

            } else {

                aryPins.get(i).img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.linear_ring_white_1));

            }


        }

    }



    private void pinAnimation() {

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.vibrate_animation);
        linear_pinView.startAnimation(anim);

    }



    private void postRestorePinCode() {

        // The HUD was shown by onClick, so each early exit hides it.
        if (!Utility.isOnNetwork(this)) {
            hideHUD();
            return;
        }


        if (Utility.isLifeToken(this)) {

            // The token comes from the email-code check on the previous screen; without it, no
            // request is sent and only the HUD is hidden.
            String token = getIntent().getStringExtra("token");

            if (token != null) {

                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postRestorePinCode(this, this, accessToken, inputPin, token);

            } else {

                hideHUD();

            }


        } else {

            Utility.requestRefreshToken(this, this);

        }



    }



    /**
     *  Override Methods
     * */


    @Override
    public void onBackPressed() {

        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }



    @Override
    public void onClick(View v) {

        // Every tap, including cancel and back, plays the scale animation.
        Utility.scaleView(v, 0.8f, 1.0f, 300);


        if (v == linear_cancel) {

            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        } else if (v == linear_back) {


            // The guard keeps deletePin from removing at index -1 on an empty entry.
            if (inputPin.length() > 0) {
                deletePin();
            }



        } else {


            // Taps past the fourth digit are ignored, so addPin never indexes beyond aryPins.
            if (inputPin.length() < 4) {

                if (v == txt_num_1) {

                    addPin("1");

                } else if (v == txt_num_2) {

                    addPin("2");

                } else if (v == txt_num_3) {

                    addPin("3");

                } else if (v == txt_num_4) {

                    addPin("4");

                } else if (v == txt_num_5) {

                    addPin("5");

                } else if (v == txt_num_6) {

                    addPin("6");

                } else if (v == txt_num_7) {

                    addPin("7");

                } else if (v == txt_num_8) {

                    addPin("8");

                } else if (v == txt_num_9) {

                    addPin("9");

                } else if (v == txt_num_0) {

                    addPin("0");

                }


            }



            // Checked after every tap that is not cancel or back, not only the one that completed
            // the PIN.
            if (inputPin.length() == 4) {

                if (isInputNewPin) {


                    if (inputPin.equals(newInputPin)) {


                        showHUD();

                        postRestorePinCode();


                    } else {

                        // On a mismatch inputPin stays at four digits and newInputPin is kept.
                        // Until a digit is deleted, each further digit tap leaves inputPin
                        // unchanged and repeats this comparison and alert.
                        pinAnimation();
                        Utility.showAlert(this, getString(R.string.oh_snap), getString(R.string.confrim_msg), getString(R.string.ok));
                    }




                } else {

                    // First phase done: the PIN is remembered and the pad cleared for the
                    // confirmation entry.
                    isInputNewPin = true;
                    newInputPin = inputPin;
                    initAryPins();
                    txt_content.setText(R.string.confirm_new_pin);

                }

            }


        }



    }


    /**
     *  Override Server Listener
     */

    @Override
    public void succeeded(JSONObject objResult) {

        // If isLifeToken is now false, the response is treated as a refresh result, saved, and the
        // post is retried.
        if (Utility.isLifeToken(this)) {

            hideHUD();

            String str_title = getString(R.string.success);
            String str_content = getString(R.string.pincode_changed_msg);
            String str_ok = getString(R.string.ok);

            AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(WalletPinCodeResetNewActivity.this, str_title, str_content, null, str_ok, R.color.colorMain, R.color.colorMain) {

                @Override
                public void onClickButton(int position) {


                    Intent intent = new Intent(WalletPinCodeResetNewActivity.this, WalletPinCodeRegisterActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above
                    // WalletPinCodeRegisterActivity when it is already in the task, instead of
                    // stacking a new copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


                }

            };

            if (alertVerticalDialog.getWindow() != null) {
                alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            alertVerticalDialog.show();
            alertVerticalDialog.setCancelable(false);


        } else {

            Utility.saveRefreshToken(this, objResult);

            postRestorePinCode();
        }


    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {

        // Clears the entry but keeps isInputNewPin and newInputPin, so the next four digits are
        // compared with the first PIN again.
        hideHUD();
        pinAnimation();

        initAryPins();

        Utility.parseError(this, strError);

    }

}
