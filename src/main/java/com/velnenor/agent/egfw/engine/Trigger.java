/*
 * Trigger contract that parallels Event: an ID, type, timestamp, string-keyed parameters and the
 * Event it originated from. It also nests handler, dispatcher and queue contracts for delivering
 * triggers.
 */
package com.velnenor.agent.egfw.engine;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface Trigger {

    Object getID();

    Type getType();

    Event getOriginatedEvent();

    Date getTimestamp();

    Object getParameter(String key);

    Set<String> getParameterKeys();

    Map<String, ?> getParameters();

    /**
     * Trigger types are identified only by their names.
     */
    public interface Type extends NamedObject {

    }

    public static interface Handler {

        void handle(Trigger t);

    }

    public static interface Dispatcher {

        void addHandler(Handler handler);

        void removeHandler(Handler handler);

    }

    public static interface Queue {

        void post(Trigger trigger);

    }

}
