/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.solnonia.hvat.main_activity;

class MainActivityPlaceholder {

}
