/*
 * Empty package-private class with no members or behaviour.
 */
package com.solnonia.vtlib.malfunction;

class UnusedHolder {
}
