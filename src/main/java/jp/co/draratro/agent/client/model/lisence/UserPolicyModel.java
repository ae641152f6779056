/*
 * Reads and writes whether the user agreed to the usage policy, stored in the app's own preference
 * file. When nothing is stored, an integer resource gives the default.
 */
package jp.co.draratro.agent.client.model.lisence;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.model.BaseModel;

public class UserPolicyModel extends BaseModel {

    private UserPolicyPreference mUserPolicyPref;

    public UserPolicyModel(Context context) {
        super(context);
        PreferenceFactory factory = PreferenceFactory.obtain(context, context.getPackageName());
        mUserPolicyPref = (UserPolicyPreference) factory.getPreference(UserPolicyPreference.class);
    }

    /**
     * A stored 0 (no setting) means no choice was saved, so the integer resource value is used
     * instead; any other stored value is returned as is.
     */
    private int getUserPolicyKey() {

        int key = mUserPolicyPref.getIntValue(UserPolicyPreference.USER_POLICY_KEY);
        if (key == UserPolicyPreference.USER_POLICY_NO_SETTING) {
            key = getContext().getResources().getInteger(AppResource.integer.sagent_user_policy);
        }
        return key;
    }

    public boolean isAgreed() {
        // Only the value 1 counts as agreed; 0 from a resource default or 2 count as not agreed.
        return getUserPolicyKey() == UserPolicyPreference.USER_POLICY_AGREEMENT;
    }

    public void setAgreed(boolean isAgreed) {
        int newUserPolicyKey = isAgreed ? UserPolicyPreference.USER_POLICY_AGREEMENT
                : UserPolicyPreference.USER_POLICY_DISAGREEMENT;
        // Compares with the effective value, resource default included. If the default already
        // matches, nothing is written and the stored value stays unset.
        if (newUserPolicyKey == getUserPolicyKey()) {
            return;
        }
        mUserPolicyPref.setIntValue(UserPolicyPreference.USER_POLICY_KEY, newUserPolicyKey);
    }
}
