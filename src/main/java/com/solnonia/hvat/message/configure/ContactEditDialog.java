/*
 * Dialog fragment that either creates a contact or edits one, picking the mode from whether a
 * positive id arrived in its arguments. newInstance packs the contact into the arguments, onCreate
 * reads them back, and onCreateDialog builds the form and hands the OK button to the show
 * listener. That listener's click handler calls validate and, only when it returns no errors,
 * save, which inserts or updates through the database DAO. errorMessage is package-visible so the
 * click handler can show the errors.
 */
package com.solnonia.hvat.message.configure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonia.hvat.db.Database;
import com.solnonia.hvat.model.Contact;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

public class ContactEditDialog extends DialogFragment {
    /**
     * Finds any single digit, and validate only needs one anywhere in the text, so "call 5" passes
     * and "abc" fails.
     */
    public static final Pattern DIGIT_PATTERN = Pattern.compile("\\d");

    /**
     * Set in onCreate and read by onCreateDialog and save, so onCreate has to run before either of
     * them.
     */
    private ContactEditMode mode;

    private String contactEmail;
    private String contactPhone;
    /**
     * Zero when no contact was passed, and that zero is what selects CREATE mode.
     */
    private long contactId;

    private View dialogView;

    TextView errorMessage;


    /**
     * A null contact leaves the arguments empty, so onCreate reads null strings and an id of 0.
     */
    public static ContactEditDialog newInstance(Contact contact) {
        Bundle args = new Bundle();
        if (null != contact) {
            args.putString("contact_phone", contact.getPhone());
            args.putString("contact_email", contact.getEmail());
            args.putLong("contact_id", contact.getId());
        }

        ContactEditDialog fragment = new ContactEditDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        contactEmail = arguments.getString("contact_email");
        contactPhone = arguments.getString("contact_phone");
        contactId = arguments.getLong("contact_id");

        // Example: id 7 gives EDIT, while a missing id reads as 0 and gives CREATE; a negative id
        // is also treated as a new contact.
        mode = contactId > 0 ? ContactEditMode.EDIT : ContactEditMode.CREATE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDialog is already set here because onCreateDialog has run; resize mode shrinks the
        // window when the keyboard opens instead of covering it.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog takes the view through setView.
        dialogView = layoutInflater.inflate(
                LayoutIds.message_add_or_edit_contact, null);

        errorMessage = (TextView) dialogView.findViewById(ViewIds.error_message);

        EditText emailEditText = (EditText) dialogView.findViewById(ViewIds.enter_email_address);
        EditText smsEditText = (EditText) dialogView.findViewById(ViewIds.enter_sms_number);

        int dialogTitleResId = ResourceIds.message_add_new_contact_dialog_title;
        // Only EDIT pre-fills the fields and switches the title; in CREATE mode the fields start
        // empty.
        if (mode == ContactEditMode.EDIT) {
            emailEditText.setText(contactEmail);
            smsEditText.setText(contactPhone);

            dialogTitleResId = ResourceIds.message_edit_existing_contact_dialog_title;
        }

        // The positive button gets a null listener so it still exists; its real handler is
        // attached later by the show listener.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitleResId)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        //This draconian incantation is required unfortunately.  If we set the onClick handler
        //above, then we have no control over the dismiss of the dialog, and always end up
        //dismissing regardless of our validation.  (We want to keep the dialog open while still
        //setting an error message.)
        dialog.setOnShowListener(new ContactDialogShowListener(this, dialog, emailEditText, smsEditText));

        return dialog;
    }

    /**
     * An empty result means the input is valid, and the email is not checked. Example: phone ""
     * gives only the required-number error, "abc" gives only the not-valid error, and "555-1234"
     * gives none.
     */
    final Collection<String> validate(String email, String phone) {
        Collection<String> validationErrors = new ArrayList<>();

        boolean valid = true;
        if (!TextUtils.isEmpty(phone)) {
            if (!DIGIT_PATTERN.matcher(phone).find()) {
                validationErrors.add(String.format("\"%s\" is not a valid phone number.", phone));
            }
        } else {
            valid = false;
        }

        if (!valid) {
            validationErrors.add("An SMS number is required.");
        }

        return validationErrors;
    }

    final void save(String email, String phone) {
        // In CREATE mode contactId is 0 and goes into the new Contact unchanged.
        Contact contact = new Contact(contactId, phone, email);

        if (mode == ContactEditMode.EDIT) {
            updateContact(contact);
        } else {
            addContact(contact);
        }
    }

    private void updateContact(Contact contact) {
        Database database = Database.getInstance(getActivity());
        database.messageDao.update(contact);
    }

    private void addContact(Contact contact) {
        Database database = Database.getInstance(getActivity());
        database.messageDao.insert(contact);
    }
}
