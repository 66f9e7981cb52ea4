/*
 * Shows an HOS rule warning as a dialog-style activity whose title, message and left-side icon
 * come from intent extras, and closes only when OK is pressed.
 */
package com.solnonia.vtlib.service_violation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.LayoutIds;

public class DriverViolationActivityDialog extends Activity implements View.OnClickListener {

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Expects the launching intent to carry the VIOLATION extras; a missing image extra reads
        // as 0.
        String message   = getIntent().getExtras().getString("VIOLATION_MESSAGE");
        String ruleTitle = getIntent().getExtras().getString("VIOLATION_RULE_TITLE");
        int ruleImage    = getIntent().getExtras().getInt("VIOLATION_RULE_IMAGE");

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(LayoutIds.dialog_hos_warning);
        // Touches outside the window do not close it, which leaves the OK button as the way out.
        setFinishOnTouchOutside(false);

        // Set rule image
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, ruleImage);
        TextView messageTv = (TextView) findViewById(ViewIds.hosWarningMessageTv);
        Button okButton = (Button) findViewById(ViewIds.hosWarningOkButton);
        okButton.setOnClickListener(this);

        setTitle(ruleTitle);
        messageTv.setText(message);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ViewIds.hosWarningOkButton){
            finish();
        }
    }
}
