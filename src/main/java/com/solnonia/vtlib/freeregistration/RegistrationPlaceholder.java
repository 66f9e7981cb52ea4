/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.solnonia.vtlib.freeregistration;

class RegistrationPlaceholder {
}
