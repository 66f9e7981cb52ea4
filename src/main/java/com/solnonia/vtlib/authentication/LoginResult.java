/*
 * Immutable carrier from login to account setup: the username used as account name, the plain
 * password, the token and its type, the account type, and the server-name device key.
 */
package com.solnonia.vtlib.authentication;

class LoginResult {
    public final String accountName;
    public final String password;
    public final String authToken;
    public final String authTokenType;
    public final String accountType;
    public final String deviceKey;

    public LoginResult(String accountName, String password, String authToken, String authTokenType, String accountType, String deviceKey) {
        this.accountName = accountName;
        this.password = password;
        this.authToken = authToken;
        this.authTokenType = authTokenType;
        this.accountType = accountType;
        this.deviceKey = deviceKey;
    }
}
