/*
 * Stand-in for the Zendesk Support SDK's utilities (see zendesk.core.Zendesk).
 */
package com.zendesk.util;

import java.util.Locale;

public class FileUtils {

    /** 1536 gives "1.5 KB", 3435973836 gives "3.2 GB". */
    public static String humanReadableFileSize(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        String units = "KMGTPE";
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), units.charAt(unit - 1));
    }
}
