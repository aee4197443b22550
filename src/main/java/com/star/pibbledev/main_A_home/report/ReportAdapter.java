/*
 * A RecyclerView adapter that shows the label of each ReportReasonModel in the caller's list and
 * passes row taps to a ReportListener as an adapter position. It reads the list passed to its
 * constructor, so the caller must notify it after adding items.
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

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

    /**
     * Holds the caller's list, which ReportActivity appends to before it calls
     * notifyItemRangeInserted.
     */
    private final ArrayList<ReportReasonModel> mAryReportReasons;
    private final LayoutInflater mInflater;

    private ReportListener mReportListener;

    public interface ReportListener {
        void onClickReport(int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txt_reason;

        ViewHolder(View itemView) {
            super(itemView);
            txt_reason = itemView.findViewById(R.id.txt_reason);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until a listener is set; the position can be
            // RecyclerView.NO_POSITION while the row is being laid out, and it is passed on
            // unchanged.
            if (mReportListener != null) mReportListener.onClickReport(getAbsoluteAdapterPosition());
        }
    }
    // init
    public ReportAdapter(Context context, ArrayList<ReportReasonModel> aryReportReasons) {
        this.mInflater = LayoutInflater.from(context);
        this.mAryReportReasons = aryReportReasons;
    }

    public void setReportListener(ReportListener listener) {
        this.mReportListener = listener;
    }

    @Override
    public ReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportAdapter.ViewHolder holder, int position) {
        ReportReasonModel reportReasonModel = mAryReportReasons.get(position);
        holder.txt_reason.setText(reportReasonModel.label);
    }

    @Override
    public int getItemCount() {
        // Returns the list size, so an empty list shows no rows.
        return mAryReportReasons.size() == 0 ? 0 : mAryReportReasons.size();
    }
}
