/*
 * One shared Bus whose post call ignores every event.
 */
package com.app.bus;

/**
 * 全局单例，post 不做任何处理
 */
public final class Bus {
  public final static Bus INSTANCE = new Bus();

  private Bus() {
  }

  public void post(Object event) {

  }
}
