/*
 * Keeps the process-wide set of logged-in driver accounts, which one is active (primary), and
 * which one runs background services; the single instance loads its state from the account DAO and
 * the system account manager when it is built. Logins go through addAccount, and in-process
 * logouts go through logoutAccountsAndSwitch and removeAccount; all of them call
 * switchActiveAccount, which moves the background-service flag, saves the swap, resets primary
 * flags, recopies preferences and starts or stops services. switchAccount and logoutAccounts
 * change nothing themselves: they relaunch SplashActivity with extras in a cleared task.
 * backgroundAccount is a separately loaded unidentified-driver account that is used as a fallback
 * when nobody else is logged in, and the shared fields are guarded by the static lock.
 */
package com.solnonia.vtlib.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IUserPreference;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.event.LoginEvent;
import com.solnonia.vtlib.event.LogoutEvent;
import com.solnonia.vtlib.model.VtAccount;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.UserPreferences;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;
import com.solnonia.vtlib.provider.dao.VtAccountDao;
import com.solnonia.vtlib.service_violation.ViolationHosEngine;
import com.solnonia.vtlib.services.VtTaskService;
import com.solnonia.vtlib.sync.SyncProgressDialog;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.UnidentifiedDriverHelper;
import com.solnonia.vtlib.util.UserLookup;
import com.solnonia.vtlib.util.VtUtils;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class AccountSessionManager {

	/**
	 * Monitor for accounts, activeAccount and backgroundAccount; Java monitors are reentrant, so
	 * locked methods can call each other, as removeAccount does with switchAccount.
	 */
	public static final Object lock = new Object();

	/**
	 * Logged-in accounts, including the active one once switched in; a HashSet, so membership
	 * depends on IVtAccount equals and hashCode.
	 */
	private final Set<IVtAccount> accounts = new HashSet();

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile AccountSessionManager instance;
	private IVtAccount activeAccount;
	/**
	 * Unidentified-driver fallback built by loadSystemAccount; it is not in accounts until
	 * something switches to it.
	 */
	private IVtAccount backgroundAccount;

    private VtAccountDao dbHelper;
	private Context context;
	private UnidentifiedDriverHelper sessionHelper;


	/**
	 * Holds only the application context, because the instance outlives any activity; initAccounts
	 * runs before the old-account cleanup check.
	 */
	private AccountSessionManager(Context context) {
		this.context = context.getApplicationContext();
        dbHelper = new VtAccountDao(this.context);

		sessionHelper = new UnidentifiedDriverHelper();
		initAccounts();

		if(VtUtils.isOldAccountCleanupNeeded(this.context)) {
			VtTaskService.scheduleOldAccountCleanup(this.context);
		}
	}

	/**
	 * Only the first caller's context is used; contexts passed on later calls are ignored.
	 */
	public static AccountSessionManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AccountSessionManager.class) {
				if (instance == null) {
					instance = new AccountSessionManager(context);
				}
			}
		}

		return instance;
	}

	public IVtAccount getActiveAccount() {
		synchronized (lock) {
			return activeAccount;
		}
	}

	/**
	 * Returns the first account flagged as background driver, or null, which switchActiveAccount
	 * treats as having no background driver yet.
	 */
	public IVtAccount getBackgroundServiceAccount() {
		synchronized (lock) {
			for (IVtAccount account : accounts) {
				if (account.isBackgroundServiceAccount()) {
					return account;
				}
			}
			return null;
		}
	}

	/**
	 * Returns a read-only view backed by the live set, not a snapshot, so callers that iterate
	 * without the lock can see later changes.
	 */
	public Set<IVtAccount> getAccounts() {
		synchronized (lock) {
			return Collections.unmodifiableSet(accounts);
		}
	}

	public IVtAccount getBackgroundAccount() {
		synchronized (lock) {
			return backgroundAccount;
		}
	}

	/**
	 * Returns false when the name (compared case-insensitively) is not logged in; otherwise it
	 * only relaunches SplashActivity with launch_type 1, the name and the restart flag.
	 */
	public boolean switchAccount(String accountName, boolean activateDriverAlways) {
		synchronized (lock) {
			boolean success = false;
			IVtAccount newAccount = findAccountByName(accountName);

			if (newAccount != null) {
				Bundle extras = new Bundle();
				extras.putInt("launch_type", 1);
				extras.putString("account_name", accountName);
				extras.putBoolean("restart_services", activateDriverAlways);
				startSplashActivity(extras);
				success = true;
			}

			return success;
		}
	}

	/**
	 * Switches in-process with no relaunch; for example setActiveAccount("x", false) makes x
	 * active, but a manually logged-in background driver keeps that role.
	 */
	public boolean setActiveAccount(String aAccountName, boolean aActivateDriverAlways) {
		synchronized (lock) {
			IVtAccount newAccount = findAccountByName(aAccountName);

			if (newAccount != null) {
				switchActiveAccount(activeAccount, newAccount, aActivateDriverAlways);
			}

			return newAccount != null;
		}
	}

	/**
	 * @param oldAccount              Account to be logged out, or null.
	 * @param newAccount              Account to be logged in.
	 * @param activateDriverAlways    If true, will always make 'newAccount'
	 *                                the new background service driver. If
	 *                                false, 'newAccount' only becomes the
	 *                                background service driver when the current
	 *                                one is not a manual login.
	 */
	private void switchActiveAccount(IVtAccount oldAccount, IVtAccount newAccount, boolean activateDriverAlways) {
		synchronized (lock) {
			boolean isBackgroundServiceAccountUpdated = false;
			IVtAccount newBackgroundAccount = null;

			// Three cases: with no background driver, newAccount takes the role; with one, it is
			// handed over only when forced or when the current one was not a manual login;
			// otherwise it stays.
			IVtAccount oldBackgroundAccount = getBackgroundServiceAccount();
			if (oldBackgroundAccount == null) {
				newAccount.setBackgroundServiceAccount(true);
				newBackgroundAccount = newAccount;
				isBackgroundServiceAccountUpdated = true;
			} else if (activateDriverAlways || !sessionHelper.isManualLogin(oldBackgroundAccount)) {
				oldBackgroundAccount.setBackgroundServiceAccount(false);
				newAccount.setBackgroundServiceAccount(true);
				newBackgroundAccount = newAccount;
				isBackgroundServiceAccountUpdated = true;
			}

			// The swap is saved before the in-memory set and flags change.
			dbHelper.switchAccount(oldAccount, newAccount);

			// A manually logged-in old account stays in the set as a co-driver; any other old
			// account is dropped.
			if (oldAccount != null && !sessionHelper.isManualLogin(oldAccount)) {
				accounts.remove(oldAccount);
			}

			accounts.add(newAccount);

			if (oldAccount != null) {
				// Services are stopped only for a background driver that has just been replaced.
				if (isBackgroundServiceAccountUpdated) {
					VtUtils.stopServices(context, oldBackgroundAccount);
				}

				oldAccount.setPrimary(false);
			}

			activeAccount = newAccount;
			activeAccount.setPrimary(true);

			// System preferences are rebuilt from the current system account after the primary
			// flags are set.
			Account currentAccount = AccountUtils.getCurrentAccount(context);
			updateSystemAccount(currentAccount);


			// An HOS engine is created only for an account that does not have one yet.
			if (newAccount.getHosEngine() == null) {
				newAccount.setHosEngine(new ViolationHosEngine(newAccount));
			}
			// Every switch flags an existing backgroundAccount for auto logout;
			// logoutAccountsAndSwitch reads this flag to decide whether to fall back to it.
			if (backgroundAccount != null) {
				sessionHelper.setLogoutAuto(backgroundAccount, true);
			}

			// Services start last, once flags, preferences and the engine are in place.
			if (isBackgroundServiceAccountUpdated) {
				VtUtils.startServicesForAccount(newBackgroundAccount);
			}
		}
	}

	/**
	 * Each account gets the whole set, itself included; callers hold the lock, or run during
	 * construction.
	 */
	private void updateCoDrivers() {
		for (IVtAccount account : accounts) {
			account.setCoDrivers(accounts);
		}
	}

	/**
	 * The new account is marked as a manual login before switching. If both the current and new
	 * accounts are unidentified drivers, null is passed as the old account, so the current one
	 * stays and the new one is forced to be the background driver.
	 */
	public void addAccount(IUserPreferences aUserPrefs) {
		synchronized (lock) {
			IVtAccount in = new VtAccount(aUserPrefs.getUsername(), false);
			in.setUserPrefs(aUserPrefs);


			IVtAccount oldAccount = activeAccount;

			sessionHelper.markManualLogin(in);


			if (activeAccount != null && activeAccount.isUnidentifiedDriver() && in.isUnidentifiedDriver()) {
				// Create a new disconnected driver session
				switchActiveAccount(null, in, true);
			} else {
				switchActiveAccount(activeAccount, in, false);
			}

			// Asset preferences and today's shipping documents are copied only from a previous
			// identified driver.
			if (oldAccount != null && !oldAccount.isUnidentifiedDriver()) {
				new AssetManager(oldAccount).copyAssetPrefs(in);
				DriverDailyUtils.shareShippingDocs(oldAccount, in, new LocalDate());
			}


			// Co-driver links and names are refreshed after the set changes; the login event then
			// records history with the latest vehicle-bus data.
			updateCoDrivers();
			DriverDailyUtils.updateCoDriverNames(accounts);

			LoginEvent loginEvent = new LoginEvent(activeAccount, VbusMonitor.getLatestData());
			loginEvent.createHistory();
		}
	}

	/**
	 * Loads at most once: it does nothing when backgroundAccount is already set or when no
	 * unidentified-driver system account exists, and it does not add to accounts.
	 */
	public void loadSystemAccount() {
		synchronized (lock) {
			Account account = AccountUtils.findUnidentifiedDriverAccount(context);

			if (account != null && backgroundAccount == null) {
				long userId = AccountUtils.getUserId(context, account);
				IUserPreferences userPrefs = new UserPreferences(context, userId, account.name, false);
				backgroundAccount = new VtAccount(userPrefs.getUsername(), false);
				backgroundAccount.setUserPrefs(userPrefs);
			}
		}
	}

	/**
	 * @param aAccounts List of accounts to be logged out. May not include all
	 *                  logged in accounts.
	 */
	public void logoutAccounts(ArrayList<Account> aAccounts) {
		// Logout happens later, in the splash screen with launch_type 2; the accounts are passed
		// as a parcelable list.
		Bundle extras = new Bundle();
		extras.putParcelableArrayList("accounts_logged_out", aAccounts);
		extras.putInt("launch_type", 2);
		startSplashActivity(extras);
	}

	/**
	 * NEW_TASK is required because the context is the application context; CLEAR_TASK drops the
	 * existing activity stack.
	 */
	private void startSplashActivity(Bundle extras) {
		Intent intent = new Intent(context, SplashActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
				.putExtras(extras);
		context.startActivity(intent);
	}

	/**
	 * Order matters: recordLogoutTime removes the logged-out accounts and may null activeAccount
	 * before a successor is chosen. For example, with A active and B as co-driver, logging out [A]
	 * leaves next = B and calls switchActiveAccount(A, B, false).
	 */
	public void logoutAccountsAndSwitch(ArrayList<Account> aAccounts, boolean aStartAutoActivityIfNeeded) {
		synchronized (lock) {
			IVtAccount oldActiveAccount = activeAccount;

			// An active disconnected driver account is marked for automatic login.
			if (activeAccount != null && activeAccount.isUnidentifiedDriver()) {
				sessionHelper.markAutoLogin(oldActiveAccount);
			}

			recordLogoutTime(aAccounts);

			IVtAccount nextActiveAccount = activeAccount;

			// If the active account survived, next equals the old active account and the switch
			// reapplies it; otherwise an arbitrary survivor from the set's iteration order is
			// chosen.
			if (nextActiveAccount == null && !accounts.isEmpty()) {
				nextActiveAccount = accounts.iterator().next();
			}

			dbHelper.deleteAccounts(aAccounts);

			if (nextActiveAccount != null) {
				switchActiveAccount(oldActiveAccount, nextActiveAccount, false);
				updateCoDrivers();
			} else {
				// No account is left, so all of the app's notifications are cleared.
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();

				boolean closeAppOnLogout = AppPreferences.isCloseAppOnLogout(context);

				// Falls back to the unidentified driver only if a previous switch flagged it for
				// auto logout and close-on-logout is off; otherwise it stops the old active
				// account's services and clears the flag.
				if (backgroundAccount != null &&
						sessionHelper.isLogoutAuto(backgroundAccount) &&
						!closeAppOnLogout) {


					sessionHelper.markAutoLogin(backgroundAccount);
					switchActiveAccount(oldActiveAccount, backgroundAccount, false);
				} else {
					VtUtils.stopServices(context, oldActiveAccount);

					if (backgroundAccount != null) {
						sessionHelper.setLogoutAuto(backgroundAccount, false);
					}
				}

				if (aStartAutoActivityIfNeeded) {
					startStartMainActivity();
				}
			}

			// Each logged-out account gets an incremental sync whichever branch ran.
			for (Account account : aAccounts) {
				SyncRequester.getInstance(context)
						.requestAccountSync(account, SyncObjectType.ALL, SyncRequestType.INCREMENTAL_SYNC);
			}
		}
	}

	private void startStartMainActivity() {
		Intent intent = new Intent(context, StartMainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * Deletes the DB row by the given name and drops the account. If it was active, its services
	 * stop; a remaining account is then chosen by relaunching the splash screen, or else the
	 * unidentified driver is switched in and StartMainActivity opens.
	 */
	public void removeAccount(String aAccountName) {
		synchronized (lock) {
			IVtAccount account = findAccountByName(aAccountName);

			if (account != null) {
				dbHelper.deleteByEmail(aAccountName);

				accounts.remove(account);

				if (account == activeAccount) {
					VtUtils.stopServices(context, activeAccount);

					activeAccount = null;
					if (!accounts.isEmpty()) {
						switchAccount(accounts.iterator().next().getAccountName(), false);
					} else {
						NotificationManager nm = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancelAll();

						// switch to the disconnected driver account if there is one.
						if (backgroundAccount != null) {
							sessionHelper.markAutoLogin(backgroundAccount);
							switchActiveAccount(account, backgroundAccount, false);
						}

						startStartMainActivity();
					}
				}

				updateCoDrivers();
			}
		}
	}

	/**
	 * Logs nothing out itself: when offline it shows a connectivity error dialog, and when online
	 * it shows a sync progress dialog for the given accounts.
	 */
	public void showLogoutDialog(ArrayList<Account> aAccounts, final Activity aActivity) {
		if (!VtUtils.isNetworkConnected(aActivity)) {

			//show warning, connectivity is not available.
			MessageDialogFragment.newInstance(aActivity.getString(ResourceIds.error_connectivity_title),
					aActivity.getString(ResourceIds.error_connectivity),
					null,
					null).show(aActivity.getFragmentManager(), null);


		} else {
			//sync data
			SyncProgressDialog d =
					SyncProgressDialog.newInstance(aAccounts, SyncRequestType.INCREMENTAL_SYNC, null, true);
			d.show(aActivity.getFragmentManager(), "syncDialogLogout");
		}
	}

	/**
	 * Runs from the constructor without the lock. Non-primary accounts load first, then the
	 * unidentified driver, then the primary; with no primary, backgroundAccount becomes active and
	 * background driver.
	 */
	private void initAccounts() {
		accounts.addAll(dbHelper.getNonPrimary());

		for (IVtAccount nonprimaryAccount : accounts) {
			Account systemAccount = AccountUtils.findAccount(context, nonprimaryAccount.getAccountName());
			long userId = AccountUtils.getUserId(context, systemAccount);
			// The last argument is false for non-primary accounts and true for the primary at the
			// later call.
			IUserPreferences userPrefs = new UserPreferences(context, userId, nonprimaryAccount.getAccountName(), false);
			nonprimaryAccount.setUserPrefs(userPrefs);
			nonprimaryAccount.setHosEngine(new ViolationHosEngine(nonprimaryAccount));
		}

		loadSystemAccount();

		activeAccount = dbHelper.getPrimary();

		if (activeAccount != null) {
			accounts.add(activeAccount);
			Account systemAccount = AccountUtils.findAccount(context, activeAccount.getAccountName());
			long userId = AccountUtils.getUserId(context, systemAccount);
			IUserPreferences userPrefs = new UserPreferences(context, userId, activeAccount.getAccountName(), true);
			activeAccount.setUserPrefs(userPrefs);
			activeAccount.setHosEngine(new ViolationHosEngine(activeAccount));
			VtUtils.startServicesForAccount(activeAccount);
		} else if (backgroundAccount != null) {
			activeAccount = backgroundAccount;
			accounts.add(activeAccount);
			activeAccount.setPrimary(true);
			activeAccount.setBackgroundServiceAccount(true);
			activeAccount.setHosEngine(new ViolationHosEngine(activeAccount));
			VtUtils.startServicesForAccount(activeAccount);
		}

		updateCoDrivers();
	}

	/**
	 * Case-insensitive match; aAccountName must not be null because it is the receiver.
	 */
	public IVtAccount findAccountByName(String aAccountName) {
		synchronized (lock) {
			for (IVtAccount vtAccount : accounts) {
				if (aAccountName.equalsIgnoreCase(vtAccount.getAccountName())) {
					return vtAccount;
				}
			}

			return null;
		}
	}

	/**
	 * Stamps LAST_LOGOUT_TIME as epoch milliseconds in text form, and removes matching accounts
	 * through the iterator so the loop does not break. A logout event is written only when the
	 * account shows driver logs.
	 */
	private void recordLogoutTime(ArrayList<Account> aAccounts) {
		AccountManager accountManager = AccountManager.get(context);
		String time = Long.toString(new DateTime().getMillis());

		for (Account account : aAccounts) {
			accountManager.setUserData(account, "LAST_LOGOUT_TIME", time);

			for (Iterator<IVtAccount> iterator = accounts.iterator(); iterator.hasNext(); ) {
				IVtAccount vtAccount = iterator.next();
				if (account.name.equalsIgnoreCase(vtAccount.getAccountName())) {
					iterator.remove();

					if (vtAccount.getUserPrefs().showDriverLogs()) {
						LogoutEvent logoutEvent = new LogoutEvent(vtAccount, VbusMonitor.getLatestData());
						logoutEvent.createHistory();
					}

					if (vtAccount == activeAccount) {
						activeAccount = null;
					}
				}
			}
		}
	}

	/**
	 * Searches the active account's co-drivers, which include itself, for the first whose last HOS
	 * duty is Driving; activeAccount must be set.
	 */
	public IVtAccount findDrivingCoDriver() {
		synchronized (lock) {
			for (IVtAccount coDriver : activeAccount.getCoDrivers()) {
				if (isDriving(coDriver)) {
					return coDriver;
				}
			}

			return null;
		}
	}

	private boolean isDriving(IVtAccount account) {
		IDriverHistory lastDutyStatus = account.getHosAlg().getLastHosDuty();
		return lastDutyStatus != null && lastDutyStatus.getEventType() == EventType.Driving;
	}

	/**
	 * Returns true only when the user loaded by model id has the account-admin role string; an
	 * unknown user gives false.
	 */
	public boolean isAccountAdmin(long modelId) {
		boolean isAdmin = false;

		User user = UserLookup.loadUser(modelId, context);
		if (user != null) {
			String accountRole = context.getResources().getString(ResourceIds.role_accountadmin);

			if (user.getRoles().contains(accountRole)) {
				isAdmin = true;
			}
		}

		return isAdmin;
	}

	/**
	 * Clears the preferences before copying, so keys from the previous account do not carry over.
	 */
	private void updateSystemAccount(Account account) {
		UserPreferenceUtils.clearPreferences(context);
		UserPreferenceUtils.copyAccountPreferences(context, account);
	}

    /**
     * Only the first update's user id is checked, and an empty list is ignored. The active
     * account's preferences are rebuilt as primary and the system copy is refreshed; otherwise
     * only the first matching other account is rebuilt.
     */
    public void onPreferencesUpdated(ModelChanges<IUserPreference> aModelChanges) {
        if (aModelChanges.getUpdateList().size() != 0) {
            synchronized (lock) {
                if (activeAccount != null) {
                    long updatedPrefUserId = aModelChanges.getUpdateList().get(0).getUserId();

                    if (updatedPrefUserId == activeAccount.getUserPrefs().getUserId()) {
                        activeAccount.setUserPrefs(new UserPreferences(context,
							updatedPrefUserId,
							activeAccount.getAccountName(),
							true));

                        Account systemAccount = AccountUtils.getCurrentAccount(context);
                        UserPreferenceUtils.copyAccountPreferences(context, systemAccount);
                    } else {
                        for (IVtAccount account : accounts) {
                            if (updatedPrefUserId == account.getUserPrefs().getUserId()) {
                                account.setUserPrefs(new UserPreferences(context,
									updatedPrefUserId,
									account.getAccountName(),
									false));
                                break;
                            }
                        }
                    }

                }
            }
        }
    }

	/**
	 * Stops the active account's services and drops all in-memory references; DB rows are left as
	 * they are.
	 */
	public void clearAccounts() {
		synchronized (lock) {
			VtUtils.stopServices(context, activeAccount);
			backgroundAccount = null;
			activeAccount = null;
			accounts.clear();
		}
	}

}
