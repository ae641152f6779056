package jp.co.draratro.agent.client.activities;

/**
 * Interface of user controlling component in the wizard framework.
 */
public interface WizardControls
{
	/**
	 * Callback method for when the next button is clicked.
	 */
	void performNextButtonClick();

	/**
	 * Callback method for when the done button is clicked.
	 */
	void performDoneButtonClick();

	/**
	 * Update the next button status.
	 *
	 * @param enabled   whether to enable the button.
	 * @param immediate whether to force an update.
	 */
	void setNextButtonState( final boolean enabled, final boolean immediate );

	/**
	 * Update the back button status.
	 *
	 * @param enabled   whether to enable the button.
	 * @param immediate whether to force an update.
	 */
	void setBackButtonState( final boolean enabled, final boolean immediate );

	/**
	 * Update the done button status.
	 *
	 * @param enabled   whether to enable the button.
	 * @param immediate whether to force an update.
	 */
	void setDoneButtonState( final boolean enabled, final boolean immediate );

	/**
	 * Update the skip button status.
	 *
	 * @param enabled   whether to enable the button.
	 * @param immediate whether to force an update.
	 */
	void setSkipButtonState( final boolean enabled, final boolean immediate );

	/**
	 * Update the step indicator status.
	 *
	 * @param enabled whether to enable the indicator.
	 */
	void setStepIndicatorState( final boolean enabled );
}
