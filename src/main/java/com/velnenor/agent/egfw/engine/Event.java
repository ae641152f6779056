/*
 * Event contract with an ID, a timestamp, a type, a key and string-keyed parameters. It also nests
 * handler, dispatcher and queue contracts for delivering events.
 */
package com.velnenor.agent.egfw.engine;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface Event {

    Object getID();

    Date getTimestamp();

    EventType getType();

    Object getKey();

    Set<String> getParameterKeys();

    Object getParameter(String key);

    Map<String, ?> getParameters();

    public interface Type extends EventType, NamedObject {

        /**
         * Restates EventType's getProperties with the same signature on the combined EventType and
         * NamedObject subtype.
         */
        @Override
        Collection<? extends Property> getProperties();

    }

    public static interface Handler {

        void handle(Event e);

    }

    public static interface Dispatcher {

        void addHandler(Handler handler);

        void removeHandler(Handler handler);

    }

    public static interface Queue {

        void post(Event event);

    }

}
