/*
 * Account model pairing a name and a primary flag with an HOS engine, user preferences and a set
 * of co-drivers. equals and hashCode ignore the case of the name, but compareTo is case sensitive.
 * ACCOUNT_NAME_COMPARATOR puts primary accounts first and then orders by name ignoring case, so
 * the two orderings can differ. isUnidentifiedDriver finds the Android account by name using the
 * app context held in the user preferences, so the preferences must be set before it is called.
 */
package com.solnonia.vtlib.model;

import android.accounts.Account;

import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.model.impl.Model;
import com.solnonia.vtlib.model.impl.UserPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class VtAccount extends Model implements IVtAccount, Comparable<IVtAccount>
{
    public static final Comparator<IVtAccount> ACCOUNT_NAME_COMPARATOR = new AccountNameComparator();
	
    private String mAccountName;
    private boolean mIsBackgroundServiceAccount;
    private boolean mIsPrimary;
    private IHosEngine mHosEngine;
    private IUserPreferences mUserPrefs;
    /**
     * Never holds this same object, because setCoDrivers filters it out.
     */
    private Set<IVtAccount> mCoDrivers = new HashSet<IVtAccount>();

    public VtAccount()
    {
        super();
    }
    
    public VtAccount(String accountName, boolean primary)
    {
        super();
        mAccountName = accountName;
        mIsPrimary = primary;
    }

    @Override
    public IHosEngine getHosEngine()
    {
        return mHosEngine;
    }

    @Override
    public void setHosEngine(IHosEngine hosEngine)
    {
        mHosEngine = hosEngine;
    }

    @Override
    public IHosAlgorithm getHosAlg()
    {
        // Returns null when no engine has been set, instead of dereferencing it.
        return (mHosEngine == null) ? null : mHosEngine.getHosAlg();
    }

    @Override
    public String getAccountName()
    {
        return mAccountName;
    }

    @Override
    public void setAccountName(String accountName)
    {
        mAccountName = accountName;
    }

    @Override
    public boolean isPrimary()
    {
        return mIsPrimary;
    }

    @Override
    public void setPrimary(boolean primary)
    {
        mIsPrimary = primary;
    }

    @Override
    public IUserPreferences getUserPrefs()
    {
        return mUserPrefs;
    }

    @Override
    public void setUserPrefs(IUserPreferences userPrefs)
    {
        mUserPrefs = userPrefs;
    }

    @Override
    public boolean isUnidentifiedDriver()
    {
    	// Casts the preferences to UserPreferences, so any other IUserPreferences implementation,
    	// or null, throws here.
    	Account androidAccount = AccountUtils.findAccount(
                ((UserPreferences) mUserPrefs).getAppContext(), mAccountName);

        return AccountUtils.isUnidentifiedDriver(((UserPreferences) mUserPrefs).getAppContext(),
                androidAccount);
    }

    @Override
    public void setCoDrivers(Set<IVtAccount> coDrivers)
    {
        // Clearing first means a null argument leaves the set empty. The caller's set is copied
        // element by element and is not kept.
        mCoDrivers.clear();

        if (coDrivers == null) return;

        // The test uses identity rather than equals, so a different object with the same name as
        // this account is still kept.
        for (IVtAccount account : coDrivers)
            if (account != this) mCoDrivers.add(account);
    }

    @Override
    public Set<IVtAccount> getCoDrivers()
    {
        return Collections.unmodifiableSet(mCoDrivers);
    }

    @Override
    public boolean isBackgroundServiceAccount()
    {
        return mIsBackgroundServiceAccount;
    }

    @Override
    public void setBackgroundServiceAccount(boolean isBgService)
    {
        mIsBackgroundServiceAccount = isBgService;
    }

    @Override
    public int compareTo(IVtAccount another)
    {
        // Compares names case-sensitively, unlike equals, so "bob" and "Bob" are equal but do not
        // compare as 0.
        return getAccountName().compareTo(another.getAccountName());
    }

    /**
     * Only compares account names.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        // Accepts any IVtAccount, not only VtAccount.
        if (!(o instanceof IVtAccount)) { return false; }

        IVtAccount account = (IVtAccount) o;

        // Not case sensitive
        return getAccountName().equalsIgnoreCase(account.getAccountName());
    }

    /**
     * Consistent with equals: ignores case of the account name.
     */
    @Override
    public int hashCode()
    {
        String name = getAccountName();
        if (name == null) { return 0; }

        int h = 0;
        for (int i = 0; i < name.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        return h;
    }
}
