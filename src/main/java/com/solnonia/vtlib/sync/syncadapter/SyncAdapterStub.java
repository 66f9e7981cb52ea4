/*
 * Declares an empty package-private class with no members.
 */
package com.solnonia.vtlib.sync.syncadapter;

class SyncAdapterStub {}
