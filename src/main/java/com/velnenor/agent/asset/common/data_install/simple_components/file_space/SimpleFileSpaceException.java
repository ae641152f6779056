package com.velnenor.agent.asset.common.data_install.simple_components.file_space;

/**
 * this exception is thrown only by {@link FreeSpaceCalculator#getAvailableSpace(String)}.
 * it is thrown when the parent directory cannot be found during searching valid byte size.
 *
  */
public final class SimpleFileSpaceException extends Exception {
}
