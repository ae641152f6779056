/*
 * Represents a single firing of a trigger type, with the event it came from, a random id, a
 * creation timestamp and a parameter map. Type identifies a kind of trigger by component and name
 * and supplies equals and hashCode for that pair. A TriggerImpl is fixed after construction:
 * parameters are copied into a map that is never null, and dump writes the trigger, including its
 * event through a child sink, to a DumpSink.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.Trigger;
import com.velnenor.agent.egfw.engine.dump.DumpSink;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TriggerImpl implements Trigger {

    public static class Type implements ESerializable, Trigger.Type {

        private static final long serialVersionUID = -9070070982069768202L;

        private final ComponentImpl mComponent;

        private final String mName;

        /**
         * Component and name decide equality and hashing, so both are required.
         */
        public Type(ComponentImpl component, String name) {
            mComponent = Preconditions.checkNotNull(component);
            mName = Preconditions.checkNotEmpty(name);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj instanceof Type) {
                Type type = (Type) obj;
                return Utilities.equals(mComponent, type.mComponent)
                        && Utilities.equals(mName, type.mName);
            }

            return false;
        }

        public ComponentImpl getComponent() {
            return mComponent;
        }

        @Override
        public String getFullName() {
            return mComponent.getFullName() + "." + mName;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public int hashCode() {
            // Same formula as the property type: component hash times 17 plus name hash.
            return mComponent.hashCode() * 17 + mName.hashCode();
        }

        @Override
        public String toString() {
            return "Trigger Type { component = " + mComponent.getFullName() + ", name = " + mName + " }";
        }

    }

    private final Event mEvent;
    private final UUID mId;
    private Map<String, ?> mParameters;
    /**
     * Taken when the object is created, before the constructor body runs, and kept as milliseconds
     * so Date objects are built only on demand.
     */
    private final long mTimestamp = System.currentTimeMillis();
    private final Type mType;

    public TriggerImpl(Type type, Event originatedEvent) {
        // Without parameters the trigger stores an empty map rather than null.
        this(type, originatedEvent, null);
    }

    public TriggerImpl(Type type, Event originatedEvent, Map<String, Object> parameters) {
        mType = Preconditions.checkNotNull(type);
        mEvent = originatedEvent;
        // Each trigger gets a new random UUID, so two triggers with the same type and event still
        // have distinct ids.
        mId = UUID.randomUUID();
        // The map is never null after this line, which lets the getters below skip null checks;
        // null input becomes an empty immutable map.
        mParameters = (parameters != null) ? new HashMap<String, Object>(parameters) : Collections.<String, Object>emptyMap();
    }

    /**
     * Writes id, type full name, timestamp, event and parameters to the sink; a present event is
     * dumped into a child sink named "event", while a missing one is written as a null value.
     */
    void dump(DumpSink cx) {
        cx.set("id", mId);
        cx.set("type", mType.getFullName());
        cx.set("timestamp", new Date(mTimestamp));

        if (mEvent != null) {
            DumpSink eventCx = cx.child("event");
            ((EventImpl) mEvent).dump(eventCx);
        } else {
            cx.set("event", null);
        }

        cx.set("parameters", mParameters);
    }

    @Override
    public Object getID() {
        return mId;
    }

    @Override
    public Event getOriginatedEvent() {
        return mEvent;
    }

    @Override
    public Object getParameter(String name) {
        return mParameters.get(name);
    }

    @Override
    public Set<String> getParameterKeys() {
        // Copies the keys so callers cannot change the stored parameters through the returned set.
        return new HashSet<String>(mParameters.keySet());
    }

    @Override
    public Map<String, ?> getParameters() {
        return new HashMap<String, Object>(mParameters);
    }

    @Override
    public Date getTimestamp() {
        // A new Date each call, since Date is mutable and the stored time must not change.
        return new Date(mTimestamp);
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "Trigger { ID = " + mId + ", originated event = " + mEvent + ", type = " + mType + ", timestamp = "
                + new Date(mTimestamp) + ", parameters = " + mParameters + " }";
    }
}
