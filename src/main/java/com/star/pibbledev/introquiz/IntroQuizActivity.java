/*
 * Runs a two-choice intro quiz in which tapping a radio button compares its order with
 * rightAnswerOrder. A right pick clears the screen and opens the dashboard, passing on extras from
 * the launching intent. A wrong pick tints the layout and shows a warning until the background is
 * tapped. setHint runs at creation and styles each button, so the correct one appears bold italic
 * and the other italic.
 */
package com.star.pibbledev.introquiz;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;

public class IntroQuizActivity extends BaseActivity implements View.OnClickListener {

    // declare
    RelativeLayout relative_intro;
    ImageView img_bg;
    TextView txt_quiz, txt_description;
    RadioButton radioAnswer1, radioAnswer2;
    RadioGroup radioGroupAnswer;

    /**
     * Order (1 or 2) of the correct button; onClick, isRight and setHint all read it, so changing
     * it moves both the answer and the bold hint, e.g. with 2, radioAnswer2 is bold italic and
     * tapping it opens the dashboard.
     */
    int rightAnswerOrder = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introquiz);
        setLightStatusBar();

        // init
        relative_intro = (RelativeLayout)findViewById(R.id.relative_intro);
        relative_intro = (RelativeLayout)findViewById(R.id.relative_intro);
        // Tapping the background undoes a wrong-answer state so the user can choose again.
        relative_intro.setOnClickListener(view -> {
            actionReset();
        });
        img_bg = (ImageView)findViewById(R.id.img_bg);
        txt_quiz = (TextView)findViewById(R.id.txt_quiz);
        txt_description = (TextView)findViewById(R.id.txt_description);
        radioGroupAnswer = (RadioGroup)findViewById(R.id.radioGroupAnswer);
        radioAnswer1 = (RadioButton)findViewById(R.id.radioAnswer1);
        radioAnswer1.setOnClickListener(this);
        // setHint reads rightAnswerOrder, which is already set by the field initializer at this
        // point.
        setHint(radioAnswer1, 1);
        radioAnswer2 = (RadioButton)findViewById(R.id.radioAnswer2);
        radioAnswer2.setOnClickListener(this);
        setHint(radioAnswer2, 2);
    }

    private void gotoDashboard() {
        Intent intent = new Intent(IntroQuizActivity.this, DashboardActivity.class);
        // For "post" the extras are type and id, for "user" also username, and for anything else,
        // including a missing type, only type (possibly null); id falls back to -1 when absent.
        String type = getIntent().getStringExtra("type");
        if (type != null && type.equals("post")) {
            int id = getIntent().getIntExtra("id", -1);
            intent.putExtra("type", type);
            intent.putExtra("id", id);
        } else if (type != null && type.equals("user")) {
            int id = getIntent().getIntExtra("id", -1);
            String username = getIntent().getStringExtra("username");
            intent.putExtra("type", type);
            intent.putExtra("id", id);
            intent.putExtra("username", username);
        } else {
            intent.putExtra("type", type);
        }

        startActivity(intent);
        // finish takes the quiz off the back stack, and the transition override runs after
        // startActivity so the switch fades instead of using the default animation.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /*
    ///////////////////////////////////////////////////////////////////////
    *   On Method Click Event
    */
    @Override
    public void onClick(View v) {
        // Views are matched by reference to the fields bound in onCreate; clicks from any other
        // view do nothing.
        if (v == radioAnswer1) {
            actionForAnswer(isRight(1));
        } else if (v == radioAnswer2) {
            actionForAnswer(isRight(2));
        }
    }


    /*
    ///////////////////////////////////////////////////
    *   Other Method
    * */
    boolean isRight(int order) {
        return (rightAnswerOrder == order);
    }

    void setHint(RadioButton btn, int order) {
        if (isRight(order))
            btn.setTypeface(null, Typeface.BOLD_ITALIC);
        else
            btn.setTypeface(null, Typeface.ITALIC);
    }

    void actionForAnswer(boolean isRight) {
        if (isRight) {
            // Resets the tint and message before leaving, so the quiz is clean if it is shown
            // again.
            actionReset();
            gotoDashboard();
        } else {
            // The red tint and message stay until actionReset runs from a background tap or a
            // right answer.
            relative_intro.setBackgroundColor(getColor(R.color.red_alpha));
            txt_description.setText(R.string.intro_wrong_answer);
            txt_description.setTextColor(getColor(R.color.colorMain));
            txt_description.setVisibility(View.VISIBLE);
        }
    }

    void actionReset() {
        relative_intro.setBackgroundColor((getColor(android.R.color.transparent)));
        // Unchecks the wrong choice so no button stays selected after a reset.
        radioGroupAnswer.clearCheck();
        txt_description.setText("");
        txt_description.setTextColor(getColor(R.color.app_text_main));
        // INVISIBLE rather than GONE keeps the message's space, so the layout does not shift when
        // it appears.
        txt_description.setVisibility(View.INVISIBLE);
    }

}
