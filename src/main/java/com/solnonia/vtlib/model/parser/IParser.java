/*
 * Contract for turning source strings into model lists for an account, and turning model lists
 * back into strings.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;

import com.solnonia.hoslib.model.IModel;

import java.util.List;

public interface IParser<T extends IModel>  {

    List<T> parse(String source, Account account);
    List<T> parseIdLastChangedDateOnly(String source, Account account);
    String serialize(List<T> model);

}
