/*
 * Application subclass that stores itself statically for getInstance, and sets night mode 0 before
 * any instance exists.
 */
package com.solnonia.vtlib.app;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

public class VtApplication extends Application {

	private static VtApplication instance;

	public VtApplication() {
		instance = this;
	}

	static {
        AppCompatDelegate.setDefaultNightMode(0);
    }

	public static VtApplication getInstance() {
		return instance;
	}

}
