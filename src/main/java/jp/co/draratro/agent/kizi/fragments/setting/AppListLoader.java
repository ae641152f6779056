/*
 * Loads, on a background thread, the app list that NotificationAppListBuilder.getOtherAppList
 * produces from the given context and user setting model.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.List;

import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.misc.NotificationAppListBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppListLoader extends AsyncTaskLoader<List<AppInfo>> {

    private final Logger mLogger = LoggerFactory.getLogger(AppListLoader.class);
    private final Context mContext;
    private final UserSettingModel mUserSettingModel;

    public AppListLoader(Context context, UserSettingModel usermodel) {
        super(context);
        mContext = context;
        mUserSettingModel = usermodel;
    }

    @Override
    public List<AppInfo> loadInBackground() {
        mLogger.debug("loadInBackground is called.");
        // A new builder is made on each load, so each run uses the setting model as it stands at
        // that moment.
        NotificationAppListBuilder mAppList = new NotificationAppListBuilder(mContext, mUserSettingModel);
        return mAppList.getOtherAppList();
    }
}
