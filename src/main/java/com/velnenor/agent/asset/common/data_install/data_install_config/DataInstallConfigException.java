/*
 * Checked exception type for config download, parse, verification and save failures, optionally
 * wrapping a cause.
 */
package com.velnenor.agent.asset.common.data_install.data_install_config;

public class DataInstallConfigException extends Exception {

    public DataInstallConfigException() {
        super();
    }
    public DataInstallConfigException(Throwable throwable) {
        super(throwable);
    }
}
