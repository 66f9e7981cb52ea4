package com.solnonia.vtlib.vbus.geometris.btsmartlibrary;

/**
 * Monitor object GattManagerCallback holds while it finishes the current operation and moves the
 * queue on, so results arriving on different Binder threads are handled one at a time.
 */
class OperationLock {
}
