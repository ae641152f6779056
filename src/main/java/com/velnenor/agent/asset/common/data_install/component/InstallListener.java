/*
 * Callbacks for four phases of an install item: download, check, update and remove. Each phase has
 * started, completed, aborted and failed events, all keyed by the item id. Download also reports a
 * percentage, and check completion carries an InstallCheckResult.
 */
package com.velnenor.agent.asset.common.data_install.component;

import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;

public interface InstallListener {

    void onDownloadStarted(String id);

    void onDownloadProgress(String id, int percent);

    void onDownloadCompleted(String id);

    void onDownloadAborted(String id);

    void onDownloadFailed(String id, DataInstallErrorCode errorCode);


    void onCheckStarted(String id);

    void onCheckCompleted(String id, InstallCheckResult checked);

    void onCheckAborted(String id);

    void onCheckFailed(String id, DataInstallErrorCode errorCode);


    void onUpdateStarted(String id);

    void onUpdateCompleted(String id);

    void onUpdateAborted(String id);

    void onUpdateFailed(String id, DataInstallErrorCode errorCode);


    void onRemoveStarted(String id);

    void onRemoveCompleted(String id);

    void onRemoveAborted(String id);

    void onRemoveFailed(String id, final DataInstallErrorCode errorCode);
}
