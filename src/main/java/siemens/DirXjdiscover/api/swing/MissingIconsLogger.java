package siemens.DirXjdiscover.api.swing;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * {@code MissingIconsLogger} collects names of missing icons and reads/writes its collected data
 * from/to a file. Icons that were found again are removed from the output.
 */
@Deprecated(since = "9.0")
public class MissingIconsLogger {
    /**
     * Resolved once at class initialization. DIRXIDENTITY_INST_PATH must be set, otherwise Path.of
     * fails on the null value.
     */
    private static final Path MISSING_ICONS_FILE = Path.of(
            System.getenv("DIRXIDENTITY_INST_PATH"),
            "logs",
            "missing_icons",
            "icons.txt"
    );

    /**
     * Created on the first getInstance call.
     */
    private static MissingIconsLogger instance = null;

    private final Set<String> missingIcons;
    private final Set<String> foundIcons;


    private MissingIconsLogger() {
        this.missingIcons = new TreeSet<>();
        this.foundIcons = new TreeSet<>();

        // An IOException while creating or reading the file leaves only what was read so far in
        // missingIcons.
        try {
            init();
        } catch (IOException e) {
            // ignored; the instance works without previously recorded data
        }
    }

    /**
     * Appends the extension only when it is absent: "a" becomes "a.svg" and "a.svg" stays
     * unchanged. The check is case-sensitive.
     */
    private static String extendName(String iconName, String extension) {
        return !iconName.endsWith(extension)
                ? iconName + extension
                : iconName;
    }

    /**
     * Returns the singleton instance.
     * @return the singleton instance
     */
    public static MissingIconsLogger getInstance() {
        if (instance == null) {
            instance = new MissingIconsLogger();
        }
        return instance;
    }

    /**
     * Creates the file if needed and reads the icon names with missing images from it.
     *
     * @throws IOException in case of problems
     */
    private void init() throws IOException {
        // Creates the directories and an empty file on first use, so read() always finds a file.
        if (!Files.exists(MISSING_ICONS_FILE)) {
            Files.createDirectories(MISSING_ICONS_FILE.getParent());
            Files.createFile(MISSING_ICONS_FILE);
        }

        read();
    }

    /**
     * Marks the icon of {@code iconName} as missing.
     *
     * @param iconName the template for the icon name to mark
     */
    public void markMissing(String iconName) {
        if (iconName != null) {
            // Null names are ignored. The TreeSet keeps names sorted and drops duplicates.
            missingIcons.add(extendName(iconName, ".svg"));
        }
    }

    /**
     * Marks an icon with this template name as found (in case it is in the list
     * of missing icons); found icons are then removed when writing back the
     * aggregated results.
     *
     * @param iconName the template for the icon name to check
     */
    public void markFound(String iconName) {
        if (iconName == null) {
            return;
        }

        String nameWithExt = extendName(iconName, ".svg");
        // Only names already marked missing are recorded as found.
        if (missingIcons.contains(nameWithExt)) {
            foundIcons.add(nameWithExt);
        }
    }

    /**
     * Write aggregated results back into the file.
     */
    public void finish() {
        // A write failure is swallowed and the in-memory sets stay as they are.
        try {
            write();
        } catch (IOException e) {
            // OK
        }
    }


    /**
     * Reads icon names from the previous recorded file into the respective set.
     *
     * @throws IOException in case of problems
     */
    private void read() throws IOException {
        try (Stream<String> lines = Files.lines(MISSING_ICONS_FILE)) {
            // Lines are added verbatim, without extending them to ".svg".
            lines.forEach(missingIcons::add);
        }
    }

    /**
     * Writes missing icons back, without the icons that were found.
     *
     * @throws IOException in case of problems
     */
    private void write() throws IOException {
        // Found icons are removed before the file is rewritten.
        this.missingIcons.removeAll(this.foundIcons);
        Files.write(MISSING_ICONS_FILE, this.missingIcons);
    }
}
