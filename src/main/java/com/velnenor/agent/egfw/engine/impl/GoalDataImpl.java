/*
 * Holds key/value data owned by a Goal. The Builder collects entries under strict checks, and
 * build() copies them into a new instance that only the Builder can create. Later puts to the
 * builder do not reach instances already built. Equality and hashing use both the data and the
 * owner.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.GoalData;
import com.velnenor.agent.egfw.engine.GoalDataBuilder;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of {@link GoalData}.
 * 
 */
public final class GoalDataImpl implements GoalData {

	/**
	 * Implementation of {@link GoalDataBuilder}.
	 * 
	 */
	public static class Builder implements GoalDataBuilder {

		/**
		 * A ConcurrentHashMap rejects null keys and values; put's own checks fire first with
		 * clearer messages.
		 */
		private Map<String, Object> mDatabase = new ConcurrentHashMap<String, Object>();
		private Goal mOwner;

		/**
		 * Constructor.
		 * 
		 * @param owner
		 *            The {@link Goal} the built data belongs to.
		 * @throws IllegalArgumentException
		 *             If the provided {@link Goal} is null
		 */
		public Builder(final Goal owner) {
			// This keeps mOwner non-null in every built instance, which equals, hashCode and
			// getOwnerGoal rely on.
			if (owner == null) {
				throw new IllegalArgumentException("Goal should not be null");
			}
			mOwner = owner;
		}

		/**
		 * @see GoalDataBuilder#build()
		 */
		@Override
		public GoalData build() {
			final GoalDataImpl goalProperty = new GoalDataImpl();
			goalProperty.mOwner = mOwner;
			// Copies the entries, so the builder stays usable and separate from the result.
			goalProperty.mDatabase.putAll(mDatabase);
			return goalProperty;
		}

		/**
		 * @see GoalDataBuilder#put(String, Object)
		 */
		@Override
		public GoalDataBuilder put(final String key, final Object value) {
			if (key == null) {
				throw new IllegalArgumentException("Key should not be null!");
			}

			// A null value fails instanceof too, giving the message "value must be serializable:
			// null" with no class name.
			if (!(value instanceof Serializable)) {
				throw new IllegalArgumentException("value must be serializable: " + value
						+ ((value != null) ? (" (" + value.getClass().getName() + ")") : ""));
			}

			// Duplicates are rejected rather than replaced: putting "a" twice throws, even with
			// the same value.
			if (mDatabase.containsKey(key)) {
				throw new IllegalArgumentException("Value of key: " + key + " already exist. (" + key + ", "
						+ mDatabase.get(key) + ") conflicts with (" + key + ", " + value + ")");
			}
			mDatabase.put(key, value);
			return this;
		}
	}

	private Map<String, Object> mDatabase = new ConcurrentHashMap<String, Object>();

	private Goal mOwner;

	/**
	 * Private, so the Builder's checks always stand between callers and the map.
	 */
	private GoalDataImpl() {
	}

	/**
	 * @see GoalData#contains(String)
	 */
	@Override
	public boolean contains(final String key) {
		return mDatabase.containsKey(key);
	}

	/**
	 * @see GoalData#equals(Object)
	 */
	@Override
	public boolean equals(final Object object) {
		if (this == object) {
			return true;
		} else if (!(object instanceof GoalDataImpl)) {
			return false;
		}

		final GoalDataImpl that = (GoalDataImpl) object;
		// The maps compare by entries, so instances with the same owner and entries are equal.
		if (!this.mDatabase.equals(that.mDatabase)) {
			return false;
		} else if (!this.mOwner.equals(that.mOwner)) {
			return false;
		}
		return true;
	}

	/**
	 * @see GoalData#get(String)
	 */
	@Override
	public <T> T get(final String key) {
		if (mDatabase == null) {
			return null;
		}
		final Object object = mDatabase.get(key);
		return Casts.<T> cast(object);
	}

	/**
	 * @see GoalData#getKeys()
	 */
	@Override
	public Set<String> getKeys() {
		// A view backed by the map, not a copy.
		return mDatabase.keySet();
	}

	/**
	 * @see GoalData#getOwner()
	 */
	@Override
	public Goal getOwner() {
		return mOwner;
	}

	/**
	 * @see GoalData#getOwnerGoal()
	 */
	@Override
	public String getOwnerGoal() {
		// Built as the owner's full name.
		return mOwner.getFullName();
	}

	/**
	 * @see GoalData#hashCode()
	 */
	@Override
	public int hashCode() {
		return 31 * this.mDatabase.hashCode() + this.mOwner.hashCode();
	}

	/**
	 * @see GoalData#toString()
	 */
	@Override
	public String toString() {
		return "GoalPropertyImpl {" + " root = " + mOwner + "," + " database = " + mDatabase + " }";
	}

}
