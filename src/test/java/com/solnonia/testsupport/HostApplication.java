package com.solnonia.testsupport;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's end of the app's process: Robolectric ends every test with Application.onTerminate,
 * while the test's database, accounts and loopers still stand; {@link TestSession#end()} then
 * finishes what the test left running, as Android does when it ends the process. Registered for
 * every test in robolectric.properties.
 */
@Implements(Application.class)
public class HostApplication extends ShadowApplication {

    @Implementation
    protected void onTerminate() {
        TestSession.end();
    }
}
