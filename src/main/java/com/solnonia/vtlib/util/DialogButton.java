/*
 * Tells which of DialogActivity's two buttons was clicked.
 */
package com.solnonia.vtlib.util;

public enum DialogButton {POSITIVE, NEGATIVE}
