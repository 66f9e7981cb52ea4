/*
 * Shows the license agreement with accept and decline buttons and stores the driver's choice in
 * AppPreferences. Accepting also opens StartMainActivity, and either choice closes this screen.
 */
package com.solnonia.vtlib.eula;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.preferences.AppPreferences;

public class EulaActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_vtlib_eula);

        View acceptBtn = findViewById(ViewIds.acceptBtn);
        View declineBtn = findViewById(ViewIds.declineBtn);

        acceptBtn.setOnClickListener(this);
        declineBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The button id chooses the branch; clicks from any other view do nothing.
        if (id == ViewIds.acceptBtn) {
            AppPreferences.setEulaAccepted(this, true);
            startMainActivity();
            // finish follows startActivity, so this screen leaves the back stack once the main
            // flow has begun.
            finish();
        }
        else if (id == ViewIds.declineBtn) {
            // Declining stores false and closes the screen without starting anything else.
            AppPreferences.setEulaAccepted(this, false);
            finish();
        }
    }

    private void startMainActivity() {
        startActivity(new Intent(this, StartMainActivity.class));
    }
}
