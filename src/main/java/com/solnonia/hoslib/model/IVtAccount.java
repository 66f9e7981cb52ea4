/*
 * Declares a user account: its name, preferences, HOS engine and algorithm, co-drivers, and flags
 * for unidentified-driver, background-service and primary accounts. Preferences and engine can be
 * replaced; the algorithm and unidentified-driver flag are read-only here.
 */
package com.solnonia.hoslib.model;

import java.util.Set;

/**
 * This interface defines what you can do with a SolnoNia user account.
 */

public interface IVtAccount extends IModel {
	String getAccountName();
	IUserPreferences getUserPrefs();
	IHosEngine getHosEngine();
	void setHosEngine(IHosEngine hosEngine);
	IHosAlgorithm getHosAlg();
	boolean isUnidentifiedDriver();
    boolean isBackgroundServiceAccount();
    void setBackgroundServiceAccount(boolean backgroundServiceAccount);
    void setUserPrefs(IUserPreferences userPrefs);
    Set<IVtAccount> getCoDrivers();
    void setCoDrivers(Set<IVtAccount> coDrivers);
    void setAccountName(String accountName);
    boolean isPrimary();
    void setPrimary(boolean primary);
}
