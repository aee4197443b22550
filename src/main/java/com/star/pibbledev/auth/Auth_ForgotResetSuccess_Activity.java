/*
 * Confirmation screen after a password reset with a single button; pressing it opens the sign-in
 * main screen and finishes this one, so back does not return here.
 */
package com.star.pibbledev.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;

public class Auth_ForgotResetSuccess_Activity extends BaseActivity implements View.OnClickListener {

    //UI
    Button btn_next;

    /****************************************************************************************************************/
    /*                                            Activity Override Methods                                         */
    /****************************************************************************************************************/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_resetpassword_success);

        /** view assign **/
        btn_next = findViewById(R.id.btn_next); btn_next.setOnClickListener(this);
    }

    /****************************************************************************************************************/
    /*                                                  Event Methods                                               */
    /****************************************************************************************************************/

    @Override
    public void onClick(View view) {
        // Only btn_next has this activity as its click listener, so this is the only view handled.
        if (view == btn_next){
            startActivity(new Intent(this, AuthSignMainActivity.class));
            // Finishing after startActivity removes this screen from the back stack before the
            // slide transition plays.
            finish();
            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

}
