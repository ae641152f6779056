/*
 * Builds the per-group app lists on a background thread through Android's AsyncTaskLoader. The
 * result has the List<List<AppInfo>> shape that the adapter takes as its rows.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.misc.NotificationAppListBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceNotificationLoader extends AsyncTaskLoader<List<List<AppInfo>>> {

    private final Logger mLogger = LoggerFactory.getLogger(VoiceNotificationLoader.class);
    private final Context mContext;
    private final UserSettingModel mUserSettingModel;

    public VoiceNotificationLoader(Context context, UserSettingModel userSettingModel) {
        super(context);
        mContext = context;
        mUserSettingModel = userSettingModel;
    }

    @Override
    public List<List<AppInfo>> loadInBackground() {
        mLogger.debug("loadInBackground is called.");
        // A new builder is created on each load, so every reload reads the current settings model
        // again.
        return new NotificationAppListBuilder(mContext, mUserSettingModel).getVoiceNotificationAppList();

    }
}
