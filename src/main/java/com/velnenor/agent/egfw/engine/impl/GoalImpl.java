/*
 * Represents a named goal inside a component. Its identity is the full name, the component's full
 * name plus "." plus the goal name. Equality compares full names with any Goal, and the hash is
 * taken from that same string once, when the goal is built.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GoalImpl implements Goal, Serializable {

	private static final long serialVersionUID = 3997196296363860179L;

	private final ComponentImpl mComponent;

	private List<PropertyImpl> mProperties;

	private final String mName;

	/**
	 * Set only in the constructor, so later changes to the component's full name do not change it.
	 */
	private int mHash;

	/**
	 * Creates a new instance with specified component and name.
	 *
	 * @param component
	 *            The <tt>Component</tt> that owns the goal. May not be null.
	 * @param name
	 *            The name of the goal. May not be null or empty.
	 */
	public GoalImpl(final ComponentImpl component, final String name) {
		mComponent = Preconditions.checkNotNull(component);
		mName = Preconditions.checkNotEmpty(name);
		// For component "a.b" and name "g", this is "a.b.g".hashCode().
		mHash = (component.getFullName() + "." + name).hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof Goal)) {
			return false;
		}

		final Goal that = (Goal) o;
		// Works across Goal implementations, because only full names are compared.
		return Utilities.equals(this.getFullName(), that.getFullName());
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
	public Collection<? extends Property> getProperties() {
		if (mProperties != null) {
			// Returns a fresh list, so callers cannot change the stored properties.
			return new ArrayList<Property>(mProperties);
		}
		return new ArrayList<Property>();
	}

	@Override
	public int hashCode() {
		return this.mHash;
	}

	public void setProperties(final List<PropertyImpl> properties) {
		// Copied on the way in as well; null clears the list, and getProperties then returns an
		// empty list.
		mProperties = (properties != null) ? new ArrayList<PropertyImpl>(properties) : null;
	}

	@Override
	public String toString() {
		return "Goal { " + "component = " + mComponent.getFullName() + ", " + "name = " + mName + " }";
	}
}
