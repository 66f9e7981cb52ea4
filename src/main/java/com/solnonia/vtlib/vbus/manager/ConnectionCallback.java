/*
 * Extends a library callback so that b first runs the parent's b and then calls a with the same
 * client, 15000L and the attempt number.
 */
package com.solnonia.vtlib.vbus.manager;

import com.b.a.a_2;
import com.b.a.a.c;

class ConnectionCallback extends c {

  final DigiWvaManager manager;

  ConnectionCallback(DigiWvaManager manager) {
    this.manager = manager;
  }

  @Override public void b(a_2 digiClient, int attempt) {
    super.b(digiClient, attempt);
    a(digiClient, 15000L, attempt);
  }
}
