package com.velnenor.agent.asset.common.data_install.simple_components.file_space;

import android.os.StatFs;

import java.io.File;

/**
 * can calc free space in specified directory.
 *
 */
public abstract class FreeSpaceCalculator {

    /**
     * return valid free byte size.
     * if specified directory does not exists, find valid parent directory,
     * then return free space of it.
     * but if parent directory does not exist either, will throw {@link SimpleFileSpaceException}.
     * if specified path is a file, will use its dir as target.
     * @param path target
     * @return valid free byte size. if specified path does not exists, find nearest parent dir
     * @throws SimpleFileSpaceException parent is null
     */
    public static long getAvailableSpace(String path) throws SimpleFileSpaceException {
        // A path that exists but is neither a regular file nor a directory is passed through as
        // is.
        File targetDir = new File(path);
        if (targetDir.exists()) {
            if (targetDir.isFile()) {
                final String parentPath = targetDir.getParent();
                // A bare file name such as "a.txt" has no parent in its path string, so it fails
                // even though the file exists.
                if (parentPath == null) {
                    throw new SimpleFileSpaceException();
                }
                targetDir = new File(parentPath);
            }
        } else {
            // Walks up the path until an existing ancestor is found; "/x/y/z" with only "/x"
            // present measures "/x". A relative path whose ancestors all are missing throws.
            while (true) {
                final String parentPath = targetDir.getParent();
                if (parentPath == null) {
                    throw new SimpleFileSpaceException();
                }
                targetDir = new File(parentPath);
                if (targetDir.exists()) {
                    break;
                }
            }
        }

        return getAvailableBytes(targetDir.getAbsolutePath());
    }

    /**
     * return availableBytes of StatFs.
     */
    private static long getAvailableBytes(String absolutePath) {
        final StatFs stat = new StatFs(absolutePath);
        // Bytes available to the app, for example 4096-byte blocks times 1000 free blocks gives
        // 4096000.
        return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    }

}
