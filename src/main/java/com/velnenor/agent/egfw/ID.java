package com.velnenor.agent.egfw;

/**
 * Marker interface with no members.
 */
public interface ID {
}
