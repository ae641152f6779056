package com.draratro.csx.sagent.client.data_install.simple_components.file_hash;

/** SimpleFileHashでの例外. */
public final class SimpleFileHashException extends Exception {

}
