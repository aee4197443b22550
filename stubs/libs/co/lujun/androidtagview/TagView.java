/*
 * Stand-in for the AndroidTagView library (co.lujun.androidtagview.TagView), written from the app's callers: one
 * tag of a TagContainerLayout, a rounded TextView. A tap calls OnTagClickListener.onTagClick and a long press
 * onTagLongClick, each with the tag's position and text. This stand-in has no drag or cross button, so
 * onSelectedTagDrag and onTagCrossClick are never called.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    private OnTagClickListener onTagClickListener;

    TagView(Context context, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(Color.parseColor("#FF666666"));
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding(Math.round(10 * density), Math.round(4 * density), Math.round(10 * density), Math.round(4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#33F6C9CC"));
        background.setStroke(Math.max(1, Math.round(density / 2)), Color.parseColor("#88F44336"));
        background.setCornerRadius(15 * density);
        setBackground(background);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(getPosition(), getText().toString());
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagLongClick(getPosition(), getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    private int getPosition() {
        return getParent() instanceof TagContainerLayout ? ((TagContainerLayout) getParent()).indexOfChild(this) : -1;
    }
}
