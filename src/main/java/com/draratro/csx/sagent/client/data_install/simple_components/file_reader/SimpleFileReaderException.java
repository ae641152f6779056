package com.draratro.csx.sagent.client.data_install.simple_components.file_reader;

/** ファイル読み込み時のエラー. */
public final class SimpleFileReaderException extends Exception {

}
