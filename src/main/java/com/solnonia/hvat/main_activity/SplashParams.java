/*
 * Groups the splash activity, app name and version text in final fields so they travel together as
 * one object.
 */
package com.solnonia.hvat.main_activity;

class SplashParams {
    final SplashActivity activity;
    final String appName;
    final String versionText;

    SplashParams(SplashActivity activity, String appName, String versionText) {
        this.activity = activity;
        this.appName = appName;
        this.versionText = versionText;
    }
}
