/*
 * Locale-tagged response made up of weighted command groups.
 */
package com.velnenor.agent.egfw.engine;

import java.util.Collection;

public interface Response {

    String getLocale();

    Collection<? extends CommandGroup> getCommandGroups();

}
