/*
 * Writes a string to a file as UTF-8 on a throwaway single-thread executor while the caller blocks
 * until the write ends. I/O failures come back as SimpleFileWriterException, any other worker
 * failure as RuntimeException, and an interrupt while waiting as InterruptedException. The
 * executor is shut down in every case.
 */
package com.velnenor.agent.asset.common.data_install.simple_components.file_writer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * write file.
 */
public abstract class FileContentWriter {

    /**
     * use "utf-8" as write charset.
     * write in new thread.
     * @param path path to write
     * @param contents contents to write
     * @throws SimpleFileWriterException something error occurred. cause is set as original.
     * @throws InterruptedException interrupted.
     */
    public static void writeFile(String path, String contents)
            throws SimpleFileWriterException, InterruptedException {
        final ExecutorService executor = Executors.newSingleThreadExecutor();

        try {
            Future<Void> theFuture = executor.submit(new Callable<Void>() {
                @Override
                public Void call() throws SimpleFileWriterException {
                    // FileOutputStream(path) creates or truncates the file, so earlier contents
                    // are replaced. Try-with-resources closes the writer before the stream, which
                    // flushes its buffered characters.
                    try (FileOutputStream fos = new FileOutputStream(path);
                         OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8")) {
                        writer.write(contents);
                    } catch (IOException e) {
                        throw new SimpleFileWriterException(e);
                    }
                    return null;
                }
            });

            // The Void result is discarded. get is called only to wait for the write and to
            // surface the worker's exception.
            theFuture.get();
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();

            if (cause instanceof SimpleFileWriterException) {
                throw SimpleFileWriterException.class.cast(cause);
            }

            throw new RuntimeException(cause);
        } finally {
            executor.shutdownNow();
        }
    }

}
