/*
 * Checks that Robolectric starts the manifest's application as a VtApplication, that
 * VtApplication.getInstance returns that same object, and that ResourceIds.app_name equals the id
 * the app's resources resolve for the string named "app_name".
 */
package com.solnonia.vtlib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solnonia.vtlib.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VtApplicationTest {

    @Test
    public void manifestApplicationStartsWithPinnedResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VtApplication);
        assertSame(RuntimeEnvironment.getApplication(), VtApplication.getInstance());
        VtApplication app = VtApplication.getInstance();
        assertEquals(ResourceIds.app_name,
                app.getResources().getIdentifier("app_name", "string", app.getPackageName()));
    }
}
