/*
 * User entity with email, names and a list of role strings. Roles are flattened to one ";"-joined
 * string by roles2string and rebuilt by string2roles, e.g. ["admin","editor"] gives "admin;editor"
 * and back.
 */
package com.solnonia.vtlib.model.impl;

import android.text.TextUtils;

import com.solnonia.hoslib.model.IUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class User extends Model implements IUser, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String ROLES_DELIMITER = ";";

    private String email;
    private String firstName;
    private String lastName;
    private List<String> roles = new ArrayList<String>();

    @Override
    public String getEmail() { return email; }

    @Override
    public User setEmail(String email) {
        this.email = email;
        return this;
    }

    @Override
    public String getFirstName() { return firstName; }

    @Override
    public User setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    @Override
    public String getLastName() { return lastName; }

    @Override
    public User setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    /**
     * Returns the live list, so changes the caller makes to it change this user's roles.
     */
    @Override
    public List<String> getRoles() { return roles; }

    @Override
    public User addRole(String role) {

        this.roles.add(role);
        return this;
    }

    @Override
    public void addAllRole(List<String> roles) {

        this.roles.addAll(roles);
    }

    @Override
    public String roles2string() {
        // A role that itself contains ";" comes back as two roles after string2roles.
        return TextUtils.join(ROLES_DELIMITER, this.roles);
    }

    public static List<String> string2roles(String str) {
        final List<String> roles = new ArrayList<String>();
        // An empty string gives an empty list rather than [""]; a null string throws
        // NullPointerException. String.split also drops trailing empty parts, so "a;" yields
        // ["a"].
        if (!str.isEmpty()) {
            Collections.addAll(roles, str.split(ROLES_DELIMITER));
        }
        return roles;
    }

    @Override
    public String getFullName() {
        // Unset names print as "null", e.g. only firstName "Ann" gives "Ann null".
        return firstName + " " + lastName;
    }
}
