// Stand-in for the maker's solutions.dirx.common.ui library, which can't be had; written from its callers.
package solutions.dirx.common.ui.loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Finds the SVG file of a named icon of the flat theme: {@code <DIRXIDENTITY_INST_PATH>/icons/<name>.svg}
 * (the temporary folder when the variable is unset). When that file is absent and the class path
 * holds {@code icons/<name>.svg}, the resource is copied there first. The returned file may not exist.
 */
public class IconLoader {

    private static final String ICON_FOLDER = "icons";
    private static final String SVG_EXTENSION = ".svg";

    private IconLoader() {
    }

    public static File getIconFile(String iconName) {
        String fileName = iconName.endsWith(SVG_EXTENSION) ? iconName : iconName + SVG_EXTENSION;
        String instPath = System.getenv("DIRXIDENTITY_INST_PATH");
        File base = new File(instPath != null ? instPath : System.getProperty("java.io.tmpdir"), ICON_FOLDER);
        File file = new File(base, fileName);
        if (!file.exists()) {
            try (InputStream in = IconLoader.class.getClassLoader().getResourceAsStream(ICON_FOLDER + "/" + fileName)) {
                if (in != null) {
                    file.getParentFile().mkdirs();
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            catch (IOException e) {
                // the file stays absent; the caller checks exists()
            }
        }
        return file;
    }
}
