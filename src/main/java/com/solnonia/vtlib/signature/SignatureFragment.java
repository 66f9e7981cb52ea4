/*
 * Shows a gesture pad for capturing a signature, with clear and done buttons. Done turns the drawn
 * gesture into a Base64-encoded bitmap, returns it to the hosting activity as a result extra, and
 * finishes the activity. An empty pad finishes with a cancelled result instead.
 */
package com.solnonia.vtlib.signature;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.VtUtils;

public class SignatureFragment extends AccountFragment implements View.OnClickListener {

    private GestureOverlayView signaturePad;

    /**
     * The arguments are an empty Bundle; nothing in this class reads them.
     */
    public static SignatureFragment newInstance() {
        SignatureFragment fragment = new SignatureFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_signature_change, container, false);

        signaturePad = (GestureOverlayView) rootView.findViewById(ViewIds.signaturePad);
        View clearSignatureButton = rootView.findViewById(ViewIds.signatureClearBtn);
        View doneSignatureButton = rootView.findViewById(ViewIds.signatureDoneBtn);
        // Both buttons route to onClick, which tells them apart by view id.
        clearSignatureButton.setOnClickListener(this);
        doneSignatureButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.signatureClearBtn) {
            // Any running clear animation is stopped first, then the gesture is cleared with
            // animation and any child views are removed.
            signaturePad.cancelClearAnimation();
            signaturePad.clear(true);
            signaturePad.removeAllViews();
        } else if (v.getId() == ViewIds.signatureDoneBtn) {
            String signatureStr = signatureToString(signaturePad);
            Intent intent = new Intent();

            // signatureToString gives null when no gesture was drawn, which leads to
            // RESULT_CANCELED; the empty intent is still set as result data.
            if (signatureStr != null) {
                intent.putExtra("EXTRA_SIGNATURE_RESULT_KEY", signatureStr);
                getActivity().setResult(Activity.RESULT_OK, intent);
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
            }

            getActivity().finish();
        }
    }

    private String signatureToString(GestureOverlayView signature) {
        final Gesture gesture = signature.getGesture();
        final String signatureEncoded;

        if (gesture != null) {
            // The bitmap size is the gesture's bounding box, truncated to whole pixels, plus 5.
            // For example, a 300.7 by 120.2 box gives a 305 by 125 bitmap, drawn in black with no
            // inset.
            final int width = (int) gesture.getBoundingBox().width();
            final int height = (int) gesture.getBoundingBox().height();
            final int margin = 5;
            Bitmap img = gesture.toBitmap(width + margin, height + margin, 0, Color.BLACK);
            signatureEncoded = VtUtils.bitmapToBase64(img);
        } else {
            signatureEncoded = null;
        }

        return signatureEncoded;
    }

}
