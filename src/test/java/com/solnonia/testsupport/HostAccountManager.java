package com.solnonia.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.vtlib.authentication.SolnoNiaAuthenticatorService;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The host's AccountManager as the app meets it on a device: a token request for an account with no
 * cached token binds the app's authenticator service and asks it for one, and addAccount from an
 * activity starts the authenticator's screen (Robolectric's own AccountManager only answers cached
 * tokens and starts no screen). Registered for every test in robolectric.properties.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {

    /** The app's bound authenticator, and the application (the process) it was bound in. */
    private static volatile IAccountAuthenticator bound;
    private static volatile Application boundIn;

    @Implementation
    @Override
    protected String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure) {
        String token = super.blockingGetAuthToken(account, authTokenType, notifyAuthFailure);
        if (token != null || !Arrays.asList(getAccounts()).contains(account)) {
            return token;
        }
        Bundle[] reply = new Bundle[1];
        try {
            bindAuthenticator().getAuthToken(new IAccountAuthenticatorResponse.Stub() {
                @Override public void onResult(Bundle result) { reply[0] = result; }
                @Override public void onRequestContinued() { }
                @Override public void onError(int code, String message) { }
            }, account, authTokenType, new Bundle());
        } catch (Exception e) {
            return null;
        }
        return reply[0] == null ? null : reply[0].getString(AccountManager.KEY_AUTHTOKEN);
    }

    /**
     * As the system answers an app's addAccount from an activity: asks the app's authenticator,
     * starts the screen it returns from that activity, and hands the screen's final result (or
     * its cancellation) to the callback on the main thread.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        if (activity == null) {
            return super.addAccount(accountType, authTokenType, requiredFeatures, options, null, callback, handler);
        }
        AddAccountFuture future = new AddAccountFuture(callback, handler);
        try {
            bindAuthenticator().addAccount(new IAccountAuthenticatorResponse.Stub() {
                @Override public void onResult(Bundle result) {
                    Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
                    if (intent != null) {
                        activity.startActivity(intent);
                    } else {
                        future.set(result, null);
                    }
                }
                @Override public void onRequestContinued() { }
                @Override public void onError(int code, String message) {
                    future.set(null, code == AccountManager.ERROR_CODE_CANCELED
                            ? new OperationCanceledException(message) : new AuthenticatorException(message));
                }
            }, accountType, authTokenType, requiredFeatures, options == null ? new Bundle() : options);
        } catch (Exception e) {
            future.set(null, new AuthenticatorException(e));
        }
        return future;
    }

    private static final class AddAccountFuture implements AccountManagerFuture<Bundle> {
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle result;
        private Exception error;

        AddAccountFuture(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        void set(Bundle result, Exception error) {
            this.result = result;
            this.error = error;
            if (callback != null) {
                handler.post(() -> callback.run(this));
            }
        }

        @Override public boolean cancel(boolean mayInterruptIfRunning) { return false; }
        @Override public boolean isCancelled() { return false; }
        @Override public boolean isDone() { return result != null || error != null; }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            if (error instanceof OperationCanceledException) {
                throw (OperationCanceledException) error;
            } else if (error != null) {
                throw (AuthenticatorException) error;
            } else if (result == null) {
                throw new IllegalStateException("no result yet");
            }
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            return getResult();
        }
    }

    /**
     * The system binds the service on the app's main thread, once for the app's process, and calls
     * it from a binder thread; it holds ACCOUNT_MANAGER, which the authenticator's binder demands of
     * its caller. A background caller finds it bound (the login's addAccount bound it), so it does
     * not wait on the app's main thread.
     */
    private static IAccountAuthenticator bindAuthenticator() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (boundIn == app) {
            return bound;
        }
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        FutureTask<IAccountAuthenticator> bind = new FutureTask<>(() -> IAccountAuthenticator.Stub.asInterface(
                Robolectric.setupService(SolnoNiaAuthenticatorService.class)
                        .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT))));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bind.run();
        } else {
            new Handler(Looper.getMainLooper()).post(bind);
        }
        bound = bind.get();
        boundIn = app;
        return bound;
    }
}
