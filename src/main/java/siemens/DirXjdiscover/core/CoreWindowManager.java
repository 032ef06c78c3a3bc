package siemens.DirXjdiscover.core;

import javax.swing.JFrame;

import siemens.DirXjdiscover.api.swing.JBaseFrame;
import siemens.DirXjdiscover.api.windows.FlatMenuManager;
import siemens.DirXjdiscover.api.windows.MenuBarManager;
import siemens.DirXjdiscover.api.windows.MenuManager;
import siemens.DirXjdiscover.api.windows.StatusBar;
import siemens.DirXjdiscover.api.windows.ToolBarManager;
import siemens.DirXjdiscover.api.windows.WindowManager;
import siemens.DirXjdiscover.core.panels.ViewRootPanel;

import solutions.dirx.common.ui.themes.Theme;

/**
 * The program's window manager: main frame, menus, tool bars, status bar and the views area.
 * Everything is created at once; the TopManager must already be installed.
 */
public class CoreWindowManager implements WindowManager
{
	private final StatusBar statusBar = new StatusBar();

	private final MenuBarManager menuBarManager = new MenuBarManager() {};

	private final FlatMenuManager flatMenuManager = new FlatMenuManager() {};

	private final ToolBarManager toolBarManager = new ToolBarManager() {};

	private final ViewRootPanel viewRoot = new ViewRootPanel();

	private final JBaseFrame mainWindow = new JBaseFrame();

	@Override
	public JFrame getMainWindow()
	{
		return mainWindow;
	}

	@Override
	public MenuManager getMenuManager()
	{
		return Theme.isFlat() ? flatMenuManager : menuBarManager;
	}

	@Override
	public FlatMenuManager getFlatMenuManager()
	{
		return flatMenuManager;
	}

	@Override
	public MenuBarManager getMenuBarManager()
	{
		return menuBarManager;
	}

	@Override
	public ToolBarManager getToolBarManager()
	{
		return toolBarManager;
	}

	@Override
	public StatusBar getStatusBar()
	{
		return statusBar;
	}

	/**
	 * Gets the views area, the root pane of the active view.
	 */
	public ViewRootPanel getViewRoot()
	{
		return viewRoot;
	}
}
