/*
 * Lists the days within the current cycle period that still need certifying, and lets the driver
 * certify each one from its row. onCreateDialog fixes today's log date, fills the list, and finds
 * or adds a tag-only CertifyLogFragment helper that rows use to certify. A content observer on the
 * driver daily table, registered in onResume and removed in onPause, reloads the list when dailies
 * change, and an empty reload closes the dialog. The instance is retained across configuration
 * changes. On dismissal, the logout flag and account list from newInstance go to a dismiss
 * listener, if one is set.
 */
package com.solnonia.drivertraq.dialogs;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.solnonia.drivertraq.codec.CertifyLogFragment;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.provider.DriverDailyTable;
import com.solnonia.vtlib.util.DriverDailyUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Class to show uncertified logs dialog.
 *
 */
public class UncertifiedLogsDialog extends BaseDrivertraqDialog {

    private ContentObserver contentObserver = new UncertifiedLogsObserver(this, new Handler());
    private ListView listView;
    private UncertifiedLogsAdapter adapter;
    private ContentResolver resolver;
    private boolean logoutOnDismiss;
    /**
     * Set directly by newInstance rather than through the arguments, and passed on to the dismiss
     * listener.
     */
    private ArrayList<Account> accounts;

    /**
     * Today's date as the HOS algorithm converts it, fixed in onCreateDialog; every reload counts
     * back from it.
     */
    private LocalDate logDate;
    /**
     * Package-visible so CertifyClickListener can set the edit date and call certify.
     */
    CertifyLogFragment certifyHelper;

    private UncertifiedLogsDismissListener dismissListener;

    private List<IDriverDaily> uncertifiedDays = new ArrayList<IDriverDaily>();

    public static UncertifiedLogsDialog newInstance() {
        return newInstance(false, null);
    }

    /**
     * Gets a new instance of the uncertified logs dialog.
     *
     * @param logoutOnDismiss True if the app should log out when the dialog is dismissed.
     * @param accountsToLogOut The account list to log out.
     * @return A new instance of the class.
     */
    public static UncertifiedLogsDialog newInstance(boolean logoutOnDismiss, ArrayList<Account> accountsToLogOut) {

        Bundle args = new Bundle();
        // Kept in the arguments so the flag is restored with the fragment.
        args.putBoolean("LogoutOnDismiss", logoutOnDismiss);
        UncertifiedLogsDialog f = new UncertifiedLogsDialog();
        f.setArguments(args);
        f.setAccounts(accountsToLogOut);
        // Retained so fields set directly, such as accounts, stay with the instance across
        // configuration changes; onDestroyView checks this flag.
        f.setRetainInstance(true);

        return f;
    }

    private void setAccounts(ArrayList<Account> accountsToLogOut) {
        this.accounts = accountsToLogOut;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Taken here because getAppContext only returns a value once the base onAttach has run.
        resolver = getAppContext().getContentResolver();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Observes only while resumed; only changes reported for exactly the driver daily URI
        // trigger a reload.
        resolver.registerContentObserver(DriverDailyTable.driverDailyUri, false, contentObserver);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutIds.dialog_uncerfied_logs, null);

        logoutOnDismiss = getArguments().getBoolean("LogoutOnDismiss");

        // Must be set before reloadUncertifiedDays runs, since that method subtracts days from it.
        logDate = getHosAlgorithm().toLocalDate(DateTime.now());

        listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new UncertifiedLogsAdapter(this, getActivity(), uncertifiedDays);
        listView.setAdapter(adapter);

        /* reload uncertified days */
        reloadUncertifiedDays();

        /* build dialog */
        String positive = logoutOnDismiss ? "Logout Anyway" : getString(android.R.string.ok);

        AlertDialog.Builder builder = new AlertDialog.Builder
                (getActivity(), ResStyles.AppBaseTheme_Dialog_HosRecap)
                .setTitle("Uncertified Log(s)")
                .setView(view)
                .setPositiveButton(positive, null);

        FragmentManager fm = getFragmentManager();
        // The helper is looked up by tag first, so re-creating the dialog does not add a second
        // one.
        certifyHelper = (CertifyLogFragment) fm.findFragmentByTag("CertifyLogFragmentHelper");
        if (certifyHelper == null) {

            // Created with today's log date; rows set their own edit date on it before certifying.
            certifyHelper = CertifyLogFragment.newInstance(logDate);
            fm.beginTransaction()
                    .add(certifyHelper, "CertifyLogFragmentHelper")
                    .commit();
        }

        return builder.create();
    }

    @Override
    public void onPause() {

        super.onPause();
        resolver.unregisterContentObserver(contentObserver);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        super.onDismiss(dialogInterface);
        if (dismissListener != null) {
            // Passes the flag and account list given to newInstance, so the listener decides
            // whether to log out.
            dismissListener.onDialogDismissed(this, logoutOnDismiss, accounts);
        }
    }

    /*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onDestroyView()
	 */
    @Override
    public void onDestroyView()
    {
        // Keep the retained dialog from being dismissed along with its view.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Reloads the uncertified days. Called by the content observer when driver dailies change.
     *
     */
    final void reloadUncertifiedDays() {

        // The list is rebuilt from scratch on every reload.
        uncertifiedDays.clear();

        IHosAlgorithm hosAlg = getHosAlgorithm();

        IDriverDaily maxDaysToShow = hosAlg.getDaily(DateTime.now());

        // The window is the cycle period's day count from today's drive limits. For example, a
        // 7-day cycle checks logDate minus 7 down to logDate minus 1, oldest first, and never
        // today itself.
        int numDays = maxDaysToShow.getDriveLimits(hosAlg.getRegion()).getCyclePeriod().getDays();
        while (numDays >= 1){

            LocalDate day = logDate.minusDays(numDays);

            IDriverDaily driverDaily = hosAlg.getDaily(day);

            boolean addToList;

            // Certified days without driver edits are left out.
            if (driverDaily.isCertified() && !DriverDailyUtils.hasDriverEdits(hosAlg, driverDaily)) {
                addToList = false;
            } else {
                addToList = true;
            }

            // A day that passes the certification check is still listed only when it has duty
            // activity in the HOS list.
            if (addToList && DriverDailyUtils.hasDutyActivity(hosAlg.getHosList(), driverDaily)) {
                uncertifiedDays.add(driverDaily);
            }

            numDays--;
        }

        adapter.notifyDataSetChanged();

        // getDialog is null during the first fill in onCreateDialog, so an empty first load does
        // not dismiss; later empty reloads do.
        if (uncertifiedDays.isEmpty() && getDialog() != null) {
            getDialog().dismiss();
        }
    }
}
