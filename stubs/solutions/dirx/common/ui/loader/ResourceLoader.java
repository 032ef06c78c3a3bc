// Stand-in for the maker's solutions.dirx.common.ui library, which can't be had; written from its callers.
package solutions.dirx.common.ui.loader;

import java.nio.file.Path;

/**
 * Base of the loaders that read files from the resource folders: the default folder of the
 * installation, {@code <dirxjdiscover.home>/resources}, and the custom folder of the user,
 * {@code <user.home>/.DirXjdiscover/resources}. Subclasses read their own subfolders of both.
 */
public class ResourceLoader {

    private static final String RESOURCES_FOLDER = "resources";

    public ResourceLoader() {
    }

    /** The installation's resource folder. */
    protected static Path getDefaultResourcesPath() {
        return Path.of(System.getProperty("dirxjdiscover.home", "."), RESOURCES_FOLDER);
    }

    /** The user's resource folder. */
    protected static Path getCustomResourcesPath() {
        return Path.of(System.getProperty("user.home"), ".DirXjdiscover", RESOURCES_FOLDER);
    }
}
