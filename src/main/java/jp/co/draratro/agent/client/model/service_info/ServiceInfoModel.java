/*
 * Receives service-info callbacks as a ClientResponder.ServiceInfoListener. Each callback checks
 * that its payload is non-null, then reposts it through postEvent wrapped in a ServiceInfoEvent.
 * Two payloads also leave state behind: the latest ClientAppConfig and the latest service notice
 * items are kept for the getters. Client update info is turned into a new_version_available flag,
 * which is written to a preferences content provider before the event is posted.
 */
package jp.co.draratro.agent.client.model.service_info;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceNoticeItem;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.responder.ClientResponder;
import jp.co.draratro.agent.service.SmartEarUris;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.BooleanUtils;

public class ServiceInfoModel extends BaseModel implements ClientResponder.ServiceInfoListener {

    private final Logger mLogger = LoggerFactory.getLogger(ServiceInfoModel.class);

    /**
     * Null until the first onClientAppConfig call, so getClientAppConfig returns null before then.
     */
    private ClientAppConfig mClientAppConfig;

    /**
     * Starts as an empty list so the getter does not return null before the first notice arrives.
     * After that it holds the list returned by the notice's getItemList.
     */
    private List<ServiceNoticeItem> mLastServiceNoticeItems = new ArrayList<>();

    public ServiceInfoModel(Context context) {
        super(context);
    }

    /**
     * Returns true as soon as any entry is NEW_VERSION_AVAILABLE or REQUIRE_UPDATE. Entries whose
     * compatibility is some other value give false, and so does an empty update list.
     */
    private boolean isNewVersionAvailable(SAgentClientUpdate sAgentClientUpdate) {
        for (SAgentClientUpdateInfo updateInfo : sAgentClientUpdate.getUpdateList()) {
            SAgentClientUpdateInfo.ClientCompatibility clientCompatibility = updateInfo.getCompatibility();
            if (clientCompatibility == SAgentClientUpdateInfo.ClientCompatibility.NEW_VERSION_AVAILABLE
                    || clientCompatibility == SAgentClientUpdateInfo.ClientCompatibility.REQUIRE_UPDATE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes value into the row whose key column equals key, through the preferences URI for this
     * context. Exactly one row must change. Zero rows (no such key) or two matching rows both
     * throw SAgentException with UNKNOWN_ERROR, which propagates to the callback's caller.
     */
    private void updateSAgentContractDB(String key, int value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        String whereClause = "key = ?";
        String[] whereArgs = {key};
        Uri uri = SmartEarUris.PreferencesUriFactory.getPreferencesUri(getContext());
        int updatedRecord = getContext().getContentResolver().update(uri, values, whereClause, whereArgs);
        if (updatedRecord != 1) {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Failed update " + key + " in the content provider.");
        }
    }

    private void updateSAgentContractDB(String key, boolean flag) {
        // BooleanUtils.toInteger maps true to 1 and false to 0, so the stored column holds an int.
        updateSAgentContractDB(key, BooleanUtils.toInteger(flag));
    }

    public ClientAppConfig getClientAppConfig() {
        return mClientAppConfig;
    }

    /**
     * Returns the stored list itself, not a copy, so callers see exactly what the last accepted
     * notice supplied.
     */
    public List<ServiceNoticeItem> getLastServiceNoticeItems() {
        return mLastServiceNoticeItems;
    }

    @Override
    public void onClientAppConfig(ClientAppConfig clientAppConfig) {
        Preconditions.checkNotNull(clientAppConfig);
        mLogger.debug("onClientAppConfig {}", clientAppConfig);
        mClientAppConfig = clientAppConfig;
        postEvent(new ServiceInfoEvent(clientAppConfig));
    }

    @Override
    public void onClientUpdateInfo(SAgentClientUpdate sAgentClientUpdate) {
        Preconditions.checkNotNull(sAgentClientUpdate);
        mLogger.debug("onClientUpdateInfo {}", sAgentClientUpdate);
        // The content-provider write comes first. If it throws, no event is posted for this update
        // info.
        updateSAgentContractDB("new_version_available", isNewVersionAvailable(sAgentClientUpdate));
        postEvent(new ServiceInfoEvent(sAgentClientUpdate));
    }

    @Override
    public void onCurrentTime(CurrentTime currentTime) {
        Preconditions.checkNotNull(currentTime);
        mLogger.debug("onCurrentTime {}", currentTime);
        postEvent(new ServiceInfoEvent(currentTime));
    }

    @Override
    public void onLanguageSupport(LanguageSupport languageSupport) {
        Preconditions.checkNotNull(languageSupport);
        mLogger.debug("onLanguageSupport {}", languageSupport);
        postEvent(new ServiceInfoEvent(languageSupport));
    }

    @Override
    public void onServiceNotice(ServiceNotice serviceNotice) {
        Preconditions.checkNotNull(serviceNotice);
        mLogger.debug("onServiceNotice {}", serviceNotice);
        // A notice without an item list is dropped: the previous items stay in place and no event
        // is posted.
        if (serviceNotice.getItemList() == null) {
            mLogger.warn("serviceNotice list is null.");
            return;
        }
        mLastServiceNoticeItems = serviceNotice.getItemList();
        postEvent(new ServiceInfoEvent(serviceNotice));
    }

    @Override
    public void onServiceStatus(ServiceStatus serviceStatus) {
        Preconditions.checkNotNull(serviceStatus);
        mLogger.debug("onServiceStatus {}", serviceStatus);
        postEvent(new ServiceInfoEvent(serviceStatus));
    }
}
