/*
 * Hands out Settings objects, one per absolute file path, cached in a static map so that every
 * caller asking for the same scope and name shares one instance. Files lie in the install
 * directory (system) or the user directory, optionally under a subdirectory named after the active
 * profile. Profile-scoped paths are also recorded, so switching profile saves and evicts them.
 * saveAll asks each cached instance to save, and Settings.save returns early for unmodified ones.
 */
package siemens.DirXjdiscover.api.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import siemens.DirXjdiscover.api.util.DirectoryUtilities;

public class SettingsManager {

    @Deprecated
    public static final String GENERAL = "General";
    /**
     * Name used by the two General accessors; it has the same value as the deprecated public
     * constant.
     */
    private static final String _GENERAL = "General";

    /**
     * Keyed by the full file path, so system and user files of the same name stay separate. Only
     * profile-related entries are ever removed.
     */
    private static final HashMap<String, Settings> settingsCache = new HashMap<>();

    /**
     * A path is added only on first load with the profile flag set. These paths are evicted when
     * the profile changes.
     */
    private static final ArrayList<String> profileRelatedFiles = new ArrayList<>();

    private static String activeProfile;

    /** 
     * Get System specific settings file
     * 
     * @param name name of the settings file without extension
     * @param profileRelatedFiles whether the file lies in the directory of the active profile
     * @return the cached or newly loaded settings
     */
    public static Settings getSystemSettings(String name, boolean profileRelatedFiles) {
        return getSettings(true, name, profileRelatedFiles);
    }

    public static Settings getUserSettings(String name, boolean profileRelatedFiles) {
        return getSettings(false, name, profileRelatedFiles);
    }

    public static Settings getSystemGeneralSettings() {
        return getSystemSettings(_GENERAL, false);
    }

    public static Settings getUserGeneralSettings() {
        return getUserSettings(_GENERAL, false);
    }

    private static synchronized Settings getSettings(boolean system, String name, boolean profileRelatedSettings) {

        File dir = system ? DirectoryUtilities.getInstallDir() : DirectoryUtilities.getUserDir();

        // Precondition: setActiveProfile must have been given a non-null profile first.
        if (profileRelatedSettings) {
            if (activeProfile == null) {
                throw new IllegalStateException("no active profile");
            }
            dir = new File(dir, activeProfile);
        }

        // For example, user dir D, profile P and name N give D/P/N.settings.
        String filename = dir.getAbsolutePath() + File.separator + name + ".settings";
        Settings settings = settingsCache.get(filename);
        if (settings == null) {
            settings = new Settings(filename);
            settingsCache.put(filename, settings);
            if (profileRelatedSettings) {
                profileRelatedFiles.add(filename);
            }
        }
        return settings;
    }

    public static synchronized void saveAll() {
        Set<String> keySet = settingsCache.keySet();
        for (String o : keySet) {
            save(o);
        }
    }

    private static synchronized void save(String filename) {
        Settings settings = settingsCache.get(filename);
        if (settings != null) {
            settings.save();
        }
    }

    public static synchronized void setActiveProfile(String profile) {
        // The first call saves nothing. Later calls flush the old profile's files and drop them,
        // so the next lookup reloads from the new profile's directory.
        if (activeProfile != null) {
            // save all modified profile related files
            for (String profileRelatedFile : profileRelatedFiles) {
                save(profileRelatedFile);
                settingsCache.remove(profileRelatedFile);
            }
            profileRelatedFiles.clear();
        }
        activeProfile = profile;
    }
}
