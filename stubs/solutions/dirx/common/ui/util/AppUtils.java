// Stand-in for the maker's solutions.dirx.common.ui library, which can't be had; written from its callers.
package solutions.dirx.common.ui.util;

/**
 * Facts about the running application.
 */
public class AppUtils {

    private AppUtils() {
    }

    /** Whether the running program is the identity manager; this program is not. */
    public static boolean isDirXIdentity() {
        return false;
    }
}
