package siemens.DirXjdiscover.api.util;

import java.io.File;

public class DirectoryUtilities {
    private static File userDir;
    private static File installDir;

    /**
     * Get configuration directory.
     */
    public static File getUserDir() {
        // Fixed on the first call. If ~/.DirXjdiscover does not exist but ~/.DirXmanager does, the
        // old one is used; otherwise ~/.DirXjdiscover is created.
        if (userDir == null) {
            userDir = new File(System.getProperty("user.home"), ".DirXjdiscover");

            // read old DirXmanager directory if new does not exist
            File oldDir = new File(System.getProperty("user.home"), ".DirXmanager");
            if (!userDir.exists() && oldDir.exists())
                userDir = oldDir;

            // create if not there
            userDir.mkdirs();
        }

        return userDir;
    }

    /**
     * Set configuration directory. Can only be set once.
     */
    public static void setUserDir(File dir) {
        // Must run before the first getUserDir(), because that call also fixes the directory.
        if (userDir != null)
            throw new IllegalStateException("already set");
        userDir = dir;
        userDir.mkdirs();
    }

    /**
     * Get installation directory.
     */
    public static File getInstallDir() {
        if (installDir == null) {
            // dirxjdiscover.home takes precedence over dirxmanager.home, and one of the two must
            // be set.
            String name = System.getProperty("dirxjdiscover.home");
            if (name == null)
                name = System.getProperty("dirxmanager.home");
            installDir = new File(name);
        }

        return installDir;
    }
}

// end of DirectoryUtilities.java
