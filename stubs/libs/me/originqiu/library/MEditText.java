/*
 * Stand-in for the EditTag library (me.originqiu.library.MEditText): the text input of the library, a plain
 * EditText (the app uses it only through the EditText API).
 */
package me.originqiu.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MEditText extends EditText {

    public MEditText(Context context) {
        super(context);
    }

    public MEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
