package com.nornezo.platform.file;

import java.io.File;

/**
 * File helpers of the platform.
 */
public class WasuFileManagerImpl {

    /**
     * Makes the directory name under parentPath (and any missing parent); true when it exists.
     */
    public boolean createDirectory(String name, String parentPath) {
        File dir = new File(parentPath, name);
        return dir.isDirectory() || dir.mkdirs();
    }
}
