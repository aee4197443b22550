/*
 * Stand-in for the AlertView library (com.bigkoo.alertview.AlertView), written from the app's callers: an action sheet (or a centred
 * alert) in a Dialog. It lists an optional title and message, the destructive buttons (red), the other buttons
 * and a Cancel button. A tap closes the dialog and calls OnItemClickListener.onItemClick(this, position) with
 * position 0..n-1 running over the destructive buttons first and the others after them; Cancel gives -1.
 * The 4-argument constructor stands for the 8-argument one with no title or message, a Cancel button and
 * the ActionSheet style.
 */
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds the sheet in its own Dialog window, docked at the bottom for ActionSheet or centred at
 * four fifths of the screen width for Alert. The library's AlertView is not a Dialog: it adds its
 * views to the activity's content view, so its context has to be an Activity.
 */
public class AlertView {

    public enum Style {
        ActionSheet,
        Alert
    }

    private static final int CANCEL_POSITION = -1;
    private static final int COLOR_DESTRUCTIVE = Color.parseColor("#FF3B30");
    private static final int COLOR_OTHER = Color.parseColor("#007AFF");
    private static final int COLOR_TEXT = Color.parseColor("#8E8E93");

    private final Context context;
    private final Dialog dialog;
    private final OnItemClickListener onItemClickListener;

    public AlertView(Context context, String[] destructive, String[] others, OnItemClickListener onItemClickListener) {
        this(null, null, context.getString(android.R.string.cancel), destructive, others, context, Style.ActionSheet,
                onItemClickListener);
    }

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context,
                     Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(10);
        root.setPadding(margin, margin, margin, margin);

        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackground(roundedBackground());

        if (title != null) {
            TextView txtTitle = label(title, 17, Color.BLACK);
            txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
            group.addView(txtTitle);
        }
        if (msg != null) {
            group.addView(label(msg, 14, COLOR_TEXT));
        }

        int position = 0;
        if (destructive != null) {
            for (String item : destructive) {
                group.addView(button(item, COLOR_DESTRUCTIVE, position++));
            }
        }
        if (others != null) {
            for (String item : others) {
                group.addView(button(item, COLOR_OTHER, position++));
            }
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(group);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (cancel != null) {
            TextView btnCancel = button(cancel, COLOR_OTHER, CANCEL_POSITION);
            btnCancel.setTypeface(Typeface.DEFAULT_BOLD);
            btnCancel.setBackground(roundedBackground());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = margin;
            root.addView(btnCancel, params);
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (style == Style.ActionSheet) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                window.setGravity(Gravity.CENTER);
                window.setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public AlertView setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        return this;
    }

    private TextView button(String text, int color, final int position) {
        TextView button = label(text, 18, color);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        return button;
    }

    private TextView label(String text, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(dp(52));
        view.setPadding(dp(12), dp(8), dp(12), dp(8));
        return view;
    }

    private GradientDrawable roundedBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        return background;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
