/*
 * Connection phases shared by the manager, its callbacks and the broadcast receiver.
 */
package com.solnonia.vtlib.vbus.wifidirect;

enum ConnectionState {
	CONNECTED, PENDING_CONNECT, DISCONNECTED
}
