/*
 * Debug screen with one button per CommandAlkonState. Tapping a button sends a global broadcast
 * that carries the state's name under the state-change action; this screen does not change the
 * state itself. CmdMainActivity opens it from a debug button whose visibility follows a user
 * preference.
 */
package com.solnonia.hvat.commandalkon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solnonia.hvat.commandalkon.state.CommandAlkonState;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.util.VtActivity;

public class CmdStateTestActivity extends VtActivity implements View.OnClickListener {

    private final CommandAlkonState[] states = {
            CommandAlkonState.DLI,
            CommandAlkonState.ISV,
            CommandAlkonState.LDS,
            CommandAlkonState.TJB,
            CommandAlkonState.AJB,
            CommandAlkonState.POU,
            CommandAlkonState.WSH,
            CommandAlkonState.TPL,
            CommandAlkonState.IYD,
            CommandAlkonState.OSV
    };

    private Button[] stateButtons = new Button[states.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.cmd_state_test);

        bindButton(0, ViewIds.btnDLI);
        bindButton(1, ViewIds.btnISV);
        bindButton(2, ViewIds.btnLDS);
        bindButton(3, ViewIds.btnTJB);
        bindButton(4, ViewIds.btnAJB);
        bindButton(5, ViewIds.btnPOU);
        bindButton(6, ViewIds.btnWSH);
        bindButton(7, ViewIds.btnTPL);
        bindButton(8, ViewIds.btnIYD);
        bindButton(9, ViewIds.btnOSV);

    }

    /**
     * The index must match the states array; the tag holds the state name that onClick sends.
     */
    private void bindButton(int index, int id) {
        CommandAlkonState state = states[index];
        Button button = (Button) findViewById(id);
        button.setTag(state.name());
        button.setText(state.getLabel());
        stateButtons[index] = button;
        button.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The tag set in bindButton is the state name. sendBroadcast goes system-wide, not through
        // LocalBroadcastManager.
        String stateStr = (String) v.getTag();
        Intent intent = new Intent();
        intent.setAction("com.solnonia.hvat.commandalkon.STATE_CHANGE_ACTION");
        intent.putExtra("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY", stateStr);
        sendBroadcast(intent);
    }
}
