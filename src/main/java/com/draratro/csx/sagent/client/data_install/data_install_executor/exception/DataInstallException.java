package com.draratro.csx.sagent.client.data_install.data_install_executor.exception;

/** DataInstallExecutorでのエラー. */
public final class DataInstallException extends Exception {

}
