/*
 * A user with names, email and roles. The name and email setters and addRole return the user for
 * chaining, while addAllRole returns void.
 */
package com.solnonia.hoslib.model;

import java.io.Serializable;
import java.util.List;

public interface IUser extends IModel, Serializable
{
    String getFirstName();

    IUser setFirstName(String firstName);

    String getLastName();

    IUser setLastName(String lastName);

    String getEmail();

    IUser setEmail(String email);

    List<String> getRoles();

    void addAllRole(List<String> roles);

    IUser addRole(String role);

    String roles2string();

    String getFullName();
}
