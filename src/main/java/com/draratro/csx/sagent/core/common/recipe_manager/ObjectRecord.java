package com.draratro.csx.sagent.core.common.recipe_manager;

/**
 * ObjectRecord is a record for objects.
 * @see SentenceInteraction
 */
public final class ObjectRecord extends SentenceInteraction {
	private String mClassName;
	private String mObject;

	/**
	 * Initializes ObjectRecord with specified parameters.
	 * @param className
	 * @param object name
	 * @param sentenceUniqueId
	 * @param interactionId
	 */
	public ObjectRecord(String className, String object, String sentenceUniqueId, String interactionId) {
		super(sentenceUniqueId, interactionId);
		mClassName = className;
		mObject = object;
	}

	public String getClassName() {
		return mClassName;
	}

	public String getObject() {
		return mObject;
	}

	/**
	 * ObjectRecord is converted into String format.
	 */
	@Override
	public String toString() {
		// Joins the base text, class name and object with ':'. Null values print as "null".
		return new StringBuilder(super.toString() + ":" + mClassName + ":" + mObject).toString();
	}
}
