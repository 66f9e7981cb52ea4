/*
 * Small settings screen that shows the active account's name and a change-password button. The
 * button's clicks go to UserPreferenceClickListener, which receives this fragment, and the public
 * showChangePasswordDialog opens the dialog on the activity's fragment manager.
 */
package com.solnonia.vtlib.preferences;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.password.ChangePasswordDialog;

public class UserPreferenceFragment extends Fragment {

    public UserPreferenceFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(LayoutIds.fragment_user_settings_preference, container, false);

        TextView txtEmail = (TextView) fragmentView.findViewById(ViewIds.user_email);
        Button changePassBtn = (Button) fragmentView.findViewById(ViewIds.changePasswordBtn);

        // The active account is read again each time the view is built, so the shown name follows
        // the current session.
        String email = AccountSessionManager.getInstance(getActivity()).getActiveAccount().getAccountName();

        txtEmail.setText(email);
        changePassBtn.setOnClickListener(new UserPreferenceClickListener(this));

        return fragmentView;
    }

    public void showChangePasswordDialog() {
        ChangePasswordDialog dialog = ChangePasswordDialog.newInstance();

        dialog.show(getActivity().getFragmentManager(), "ChangePasswordDialog");
    }
}
