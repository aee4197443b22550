/*
 * Shows the reasons a post can be reported, fetched from the server, and after the user confirms
 * one it sends a report for the post id passed in the intent. Both requests use this activity as
 * listener, so requestType records which one is pending and succeeded branches on it. When the
 * token has expired, either request first triggers a refresh, and succeeded then saves the token
 * and repeats the pending request, with mReason holding the chosen reason for the resend. A
 * successful report sets Constants.g_isChanged and Constants.isReported and closes the screen.
 */
package com.star.pibbledev.main_A_home.report;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.model.ReportReasonModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity
        implements View.OnClickListener, RequestListener, ReportAdapter.ReportListener {

    /**
     * Values stored in requestType so that succeeded can tell which request a response belongs to.
     */
    private static final String REQUEST_GET_REASON_LIST = "request_get_reason_list";
    private static final String REQUEST_POST_REPORT = "request_post_report";

    ImageButton img_back;
    RecyclerView recyclerview;

    ReportAdapter reportAdapter;
    ArrayList<ReportReasonModel> aryReportReasons = new ArrayList<>();

    /**
     * Stays -1 when the intent carries no "post_id", and is sent to postReport unchanged.
     */
    int postId;
    String mReason;

    String requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setLightStatusBar();
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        // Read before getReasonList runs, because postReport sends this id.
        postId = getIntent().getIntExtra("post_id", -1);

        reportAdapter = new ReportAdapter(this, aryReportReasons);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(reportAdapter);
        reportAdapter.setReportListener(this);
        getReasonList();
    }

    private void getReasonList(){
        if (!Utility.isOnNetwork(ReportActivity.this)) return;

        // Set before the token check so that a refresh response is routed back to this request.
        requestType = REQUEST_GET_REASON_LIST;
        if (!Utility.isLifeToken(this)){
            Utility.requestRefreshToken(this, this);
            return;
        }

        String token = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getReasonList(this, this, token);
    }

    private void postReport(String type){
        if (!Utility.isOnNetwork(ReportActivity.this)) return;
        // The reason is kept before the token check so that a refresh can resend the report with
        // the same type.
        mReason = type;
        requestType = REQUEST_POST_REPORT;
        if (!Utility.isLifeToken(this)){
            Utility.requestRefreshToken(this, this);
            return;
        }

        String token = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().postReport(this, this, token, postId, type);
    }
    /**
     * Appends one ReportReasonModel per item of "items". Null items and items that throw are
     * skipped without being counted, so the inserted range matches the rows added; an empty or
     * missing array changes nothing.
     */
    private void parsingReasonList(JSONObject objResult){
        if (objResult == null) return;

        int prevCount = aryReportReasons.size();
        int count = 0;
        JSONArray objDataArray = objResult.optJSONArray("items");
        if (objDataArray == null || objDataArray.length() <= 0) return;

        for (int i=0; i < objDataArray.length(); i++){
            try {
                JSONObject objDataItem = (JSONObject) objDataArray.get(i);
                if (objDataItem == null) continue;
                ReportReasonModel reasonModel = new ReportReasonModel();
                reasonModel.type = objDataItem.optString("type");
                reasonModel.label = objDataItem.optString("label");
                aryReportReasons.add(reasonModel);
                count++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With 2 reasons already listed and 5 parsed, rows 2 to 6 are notified as inserted.
        if (reportAdapter != null)
            reportAdapter.notifyItemRangeInserted(prevCount, count);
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
        }
    }

    @Override
    public void onClickReport(int position) {
        // The confirmation dialog captures position and looks up the reason type only when a
        // button is pressed.
        AlertHorizontalDialog dialog = new AlertHorizontalDialog(this, null,
                getString(R.string.report_message), getString(R.string.cancel), getString(R.string.ok),
                R.color.colorMain, R.color.colorMain) {

            @Override
            public void onClickButton(int button) {
                // Only button 1 sends the report; any other button just dismisses the dialog.
                if (button == 1) {
                    postReport(aryReportReasons.get(position).type);
                }
                dismiss();
            }
        };

        // The window background is made transparent when a window exists; otherwise the dialog is
        // shown unchanged.
        if(dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        dialog.show();
        dialog.setCancelable(true);
    }

    // WebService
    @Override
    public void succeeded(JSONObject objResult) {
        if (Utility.isLifeToken(this)){
            switch (requestType){
                case REQUEST_GET_REASON_LIST:
                    parsingReasonList(objResult);
                    break;
                case REQUEST_POST_REPORT:
                    Constants.g_isChanged = true;
                    Constants.isReported = true;
                    finish();
                    overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                    break;
            }
        }
        else {
            // The refresh response is saved first, so the repeated request below reads the new
            // access token.
            Utility.saveRefreshToken(this, objResult);
            switch (requestType){
                case REQUEST_GET_REASON_LIST:
                    getReasonList();
                    break;
                case REQUEST_POST_REPORT:
                    postReport(mReason);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        // Failures are only reported, and the screen stays open with requestType unchanged.
        Utility.parseError(this, strError);
    }

}
