/*
 * Binds each ReportReasonModel's label to a row of a list and forwards row clicks, as adapter
 * positions, to a ReportListener. The model list is the owner's own ArrayList, kept by reference,
 * so reasons the owner appends appear once it sends an insert notification. No selection state is
 * kept; each click is reported independently.
 */
package com.star.pibbledev.main_A_home.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.ReportReasonModel;

import java.util.ArrayList;

public class Report_Adapter extends RecyclerView.Adapter<Report_Adapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final ArrayList<ReportReasonModel> mAryReportReasons;

    public Report_Adapter(Context context, ArrayList<ReportReasonModel> aryReportReasons) {
        this.mInflater = LayoutInflater.from(context);
        this.mAryReportReasons = aryReportReasons;
    }

    @Override
    public Report_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Report_Adapter.ViewHolder holder, int position) {
        ReportReasonModel reportReasonModel = mAryReportReasons.get(position);

        // Only the label is shown; the type stays in the model for the owner to use.
        holder.txt_reason.setText(reportReasonModel.label);
    }

    @Override
    public int getItemCount() {
        if (mAryReportReasons.size() == 0) {
            return 0;
        }
        return mAryReportReasons.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_reason;

        ViewHolder(View itemView) {
            super(itemView);
            txt_reason = itemView.findViewById(R.id.txt_reason);
            // The holder itself is the click listener, so each row click runs onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mReportListener != null) {
                // getAbsoluteAdapterPosition gives RecyclerView.NO_POSITION (-1) when the holder
                // has no current position; the value is forwarded as is.
                mReportListener.onClickReport(getAbsoluteAdapterPosition());
            }
        }
    }

    public interface ReportListener {
        void onClickReport(int position);
    }

    /**
     * Left null until setReportListener is called; clicks before then are dropped by the null
     * check in onClick.
     */
    private ReportListener mReportListener;

    public void setReportListener(ReportListener report) {
        mReportListener = report;
    }

}
