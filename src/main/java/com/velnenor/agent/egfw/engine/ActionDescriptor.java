/*
 * Describes how an action answers a request event type, with an outcome type, a string-keyed
 * condition map and the response descriptors to apply.
 */
package com.velnenor.agent.egfw.engine;

import java.util.List;
import java.util.Map;

public interface ActionDescriptor {

    EventType getRequest();

    Type getType();

    Map<String, Object> getCondition();

    List<? extends ResponseDescriptor> getResponseDescriptors();

    /**
     * The outcome enum implements ESerializable, so it is Serializable.
     */
    public static enum Type implements ESerializable {

        CONTINUE,
        NEXT,
        CANCEL,
        ERROR,

    }

}
