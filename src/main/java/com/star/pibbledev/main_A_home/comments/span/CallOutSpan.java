/*
 * Styles a clickable span in comment text so it is drawn without an underline and in the
 * persian_blue colour. The colour is looked up through the context given to the constructor each
 * time the span is drawn.
 */
package com.star.pibbledev.main_A_home.comments.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.CommentsModel;

import java.util.ArrayList;

public class CallOutSpan extends ClickableSpan {
    Context context;
    int comment_position;
    TextPaint textPaint;
    ArrayList<CommentsModel> commentsModels;
    public CallOutSpan(Context ctx) {
        context = ctx;
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        // The paint passed in by the text layout is kept in textPaint and changed in place; the
        // colour lookup needs the context set at construction.
        textPaint = ds;
        textPaint.setUnderlineText(false);
        textPaint.setColor(context.getColor(R.color.persian_blue));
    }

    @Override
    public void onClick(View widget) {

    }
}
