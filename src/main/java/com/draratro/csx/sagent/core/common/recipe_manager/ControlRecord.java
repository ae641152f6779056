package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.recipe.common.api.RecipeNopOption;

import java.util.Date;

/**
 * ControlRecord is a record representing a control command
 */
public final class ControlRecord {
	private String mSerialId;
	private Date   mTimestamp;
	private boolean mEnabled;          // Is the control command enabled?
	private RecipeNopOption mControlCommand;

	/**
	 * @return RecipeNopOption is returned.
	 */
	public RecipeNopOption getControlCommand() {
		return mControlCommand;
	}
	
	/**
	 * @return ControlRecord is converted to String format.
	 */
	@Override
	public String toString() {
		// Dereferences mTimestamp and mControlCommand, so both must be non-null. A null mSerialId
		// prints as "null".
		return mSerialId        + ":"
		       + mTimestamp.toString() + ":"
		       + mEnabled       + ":"
		       + mControlCommand.toString();
	}
}
