/*
 * Shows the login form, prefills the last account name and, optionally, a saved password from
 * private preferences, then hands the credentials to a background LoginTask. Listener classes in
 * this package read and write this fragment's package-private fields (prefs, both edit fields,
 * accountName, activity, context), so onAttach and onCreateView must have set them before any user
 * input. LoginTask reports failures through showLoginError and reports success to the host
 * activity as an AuthResultListener. The sign-up screen reports back through onActivityResult,
 * which fills accountName and reveals the sign-up confirmation.
 */
package com.solnonia.vtlib.authentication;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.AppVersionInvalidDialog;
import com.solnonia.vtlib.dialogs.LoginFailedDialogFragment;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.DeviceUtils;
import com.solnonia.vtlib.util.UnidentifiedDriverHelper;

public class AuthenticatorFragment extends Fragment {

    /**
     * Used by LoginTask as the tag for its log entries.
     */
    static final String TAG = AuthenticatorFragment.class.getName();

    /**
     * Private preferences holding the LAST_LOGIN, SAVE_PASSWD and LAST_PASSWD keys;
     * LoginClickListener and SavePasswordListener write them.
     */
    SharedPreferences prefs;
    EditText accountNameEdit;
    EditText passwordEdit;
    /**
     * Email returned by the sign-up screen; null until that result arrives, and read by
     * showSignUpSuccess and ResendEmailTask.
     */
    String accountName;
    /**
     * Bound only when free registration is supported; otherwise this and signUpMessageView stay
     * null.
     */
    private LinearLayout signUpSuccessLayout;
    private TextView signUpMessageView;
    Activity activity;
    Context context;
    /**
     * Static, so all instances share one dialog; LoginTask shows it before logging in and
     * dismisses it when the result arrives.
     */
    static ProgressDialogFragment progressDialog;

    /**
     * The auth type is stored under AUTH_TYPE, and login later passes it to LoginTask as the auth
     * token type.
     */
    public static AuthenticatorFragment newInstance(String authType) {
        AuthenticatorFragment af = new AuthenticatorFragment();

        Bundle b = new Bundle();
        b.putString("AUTH_TYPE", authType);
        af.setArguments(b);

        return af;
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate fragments; arguments
     * come only through newInstance.
     */
    public AuthenticatorFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // The application context is what LoginTask uses from its background thread, and what the
        // device check and toasts use.
        context = activity.getApplicationContext();
        prefs = activity.getSharedPreferences("com.solnonia.vtlib.authentication.AuthenticatorFragment.ACCOUNT_PREFS", Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reuses a dialog the FragmentManager already holds under the "ProgressDialog" tag, for
        // example after a configuration change, and creates a new one only when none is found.
        progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("ProgressDialog");
        if( progressDialog == null ) progressDialog = ProgressDialogFragment.newInstance("", "Authenticating...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps accountName, and the fragment reference held by a running
        // LoginTask, valid across configuration changes; onAttach still refreshes activity and
        // context.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_login, container, false);

        accountNameEdit = (EditText) v.findViewById(ViewIds.accountNameEt);
        passwordEdit = (EditText) v.findViewById(ViewIds.passwordEt);

        // Prefill order: the ACCOUNT_NAME intent extra wins, then the last login, then an empty
        // string. This local shadows the field, so the field accountName is not touched here.
        String accountName = activity.getIntent().getStringExtra("ACCOUNT_NAME");
        if( accountName == null ) accountName = prefs.getString("com.solnonia.vtlib.authentication.AuthenticatorFragment.LAST_LOGIN", "");
        accountNameEdit.setText(accountName);

        boolean savePassword = prefs.getBoolean("com.solnonia.vtlib.authentication.AuthenticatorFragment.SAVE_PASSWD", false);
        // The password is restored only when SAVE_PASSWD is true. The checkbox is set before its
        // listener is attached, so this initial setChecked writes nothing back to preferences.
        if( savePassword ) {
            String loginPasswd = prefs.getString("com.solnonia.vtlib.authentication.AuthenticatorFragment.LAST_PASSWD", "");
            passwordEdit.setText(loginPasswd);
        }

        CheckBox chkSavePasswd = (CheckBox) v.findViewById(ViewIds.savePasswordCb);
        chkSavePasswd.setChecked(savePassword);
        chkSavePasswd.setOnCheckedChangeListener(new SavePasswordListener(this));

        CheckBox chkShowPasswd = (CheckBox) v.findViewById(ViewIds.showPasswordCb);
        chkShowPasswd.setOnCheckedChangeListener(new ShowPasswordListener(this));

        View loginBtn = v.findViewById(ViewIds.loginBtn);
        loginBtn.setOnClickListener(new LoginClickListener(this));

        View forgotPasswordLink = v.findViewById(ViewIds.forgotPasswordTv);
        forgotPasswordLink.setOnClickListener(new ForgotPasswordClickListener(this));

        // only show the sign-up link where free registration is supported
        if( AppPreferences.isFreeRegistrationSupported(context) ) {
            signUpSuccessLayout = (LinearLayout) v.findViewById(ViewIds.signUpSuccessLL);
            signUpMessageView = (TextView) v.findViewById(ViewIds.signupNotificationMessageTv);

            TextView signUpLink = (TextView) v.findViewById(ViewIds.signupTv);
            signUpLink.setVisibility(View.VISIBLE);
            signUpLink.setOnClickListener(new SignUpClickListener(this));

            View resendLink = v.findViewById(ViewIds.resendTv);
            resendLink.setOnClickListener(new ResendEmailClickListener(this));

            // On first creation accountName is still null, so the success layout stays hidden. On
            // a view recreated for a retained instance, an earlier sign-up result is shown again.
            showSignUpSuccess();
        }

        // small and normal screens get the mobile login background
        int screenLayout = getResources().getConfiguration().screenLayout;
        // The mask keeps only the size bits of screenLayout. For example, a large or xlarge screen
        // matches neither case and keeps the default window background.
        int screenLayoutSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if( screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
            screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL ) {

            getActivity().getWindow().setBackgroundDrawableResource(DrawableIds.mobile_login_background);
        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // Request code 1 matches the one SignUpClickListener starts the sign-up screen with.
            // Only an OK result updates accountName, and a missing email extra yields an empty
            // string.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    accountName = data.getExtras().getString(
                        "result_intent_extra_email", "");
                    showSignUpSuccess();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The message text is always set, but the layout becomes visible only once accountName is
     * non-empty, and this method never hides it again.
     */
    private void showSignUpSuccess() {
        String message = getString(ResourceIds.signup_success_message) + 
            " <font color=#0000FF>" + accountName + "</font>";
        signUpMessageView.setText(Html.fromHtml(message));

        if (! TextUtils.isEmpty(accountName)) { 
            signUpSuccessLayout.setVisibility(View.VISIBLE); 
        }
    }

    /**
     * When AccountSessionManager already knows an account by this name and the helper reports it
     * as a manual login, an "already logged in" dialog is shown and no task starts. Otherwise the
     * task arguments go in the order loginAndCheckVersion reads them: name, password, the
     * ACCOUNT_TYPE intent extra, then the AUTH_TYPE argument.
     */
    void login(String accountName, String passwd) {
        Intent intent = activity.getIntent();
        String accountType = intent.getStringExtra("ACCOUNT_TYPE");

        AccountSessionManager sessionMgr = AccountSessionManager.getInstance(getActivity());
        IVtAccount account = sessionMgr.findAccountByName(accountName);

        UnidentifiedDriverHelper ud = new UnidentifiedDriverHelper();

        if( (account != null) && ud.isManualLogin(account) ) {
            LoginFailedDialogFragment frag = LoginFailedDialogFragment.newInstance(
                String.format("Account \"%s\" is already logged in.", accountName));
            frag.show(getFragmentManager(), "LoginFailedDialog");
            return;
        }

        new LoginTask(this).execute(
            accountName,
            passwd,
            accountType,
            getArguments().getString("AUTH_TYPE"));
    }

    /**
     * requestCode 0 means an ERR_MSG failure and 1 means an APPMIN_ERR_MSG version rejection,
     * matching LoginTask.deliverResult. Tablets get a dialog for each code and show nothing for
     * any other code. Other devices get a short toast that shows ERR_MSG for every code except 1.
     */
    void showLoginError(Intent result, int requestCode) {
        boolean isTablet = DeviceUtils.isTablet(context);
        if( isTablet ) {
            // tablets get the big dialog w/icon
            if( requestCode == 0 ) {
                LoginFailedDialogFragment loginFailedDialog = LoginFailedDialogFragment.newInstance(
                        result.getStringExtra("ERR_MSG"));
                loginFailedDialog.show(getFragmentManager(), "LoginFailedDialog");
            }
            if( requestCode == 1 ) {
                AppVersionInvalidDialog versionFailedDialog = AppVersionInvalidDialog.newInstance(
                        result.getStringExtra("APPMIN_ERR_MSG"));
                versionFailedDialog.show(getFragmentManager(), "AppVersionTooOldDialog");
            }
        } else {
            // phones get a toast
            String message = requestCode == 1
                    ? result.getStringExtra("APPMIN_ERR_MSG")
                    : result.getStringExtra("ERR_MSG");
            Toast.makeText(context, message,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
