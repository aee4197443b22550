/*
 * Developer settings screen that chooses which backend the app uses (fixed real, fixed dev, or
 * three custom URLs) and toggles the hidden-log and developer-mode flags. onCreate binds the
 * views, seeds the pending choice from BackendAPI.serverType and checks the matching radio button.
 * Radio clicks only change selectedType and restyle the custom fields. Nothing takes effect until
 * Apply: checkServerValidation decides whether the server choice is saved, each changed checkbox
 * is then written to Globals and preferences, and any accepted change ends in a dialog offering an
 * app restart. The log button hands off to Globals.sendEmailWithLog.
 */
package com.star.pibbledev.dev;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

public class DevModeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "pbbDevModeActivity";
    ImageButton img_back;
    ImageButton img_search;
    ImageButton img_cancel;
    RadioButton radioServerReal;
    EditText edtRealServerBase;
    EditText edtRealServerMetrics;
    EditText edtRealServerChat;

    RadioButton radioServerDev;
    EditText edtDevServerBase;
    EditText edtDevServerMetrics;
    EditText edtDevServerChat;

    RadioButton radioServerCustom;
    EditText edtCustomServerBase;
    EditText edtCustomServerMetrics;
    EditText edtCustomServerChat;

    CheckBox check_showhiddenlog;
    CheckBox check_developermode;

    Button btnApply;
    Button btnSendLogfile;

    /**
     * Pending server choice ("REAL", "DEV" or "CUSTOM" once a radio is clicked), compared against
     * BackendAPI.serverType on Apply; it is not applied anywhere until validation passes.
     */
    String selectedType = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devmode);
        setLightStatusBar();
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_search = findViewById(R.id.img_search);
        img_search.setOnClickListener(this);
        img_cancel = findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);
        radioServerReal = findViewById(R.id.radioServerReal);
        radioServerReal.setOnClickListener(this);
        edtRealServerBase = findViewById(R.id.edtRealServerBase);
        edtRealServerBase.setClickable(false); // 수정 불필요, URL 보여줌용.
        edtRealServerMetrics = findViewById(R.id.edtRealServerMetrics);
        edtRealServerMetrics.setClickable(false); // 수정 불필요, URL 보여줌용.
        edtRealServerChat = findViewById(R.id.edtRealServerChat);
        edtRealServerChat.setClickable(false); // 수정 불필요, URL 보여줌용.
        radioServerDev = findViewById(R.id.radioServerDev);
        radioServerDev.setOnClickListener(this);
        edtDevServerBase = findViewById(R.id.edtDevServerBase);
        edtDevServerBase.setClickable(false); // 수정 불필요, URL 보여줌용.
        edtDevServerMetrics = findViewById(R.id.edtDevServerMetrics);
        edtDevServerMetrics.setClickable(false); // 수정 불필요, URL 보여줌용.
        edtDevServerChat = findViewById(R.id.edtDevServerChat);
        edtDevServerChat.setClickable(false); // 수정 불필요, URL 보여줌용.
        radioServerCustom = findViewById(R.id.radioServerCustom);
        radioServerCustom.setOnClickListener(this);
        edtCustomServerBase = findViewById(R.id.edtCustomServerBase);
        edtCustomServerBase.setClickable(false);
        edtCustomServerMetrics = findViewById(R.id.edtCustomServerMetrics);
        edtCustomServerMetrics.setClickable(false);
        edtCustomServerChat = findViewById(R.id.edtCustomServerChat);
        edtCustomServerChat.setClickable(false);
        btnApply = findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);

        // This must run before setServerInfo, because setRadioStatus reads selectedType to enable
        // or grey out the custom fields; any value other than DEV or CUSTOM checks the real radio
        // but leaves selectedType unchanged.
        selectedType = BackendAPI.serverType;
        if (selectedType.equals("DEV")) {
            radioServerDev.setChecked(true);
        } else if (selectedType.equals("CUSTOM")) {
            radioServerCustom.setChecked(true);
        } else {
            radioServerReal.setChecked(true);
        }
        setServerInfo();
        // 히든 로그 표시
        check_showhiddenlog = findViewById(R.id.check_showhiddenlog);
        check_showhiddenlog.setOnClickListener(this);
        // Checkboxes start from the live Globals values, so Apply can detect a change by comparing
        // against those same globals.
        check_showhiddenlog.setChecked(Globals.showHiddenLog);
        check_developermode = findViewById(R.id.check_developermode);
        check_developermode.setOnClickListener(this);
        check_developermode.setChecked(Globals.isDeveloperMode);
        // 로그전송
        btnSendLogfile = findViewById(R.id.btnSendLogfile);
        btnSendLogfile.setOnClickListener(this);

        // 테스트개발코드 eventpopuphidetest
        Utility.getSavedPref(this).saveString("event_popup_hide_date", "");
        MLog.h(TAG + ", eventpopuphidetest: 오늘날짜 저장된것 다시 볼수 있도록 리셋. 테스트개발코드임!!!");
    }

    /**
     * Real and dev rows are fixed literals shown for reference only; the custom rows are filled
     * from the custom URLs BackendAPI currently holds.
     */
    void setServerInfo() {
        edtRealServerBase.setText("https://api.service.example");
        edtRealServerMetrics.setText("https://metrics.service.example");
        edtRealServerChat.setText("https://api.service.example/");
        edtDevServerBase.setText("https://dev.service.example");
        edtDevServerMetrics.setText("https://metrics-dev.service.example");
        edtDevServerChat.setText("https://dev.service.example/");
        edtCustomServerBase.setText(BackendAPI.customBaseUrl);
        edtCustomServerMetrics.setText(BackendAPI.customMetricsUrl);
        edtCustomServerChat.setText(BackendAPI.customChatSeverUrl);
        setRadioStatus();
    }

    /**
     * CUSTOM enables the three custom fields with swapped text and background colors; every other
     * type disables and greys them. Their text is kept either way, so switching back to CUSTOM
     * shows the earlier input.
     */
    void setRadioStatus() {
        if (Utils.guardNull(selectedType).equals("CUSTOM"))
        {
            edtCustomServerBase.setEnabled(true);
            edtCustomServerBase.setBackgroundColor(getColor(R.color.app_text_main));
            edtCustomServerBase.setTextColor(getColor(R.color.app_back_main));
            edtCustomServerMetrics.setEnabled(true);
            edtCustomServerMetrics.setBackgroundColor(getColor(R.color.app_text_main));
            edtCustomServerMetrics.setTextColor(getColor(R.color.app_back_main));
            edtCustomServerChat.setEnabled(true);
            edtCustomServerChat.setBackgroundColor(getColor(R.color.app_text_main));
            edtCustomServerChat.setTextColor(getColor(R.color.app_back_main));
        }
        else
        {
            edtCustomServerBase.setEnabled(false);
            edtCustomServerBase.setBackgroundColor(getColor(R.color.app_back_sub2));
            edtCustomServerBase.setTextColor(getColor(R.color.app_text_main));
            edtCustomServerMetrics.setEnabled(false);
            edtCustomServerMetrics.setBackgroundColor(getColor(R.color.app_back_sub2));
            edtCustomServerMetrics.setTextColor(getColor(R.color.app_text_main));
            edtCustomServerChat.setEnabled(false);
            edtCustomServerChat.setBackgroundColor(getColor(R.color.app_back_sub2));
            edtCustomServerChat.setTextColor(getColor(R.color.app_text_main));
        }
    }

    /**
     * Returns an empty string when the pending choice may be applied, otherwise a user message.
     * Example: active DEV, DEV selected again gives msg_not_changed; active DEV, CUSTOM selected
     * with one blank field gives msg_empty_customurl.
     */
    String checkServerValidation() {
        String ret = "";
        if (!BackendAPI.isValidServerType(selectedType)) {
            ret = getString(R.string.msg_wrong_server);
            MLog.e(TAG + ", checkServerValidation() : isValidServerType wrong. selectedType=" + selectedType);
        }
        else if ((selectedType.equals("REAL") || selectedType.equals("DEV")) && selectedType.equals(BackendAPI.serverType)) {
            ret = getString(R.string.msg_not_changed);
            MLog.e(TAG + ", checkServerValidation() : selectedType same now. selectedType=" + selectedType);
        }
        else if (selectedType.equals("CUSTOM")) {
            String baseurl = Utils.guardNull(edtCustomServerBase.getText().toString());
            String metricsurl = Utils.guardNull(edtCustomServerMetrics.getText().toString());
            String chaturl = Utils.guardNull(edtCustomServerChat.getText().toString());
            // All three custom URLs must be non-empty; there is no format check beyond that.
            if (Utils.isEmpty(baseurl) || Utils.isEmpty(metricsurl) || Utils.isEmpty(chaturl) ) {
                ret = getString(R.string.msg_empty_customurl);
                MLog.e(TAG + ", checkServerValidation() : selectedType, custom url empty! selectedType=" + selectedType);
            } else
            {
                // check url is changed!!!
                if (selectedType.equals(BackendAPI.serverType) && baseurl.equals(BackendAPI.customBaseUrl) && metricsurl.equals(BackendAPI.customMetricsUrl) && chaturl.equals(BackendAPI.customChatSeverUrl)) {
                    ret = getString(R.string.msg_not_changed);
                    MLog.e(TAG + ", checkServerValidation() : selectedType, custom url same! selectedType=" + selectedType);
                }
            }
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        // Cancel and back both close the screen with the same finish animation and save nothing.
        if (v == img_cancel) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == img_search) {
        } else if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == radioServerReal) {
            selectedType = "REAL";
            setRadioStatus();
        } else if (v == radioServerDev) {
            selectedType = "DEV";
            setRadioStatus();
        } else if (v == radioServerCustom) {
            selectedType = "CUSTOM";
            setRadioStatus();
        } else if (v == check_showhiddenlog || v == check_developermode) {
        } else if (v == btnApply) {
            // The server choice and the checkboxes are handled independently, so a rejected server
            // choice does not stop checkbox changes from being applied.
            String retError = checkServerValidation();
            boolean needRestart = false;
            if (Utils.isEmpty(retError)) {
                // Switches BackendAPI's in-memory URLs first, then persists; the custom field text
                // is passed whatever type was chosen.
                BackendAPI.setServerTypeNAllUrls(selectedType);
                BackendAPI.saveServerInfo(this, selectedType, Utils.guardNull(edtCustomServerBase.getText().toString()), Utils.guardNull(edtCustomServerMetrics.getText().toString()), Utils.guardNull(edtCustomServerChat.getText().toString()));
                // clear all related info
                Utility.resetSnsLoginInfo(this);
                Utility.initRefreshToken(this);
                Utility.getSavedPref(this).saveBoolean("email_verified", false);
                Utility.getSavedPref(this).saveBoolean("phone_verified", false);
                Utility.saveUUIDToStorage(this, "");
                MLog.h(TAG + "btnSetServer(서버설정시), saveUUIDToStorage : device_id deviceUUID clear");
                needRestart = true;
            } else {
                MLog.i(TAG + ", checkServerValidation() invalid!");
            }

            // 히든 로그 표시
            boolean show_hidden_log = check_showhiddenlog.isChecked();
            // Each flag is written to Globals and preferences only when the checkbox differs from
            // the current value, and only then does it force a restart.
            if (Globals.showHiddenLog != show_hidden_log) {
                Globals.showHiddenLog = show_hidden_log;
                Utility.getSavedPref(this).saveBoolean("SHOW_HIDDEN_LOG", show_hidden_log);
                needRestart = true;
            }
            // developer mode
            boolean is_developer_mode = check_developermode.isChecked();
            if (Globals.isDeveloperMode != is_developer_mode) {
                Globals.isDeveloperMode = is_developer_mode;
                Utility.getSavedPref(this).saveBoolean("IS_DEVELOPER_MODE", is_developer_mode);
                needRestart = true;
            }

            // Example: DEV active and DEV reselected, but the hidden-log box toggled, so retError
            // is msg_not_changed (only logged) and the restart dialog still appears.
            if (needRestart) {
                AlertVerticalDialog dlgAlert = new AlertVerticalDialog(this, getString(R.string.app_restart), getString(R.string.msg_ok_dev_setting), null, getString(R.string.okay), R.color.colorMain, R.color.colorMain) {
                    @Override
                    public void onClickButton(int buttonPos) {
                        // Only button position 1 restarts the app; dismiss runs for every button.
                        if (buttonPos == 1) {
                            Utility.restartApp(DevModeActivity.this);
                        }
                        dismiss();
                    }
                };
                if (dlgAlert.getWindow() != null) {
                    dlgAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // Not cancelable, so the dialog can only be closed through one of its buttons.
                dlgAlert.setCancelable(false);
                dlgAlert.show();
            } else {
                // Reached only when nothing was applied, so the user sees the validation message
                // explaining why.
                Utility.showAlert(this, getString(R.string.doapply), Utils.isEmpty(retError) ? getString(R.string.msg_not_changed) : retError, getString(R.string.ok));
                MLog.e(TAG + ", not changed. nothing!");
            }
        } else if (v == btnSendLogfile) {
            Globals.sendEmailWithLog(this);
        }
    }
}
