package com.star.pibbledev.services.global.customView;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable text span that keeps the text's own colour and draws an underline only when asked.
 */
public abstract class CustomSpannable extends ClickableSpan {
    private final boolean isUnderline;

    public CustomSpannable(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(isUnderline);
    }
}
