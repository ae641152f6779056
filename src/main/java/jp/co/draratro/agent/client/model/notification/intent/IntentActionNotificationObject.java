/*
 * Wraps an Android Intent as a notification object with a fresh random ID, exposing its action,
 * one string extra and one string-list extra, each read from the intent when called.
 */
package jp.co.draratro.agent.client.model.notification.intent;

import android.content.Intent;

import java.util.List;

import jp.co.draratro.agent.client.model.notification.common.BaseNotificationObject;

public class IntentActionNotificationObject extends BaseNotificationObject {
    private Intent mIntent;

    public IntentActionNotificationObject(Intent intent) {
        mIntent = intent;
    }

    public String getAction() {
        return mIntent.getAction();
    }

    public String getExtra(String key) {
        return mIntent.getStringExtra(key);
    }

    public List<String> getStringArrayListExtra(String key) {
        return mIntent.getStringArrayListExtra(key);
    }
}
