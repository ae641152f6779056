package jp.co.draratro.agent.client.model.config;

import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

/**
 * Interface definition for a callback while starting config.
 *
 */
public interface OnConfigStateChangeListener {

    /**
     * To indicate that download of json file started.
     *
     * @param configModel model which has initiated download.
     */
    void onDownloadStarted(ConfigModel configModel);

    /**
     * To indicate download progress.
     *
     * @param configModel model from which Json file is being downloaded.
     * @param progress progress of download.
     */
    void onDownloadProgress(ConfigModel configModel, int progress);

    /**
     * To indicate download has complete.
     *
     * @param configModel model whose json download has complete.
     */
    void onDownloadCompleted(ConfigModel configModel);

    /**
     * To indicate configuration has started with json file that is downloaded locally.
     *
     * @param configModel model on which the config started.
     */
    void onCheckStarted(ConfigModel configModel);

    /**
     * To indicate configuration is complete.
     *
     * @param configModel model for which the config is complete.
     * @param state install state of the model for which the config has complete.
     */
    void onCheckCompleted(ConfigModel configModel, InstallState state);

    /**
     * To indicate parsing of the Json file has completed.
     *
     * @param configModel model whose Json file parsing complete.
     */
    void onUpdateCompleted(ConfigModel configModel);

    /**
     * To indicate that currently downloaded binary data is removed.
     *
     * @param configModel model for which old binary data is removed.
     */
    void onRemoveCompleted(ConfigModel configModel);

    /**
     * To indicate parsing if Json file has started.
     *
     * @param configModel model whose Json is being parsed.
     */
    void onUpdateStarted(ConfigModel configModel);

    /**
     * To indicate some failure during config.
     *
     * @param configModel model for which failure has occurred.
     * @param code error code of the failure that has occurred.
     */
    void onFailed(ConfigModel configModel, DataInstallErrorCode code);

    /**
     * To indicate that the old binary data is to be removed.
     *
     * @param configModel model for which old binary data is removed.
     */
    void onRemoveStarted(ConfigModel configModel);

    /**
     * Config aborted.
     */
    void onAborted(ConfigModel configModel);
}
