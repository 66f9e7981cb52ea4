/*
 * Opens the authentication start screen from the drawer when the add-account view is clicked. The
 * intent carries a Bundle with "is_add_account" set to true, so that screen is started in
 * add-account mode rather than as a plain launch.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnonia.vtlib.authentication.StartMainActivity;

class AddAccountClickListener implements View.OnClickListener {

    final MainActivityDrawer drawer;

    AddAccountClickListener(MainActivityDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(drawer, StartMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_add_account", true);
        intent.putExtras(bundle);

        drawer.startActivity(intent);
    }
}
