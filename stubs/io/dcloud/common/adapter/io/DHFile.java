/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.adapter.io;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DHFile {
    /** Copies the file src into the folder destDir under its own name; nothing when src is missing. */
    public static void copyFile(String src, String destDir) {
        File source = new File(src);
        if (!source.isFile()) {
            return;
        }
        try {
            File dest = new File(destDir, source.getName());
            dest.getParentFile().mkdirs();
            Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
