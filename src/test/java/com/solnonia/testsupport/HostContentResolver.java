package com.solnonia.testsupport;

import android.accounts.Account;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The host's sync manager queue: every requestSync is kept in order, as the system keeps them,
 * for {@link TestSession#idle()} to run one at a time through the app's sync adapter (Robolectric's
 * own ContentResolver only counts requests and keeps the last extras); and change notifications
 * as Android's content service sends them. Registered for every test in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class HostContentResolver extends ShadowContentResolver {

    static final LinkedBlockingDeque<Object[]> requests = new LinkedBlockingDeque<>();

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        ShadowContentResolver.requestSync(account, authority, extras);
        requests.add(new Object[]{account, authority, new Bundle(extras)});
    }

    /**
     * Android's content service also tells the observers of a changed Uri's descendants (a change
     * of content://a/items reaches an observer of content://a/items/area); Robolectric tells only
     * the Uri's own and its ancestors' observers.
     */
    @Implementation
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        try {
            Field f = ShadowContentResolver.class.getDeclaredField("contentObservers");
            f.setAccessible(true);
            for (Object entry : (List<?>) f.get(null)) {
                Field uriField = entry.getClass().getField("uri");
                Field observerField = entry.getClass().getField("observer");
                uriField.setAccessible(true);
                observerField.setAccessible(true);
                Uri registered = (Uri) uriField.get(entry);
                ContentObserver registeredObserver = (ContentObserver) observerField.get(entry);
                if (registeredObserver != observer && registered.getAuthority() != null
                        && registered.getAuthority().equals(uri.getAuthority()) && registered.getPath() != null
                        && uri.getPath() != null && registered.getPath().startsWith(uri.getPath() + "/")) {
                    registeredObserver.dispatchChange(false, uri);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
