/*
 * Shows message contacts in the configure list, one row per Contact with phone, email, a 1-based
 * number, and edit and delete buttons. Rows use a view holder set as the row tag, and the holder
 * records the bound position. The single edit and delete listeners find a button's contact by
 * reading the holder from the button's parent.
 */
package com.solnonia.hvat.message.configure;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnonia.hvat.model.Contact;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

public class ContactAdapter extends ArrayAdapter<Contact> {

    ConfigureFragment fragment;
    /**
     * Each listener instance is shared by every row; rows are told apart only through the holder's
     * position.
     */
    View.OnClickListener editClickListener = new EditContactListener(this);
    View.OnClickListener deleteClickListener = new DeleteContactListener(this);

    public ContactAdapter(Activity activity, int resourceId, ConfigureFragment fragment) {
        // Starts empty; the fragment fills it through add in reloadContacts.
        super(activity, resourceId);
        this.fragment = fragment;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ContactViewHolder viewHolder;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LayoutIds.message_configure_adapter_listview, parent, false);

            viewHolder = new ContactViewHolder(this);
            viewHolder.phoneText = (TextView) rowView.findViewById(ViewIds.phone_contact);
            viewHolder.emailText = (TextView) rowView.findViewById(ViewIds.email_contact);
            viewHolder.rowNumber = (TextView) rowView.findViewById(ViewIds.row_number);
            viewHolder.editButton = (ImageButton) rowView.findViewById(ViewIds.edit_contact);
            viewHolder.deleteButton = (ImageButton) rowView.findViewById(ViewIds.delete_contact);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) rowView.getTag();
        }

        Contact contact = getItem(position);

        // Rewritten on every bind because recycled rows move. A stale position would make edit or
        // delete act on the wrong contact.
        viewHolder.position = position;
        viewHolder.phoneText.setText(contact.getPhone());
        viewHolder.emailText.setText(contact.getEmail());
        // Adds one so the first row reads "1.".
        viewHolder.rowNumber.setText(String.format("%d.", position + 1));
        viewHolder.editButton.setOnClickListener(editClickListener);
        viewHolder.deleteButton.setOnClickListener(deleteClickListener);

        return rowView;
    }


}
