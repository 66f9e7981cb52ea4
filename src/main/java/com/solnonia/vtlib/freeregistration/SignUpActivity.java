/*
 * Shows the sign-up form and, when the button is tapped, starts a registration task if the email
 * is valid, otherwise shows an invalid-email dialog. The task reads the form fields and ends the
 * activity with a result when registration succeeds.
 */
package com.solnonia.vtlib.freeregistration;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.util.VtUtils;

public class SignUpActivity extends Activity implements View.OnClickListener {

    /**
     * These fields are package-private so that RegistrationTask can read the entered text
     * directly.
     */
    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText phoneField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_signup);
        firstNameField = (EditText) findViewById(ViewIds.etFirstName);
        lastNameField = (EditText) findViewById(ViewIds.etLastName);
        emailField = (EditText) findViewById(ViewIds.etEmailAddress);
        phoneField = (EditText) findViewById(ViewIds.etPhoneNum);

        Button btnSignUp = (Button) findViewById(ViewIds.btnSignUp);
        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This listener is only attached to the sign-up button, but the id check keeps other views
        // from starting registration.
        if (v.getId() == ViewIds.btnSignUp) {
            // Only the email is validated here, so the name and phone fields are sent as typed,
            // even if they are empty.
            if (VtUtils.isValidEmail(emailField.getText().toString())) {
                // A new task is created on every tap because an AsyncTask instance can be executed
                // only once.
                new RegistrationTask(this).execute();
            } else {
                MessageDialogFragment f = MessageDialogFragment.newInstance("Registration Failed", getString(ResourceIds.signup_invalid_email), null, null);
                f.show(getFragmentManager(), "Invalid Email");
            }
        }
    }
}
