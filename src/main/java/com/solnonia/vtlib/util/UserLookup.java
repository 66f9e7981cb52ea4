/*
 * Looks up the locally stored user for the id in preferences, to decide driver status from its
 * roles and to read its full name.
 */
package com.solnonia.vtlib.util;

import android.content.Context;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.dao.UserDao;

public class UserLookup {

    /**
     * Opens a new UserDao on each call and queries by server id; the result is cast to User.
     */
    public static User loadUser(long driverUserId, Context context){

        UserDao userDao = new UserDao(context);

        return (User) userDao.findByServerId(driverUserId);
    }

    public static boolean isDriverUser(IUserPreferences preferences){
        boolean showDriverLogs;
        Context context = VtApplication.getInstance();

        User driverUserObj = loadUser(preferences.getUserId(), context);
        if (driverUserObj != null) {
            showDriverLogs = driverUserObj.getRoles().contains("ROLE_DRIVER");
        } else {
            // With no local user record, the preferences flag decides instead.
            showDriverLogs = preferences.showDriverLogs();
        }

        return showDriverLogs;
    }

    public static String getUserFullName(IUserPreferences preferences){
        // Stays empty when no local user is found.
        String userName = "";

        Context context = VtApplication.getInstance();

        User driverUserObj = loadUser(preferences.getUserId(), context);
        if (driverUserObj != null) {
            userName = driverUserObj.getFullName();
        }

        return userName;
    }
}
