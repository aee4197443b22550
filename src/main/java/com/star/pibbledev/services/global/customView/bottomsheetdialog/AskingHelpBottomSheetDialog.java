/*
 * Builds a bottom sheet where the user writes a help request for a post, picks a reward, confirms
 * it, and hands the request to the wallet PIN screen. Tapping a preset or custom-amount tile runs
 * setReward, which highlights one tile and records that a reward exists. A text watcher records
 * whether the description has text. Both flags meet in setButtonStatus, which enables the ask
 * button only when both hold. A custom amount arrives through a static field in Constants read in
 * onResume, and a shared flag there also closes the sheet once payment is done.
 */
package com.star.pibbledev.services.global.customView.bottomsheetdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.main_A_home.asking.AskingHelpSetAmountActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import java.util.ArrayList;

public class AskingHelpBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public static final String TAG = "pbbAskingHelpBottomSheetDialog";
    Context mContext;
    EditText edt_description;
    TextView txt_reward_100, txt_reward_300, txt_reward_500, txt_reward_1000, txt_reward_set;
    /**
     * Tiles in the order their index is passed to setReward: 0 is 100, 1 is 300, 2 is 500, 3 is
     * 1000 and 4 is the custom amount.
     */
    ArrayList<TextView> aryTexts = new ArrayList<>();
    Button btn_english, btn_korean, btn_askHelp;
    /**
     * isReward turns true once a tile is chosen and isText once the description holds a character;
     * the ask button needs both.
     */
    boolean isReward, isText;
    /**
     * The reward shown in the confirmation and packed into the request; it stays 0 until a tile or
     * a custom amount sets it.
     */
    int rewardValue;
    int mPostId;

    /**
     * Keeps the context for drawables, colors and starting activities, and keeps only the post id
     * from the item.
     */
    public AskingHelpBottomSheetDialog(Context context, PostsModel item) {
        this.mContext = context;
        this.mPostId = item.id;
    }

    /**
     * Used when the system rebuilds the fragment; mContext stays null here, which onCreate
     * handles.
     */
    public AskingHelpBottomSheetDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the sheet has no post to ask help on, so it closes.
        if (mContext == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_asking_help, container, false);
        btn_english = view.findViewById(R.id.btn_english);
        btn_english.setOnClickListener(this);
        btn_korean = view.findViewById(R.id.btn_korean);
        btn_korean.setOnClickListener(this);
        btn_askHelp = view.findViewById(R.id.btn_askHelp);
        btn_askHelp.setOnClickListener(this);

        txt_reward_100 = view.findViewById(R.id.txt_reward_100);
        txt_reward_100.setOnClickListener(this);
        txt_reward_300 = view.findViewById(R.id.txt_reward_300);
        txt_reward_300.setOnClickListener(this);
        txt_reward_500 = view.findViewById(R.id.txt_reward_500);
        txt_reward_500.setOnClickListener(this);
        txt_reward_1000 = view.findViewById(R.id.txt_reward_1000);
        txt_reward_1000.setOnClickListener(this);
        txt_reward_set = view.findViewById(R.id.txt_reward_set);
        txt_reward_set.setOnClickListener(this);
        edt_description = view.findViewById(R.id.edt_description);

        aryTexts.add(txt_reward_100);
        aryTexts.add(txt_reward_300);
        aryTexts.add(txt_reward_500);
        aryTexts.add(txt_reward_1000);
        aryTexts.add(txt_reward_set);

        edt_description.addTextChangedListener(new DescriptionTextWatcher());

        // Starts with no tile highlighted, so isReward is false and the ask button begins
        // disabled.
        setReward(-1);
        return view;
    }

    /**
     * Highlights tile i and resets the others; an index outside 0 to 4, such as -1, leaves every
     * tile plain and clears isReward. Only the background differs between the branches, since both
     * set the same text color.
     */
    private void setReward(int i) {
        isReward = i != -1;

        for (int j = 0; j < aryTexts.size(); j++) {
            TextView textView = aryTexts.get(j);
            if (i == j) {
                textView.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_10));
                textView.setTextColor(mContext.getColor(R.color.app_text_main));
            } else {
                textView.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_blacksmoke_10));
                textView.setTextColor(mContext.getColor(R.color.app_text_main));
            }
        }
        setButtonStatus(isText, isReward);
    }

    /**
     * Enables and colors the ask button only when both flags are true; otherwise it greys the text
     * and disables the button.
     */
    private void setButtonStatus(boolean isText, boolean isReward) {
        if (isText && isReward) {
            btn_askHelp.setEnabled(true);
            btn_askHelp.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_10));
            btn_askHelp.setTextColor(mContext.getColor(R.color.app_text_main));
        } else {
            btn_askHelp.setEnabled(false);
            btn_askHelp.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_blacksmoke_10));
            btn_askHelp.setTextColor(mContext.getColor(R.color.app_text_sub3));
        }
    }

    /**
     * Selects the custom tile and writes the amount on it; for example, 750 turns tile 4 into
     * "750" and sets rewardValue to 750.
     */
    public void rewardSetData(int value) {
        setReward(4);
        txt_reward_set.setText(String.valueOf(value));
        rewardValue = value;
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 means no pending custom amount; resetting it after use keeps the same amount from
        // being applied again on a later resume.
        if (Constants.g_askingHelpRewardAmount != -1) {
            rewardSetData(Constants.g_askingHelpRewardAmount);
            Constants.g_askingHelpRewardAmount = -1;
        }

        // The flag is cleared before dismissing so it does not also close a sheet opened later.
        if (Constants.isAskingHelpPaid) {
            Constants.isAskingHelpPaid = false;
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Preset tiles set both the highlight and rewardValue; the custom tile only opens the
        // amount screen, and its value comes back through onResume.
        if (v == btn_english) {
            edt_description.setText(R.string.translate_into_english);
        } else if (v == btn_korean) {
            edt_description.setText(R.string.translate_into_korean);
        } else if (v == txt_reward_100) {
            setReward(0);
            rewardValue = 100;
        } else if (v == txt_reward_300) {
            setReward(1);
            rewardValue = 300;
        } else if (v == txt_reward_500) {
            setReward(2);
            rewardValue = 500;
        } else if (v == txt_reward_1000) {
            setReward(3);
            rewardValue = 1000;
        } else if (v == txt_reward_set) {
            Intent myIntent = new Intent(mContext, AskingHelpSetAmountActivity.class);
            mContext.startActivity(myIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (v == btn_askHelp) {
            // Joins string resources around the reward, giving "<checkout text> 300 <PIB text>
            // <start text>" when 300 is chosen.
            String strMsg = mContext.getString(R.string.would_you_like_to_checkout) + " " + rewardValue + " " + mContext.getString(R.string.pib) +  " " + mContext.getString(R.string.to_start_your_asking_help);
            AlertHorizontalDialog dialog = new AlertHorizontalDialog(mContext, null, strMsg, mContext.getString(R.string.cancel), mContext.getString(R.string.ok), R.color.colorMain, R.color.colorMain) {

                @Override
                public void onClickButton(int position) {
                    // Only position 1, the second button labeled OK, starts the PIN screen; any
                    // button then reaches the dismiss call.
                    if (position == 1) {
                        Intent myIntent = new Intent(AskingHelpBottomSheetDialog.this.mContext, WalletPinCodeRegisterActivity.class);
                        // Packs the request into one comma-joined string of action name, post id,
                        // reward and description; for post 42, reward 300 and text "hi" this gives
                        // "request_create_asking_help,42,300,hi".
                        String type_action = "request_create_asking_help," + mPostId + "," + rewardValue + "," + edt_description.getText().toString();
                        myIntent.putExtra("type_action", type_action);
                        AskingHelpBottomSheetDialog.this.mContext.startActivity(myIntent);
                        ((Activity) AskingHelpBottomSheetDialog.this.mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                    dismiss();
                }
            };
            if (dialog.getWindow() != null) {
                // A fully transparent window background, so only the dialog's own layout
                // background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }
    }

    private class DescriptionTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than s; any single character, even a space, counts as text,
            // and clearing the field disables the button again.
            isText = edt_description.getText().toString().length() > 0;
            setButtonStatus(isText, isReward);
        }
    }
}
