/*
 * Edits the settings for the message feature: a sender name, a message text and a list of contacts
 * kept in the database. Text edits are written through to MessageHelper on every change, and
 * contact rows are read fresh from the message DAO on each reload. Every confirmation and edit
 * dialog is launched with this fragment as target and a request code. onActivityResult dispatches
 * on that code: 1 means leave, 2 means send a test, 3 means reload after an edit, and 5 means
 * delete. Code 4 is used for the SMS permission request.
 */
package com.solnonia.hvat.message.configure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solnonia.hvat.db.Database;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.hvat.message.main.MessageHelper;
import com.solnonia.hvat.model.Contact;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.util.AccountFragment;

import java.util.Collection;
import java.util.List;

public class ConfigureFragment extends AccountFragment implements TextWatcher
{
	private EditText nameEdit;
	private EditText messageEdit;
	private ContactAdapter adapter;
	/**
	 * Created with the fragment, before any view exists, since it only needs a reference to this
	 * fragment.
	 */
	View.OnClickListener addClickListener = new AddContactClickListener(this);
    private Database contactStore;

    static ConfigureFragment newInstance() {
		Bundle bundle = new Bundle();
		ConfigureFragment fragment = new ConfigureFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Store and adapter are created once per fragment instance, so they survive view
        // recreation; onCreateView fills the adapter each time.
        this.contactStore = Database.getInstance(getActivity());
        adapter = new ContactAdapter(getActivity(), LayoutIds.message_configure_adapter_listview, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutIds.message_configure_fragment, container, false);

        // The saved values are set before the text listeners are attached, so filling the fields
        // does not trigger a save.
        String nameValue = MessageHelper.getName(getActivity());
        String messageEditValue = MessageHelper.getMessage(getActivity());

		nameEdit = (EditText) view.findViewById(ViewIds.enter_name_et);
        nameEdit.setText(nameValue);
		// One watcher serves both fields, so a keystroke in either one saves both.
		nameEdit.addTextChangedListener(this);

		messageEdit = (EditText) view.findViewById(ViewIds.enter_message_et);
        messageEdit.setText(messageEditValue);
		messageEdit.addTextChangedListener(this);

		ListView listView = (ListView) view.findViewById(ViewIds.listView);

        View addButton = view.findViewById(ViewIds.add_new_button);
		addButton.setOnClickListener(addClickListener);

        View testButton = view.findViewById(ViewIds.test_button);
		testButton.setOnClickListener(new SendTestClickListener(this));

		listView.setAdapter(adapter);
        // Contacts are reloaded every time the view is created.
        reloadContacts();
        return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// leave despite incomplete configuration
			case 1:
				// RESULT_OK means the user chose to leave despite validation errors. With driver
				// logs enabled this opens the main drawer; otherwise the host activity finishes.
				if (resultCode == Activity.RESULT_OK)
				{
					if (getUserPreferences().showDriverLogs())
					{
						Intent intent = new Intent(getActivity(), MainActivityDrawer.class);
						startActivity(intent);
					}
					else
					{
						getActivity().finish();
					}
				}
				break;

			// send test message confirmed
			case 2:
				if (resultCode == Activity.RESULT_OK)
				{
					// Sends at once if SMS permission is already held. Otherwise it asks with
					// request code 4, and TestMessagePermissionListener sends once permission is
					// granted.
					if (PermissionHelper.hasPermission(getActivity(), Permission.SMS))
					{
						sendTestMessage();
					}
					else
					{
						PermissionHelper ph = new PermissionHelper(getActivity());
						ph.requestPermissions(new Permission[] { Permission.SMS }, 4,
								new TestMessagePermissionListener(this));
					}
				}
				break;

			// contact added or edited
			case 3:
				if (resultCode == Activity.RESULT_OK)
				{
					reloadContacts();
				}
				break;

			// contact delete confirmed
			case 5:
				if (resultCode == Activity.RESULT_OK)
				{
					// The id comes from the bundle that DeleteContactListener attached to the
					// confirm dialog; -1 is the fallback when the extra is absent.
					long messageContactId = data.getLongExtra("messageContactId", -1L);
					contactStore.messageDao.delete(messageContactId);
                    reloadContacts();
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Package-visible so TestMessagePermissionListener can call it after a grant. The message text
	 * is fixed.
	 */
	final void sendTestMessage() {
		MessageHelper.sendToContacts(getActivity(), "Test Message from Message App");
		Toast.makeText(getActivity(), "Sending test message", Toast.LENGTH_SHORT).show();
	}

    private void reloadContacts() {
        // Clearing first makes a reload replace the rows instead of appending; an empty table
        // leaves an empty list.
        adapter.clear();
        List<Contact> contacts = contactStore.messageDao.findAll();
        for (Contact contact : contacts) {
            adapter.add(contact);
        }
    }

	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count)
	{
        // Saves both fields on every change, so the stored name and message always match what is
        // on screen.
        MessageHelper.setMessage(getActivity(), messageEdit.getText().toString());
        MessageHelper.setName(getActivity(), nameEdit.getText().toString());
	}

	public void confirmLeave()
	{
		// With no errors it navigates up to the parent activity, doing nothing if none is
		// declared. Otherwise a dialog lists each error on its own line.
		Collection<String> validationErrors = MessageHelper.getValidationErrors(getActivity());
		if (validationErrors.isEmpty())
		{
			Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
			if (upIntent != null)
			{
				NavUtils.navigateUpTo(getActivity(), upIntent);
			}
		}
		else
		{
			ButtonDialogFragment dialog =
					ButtonDialogFragment.newInstance("Configuration Incomplete",
							String.format("Are you sure you want to leave?\n\nThe following must be completed to use the message button:\n%s",
									TextUtils.join("\n", validationErrors)), null);
			// Request code 1 makes onActivityResult leave the screen if the user confirms.
			dialog.setTargetFragment(this, 1);
			dialog.show(getFragmentManager(), "");
		}
	}
}
