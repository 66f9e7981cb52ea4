/*
 * Shows the malfunction list as a dialog over a transparent, title-less window. onCreate prepares
 * the window before calling super, then applies the stored color scheme and font style and hides
 * the action bar. onStart passes the asset id and malfunction flag from the launching intent to
 * the list dialog fragment.
 */
package com.solnonia.vtlib.malfunction;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solnonia.vtlib.preferences.AppPreferences;

public class MalfunctionListActivity extends android.support.v7.app.AppCompatActivity {

    protected void onStart() {
        super.onStart();
        // This runs on every start, but the dialog is added only when not already present. A
        // missing asset_id reads as 0 and a missing is_malfunction reads as false.
        if (this.getFragmentManager().findFragmentByTag("MalfunctionListDialog") == null) {
            MalfunctionListDialogFragment.newInstance(
                    this.getIntent().getLongExtra("asset_id", 0L),
                    this.getIntent().getBooleanExtra("is_malfunction", false))
                    .show(this.getFragmentManager(), "MalfunctionListDialog");
        }
    }

    protected void onCreate(Bundle bundle) {
        // Window features must be requested before content is added, which is why these calls come
        // ahead of super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // KitKat and later get a translucent status bar; older versions fall back to full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(bundle);
        this.setTheme(AppPreferences.getColorScheme(this));
        this.getTheme().applyStyle(AppPreferences.getFontStyle(this), true);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

    }
}
