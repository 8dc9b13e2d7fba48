// Stand-in for Firebase's phone sign-in screen (com.google.firebase.auth), built in code.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A phone field and a button. Start it for a result: it finishes with RESULT_OK once the number
 * entered is signed in (then {@link FirebaseAuth#getCurrentUser()} answers that user), or
 * RESULT_CANCELED when left with Back. An empty number is refused on the field.
 */
public class PhoneSignInActivity extends Activity {
    private EditText mPhoneField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with your phone");
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        mPhoneField = new EditText(this);
        mPhoneField.setHint("Phone number");
        mPhoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(mPhoneField);

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signIn);
        setContentView(layout);
    }

    private void signIn() {
        try {
            FirebaseAuth.getInstance().signInWithPhoneNumber(mPhoneField.getText().toString());
        } catch (IllegalArgumentException e) {
            mPhoneField.setError("Enter your phone number");
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
