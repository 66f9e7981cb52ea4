package com.solnonia.vtlib.network;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Sends a prebuilt MultipartEntity with the same session cookie as other SessionRequests.
 */
public class MultipartRequest extends SessionRequest {

    private final String logTag = this.getClass().getSimpleName();

    private MultipartEntity entity;

    public MultipartRequest(Context context, Account account, int method, MultipartEntity entity, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(context, account, method, url, listener, errorListener);
        this.entity = entity;
    }

    @Override
    public String getBodyContentType() {
        // The entity's own content type carries the boundary used by the bytes returned from getBody(),
        // so both must come from the same entity.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // Serializes the whole entity into memory on each call.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            // On failure, the request is aborted instead of sending a partial body.
            Log.e(logTag, "IOException writing to ByteArrayOutputStream", e);
            throw new RuntimeException(e);
        }

        return bos.toByteArray();
    }
}
