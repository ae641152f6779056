package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.engine.dispatch.MessageQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder that creates and fires events.
 * 
 */
public class EventBuilder {

	private String mCategoryName;

	private ComponentImpl mComponent;

	private MessageQueue<InternalEvent> mInternalQueue;

	private Map<String, Object> mParameters;

	private String mTypeName;

	/**
	 * Sets the name of the category of the event.
	 * 
	 * @param name
	 *            The name of the category.
	 * @see #setCategoryName(String)
	 */
	public EventBuilder categoryName(final String name) {
		setCategoryName(name);
		return this;
	}

	/**
	 * Sets the component that will fire the event.
	 *
	 * @param component
	 *            The component that will fire the event.
	 * @throws ClassCastException
	 *             If given component is not a <tt>ComponentImpl</tt>
	 * @see #setComponent(Component)
	 */
	public EventBuilder component(final Component component) {
		setComponent(component);
		return this;
	}

	/**
	 * Sets the component that will fire the event.
	 *
	 * @param component
	 *            The component that will fire the event.
	 * @see #setComponent(ComponentImpl)
	 */
	public EventBuilder component(final ComponentImpl component) {
		setComponent(component);
		return this;
	}

	/**
	 * Builds the event using the specified parameters, fires it (or posts it
	 * to the internal queue, if one is set) and returns it.
	 *
	 * @return The built event.
	 * @throws IllegalStateException
	 *             If the component has not been set.
	 * @throws IllegalStateException
	 *             If the category name has not been set.
	 * @throws IllegalStateException
	 *             If the type name has not been set.
	 * @throws ResolveException
	 *             If the category or type name cannot be resolved.
	 */
	public EventImpl fire() throws ResolveException {
		// The checks run in this order, so a builder missing several fields reports the component
		// first; all three must be set before anything is resolved or fired.
		if (mComponent == null) {
			throw new IllegalStateException();
		} else if (mCategoryName == null) {
			throw new IllegalStateException();
		} else if (mTypeName == null) {
			throw new IllegalStateException();
		}

		// Without an internal queue the event is fired directly through the component with no key;
		// with one, it is only posted and never passes through fireEvent.
		if (mInternalQueue == null) {
			final EventImpl.Category category = mComponent.findEventCategoryByName(mCategoryName);
			final EventImpl.Type type = category.findByName(mTypeName);
			// The parameter map is passed as held, so parameters set after fire() go into that
			// same map.
			return mComponent.fireEvent(type, null, mParameters);
		} else {
			// The cast assumes categories resolved for internal posting are InternalEvent
			// categories; any other category type fails here with ClassCastException.
			final InternalEvent.Category category = (InternalEvent.Category) mComponent
					.findEventCategoryByName(mCategoryName);
			final InternalEvent.Type type = category.findByName(mTypeName);
			final InternalEvent e = new InternalEvent(type, mParameters);
			mInternalQueue.post(e);
			return e;
		}
	}

	/**
	 * Returns the name of the category of the event.
	 *
	 * @return The name of the category.
	 */
	public String getCategoryName() {
		return mCategoryName;
	}

	/**
	 * Returns the component that will fire the event.
	 *
	 * @return The component that will fire the event.
	 */
	public ComponentImpl getComponent() {
		return mComponent;
	}

	/**
	 * Returns the internal message queue to be used.
	 *
	 * @return The internal message queue.
	 */
	public MessageQueue<InternalEvent> getInternalQueue() {
		return mInternalQueue;
	}

	/**
	 * Returns the value of a parameter with the specified name.
	 *
	 * @param name
	 *            The name of the parameter.
	 * @return The value of the parameter or null if no parameter with the
	 *         specified name exists.
	 */
	public Object getParameter(final String name) {
		// Returns null both for an unset parameter and for one explicitly set to null.
		return (mParameters != null) ? mParameters.get(name) : null;
	}

	/**
	 * Returns the name of the type of the event.
	 *
	 * @return The name of the type.
	 */
	public String getTypeName() {
		return mTypeName;
	}

	/**
	 * Sets the internal message queue to be used.
	 *
	 * @param internalQueue
	 *            The internal message queue.
	 * @see #setInternalQueue(MessageQueue)
	 */
	public EventBuilder internalQueue(final MessageQueue<InternalEvent> internalQueue) {
		setInternalQueue(internalQueue);
		return this;
	}

	/**
	 * Sets a parameter to the specified value.
	 *
	 * @param name
	 *            The name of the parameter.
	 * @param value
	 *            The value to be set.
	 * @see #setParameter(String, Object)
	 */
	public EventBuilder parameter(final String name, final Object value) {
		setParameter(name, value);
		return this;
	}

	/**
	 * Sets the name of the category of the event.
	 *
	 * @param name
	 *            The name of the category.
	 */
	public void setCategoryName(final String name) {
		mCategoryName = name;
	}

	/**
	 * Sets the component that will fire the event.
	 *
	 * @param component
	 *            The component that will fire the event.
	 * @throws ClassCastException
	 *             If given component is not a <tt>ComponentImpl</tt>
	 */
	public void setComponent(final Component component) {
		// Accepts any Component, but only ComponentImpl is kept; other implementations fail here
		// rather than at fire().
		mComponent = (ComponentImpl) component;
	}

	/**
	 * Sets the component that will fire the event.
	 *
	 * @param component
	 *            The component that will fire the event.
	 */
	public void setComponent(final ComponentImpl component) {
		mComponent = component;
	}

	/**
	 * Sets the internal message queue to be used.
	 *
	 * @param internalQueue
	 *            The internal message queue.
	 */
	public void setInternalQueue(final MessageQueue<InternalEvent> internalQueue) {
		mInternalQueue = internalQueue;
	}

	/**
	 * Sets a parameter to the specified value.
	 *
	 * @param name
	 *            The name of the parameter.
	 * @param value
	 *            The value to be set.
	 */
	public void setParameter(final String name, final Object value) {
		// The map is created lazily, so a builder that never sets a parameter passes null
		// parameters to the event.
		if (mParameters == null) {
			mParameters = new HashMap<String, Object>();
		}

		// Setting the same name twice keeps only the last value.
		mParameters.put(name, value);
	}

	/**
	 * Sets the name of the type of the event.
	 *
	 * @param name
	 *            The name of the type.
	 */
	public void setTypeName(final String name) {
		mTypeName = name;
	}

	/**
	 * Sets the name of the type of the event.
	 *
	 * @param name
	 *            The name of the type.
	 * @see #setTypeName(String)
	 */
	public EventBuilder typeName(final String name) {
		setTypeName(name);
		return this;
	}
}
