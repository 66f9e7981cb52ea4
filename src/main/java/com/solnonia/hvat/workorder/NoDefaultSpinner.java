/*
 * A Spinner that starts with no item selected and shows its prompt in the closed view. setAdapter
 * wraps the given adapter in a dynamic proxy that PromptAdapterHandler backs, and then sets
 * AdapterView's non-public next and current selected positions to -1. The proxy answers getView at
 * a negative position with the prompt text. The setSelection overrides call the item-selected
 * listener themselves when the requested position is already selected, because the framework
 * reports a selection only when it changes.
 */
package com.solnonia.hvat.workorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {

        // The wrap must come before super.setAdapter so that the spinner only ever sees the proxy.
        final SpinnerAdapter adapter = wrapWithPromptAdapter(orig);

        super.setAdapter(adapter);

        try {
            // Both the pending position and the current position are set to -1 so the closed
            // spinner asks for position -1 and shows the prompt. Any reflection failure is
            // rethrown unchecked.
            final Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);

            m.setAccessible(true);
            m.invoke(this, -1);

            final Method n = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);

            n.setAccessible(true);
            n.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    protected SpinnerAdapter wrapWithPromptAdapter(SpinnerAdapter adapter) {
        // The proxy implements only SpinnerAdapter and uses the wrapped adapter's class loader,
        // and every call on it goes through PromptAdapterHandler.invoke.
        return (SpinnerAdapter) Proxy.newProxyInstance(adapter.getClass().getClassLoader(), new Class[] { SpinnerAdapter.class }, new PromptAdapterHandler(this, adapter));
    }

    @Override
    public void setSelection(int position) {
        notifySelection(position);

        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        notifySelection(position);

        super.setSelection(position, animate);
    }
    /**
     * This runs before the super call so it compares against the position that held before the
     * call. For example, with position 2 selected, setSelection(2) calls the listener here with
     * position 2.
     */
    private void notifySelection(int position) {
        if (position == getSelectedItemPosition()) {
            // Have to do this because onItemSelected() is only fired
            // when the selection changes! We have to simulate the notification.

            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

}
