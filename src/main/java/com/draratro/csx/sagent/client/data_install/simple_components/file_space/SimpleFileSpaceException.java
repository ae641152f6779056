package com.draratro.csx.sagent.client.data_install.simple_components.file_space;

/** FileSpaceでの例外. */
public final class SimpleFileSpaceException extends Exception {

}
