/*
 * Supplies the TriggerFilter that decides which triggers are accepted.
 */
package com.velnenor.agent.egfw.engine.g;

public interface FilterProvider {

    TriggerFilter getFilter();

}
