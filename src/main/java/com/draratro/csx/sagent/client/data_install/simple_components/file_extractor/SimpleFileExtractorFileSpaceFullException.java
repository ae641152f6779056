package com.draratro.csx.sagent.client.data_install.simple_components.file_extractor;

/** FileSpaceに空きが無い場合のエラー. */
public final class SimpleFileExtractorFileSpaceFullException extends SimpleFileExtractorException {

}
