package com.draratro.csx.sagent.client.data_install.simple_components.file_writer;

/** ファイル書き込み時のエラー. */
public final class SimpleFileWriterException extends Exception {

}
