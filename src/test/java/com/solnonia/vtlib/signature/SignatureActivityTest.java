/*
 * Runs the signature screen twice under Robolectric. Pressing done on an untouched pad must cancel
 * and carry no signature. A signed pad must return OK with a Base64 signature that decodes to a
 * bitmap, and the screen must finish.
 */
package com.solnonia.vtlib.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.util.VtUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    @Test
    public void drawnSignatureReturnsToCallerAndEmptyPadCancels() {
        TestSession.loginDriver();
        Intent request = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class);

        // Nothing has been drawn here, so done is pressed on an empty pad; the result intent still
        // exists but must lack the signature extra.
        Activity empty = TestSession.start(request);
        empty.findViewById(ViewIds.signatureDoneBtn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertFalse(shadowOf(empty).getResultIntent().hasExtra("EXTRA_SIGNATURE_RESULT_KEY"));

        // A second, fresh activity from the same intent, so the cancelled first run leaves nothing
        // behind on this pad.
        Activity signing = TestSession.start(request);
        TestSession.sign(signing);

        assertEquals(Activity.RESULT_OK, shadowOf(signing).getResultCode());
        String signature = shadowOf(signing).getResultIntent().getStringExtra("EXTRA_SIGNATURE_RESULT_KEY");
        // Decoding the extra back into a bitmap shows that the string holds image data and is not
        // merely present.
        assertNotNull(VtUtils.base64ToBitmap(signature));
        assertEquals(true, signing.isFinishing());
    }
}
