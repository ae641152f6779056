/*
 * Generic hook that binds an object to a target and can fail with ResolveException.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.ResolveException;

public interface Attachable<T> {

    void attach(T target) throws ResolveException;

}
