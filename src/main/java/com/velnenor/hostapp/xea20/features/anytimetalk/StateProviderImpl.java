/*
 * Answers isWearing by delegating to the UserActionController registered under the
 * "hostapp_feature_user_action" key, which is looked up once at construction.
 */
package com.velnenor.hostapp.xea20.features.anytimetalk;

import android.content.Context;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.StateProvider;
import com.velnenor.hostapp.xea20.useraction.UserActionController;

public class StateProviderImpl implements StateProvider {

    private UserActionController mUserActionController;

    public StateProviderImpl(Context context) {
        mUserActionController = (UserActionController) Feature.get("hostapp_feature_user_action", context);
    }

    @Override
    public boolean isWearing() {
        return mUserActionController.isWearing();
    }
}
