/*
 * Hands out the single shared Bus; the Application argument is ignored.
 */
package com.app.bus;

import android.app.Application;

public final class BusProvider {

  public static Bus getBus(Application sApplication) {
    return Bus.INSTANCE;
  }
}
