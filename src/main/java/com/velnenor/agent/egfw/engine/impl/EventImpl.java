package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.util.Strings;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.EventCategory;
import com.velnenor.agent.egfw.engine.EventType;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.dump.DumpSink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Implementation of the <tt>Event</tt> interface.
 * 
 */
public class EventImpl implements Event {

	/**
	 * <tt>Event.Category</tt> implementation.
	 * 
	 */
	public static class Category implements ESerializable, EventCategory {

		private static final long serialVersionUID = 5709507781445658988L;

		private final ComponentImpl mComponent;

		private final String mName;

		private Map<String, Type> mTypes;

		/**
		 * Creates a new instance with the specified component and name.
		 *
		 * @param component
		 *            The <tt>Component</tt> that own the category. May not be
		 *            null.
		 * @param name
		 *            The name of the category. May not be null or empty.
		 */
		public Category(final ComponentImpl component, final String name) {
			// Equality and hashCode depend on the component and name, so both must be non-null
			// from construction.
			mComponent = Preconditions.checkNotNull(component);
			mName = Preconditions.checkNotEmpty(name);
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) {
				return true;
			} else if (o instanceof Category) {
				final Category c = (Category) o;
				return Utilities.equals(mComponent, c.mComponent) && Utilities.equals(mName, c.mName);
			} else {
				return false;
			}
		}

		@Override
		public Type findByName(final String name) throws ResolveException {
			// mTypes is null until initialize() is called, so lookups before that throw
			// NullPointerException instead of ResolveException.
			final Type type = mTypes.get(name);
			if (type == null) {
				throw new ResolveException("event type " + name + " not in event category " + mName
						+ " of component " + mComponent.getFullName());
			}
			return type;
		}

		@Override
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
		public Set<EventType> getTypes() {
			// Returns a fresh set each call, so callers cannot change the category's types through
			// it.
			return new HashSet<EventType>(mTypes.values());
		}

		@Override
		public int hashCode() {
			// Combines component and name the same way equals() compares them, keeping equal
			// categories in the same bucket.
			return mComponent.hashCode() * 17 + mName.hashCode();
		}

		/**
		 * Initializes category by using the result from the provided map.
		 *
		 * @param types
		 *            A Map of event types. String as keys and Type as value
		 *            objects.
		 */
		public void initialize(final Map<String, Type> types) {
			// Copies the given map, so later changes to the caller's map do not affect this
			// category.
			mTypes = new HashMap<String, Type>(types);
		}

		@Override
		public String toString() {
			return "Event Category { " + "component = " + mComponent.getName() + ", " + "name = " + mName + ", "
					+ "types = " + mTypes + " }";
		}
	}

	/**
	 * <tt>Event.Type</tt> implementation.
	 * 
	 */
	public static class Type implements ESerializable, EventType {

		private static final long serialVersionUID = -3659014095642181059L;

		private final Category mCategory;

		private final String mName;

		private List<PropertyImpl> mProperties;

		/**
		 * Creates a new instance with the specified category and name.
		 *
		 * @param category
		 *            The <tt>Category</tt> that owns the type. May not be null.
		 * @param name
		 *            The name of the type. May not be null or empty.
		 */
		public Type(final Category category, final String name) {
			mCategory = Preconditions.checkNotNull(category);
			mName = Preconditions.checkNotEmpty(name);
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) {
				return true;
			} else if (o instanceof EventImpl.Type) {
				final EventImpl.Type t = (EventImpl.Type) o;
				// Two types are equal only when both their category and name match, so same-named
				// types in different categories stay distinct.
				return Utilities.equals(mCategory, t.mCategory) && Utilities.equals(mName, t.mName);
			} else {
				return false;
			}
		}

		@Override
		public Category getCategory() {
			return mCategory;
		}

		@Override
		public ComponentImpl getComponent() {
			return mCategory.getComponent();
		}

		@Override
		public String getFullName() {
			return mCategory.getFullName() + "." + mName;
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public Collection<? extends Property> getProperties() {
			if (mProperties != null) {
				return new ArrayList<PropertyImpl>(mProperties);
			}
			return new ArrayList<PropertyImpl>();
		}

		@Override
		public int hashCode() {
			return mCategory.hashCode() * 17 + mName.hashCode();
		}

		public void setProperties(final List<PropertyImpl> properties) {
			// Stores a copy; passing null clears the properties, and getProperties() then returns
			// an empty list.
			mProperties = (properties != null) ? new ArrayList<PropertyImpl>(properties) : null;
		}

		@Override
		public String toString() {
			return "Event Type { " + "component = " + mCategory.getComponent().getFullName() + ", " + "category = "
					+ mCategory.getName() + ", " + "name = " + mName + " }";
		}
	}

	private final Object mKey;

	private final Type mType;
	/**
	 * Timestamp and ID are fixed when the event is constructed, not when it is fired or
	 * dispatched.
	 */
	private final long mTimestamp = System.currentTimeMillis();
	private final UUID mId = UUID.randomUUID();
	private Map<String, ?> mParameters;

	/**
	 * Creates a new instance of the specified type with no key and no
	 * parameters.
	 *
	 * @param type
	 *            The event type.
	 */
	public EventImpl(final Type type) {
		this(type, null, null, null);
	}

	/**
	 * Creates a new instance with the specified key, type, parameters and base
	 * event.
	 *
	 * @param key
	 *            The key.
	 * @param type
	 *            The event type.
	 * @param parameters
	 *            The parameters. May be null.
	 * @param baseParameters
	 *            The event whose parameters serve as a base. May be null.
	 */
	@SuppressWarnings("unchecked")
	public EventImpl(final Type type, final Object key, final Map<String, Object> parameters,
			final Event baseParameters) {
		mKey = key;
		mType = Preconditions.checkNotNull(type);

		final Map<String, Object> parameterMap;

		// Explicit parameters override base parameters with the same name; for example base {a=1,
		// b=2} with {b=3} gives {a=1, b=3}.
		if (parameters != null) {
			if (baseParameters != null) {
				parameterMap = new HashMap<String, Object>();
				parameterMap.putAll(baseParameters.getParameters());
				parameterMap.putAll(parameters);
			} else {
				parameterMap = new HashMap<String, Object>(parameters);
			}
		} else {
			if (baseParameters != null) {
				// With no own parameters the base event's map is used as returned by
				// getParameters(), without a further copy here.
				parameterMap = (Map<String, Object>) baseParameters.getParameters();
			} else {
				// The empty map keeps getParameter() and the other accessors free of null checks.
				parameterMap = Collections.emptyMap();
			}
		}

		mParameters = parameterMap;
	}

	public static Category bulkRegister(final ComponentImpl component, final String name, final String... types) {
		Preconditions.checkNotNull(component);
		Preconditions.checkNotEmpty(name);

		final Category category = new Category(component, name);
		final Map<String, Type> m = new HashMap<String, Type>();

		for (final String tn : types) {
			// Names that are null or empty are rejected before a Type is built.
			final String n = Strings.nullIfEmpty(tn);
			if (n == null) {
				throw new IllegalArgumentException();
			}

			final Type t = new Type(category, tn);
			// A duplicate type name within one call is rejected rather than silently replacing the
			// earlier Type.
			if (m.containsKey(tn)) {
				throw new IllegalArgumentException();
			}

			m.put(tn, t);
		}

		// The category is initialized before it is added to the component, so it is never
		// registered without its types.
		category.initialize(m);
		component.addEventCategory(category);
		return category;
	}

	/**
	 * Dumps the event to the specified sink.
	 * 
	 * @param sink
	 *            The recipient DUMP sink.
	 * @exception NullPointerException
	 *                If <tt>sink</tt> is null.
	 */
	void dump(final DumpSink sink) {
		sink.set("id", mId);
		sink.set("key", mKey);
		sink.set("type", mType.getFullName());
		sink.set("timestamp", new Date(mTimestamp));
		sink.set("parameters", mParameters);

	}

	@Override
	public Object getID() {
		return mId;
	}

	@Override
	public Object getKey() {
		return mKey;
	}

	@Override
	public Object getParameter(final String name) {
		return mParameters.get(name);
	}

	@Override
	public Set<String> getParameterKeys() {
		return new HashSet<String>(mParameters.keySet());
	}

	@Override
	public Map<String, ?> getParameters() {
		// Returns a copy, so callers cannot change the event's parameters.
		return new HashMap<String, Object>(mParameters);
	}

	@Override
	public Date getTimestamp() {
		return new Date(mTimestamp);
	}

	@Override
	public EventType getType() {
		return mType;
	}

	@Override
	public String toString() {
		return "Event {"
				+ " ID = " + mId + ","
				+ " key = " + mKey + ","
				+ " type = " + mType + ","
				+ " timestamp = " + new Date(mTimestamp) + ","
				+ " parameters = " + mParameters + " }";
	}
}
