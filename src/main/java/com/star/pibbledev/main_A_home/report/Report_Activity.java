/*
 * A screen that lists the reasons for reporting the post whose id arrives in the intent as
 * "post_id". Picking a reason and confirming sends that report. Both requests share this activity
 * as their listener, so requestType records which one is in flight and tells succeeded how to read
 * the reply. When the token must first be renewed, succeeded saves the renewal reply and replays
 * the same request, using mReason for the report. A successful report sets Constants.g_isChanged
 * and Constants.isReported and closes the screen.
 */
package com.star.pibbledev.main_A_home.report;

import android.graphics.Color;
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
import com.star.pibbledev.services.global.customview.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.model.ReportReasonModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Report_Activity extends BaseActivity implements View.OnClickListener, RequestListener, Report_Adapter.ReportListener {

    ImageButton img_back;
    int postId;
    /**
     * Shared by reference with reportAdapter; parsingReasonList appends to it and then notifies
     * the adapter.
     */
    ArrayList<ReportReasonModel> aryReportReasons = new ArrayList<>();

/////////////////////// Recyclerview Start /////////////////////////////////////
    RecyclerView recyclerview;
    Report_Adapter reportAdapter;
/////////////////////// Recyclerview End /////////////////////////////////////

    private static final String REQUEST_GET_REASON_LIST = "request_get_reason_list";
    private static final String REQUEST_POST_REPORT     = "request_post_report";
    /**
     * Set at the start of getReasonList and postReport; succeeded switches on it to route both
     * normal replies and token-renewal replies.
     */
    String requestType;
    /**
     * Kept so that after a token renewal, postReport can be called again with the same reason.
     */
    String mReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        // -1 when the intent carries no "post_id"; that value is still sent by postReport.
        postId = getIntent().getIntExtra("post_id", -1);

        reportAdapter = new Report_Adapter(Report_Activity.this, aryReportReasons);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Report_Activity.this);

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

    private void getReasonList() {
        // Set before the token check, so a renewal reply arriving in succeeded is followed by a
        // retry of this same request.
        requestType = REQUEST_GET_REASON_LIST;
        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(Report_Activity.this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getReasonList(Report_Activity.this, this, token);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    private void postReport(String reason) {
        mReason = reason;
        requestType = REQUEST_POST_REPORT;
        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(Report_Activity.this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postReport(Report_Activity.this, this, token, postId, reason);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }



//////////////////////////////////////////////////////////////
///////////// RecyclerView Adapter START /////////////
//////////////////////////////////////////////////////////////
    private void parsingReasonList(JSONObject response) {
        if (response == null) {
            return;
        }
        // Size before appending, so the insert range begins after any existing rows, e.g. 0 on the
        // first load.
        int existPositionStartIndex = aryReportReasons.size();

        JSONArray resultList = response.optJSONArray("items");

        if (resultList != null && resultList.length() > 0) {
            int mId = 0;
            for (int i = 0; i < resultList.length(); i++) {
                try {
                    JSONObject item = (JSONObject) resultList.get(i);

                    // Null entries are skipped and do not update mId.
                    if (item != null) {
                        ReportReasonModel reasonModel = new ReportReasonModel();
                        reasonModel.type = item.optString("type");
                        reasonModel.label = item.optString("label");

                        aryReportReasons.add(reasonModel);
                        // Ends as the index of the last item added, e.g. 3 when four non-null
                        // items arrive.
                        mId = i;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (reportAdapter != null) {
                // Count is mId + 1, so items at indexes 0 to 3 notify four inserted rows from
                // existPositionStartIndex.
                reportAdapter.notifyItemRangeInserted(existPositionStartIndex, (mId + 1));
            }
        }
    }
//////////////////////////////////////////////////////////////
///////////// RecyclerView Adapter END /////////////
//////////////////////////////////////////////////////////////




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Report_Activity.this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            Report_Activity.this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }
//////////////////////////////////////////////////////////////
///////////// Adapter Interface Override START /////////////
//////////////////////////////////////////////////////////////
    @Override
    public void onClickReport(int position) {
        // position is captured by the dialog callback and read only when a button is pressed.
        AlertHorizontalDialog reportDlg = new AlertHorizontalDialog(this, null, getString(R.string.report_message), getString(R.string.cancel), getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int index) {
                // Only button index 1 sends the report; any other index just closes the dialog.
                if (index == 1) {
                    // Sends the reason's type rather than its displayed label.
                    postReport(aryReportReasons.get(position).type);
                }
                dismiss();
            }
        };
        // getWindow can return null, hence the check before changing the window background.
        if (reportDlg.getWindow() != null) {
            reportDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        reportDlg.show();
        reportDlg.setCancelable(true);
    }
//////////////////////////////////////////////////////////////
///////////// Adapter Interface Override END /////////////
//////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////
///////////// Server Interface Override START /////////////
//////////////////////////////////////////////////////////////
    @Override
    public void succeedGetArray(JSONArray response) {

    }
    @Override
    public void succeeded(JSONObject response) {
        if (Utility.isLifeToken(this)) {
            // An unmatched requestType falls through both cases and the reply is ignored.
            switch (requestType) {
                case REQUEST_GET_REASON_LIST: {
                    parsingReasonList(response);
                } break;
                case REQUEST_POST_REPORT: {
                    // Both shared flags are set before the screen closes, so they are already set
                    // when it is gone.
                    Constants.g_isChanged = true;
                    Constants.isReported = true;
                    finish();
                    Report_Activity.this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                } break;
            }
        } else {
            // The reply is saved as the renewed token; then the request named by requestType is
            // repeated, with mReason for a report.
            Utility.saveRefreshToken(this, response);
            switch (requestType) {
                case REQUEST_GET_REASON_LIST: {
                    getReasonList();
                } break;
                case REQUEST_POST_REPORT: {
                    postReport(mReason);
                } break;
            }
        }
    }
    @Override
    public void failed(String failReason, int errorReason) {
        // With a usable token, the failure message goes to Utility.parseError; otherwise
        // Utility.isNetworkOffline is called instead.
        if ( Utility.isLifeToken(this) ) {
            Utility.parseError(this, failReason);
        } else {
            Utility.isNetworkOffline(this);
        }
    }
//////////////////////////////////////////////////////////////
///////////// Server Interface Override END /////////////
//////////////////////////////////////////////////////////////

}
