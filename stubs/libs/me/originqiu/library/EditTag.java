/*
 * Stand-in for the EditTag library (me.originqiu.library.EditTag), written from the app's callers: a ViewGroup
 * that shows its tags as rounded TextViews, left to right with line wrapping (standin.widget.FlowLayout), followed by
 * an input (MEditText).
 * addTag adds a tag (blank or already present tags are skipped); a word typed into the input becomes a tag on
 * Enter, the IME action or a space; a tap on a tag removes it. getTagList gives the tags in order.
 */
package me.originqiu.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import standin.widget.FlowLayout;

public class EditTag extends FlowLayout {

    private final List<String> tagList = new ArrayList<>();
    private final MEditText input;

    public EditTag(Context context) {
        this(context, null);
    }

    public EditTag(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        input = new MEditText(context);
        input.setBackground(null);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        input.setMinWidth(dp(80));
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                commitInput();
                return true;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.endsWith(" ") || text.endsWith("\n")) {
                    commitInput();
                }
            }
        });
        addView(input, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTag(String tag) {
        if (tag == null || tag.trim().isEmpty() || tagList.contains(tag)) {
            return;
        }
        tagList.add(tag);
        final TextView tagView = new TextView(getContext());
        tagView.setText(tag);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tagView.setTextColor(Color.WHITE);
        tagView.setSingleLine(true);
        tagView.setPadding(dp(10), dp(4), dp(10), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FF5C6BC0"));
        background.setCornerRadius(dp(14));
        tagView.setBackground(background);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tagList.remove(tagView.getText().toString());
                removeView(tagView);
            }
        });
        addView(tagView, indexOfChild(input), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public List<String> getTagList() {
        return new ArrayList<>(tagList);
    }

    private void commitInput() {
        String text = input.getText().toString().trim();
        if (!text.isEmpty()) {
            addTag(text);
        }
        if (input.getText().length() > 0) {
            input.setText("");
        }
    }
}
