/*
 * Row of ten state buttons in which only the button for the stored state's next state is enabled,
 * so the user steps through the states in order. A click refuses to move into LDS without an open
 * work order, asks for confirmation through a ButtonDialogFragment when the current state returns
 * a change warning, and otherwise writes the next state to CommandAlkonPreferences. The
 * confirmation result returns through onActivityResult with request code 0 and makes the same
 * change. Button styling is recomputed from the stored state on resume and after every change.
 */
package com.solnonia.hvat.commandalkon;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPreferences;
import com.solnonia.hvat.commandalkon.state.CommandAlkonState;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.VtUtils;

public class CmdMainFragment extends AccountFragment implements View.OnClickListener {

    private CommandAlkonPreferences stateManager;

    private final int initialIndex = 0;

    /**
     * The order must match the indexes used in onCreateView, where index i binds states[i] to its
     * button id.
     */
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
        stateManager = CommandAlkonPreferences.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View main = inflater.inflate(LayoutIds.cmd_main_fragment, container, false);
        bindStateButton(main, 0, ViewIds.btnDLI);
        bindStateButton(main, 1, ViewIds.btnISV);
        bindStateButton(main, 2, ViewIds.btnLDS);
        bindStateButton(main, 3, ViewIds.btnTJB);
        bindStateButton(main, 4, ViewIds.btnAJB);
        bindStateButton(main, 5, ViewIds.btnPOU);
        bindStateButton(main, 6, ViewIds.btnWSH);
        bindStateButton(main, 7, ViewIds.btnTPL);
        bindStateButton(main, 8, ViewIds.btnIYD);
        bindStateButton(main, 9, ViewIds.btnOSV);
        return main;
    }

    private void bindStateButton(View main, int index, int id) {
        CommandAlkonState state = states[index];
        Button button = (Button) main.findViewById(id);
        // The state name is the tag, so updateButtonStates can find buttons with findViewWithTag.
        button.setTag(state.name());
        button.setText(state.getLabel());
        stateButtons[index] = button;
        button.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateButtonStates();
    }

    /**
     * If the stored state is LDS and its getNextState is TJB, the LDS button is disabled with the
     * current-state background, TJB is enabled and all others are disabled. This needs getView, so
     * it only works after onCreateView.
     */
    public void updateButtonStates() {
        CommandAlkonState currentState = stateManager.getState();
        Button currentButton = (Button) getView().findViewWithTag(currentState.name());
        Button nextButton = (Button) getView().findViewWithTag(currentState.getNextState().name());

        for (Button button : stateButtons) {
            styleButton(button, currentButton, nextButton);
        }
    }

    private void styleButton(Button button, Button currentButton, Button nextButton) {
        if (button == currentButton) {
            button.setEnabled(false);
            button.setBackgroundResource(DrawableIds.cmd_alkon_btn_current_state);
        } else if (button == nextButton) {
            button.setEnabled(true);
            button.setBackgroundResource(DrawableIds.cmd_alkon_btn_selector);
        } else {
            button.setEnabled(false);
            button.setBackgroundResource(DrawableIds.cmd_alkon_btn_selector);
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not read, since only the next-state button is enabled; the target
        // state comes from the stored state.
        CommandAlkonState state = stateManager.getState();
        WorkOrder currentWorkOrder = VtUtils.getOpenWorkOrder(getUserPreferences());

        if ((state.getNextState() == CommandAlkonState.LDS) && (currentWorkOrder == null)) {
            DialogFragment fragment = MessageDialogFragment.newInstance(
                    "Invalid State Change",
                    "You must be assigned a work order to change to the loading state.", "OK", null);
            fragment.show(getFragmentManager(), null);
        } else {
            // A null warning means the change goes through at once; otherwise the user confirms
            // first.
            String reason = state.getChangeWarning(getAccount());

            if (reason != null) {
                DialogFragment dialog = ButtonDialogFragment.newInstance("Change Status", reason
                        + "\n\nChange status anyways?", null);
                // Request code 0 routes the dialog's result to case 0 of onActivityResult.
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), null);
            } else {
                String strVal = state.nextStateName(getAccount());
                // valueOf throws IllegalArgumentException for a name that is not a
                // CommandAlkonState constant.
                stateManager.setState(CommandAlkonState.valueOf(strVal));
                updateButtonStates();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 0 changes the state; any result, including a cancel, still refreshes
        // the buttons.
        switch (requestCode) {

            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    CommandAlkonState state = stateManager.getState();
                    String strValue = state.nextStateName(getAccount());
                    stateManager.setState(CommandAlkonState.valueOf(strValue));
                }

                break;
        }
        updateButtonStates();
    }
}
