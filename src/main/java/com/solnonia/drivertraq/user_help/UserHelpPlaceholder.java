/*
 * Declares an empty package-private class with no members.
 */
package com.solnonia.drivertraq.user_help;

class UserHelpPlaceholder {}
