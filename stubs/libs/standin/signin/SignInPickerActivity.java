/*
 * Stand-in account picker for the Google Sign-In and Firebase Auth (Sign in with Apple) stand-ins: it takes the
 * place of the providers' own sign-in pages. The user types an e-mail address and a display name; the fields
 * start with the system properties "standin.signin.email" and "standin.signin.name" when those are set.
 * "Sign in" ends the activity with RESULT_OK and a result Intent holding the request's extras plus EXTRA_EMAIL and
 * EXTRA_NAME; "Cancel" or Back ends it with RESULT_CANCELED. A picker opened with a Receiver (for callers that
 * do not use startActivityForResult) also tells the receiver, on the main thread.
 * Needs a manifest entry: <activity android:name="standin.signin.SignInPickerActivity" android:exported="false"/>.
 */
package standin.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class SignInPickerActivity extends Activity {

    public static final String EXTRA_PROVIDER = "standin.signin.PROVIDER";
    public static final String EXTRA_EMAIL = "standin.signin.EMAIL";
    public static final String EXTRA_NAME = "standin.signin.NAME";
    private static final String EXTRA_RECEIVER = "standin.signin.RECEIVER";

    /** Told the outcome of a picker opened with newIntent(context, provider, receiver). */
    public interface Receiver {
        void onAccountPicked(String email, String name);

        void onCancelled();
    }

    private static final Map<Integer, Receiver> receivers = new HashMap<>();
    private static int nextReceiverId = 1;

    private EditText edtEmail;
    private EditText edtName;
    private boolean answered = false;

    public static Intent newIntent(Context context, String provider) {
        return new Intent(context, SignInPickerActivity.class).putExtra(EXTRA_PROVIDER, provider);
    }

    public static Intent newIntent(Context context, String provider, Receiver receiver) {
        int id;
        synchronized (receivers) {
            id = nextReceiverId++;
            receivers.put(id, receiver);
        }
        return newIntent(context, provider).putExtra(EXTRA_RECEIVER, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
        int padding = dp(24);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Sign in with " + ("apple.com".equals(provider) ? "Apple" : "Google") + " (stand-in)");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);

        edtEmail = new EditText(this);
        edtEmail.setHint("E-mail");
        edtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edtEmail.setText(System.getProperty("standin.signin.email", ""));
        root.addView(edtEmail);

        edtName = new EditText(this);
        edtName.setHint("Name");
        edtName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        edtName.setText(System.getProperty("standin.signin.name", ""));
        root.addView(edtName);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button btnCancel = new Button(this);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button btnSignIn = new Button(this);
        btnSignIn.setText("Sign in");
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(btnSignIn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);

        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && !answered) {
            answered = true;
            Receiver receiver = takeReceiver();
            if (receiver != null) {
                receiver.onCancelled();
            }
        }
    }

    private void signIn() {
        String email = edtEmail.getText().toString().trim();
        String name = edtName.getText().toString().trim();
        // Unlike the real Google and Apple sign-in pages, this picker asks for no password and
        // checks no account. Any text that matches Android's e-mail address pattern signs in.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            edtEmail.setError("Type an e-mail address");
            return;
        }
        // With an empty name, the part of the address before '@' becomes the display name, so the
        // result always carries a non-empty name.
        if (name.isEmpty()) {
            name = email.substring(0, email.indexOf('@'));
        }
        answered = true;
        Intent data = new Intent();
        if (getIntent().getExtras() != null) {
            data.putExtras(getIntent().getExtras());
        }
        data.putExtra(EXTRA_EMAIL, email);
        data.putExtra(EXTRA_NAME, name);
        setResult(RESULT_OK, data);
        Receiver receiver = takeReceiver();
        if (receiver != null) {
            receiver.onAccountPicked(email, name);
        }
        finish();
    }

    private void cancel() {
        answered = true;
        setResult(RESULT_CANCELED);
        Receiver receiver = takeReceiver();
        if (receiver != null) {
            receiver.onCancelled();
        }
        finish();
    }

    private Receiver takeReceiver() {
        int id = getIntent().getIntExtra(EXTRA_RECEIVER, 0);
        synchronized (receivers) {
            return receivers.remove(id);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
