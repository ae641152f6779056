package jp.co.draratro.agent.client.model.recipe.findphone;

import android.content.Context;
import android.content.Intent;

import jp.co.draratro.agent.client.activities.FindphoneAlertActivity;

/**
 * This utility class starts the alert screen for Findphone.
 */
public class FindphoneAlert {
    /** Context. */
    private Context mContext;

    /**
     * Constructor.
     *
     * @param context context
     */
    public FindphoneAlert(Context context) {
        mContext = context;
    }

    /**
     * Start the Findphone.
     */
    public void startFindphone() {
        // Mark the alert as visible before starting the Findphone Activity.
        FindphoneAlertActivity.setAlertVisible(true);

        // Start Activity.
        Intent i = new Intent(mContext, FindphoneAlertActivity.class);
        // NEW_TASK is required because the context may not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The visible flag was set before this call, so it is already true when the Activity
        // starts.
        mContext.startActivity(i);
    }
}
