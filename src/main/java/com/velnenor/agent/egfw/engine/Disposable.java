/*
 * Contract for objects that offer a single dispose step.
 */
package com.velnenor.agent.egfw.engine;

public interface Disposable {

    void dispose();

}
