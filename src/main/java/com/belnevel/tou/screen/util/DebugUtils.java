package com.belnevel.tou.screen.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** Small debugging and file-name helpers. */
public class DebugUtils {

    /** Prefixes a debug message with the time and the current thread's name. */
    public static String format(String message) {
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        return "[" + time + " " + Thread.currentThread().getName() + "] " + message;
    }

    /** A name part that does not repeat: the time in ms and a random suffix. */
    public static String uniqueId() {
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Deletes the file if it exists; returns whether no file is left at the path. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
