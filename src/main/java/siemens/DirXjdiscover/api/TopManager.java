package siemens.DirXjdiscover.api;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.ImageIcon;

import siemens.DirXjdiscover.api.profiles.ProfileManager;
import siemens.DirXjdiscover.api.windows.WindowManager;

import solutions.dirx.common.ui.App;
import solutions.dirx.common.ui.loader.AppIconLoader;
import solutions.dirx.common.ui.util.AppUtils;

/** All the basic manager located in one instance per one application.
 * 
 */
public abstract class TopManager {

    /** The default TopManager */
    private static TopManager defaultTopManager;

    /** Gets the default top manager.
     * @return TopManager for current application
     * @exception InternalError no TopManager was installed
     */
    public static TopManager getDefault() {
        // Callers that may run before installation should check isTopManagerAvailable first,
        // because this throws InternalError instead of returning null.
        if (defaultTopManager == null) {
            throw new InternalError("no top manager available");
        }

        return defaultTopManager;
    }

    /** Sets the default top manager. This could be called only once.
     * 
     * @param defaultTopManager Top manager to set
     * @exception InternalError if the top manager is set for second time
     */
    protected static void setDefault(TopManager defaultTopManager) {
        // Any second installation throws, even with the same instance. Passing null leaves the
        // slot empty, so a later call is still accepted.
        if (TopManager.defaultTopManager != null) {
            throw new InternalError();
        }

        TopManager.defaultTopManager = defaultTopManager;
    }

    /**
     * Returns true if there is TopManager initialized.
     */
    public static boolean isTopManagerAvailable() {
        return defaultTopManager != null;
    }
    
    /** Returns application name.
     *
     * @return the application name
     */
    public abstract String getAppName();

    /** Returns application icon.
     *
     * @return the application icon
     */
    public abstract ImageIcon getAppIcon();
    
    /** Sets icon images for the given window
     * @param window source window to set
     */
    public void setIconImages(Window window) {
        // The icon set depends only on AppUtils.isDirXIdentity, not on this manager's getAppIcon.
        App app = AppUtils.isDirXIdentity() ? App.IDENTITY_MANAGER : App.DIRECTORY_MANAGER;
        new AppIconLoader(window, app).load();
    }

    /** Sets text to main window status line
     */
    public abstract void setStatusText(String message);

    /**
     * Gets the window manager
     */
    public abstract WindowManager getWindowManager();

    /**
     * Gets the profile manager
     */
    public abstract ProfileManager getProfileManager();

    /**
     * Gets the java help
     */
    public abstract JavaHelp getJavaHelp();

    /**
     * Exit the application. It will ask all exit hooks
     * whether exit program.
     */
    public abstract void exit() throws IllegalStateException;

    //
    // Exit hooks handling
    //
    
    /** Adds an ExitHook into queue.
     * 
     * @param hook the ExitHook to add
     */
    public abstract void addExitHook(ExitHook hook);

    /** Removes the ExitHook from the queue.
     * 
     * @param hook the ExitHook to be removed
     */
    public abstract void removeExitHook(ExitHook hook);

    
    /**
     * Listeners receive the about dialog's tabbed pane once it has been created.
     */
    public abstract void addAboutDialogListener(AboutDialogListener listener);

    public abstract void removeAboutDialogListener(AboutDialogListener listener);
    
    /**
     * Get the system classloader.
     */
    public abstract ClassLoader systemClassLoader();
    
    /**
     * Notifies about the given throwable.
     * 
     * @param t The throwable element to notify about.
     */
    public abstract void notifyException(Throwable t);

    /**
     * Returns a window that is suitable to be a parent of new dialog.
     * Uses active window when possible, main window otherwise.
     * @return the desired window or <code>null</code> if none is found.
     */
    public static Window getDialogOwner() {
        Window w = KeyboardFocusManager.
                        getCurrentKeyboardFocusManager().getActiveWindow();
        // An active window that is hidden is not used as an owner. The main window is tried only
        // when a TopManager is installed, so the result can still be null.
        if ((w == null || !w.isVisible())
                && isTopManagerAvailable() ) {
            w = getDefault().getWindowManager().getMainWindow();
        }
        return w;
    }

    /** Returns true if the tool is DirXmanager.
     * @return true if the tool is DirXmanager
     */
    public abstract boolean isDirXmanager();

}
