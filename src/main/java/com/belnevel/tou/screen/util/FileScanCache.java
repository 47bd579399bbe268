package com.belnevel.tou.screen.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide cache of FileTPActivity's last document scan, so a later visit shows it at once.
 * Read and replaced on the main thread only.
 */
public final class FileScanCache {
    private static final List<File> CACHED_FILES = new ArrayList<>();

    private FileScanCache() {
    }

    public static List<File> getCachedFiles() {
        return CACHED_FILES;
    }
}
