package siemens.DirXjdiscover.api.swing;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for a file chooser that accepts directories and the files whose names end with
 * one of the given extensions (compared without regard to case). The description is shown in the
 * chooser as given, so it names the extensions itself, e.g. "Key stores (*.p12, *.pfx)".
 */
public class DefaultFileFilter extends FileFilter {
    private final String description;
    private final String[] extensions;

    /**
     * @param description the text of the filter, shown as it is
     * @param extensions the accepted extensions, each with its leading dot, e.g. ".pem"
     */
    public DefaultFileFilter(String description, String... extensions) {
        this.description = description;
        this.extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            this.extensions[i] = extensions[i].toLowerCase(Locale.ROOT);
        }
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        final String name = f.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
