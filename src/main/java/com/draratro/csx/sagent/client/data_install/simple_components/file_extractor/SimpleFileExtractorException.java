/*
 * Base checked exception for file extraction errors, extended by
 * SimpleFileExtractorFileSpaceFullException.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_extractor;

public class SimpleFileExtractorException extends Exception {

}
