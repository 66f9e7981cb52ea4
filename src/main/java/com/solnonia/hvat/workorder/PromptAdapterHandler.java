/*
 * An invocation handler for the proxy adapter that NoDefaultSpinner installs. It forwards each
 * adapter call to the wrapped adapter, except getView at a negative position. That call inflates
 * the platform's simple spinner item and fills it with the spinner's prompt.
 */
package com.solnonia.hvat.workorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PromptAdapterHandler implements InvocationHandler {

    /**
     * The spinner supplies the context for inflation and the prompt text.
     */
    final NoDefaultSpinner spinner;

    protected SpinnerAdapter adapter;
    protected Method getViewMethod;

    protected PromptAdapterHandler(NoDefaultSpinner spinner, SpinnerAdapter adapter) {

        this.spinner = spinner;
        this.adapter = adapter;

        try {
            // The method is looked up once so that invoke can match calls by Method equality. A
            // failed lookup is rethrown unchecked.
            getViewMethod = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        try {
            // For example, getView(-1, ...) goes to getPromptView, while getView(3, ...) and
            // getCount() go to the wrapped adapter unchanged. Only getView is checked, so
            // drop-down views always come from the wrapped adapter.
            return ((! method.equals(getViewMethod)) || (((Integer) args[0]) >= 0)) ?
                    method.invoke(adapter, args) :
                    getPromptView(((Integer) args[0]) , (View) args[1], (ViewGroup) args[2]);
        }
        catch (InvocationTargetException e) {
            // Unwrapping the target exception lets callers see the adapter's own exception rather
            // than the reflection wrapper.
            throw e.getTargetException();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected View getPromptView(int position, View convertView, ViewGroup parent) {

        View view;

        // A non-negative position falls back to the wrapped adapter's view, which keeps this
        // method usable outside invoke.
        if (position < 0) {
            final TextView textView = (TextView) ((LayoutInflater) spinner.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    android.R.layout.simple_spinner_item, parent, false);

            textView.setText(spinner.getPrompt());
            view = textView;
        } else {
            view = adapter.getView(position, convertView, parent);
        }

        return view;
    }

}
