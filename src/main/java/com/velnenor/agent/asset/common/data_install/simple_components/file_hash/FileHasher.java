/*
 * Computes a file's MD5 digest as a lowercase hex string on a new single-thread executor, blocking
 * the caller until the result is ready. Read and digest failures inside the task come back as
 * SimpleFileHashException, and the executor is shut down on every exit path.
 */
package com.velnenor.agent.asset.common.data_install.simple_components.file_hash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An abstraction of file hashing operations. 
 *
 */
public abstract class FileHasher {  
    /**
     * Calculates MD5 hash value of a file.
     * @param filePathName The filename path.
     * @return The MD5 hash value.
     * @throws SimpleFileHashException If anything unusual happened.
     */
    public static String computeMd5(final String filePathName) 
    		throws SimpleFileHashException, InterruptedException {     
		// A fresh executor per call, so no state is shared between calls; the finally block shuts
		// it down.
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		
		try {	
			// get() blocks; an interrupt while waiting propagates as InterruptedException after
			// finally runs.
			final String v = executor.submit(new Callable<String>(){
	    			@Override
	    			public String call() throws SimpleFileHashException {
	    		        try (final InputStream is = new FileInputStream(new File(filePathName))) {
	    		            final MessageDigest m = MessageDigest.getInstance("MD5"); 
	    		            if (m == null) throw new SimpleFileHashException();
	    
	    		            final byte[] bytesBuffer = new byte[4096];
	    		            int bytesRead = is.read(bytesBuffer, 0, bytesBuffer.length); // NOT checking InterruptedIOException
	    		            // A zero-byte file makes the first read return -1, so it is rejected
	    		            // instead of hashed.
	    		            if (bytesRead <= 0) throw new SimpleFileHashException(); // NOT empty file
	    		            while (true) {
	    		                m.update(bytesBuffer, 0, bytesRead);
	    		                bytesRead = is.read(bytesBuffer, 0, bytesBuffer.length);  // NOT checking InterruptedIOException
	    		                // The current chunk is digested before the next read, so the loop
	    		                // stops only at end of stream.
	    		                if (bytesRead < 0) break; // reach the end
	    		            }
	    		            
	    		            final byte[] hash = m.digest();
	    		            final StringBuilder hex = new StringBuilder();
	    		            for (final byte b : hash) {
	    		                // Masking with 0xff prints a byte such as -1 as "ff"; 16 digest
	    		                // bytes give 32 characters.
	    		                hex.append(String.format("%02x", b & 0xff));
	    		            }
	    		            
	    		            return hex.toString();
	    		        } catch (IOException | NoSuchAlgorithmException ex) {
	    		            throw new SimpleFileHashException(ex);
	    		        }     
	    			}
	    		}).get();
			
			return v;
		} catch (final ExecutionException e1) {		
			final Throwable cause = e1.getCause();
			// Exceptions from call() arrive wrapped; the hash exception is rethrown unwrapped,
			// anything else as a RuntimeException.
			if (cause instanceof SimpleFileHashException) {
				throw SimpleFileHashException.class.cast(cause);
			}
			else {
				throw new RuntimeException(cause);
			}
		} finally {
			executor.shutdownNow();
		}	 
    }
}
