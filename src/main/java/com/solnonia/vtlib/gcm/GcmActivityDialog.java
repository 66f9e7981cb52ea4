/*
 * Displays the type and json extras from the FcmService notification as two lines of text, and
 * closes when the close button is tapped.
 */
package com.solnonia.vtlib.gcm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

public class GcmActivityDialog extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_gcm);

        // The activity expects to be started with extras, as showNotification always supplies
        // them.
        String jsonMsg = getIntent().getExtras().getString("json");
        String type = getIntent().getExtras().getString("type");

        TextView tv = (TextView) findViewById(ViewIds.gcm_activity_tv);
        tv.setText(type + "\n" + jsonMsg);

        Button b = (Button) findViewById(ViewIds.gcm_close_btn);
        b.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity is the single click listener, and this id check ensures only the close
        // button finishes it.
        if (v.getId() == ViewIds.gcm_close_btn) {
            finish();
        }
    }
}
