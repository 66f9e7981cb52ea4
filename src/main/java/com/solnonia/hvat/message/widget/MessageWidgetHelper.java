/*
 * Declares a package-private class with no members.
 */
package com.solnonia.hvat.message.widget;

class MessageWidgetHelper {
}
