/*
 * Declares the single integer preference for the usage policy choice: 0 for no choice, 1 for
 * agreed, 2 for disagreed.
 */
package jp.co.draratro.agent.client.model.lisence;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

public class UserPolicyPreference extends Preference {

    public static final String USER_POLICY_KEY = "user_policy_key";

    public static final int USER_POLICY_NO_SETTING = 0;

    public static final int USER_POLICY_AGREEMENT = 1;

    public static final int USER_POLICY_DISAGREEMENT = 2;

    public UserPolicyPreference(String prefName, Context context) {
        super(prefName, context);
        // Registered with USER_POLICY_NO_SETTING as its initial value, which UserPolicyModel
        // treats as the cue to use its resource default.
        registerSetting(new Setting<Integer>(USER_POLICY_KEY, USER_POLICY_NO_SETTING));
    }
}
