package com.velnenor.agent.asset.common.data_install.simple_components.file_extractor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstraction of file extracting operations. 
 *
 */
public abstract class FileExtractor {
	private static final Logger LOGGER = LoggerFactory.getLogger(FileExtractor.class);

	/**
	 * Simple listener for progress of extracting.
	 *
	 */
	public interface ProgressListener {
		/**
		 * Reports the progress percent.
		 * @param percent The progress percent.
		 */
		void onProgress(int percent);
	}
	
	/**
	 * Extracts a ZIP archive file.
	 * @param archiveFilePathName The path name of the ZIP file to be extracted.
	 * @param contentFileSubPath The sub-path name of the content of the ZIP file.
	 * @param dstBaseDirPath The destination base directory where the content files will be extracted to.
	 * @param listener The listener to be reported with extracting progress. Note that this method only reports a few incremental values instead of all the way progress.
     * @throws SimpleFileExtractorException For non-interrupt, non-caller-induced exception.
     * @throws InterruptedException If interrupted.
	 */
	public static void extractFile(
			final ZipFile archiveFile,
			final ExecutorService executor,
			final String archiveFilePathName,
			final String contentFileSubPath,
			final String dstBaseDirPath,
			final ProgressListener listener) 
					throws SimpleFileExtractorException, InterruptedException {
		LOGGER.trace("extractFile(archiveFilePathName:\"{}\" contentFileSubPath:\"{}\" dstBaseDirPath:\"{}\")", archiveFilePathName, contentFileSubPath, dstBaseDirPath);

        final net.lingala.zip4j.progress.ProgressMonitor zipProgressMonitor = archiveFile.getProgressMonitor();
        
        try {
			// Runs on the given executor, while the caller blocks in get(), so an interrupt of the
			// caller can cancel extraction through the progress monitor.
			executor.submit(new Callable<Void>(){
    			@Override
    			public Void call() throws SimpleFileExtractorFileSpaceFullException, InterruptedException {
    	            try {
    					archiveFile.extractFile(contentFileSubPath, dstBaseDirPath);
    					
    					int throttleCount = 0;
    					// state 1 means the extraction is still in progress
    					while (1 == zipProgressMonitor.getState()) {
        					final int percent = zipProgressMonitor.getPercentDone();
        					// Reports only on every 100th poll, roughly every 100 ms, and drops
        					// out-of-range percentages, so the listener sees only a few values.
        					if (throttleCount % 100 == 0 && (percent >= 0 && percent <= 100)) {
        						listener.onProgress(percent);
        					}
        					
        					Thread.sleep(1);
            				throttleCount ++;
    					}
    					
    					return null;
    				} catch (final ZipException e) {
						// any ZIP failure is reported as a full file space
    					throw new SimpleFileExtractorFileSpaceFullException(e);
    				}	 
    			}
    		}).get();
        } catch (final ExecutionException e1) {		
			final Throwable cause = e1.getCause();
			// Extractor failures are rethrown as they are; any other cause is wrapped unchecked.
			if (cause instanceof SimpleFileExtractorException) {
				throw SimpleFileExtractorException.class.cast(cause);
			}
			else {
				throw new RuntimeException(cause);
			}
		} catch (final InterruptedException e1) {
			LOGGER.trace("extractFile() InterruptedException", e1);
			// Tells the monitor to cancel, because get() being interrupted does not stop the task
			// running on the executor.
			zipProgressMonitor.cancelAllTasks();
			throw e1;
		} finally {
			LOGGER.trace("extractFile(archiveFilePathName:\"{}\" contentFileSubPath:\"{}\" dstBaseDirPath:\"{}\") exit", archiveFilePathName, contentFileSubPath, dstBaseDirPath);
		}
	}
}
