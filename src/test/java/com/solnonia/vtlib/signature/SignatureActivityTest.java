package com.solnonia.vtlib.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

        Activity empty = TestSession.start(request);
        empty.findViewById(ViewIds.signatureDoneBtn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertFalse(shadowOf(empty).getResultIntent().hasExtra("EXTRA_SIGNATURE_RESULT_KEY"));

        Activity signing = TestSession.start(request);
        View pad = signing.findViewById(ViewIds.signaturePad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 6, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 170, 80, 0));
        signing.findViewById(ViewIds.signatureDoneBtn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(signing).getResultCode());
        String signature = shadowOf(signing).getResultIntent().getStringExtra("EXTRA_SIGNATURE_RESULT_KEY");
        assertNotNull(VtUtils.base64ToBitmap(signature));
        assertEquals(true, signing.isFinishing());
    }
}
