package com.solnonia.vtlib.model;

import com.solnonia.hoslib.model.IVtAccount;

import java.util.Comparator;

// Sort so that primary account goes to beginning of list
final class AccountNameComparator implements Comparator<IVtAccount>
{
    @Override
    public int compare(IVtAccount lhs, IVtAccount rhs)
    {
        if (lhs.isPrimary() != rhs.isPrimary()) { return lhs.isPrimary() ? -1 : 1; }

        // Within the same primary flag, "alice" sorts before "Bob" because case is ignored.
        return lhs.getAccountName().compareToIgnoreCase(rhs.getAccountName());
    }
};
