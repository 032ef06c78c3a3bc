// Stand-in for the maker's solutions.dirx.common.ui library, which can't be had; written from its callers.
package solutions.dirx.common.ui;

/**
 * The applications whose icon sets the loaders know.
 */
public enum App {
    IDENTITY_MANAGER,
    DIRECTORY_MANAGER
}
