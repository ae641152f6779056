/*
 * Loader that opens a file, hands the stream to a parser, and reports either the parsed value or
 * the exception in a LoadResult.
 */
package com.velnenor.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileLoader<T> implements Loader2<T> {

    private File file;

    public FileLoader(File file) {
        this.file = file;
    }

    @Override
    public LoadResult<T> load(StreamParser<T> parser) {
        LoadResult<T> result = new LoadResult<>();
        try {
            // The inner try closes the stream even if parsing throws; the outer catch also
            // captures a failure to open the file, so load returns instead of throwing.
            try (InputStream is = new FileInputStream(file)) {
                T parsed = parser.load(is);
                result.setValue(parsed);
            }
        } catch (Exception e) {
            result.setException(e);
        }
        return result;
    }
}
