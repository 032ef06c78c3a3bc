package siemens.DirXjdiscover.api.windows;

import javax.swing.JFrame;

/**
 * Access UI window-related elements like main window, tool bars, status bar.
 * 
 */
public interface WindowManager
{
    /**
     * Gets the main window of the application.
     * 
     * @return
     */
    JFrame getMainWindow();

    /**
     * Gets the menu manager for this window manager.
     * 
     * @return
     */
    MenuManager getMenuManager();

    /**
     * Gets the flat menu manager for this window manager.
     * 
     * @return
     */
    FlatMenuManager getFlatMenuManager();

    /**
     * Gets the menu bar manager for this window manager.
     * 
     * @return
     */
    MenuBarManager getMenuBarManager();

    /**
     * Gets the tool bar manager for this window manager.
     * 
     * @return
     */
    ToolBarManager getToolBarManager();

    /**
     * Gets the status bar for this window manager.
     * 
     * @return
     */
    StatusBar getStatusBar();
}
