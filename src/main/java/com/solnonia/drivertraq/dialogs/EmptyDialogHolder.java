/*
 * Declares a package-private class with no fields or methods.
 */
package com.solnonia.drivertraq.dialogs;

class EmptyDialogHolder {
}
