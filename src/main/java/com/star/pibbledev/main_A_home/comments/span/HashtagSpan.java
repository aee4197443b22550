/*
 * Marks a hashtag range in a TextView as clickable, drawing it without an underline in
 * persian_blue. On a tap it finds where this span sits in the view's text and reads the tag back
 * out of that range.
 */
package com.star.pibbledev.main_A_home.comments.span;

import android.content.Context;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.star.pibbledev.R;

public class HashtagSpan extends ClickableSpan {
    Context context;
    TextPaint textPaint;
    public HashtagSpan(Context ctx) {
        context = ctx;
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        textPaint = ds;
        textPaint.setUnderlineText(false);
        textPaint.setColor(context.getColor(R.color.persian_blue));
    }

    @Override
    public void onClick(View widget) {
        // The tap handler assumes the widget is a TextView whose text is Spanned; getSpanStart and
        // getSpanEnd look up this exact span instance, so each hashtag needs its own HashtagSpan.
        TextView tv = (TextView) widget;
        Spanned s = (Spanned) tv.getText();
        int start = s.getSpanStart(this);
        int end = s.getSpanEnd(this);
        // tag text without the leading '#'
        String theWord = s.subSequence(start + 1, end).toString();
    }
}
