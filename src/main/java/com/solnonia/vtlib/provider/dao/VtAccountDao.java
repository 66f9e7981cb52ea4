/*
 * Keeps the local list of signed-in accounts; each row holds an email, a primary flag and a
 * background-service flag. Primary status changes through one batch of queued operations.
 * switchAccount demotes the old account and, for a manual login, promotes the new one by updating
 * its row or inserting it. When the new account is the background-service one, the flag is cleared
 * on every other email. The queued operations are sent together through applyOperations, and
 * lookup and delete helpers work by email or primary flag.
 */
package com.solnonia.vtlib.provider.dao;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.model.VtAccount;
import com.solnonia.vtlib.provider.AuthorityResolver;
import com.solnonia.vtlib.provider.LoggedInUserTable;
import com.solnonia.vtlib.util.UnidentifiedDriverHelper;

import java.util.ArrayList;
import java.util.List;

public class VtAccountDao extends BaseModelProvider {

    private final static String TAG = VtAccountDao.class.getSimpleName();

    public VtAccountDao(Context ctx) {
        // The application context is passed to the base, not the caller's context.
        super(ctx.getApplicationContext(), LoggedInUserTable.contentUri);
    }

    public IVtAccount cursorToAccount(Cursor c) {
        IVtAccount model = new VtAccount();

        populateFromCursor(c, model);

        // The email column is exposed as the account name, and accountToValues writes it back the
        // same way.
        model.setAccountName(c.getString(c.getColumnIndex("email")));
        model.setPrimary(c.getInt(c.getColumnIndex("is_primary")) == 1);
        model.setBackgroundServiceAccount(c.getInt(c.getColumnIndex("is_background_service")) == 1);

        return model;
    }

    public ContentValues accountToValues(IVtAccount model) {
        ContentValues val = toBaseContentValues(model);

        val.put("email", model.getAccountName());
        val.put("is_primary", model.isPrimary() ? 1 : 0);
        val.put("is_background_service", model.isBackgroundServiceAccount() ? 1 : 0);

        return val;
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return accountToValues((IVtAccount) model);
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        // Includes the count(*) AS count expression, so a projection asking for a row count is
        // accepted as well.
        return containsAllColumns(new String[]{
                "_id", "email", "is_primary",
                "is_background_service", "count(*) AS count"
        }, projection);
    }

    @Override
    public IModel toModel(Cursor c) {
        return cursorToAccount(c);
    }

    public IVtAccount getByEmail(String email) {
        IVtAccount user = null;
        // A null email skips the query and returns null.
        if (email != null) {
            Cursor c = getContentResolver().query(
                    LoggedInUserTable.contentUri, null, "email= ?",
                    new String[]{email}, null
            );
            user = (IVtAccount) readOne(c);
        }
        return user;
    }

    public boolean existsByEmail(String email) {
        boolean exists = false;
        if (email != null) {
            Cursor c = getContentResolver().query(
                    LoggedInUserTable.contentUri, new String[]{"_id"}, "email= ?",
                    new String[]{email}, null
            );
            // Only the _id column is fetched, and the cursor is closed here because no model is
            // read from it.
            exists = c.getCount() > 0;
            c.close();
        }
        return exists;
    }

    public IVtAccount getPrimary() {
        // The flag is stored as 1 or 0, so it is matched as the text "1"; getNonPrimary below uses
        // "0".
        Cursor c = getContentResolver().query(
                LoggedInUserTable.contentUri, null, "is_primary= ?",
                new String[]{"1"}, null
        );
        return (IVtAccount) readOne(c);
    }

    public List<IVtAccount> getNonPrimary() {
        Cursor c = getContentResolver().query(
                LoggedInUserTable.contentUri, null, "is_primary= ?",
                new String[]{"0"}, null
        );
        return readList(c);
    }

    public void switchAccount(IVtAccount oldAccount, IVtAccount newAccount) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        if (oldAccount != null) {
            // The old account keeps its background-service flag and only loses primary status.
            ops.add(buildAccountUpdate(oldAccount.getAccountName(), false, oldAccount.isBackgroundServiceAccount()));
        }

        UnidentifiedDriverHelper udHelper = new UnidentifiedDriverHelper();
        // When the new account is not a manual login, only the demotion is queued, so no account
        // is primary after the batch. If the old account is also null, the batch is empty.
        if (udHelper.isManualLogin(newAccount)) {
            setAccount(ops, newAccount.getAccountName(), newAccount.isBackgroundServiceAccount());
        }

        applyOperations(ops);
    }

    /**
     * Failures are logged and rethrown as unchecked exceptions, so callers can tell the switch did not take effect.
     */
    private void applyOperations(ArrayList<ContentProviderOperation> ops) {
        try {
            // All queued operations are sent under the provider's authority in a single applyBatch
            // call.
            getContentResolver().applyBatch(AuthorityResolver.authority, ops);
        } catch (RemoteException e) {
            Log.e(TAG, "Error inserting record", e);
            throw new IllegalStateException("Error inserting record", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error inserting record", e);
            throw new IllegalStateException("Error inserting record", e);
        }
    }

    private ContentProviderOperation buildAccountUpdate(String email, boolean isPrimary, boolean isBackgroundServiceAccount) {
        return ContentProviderOperation.newUpdate(LoggedInUserTable.contentUri)
                .withValue("is_primary", isPrimary ? 1 : 0)
                .withValue("is_background_service", isBackgroundServiceAccount ? 1 : 0)
                .withSelection("email = ?", new String[]{email})
                .build();
    }

    private void setAccount(ArrayList<ContentProviderOperation> ops, String email, boolean isBackgroundServiceAccount) {
        // This check queries right away, before the batch runs, so it sees the table as it is
        // before any queued change.
        if (existsByEmail(email)) {
            ops.add(buildAccountUpdate(email, true, isBackgroundServiceAccount));
        } else {
            // Built as new VtAccount(email, true) with the caller's background flag, and queued on
            // the same list as the demotion.
            IVtAccount newAccount = new VtAccount(email, true);
            newAccount.setBackgroundServiceAccount(isBackgroundServiceAccount);
            addInsertOperation(ops, newAccount);
        }

        // Queued after the set, this clears the flag on every other email, so only this account's
        // row can keep it.
        if (isBackgroundServiceAccount) {
            ops.add(ContentProviderOperation.newUpdate(LoggedInUserTable.contentUri)
                    .withValue("is_background_service", false)
                    .withSelection("email != ?", new String[]{email})
                    .build());
        }
    }

    public int deleteByEmail(String email) {
        int deleted = 0;

        // TextUtils.isEmpty covers both null and empty text; either returns 0 without touching the
        // table.
        if (!TextUtils.isEmpty(email)) {
            deleted = getContentResolver().delete(LoggedInUserTable.contentUri,
                    "email= ?", new String[]{email}
            );
        }

        return deleted;
    }

    public void deleteAccounts(ArrayList<Account> accounts) {
        // Each account name is used as the email to delete, and the returned counts are discarded.
        for (Account account : accounts) {
            deleteByEmail(account.name);
        }
    }
}
