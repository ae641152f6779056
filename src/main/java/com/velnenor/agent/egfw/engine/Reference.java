/*
 * Wrapper that exposes the object it refers to through getOriginal.
 */
package com.velnenor.agent.egfw.engine;

public interface Reference<T> {

    T getOriginal();

}
