package com.solnonia.hvat.model;

import com.solnonia.vtlib.model.impl.Model;

/**
 * One recipient of the panic message: an SMS number and an e-mail address, kept in the message
 * table of the local database.
 */
public class Contact extends Model {
    private static final long serialVersionUID = 1L;

    private String phone;
    private String email;

    public Contact(long id, String phone, String email) {
        super(id);
        this.phone = phone;
        this.email = email;
    }

    public String getPhone() {

        return phone;
    }

    public String getEmail() {

        return email;
    }
}
