/*
 * Builds a full-window dialog screen. onCreate applies the font-style overlay before
 * super.onCreate, inflates the dialog layout and attaches one shared listener to both buttons.
 * That listener maps each click to POSITIVE or NEGATIVE and calls onDialogButtonClicked, which
 * subclasses can override; by default it just finishes. The view fields stay null until onCreate
 * has run, so setMessage and setPositiveButton only work after it.
 */
package com.solnonia.vtlib.util;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.preferences.AppPreferences;

public class DialogActivity extends android.support.v7.app.AppCompatActivity {

    private View.OnClickListener buttonClickListener = new DialogButtonClickListener(this);
    TextView messageView;
    Button positiveButton;
    Button negativeButton;
    FrameLayout customPanel;
    FrameLayout customView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before setContentView, because the framework refuses
        // feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final int fontStyle = AppPreferences.getFontStyle(this);
        getTheme().applyStyle(fontStyle, true);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_activity_layout);

        messageView = (TextView) findViewById(ViewIds.message);
        positiveButton = (Button) findViewById(ViewIds.positive);
        negativeButton = (Button) findViewById(ViewIds.negative);
        customPanel = (FrameLayout) findViewById(ViewIds.customPanel);
        customView = (FrameLayout) findViewById(ViewIds.custom);

        positiveButton.setOnClickListener(buttonClickListener);
        negativeButton.setOnClickListener(buttonClickListener);
    }

    /**
     * visible takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    protected void setPositiveButton(String title, int visible) {
        positiveButton.setText(title);
        positiveButton.setVisibility(visible);
    }

    protected void setMessage(String message) {
        messageView.setText(message);
    }

    protected void onDialogButtonClicked(View v, DialogButton button) {
        finish();
    }
}
