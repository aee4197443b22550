/*
 * Shows a post's engagement figures in a bottom sheet: profile views, total engagement,
 * impressions, and a bar chart of five engagement kinds. onCreateView starts the request. Because
 * the refresh request uses the same listener, succeeded handles two kinds of reply. With a live
 * token it fills the views from the engage data. Otherwise it saves the reply as a refreshed token
 * and asks again. Bars take their titles by index from aryTitle, so that array and engageValues
 * must stay in the same order. Failures and array replies are ignored.
 */
package com.star.pibbledev.services.global.customView.bottomsheetdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.barchart.BarChart;
import com.star.pibbledev.services.global.customView.barchart.BarChartModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionEngageDetailBottomSheetDialog extends BottomSheetDialogFragment implements RequestListener {

    public static final String TAG = "pbbPromotionEngageDetailBottomSheetDialog";

    Context mContext;
    PostsModel mPostsModel;

    private BarChart barChart_engage;
    private TextView txt_profile, txt_engage, txt_impression;

    String[] aryTitle;

    public PromotionEngageDetailBottomSheetDialog(Context context, PostsModel postsModel) {
        mContext = context;
        mPostsModel = postsModel;

        // The order here must match the order in which succeeded adds values: upvote, comment,
        // collect, tag follow, follow. A sixth value would index past the five titles.
        aryTitle = new String[]{context.getString(R.string.upvote), mContext.getString(R.string.comment),
                mContext.getString(R.string.collect), mContext.getString(R.string.tag_follow),
                mContext.getString(R.string.follow)
        };
    }

    /**
     * The no-argument constructor leaves mPostsModel null, and onCreate then closes the sheet.
     */
    public PromotionEngageDetailBottomSheetDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the sheet has no post to show, so it closes.
        if (mPostsModel == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_promotion_engage_detail, container, false);

        barChart_engage = (BarChart) view.findViewById(R.id.barChart_engage);

        txt_profile = (TextView) view.findViewById(R.id.txt_profile);
        txt_engage = (TextView) view.findViewById(R.id.txt_engage);
        txt_impression = (TextView) view.findViewById(R.id.txt_impression);

        // Only the request starts here; the views stay empty until succeeded fills them.
        getEngageInfo(mPostsModel.id);

        return view;
    }

    private void getEngageInfo(int postId) {

        // When offline, nothing is requested and the views keep their layout defaults.
        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        // With an expired token, a refresh is requested with this fragment as listener, so the new
        // token arrives through succeeded.
        if (Utility.isLifeToken(mContext)) {
            String access_token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getEngageInfo(this, mContext, access_token, postId);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // The token check is repeated to tell the two replies apart: a live token means this is
        // engage data, otherwise it is the refresh reply.
        if (Utility.isLifeToken(mContext)) {
            if (objResult == null) {
                return;
            }

            JSONObject jsonEngage = objResult.optJSONObject("engage");
            if (jsonEngage == null) {
                return;
            }

            // optInt yields 0 for a missing key, so absent fields show "0".
            txt_profile.setText(String.valueOf(jsonEngage.optInt("profile_view")));

            ArrayList<Integer> engageValues = new ArrayList<>();
            engageValues.add(jsonEngage.optInt("up_vote"));
            engageValues.add(jsonEngage.optInt("comment"));
            engageValues.add(jsonEngage.optInt("collect"));
            engageValues.add(jsonEngage.optInt("tag"));
            engageValues.add(jsonEngage.optInt("following"));

            // The total is read from the top-level object, not from the "engage" object.
            txt_engage.setText(String.valueOf(objResult.optInt("engage_sum")));

            txt_impression.setText(String.valueOf(jsonEngage.optInt("impression")));

            // The chart scale is the largest of the five values, but at least 5. For example,
            // values 0, 2, 1, 0, 3 give a maximum of 3, which is raised to 5; values 12, 4, 0, 1,
            // 2 give 12.
            int maxValue = Collections.max(engageValues);
            if (maxValue < 5) {
                maxValue = 5;
            }
            barChart_engage.setBarMaxValue(maxValue);

            for (int i = 0; i < engageValues.size(); i++) {

                BarChartModel barChartModel = new BarChartModel();
                barChartModel.setBarValue(engageValues.get(i));
                barChartModel.setBarTag(null);
                barChartModel.setBarTitle(aryTitle[i]);
                barChartModel.setBarText(String.valueOf(engageValues.get(i)));

                barChart_engage.addBar(barChartModel);
            }

        } else {
            Utility.saveRefreshToken(mContext, objResult);
            // getEngageInfo checks the token again, and with the saved token it now sends the
            // engage request.
            getEngageInfo(mPostsModel.id);
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {

    }
}
