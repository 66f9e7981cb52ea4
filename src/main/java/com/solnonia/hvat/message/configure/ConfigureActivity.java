/*
 * Hosts ConfigureFragment as the whole content view. Both the back key and the action bar home
 * button go to the fragment's confirmLeave, so leaving is checked against the message
 * configuration. The fragment reference is saved and restored through the fragment manager across
 * recreation.
 */
package com.solnonia.hvat.message.configure;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.solnonia.vtlib.util.VtActivity;

public class ConfigureActivity extends VtActivity
{
	private ConfigureFragment configureFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        FragmentManager manager = getFragmentManager();

        // Adds the fragment only on first creation. After recreation the manager already holds it,
        // and onRestoreInstanceState fills the field instead.
        if (manager.findFragmentById(android.R.id.content) == null)
        {
            configureFragment = ConfigureFragment.newInstance();
            manager.beginTransaction().add(android.R.id.content, configureFragment).commit();
        }
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// putFragment stores a reference under "configureFragment" that getFragment resolves to
		// the same instance on restore.
		getFragmentManager().putFragment(bundle, "configureFragment", configureFragment);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null)
		{
			configureFragment = (ConfigureFragment) getFragmentManager().getFragment(savedInstanceState, "configureFragment");
		}
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so back never closes the screen directly; confirmLeave decides.
		configureFragment.confirmLeave();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;

		switch (item.getItemId())
		{
			case android.R.id.home:
				configureFragment.confirmLeave();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
}
