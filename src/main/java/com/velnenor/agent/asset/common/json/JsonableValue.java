package com.velnenor.agent.asset.common.json;

import java.io.Serializable;

/**
 * Marker interface for value classes.
 */
public interface JsonableValue extends Serializable {
}
