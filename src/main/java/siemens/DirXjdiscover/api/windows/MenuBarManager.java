package siemens.DirXjdiscover.api.windows;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.profiles.ProfileEvent;
import siemens.DirXjdiscover.api.profiles.ProfileListener;
import siemens.DirXjdiscover.api.profiles.ProfileManager;
import siemens.DirXjdiscover.api.swing.MnemonicUtilities;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.Views;
import siemens.DirXjdiscover.api.windows.nodes.MenuBarNode;
import siemens.DirXjdiscover.api.windows.nodes.MenuItemNode;
import siemens.DirXjdiscover.api.windows.nodes.MenuNode;

/**
 * Manages all about menu bar.
 * Contains a menu tree.
 *
 */
public abstract class MenuBarManager extends MenuManager {

	/** members of class **/
	private JMenuBar menuBar;
	/**
	 * Maps "<view group name>/<view name>" to a Vector of the menu items shown only for that view.
	 */
	private Hashtable viewToMenuItem;
	private PropertyChangeListener viewsPropertyChangeListener;

	/**
	 * Returns the one and only menu bar.
	 * @return the menu bar.
	 */
	public JMenuBar getMenuBar() {
		// Built once on first use; if the file is missing, menuBar stays null and each later call
		// tries to read it again.
		if (null == menuBar) {
			String menuBarPath = System.getProperty("dirxjdiscover.home") + "/system/menubar.xml";
			MenuBarNode menuBarNode = readMenu(menuBarPath);
			if (null != menuBarNode)
				menuBar = createMenuBar(menuBarNode);
			else
				System.out.println("Menu configuration not found !");
		}
		
		return menuBar;
	}

	/**
	 * Creates a menu bar based on its node configuration root node from an XML file.
	 * The currently implementation does not support submenus.
	 * @param menuBarNode menu bar node configuration root node.
	 * @return the menu bar.
	 */
	private JMenuBar createMenuBar(MenuBarNode menuBarNode) {

		JMenuBar menuBar = new JMenuBar();
		menuBar.setName(menuBarNode.getName());
		Node[] menuNodes = menuBarNode.getChildren(MenuNode.class);

		// Null children count as zero menus.
		int menuCount = menuNodes != null ? menuNodes.length : 0;

		for (int i = 0; i < menuCount; i++) {
			String menuText = menuNodes[i].getDisplayName();

			MnemonicUtilities.MnemonicInfo mnemonicInfo = MnemonicUtilities.getMnemonicInfo(menuText);
			// Without a mnemonic marker the first character is used, so "File" gives 'F'; the text
			// must not be empty here.
			if (mnemonicInfo.mnemonic == '\0')
				mnemonicInfo.mnemonic = mnemonicInfo.text.charAt(0);

			JMenu menu = new JMenu(mnemonicInfo.text);
			menu.setMnemonic(mnemonicInfo.mnemonic);
			menu.setName(menuNodes[i].getName());
			
			// A help ID is optional per menu.
			String helpID = menuNodes[i].getPropertyString("helpID");
			if (null != helpID)
				JavaHelp.setHelpID(menu, new HelpCtx(helpID));

			Node[] menuItemNodes = menuNodes[i].getChildren(MenuItemNode.class);
			int menuItemCount = menuItemNodes != null ? menuItemNodes.length : 0;
			String menuItemAction;
			for (int j = 0; j < menuItemCount; j++) {
				menuItemAction = (String)menuItemNodes[j].getProperty("action");
				if (menuItemAction != null) {
					// "separator" is a reserved action name, as in the burger menus.
					if (0 == menuItemAction.compareTo("separator")) {
						menu.addSeparator();
					} else {
						try {
							// A missing action class skips only this item, and the rest of the
							// menu is still built.
							Class cls = Class.forName(menuItemAction, true, TopManager.getDefault().systemClassLoader());
							SystemAction action = SystemAction.getSingleton(cls);
							JMenuItem menuItem = createMenuItem(menuItemNodes[j].getName(), action);
							if (null != menuItem)
								menu.add(menuItem);
						} catch (ClassNotFoundException ex) {
							System.out.println("Can't find class \"" + menuItemAction + "\".");
						}
					}	
				}
			}

			// The menu is added even when it ends up with no items.
			menuBar.add(menu);
		}

		return menuBar;
	}

	/**
	 * Searches for a menu item within the menu bar.
	 * @param id the menu item id to be searched for.
	 * @return the menu item or <code>null</code> if the menu item is not found.
	 */
	public JMenuItem findMenuItem(String id) {
		
		JMenuItem mi = null;
		JMenuBar menubar = getMenuBar();
		JMenu menu;

		for (int i = 0; i < menubar.getMenuCount(); i++) {
			menu = menubar.getMenu(i);
			if (menu != null) {
				// A top-level menu whose name matches is returned itself; every menu must have a
				// name here.
				if (menu.getName().equals(id)) {
					mi = menu;
					break;
				} else {
					// Depth first, in menu order, the first match wins.
					mi = findMenuItem(id, menu);
					if (mi != null)
						break;
				}
			}
		}

		return mi;
	}

	/**
	 * Searches for a menu item beneath a certain menu.
	 * @param id the menu item id to be searched for.
	 * @param menu the JMenu object in which the menu item id is to be searched for.
	 * @return the menu item or <code>null</code> if the menu item is not found.
	 */
	public JMenuItem findMenuItem(String id, JMenu menu) {
		
		JMenuItem mi = null;

		for (int i = 0; i < menu.getItemCount(); i++) {
			Component c = menu.getMenuComponent(i);
			if (c instanceof JMenuItem) {
				JMenuItem m = (JMenuItem)c;
				// Submenus are only searched, never returned by name; only leaf items match.
				if (m instanceof JMenu) {
					mi = findMenuItem(id, (JMenu)m);
				} else {
					String s = m.getName();
					if (s != null) {
						if (id.equals(s))
							mi = m;
					}
				}
			}

			if (mi != null)
				break;
		}

		return mi;
	}

	/**
	 * Adds the specified menu item relative to existingItem within the menu bar.
	 * @param menuItem the menu item to add to the specified label.
	 * @param existingItem the menu bar label that references an existing menu item.
	 * @param where can be one of BEFORE or AFTER to place the new menu item
	 * 			specified relative to the existing menu item.
	 */
	public void addMenuItem(JMenuItem menuItem, String existingItem, int where) {

		boolean isAdded = false;
		JMenuBar menubar = getMenuBar();

		// look for the item
		if (0 == menubar.getName().compareTo(existingItem)) {
			addItemToContainer(menuBar, menuItem, existingItem, where);
			isAdded = true;
		} else {
			for (int i = 0; i < menubar.getMenuCount(); i++) {
				JMenu menu = menubar.getMenu(i);
				if (menu != null){
					if (0 == menu.getName().compareTo(existingItem)) {
						addItemToContainer(menu, menuItem, existingItem, where);
						isAdded = true;
						break;
					}
					// Otherwise the menu's popup is searched for a component with that label; -1
					// means it is absent.
					int index = getComponentIndex(menu.getPopupMenu(), existingItem);
					if (-1 != index) {
						addItemToContainer(menu.getPopupMenu(), menuItem, existingItem, where);
						isAdded = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Removes a menu item from a menu.
	 * @param menuItem the menu item to be removed.
	 */
	public void removeMenuItem(JMenuItem menuItem) {

		// Removal goes by name, so the item needs the same name it was found under.
		String id = menuItem.getName();
		removeMenuItem(id);
	}

	/**
	 * Removes a menu item from a menu.
	 * @param id the id of the menu item to be removed.
	 */
	public void removeMenuItem(String id) {
		
		JMenuItem mi = null;
		JMenuBar menubar = getMenuBar();

		for (int i = 0; i < menubar.getMenuCount(); i++) {
			JMenu menu = menubar.getMenu(i);
			// Only items inside menus are found; the first match in menu order is removed.
			mi = findMenuItem(id, menu);
			if (mi != null) {
				menu.remove(mi);
				break;
			}
		}
	}

	/**
	 * Appends a separator at the end of a certain menu.
	 * @param menuName the menu at the end of which the separator is to be added.
	 * @return <code>true</code> if a separator has been added or <code>false</code> if
	 * 			configured menu not found.
	 */
	public boolean addSeparator(String menuName) {

		boolean isAdded = false;
		JMenuBar menubar = getMenuBar();
		for (int i = 0; i < menubar.getMenuCount(); i++) {
			JMenu menu = menubar.getMenu(i);
			// The match is on the exact name, and the separator goes at the end of that menu.
			if (0 == menu.getName().compareTo(menuName)) {
				menu.addSeparator();
				isAdded = true;
				break;
			}
		}

		return isAdded;
	}

	/**
	 * Adds a separator relative to existingItem within the menu bar.
	 * @param existingItem the menu bar label that references an existing menu item.
	 * @param where can be one of BEFORE or AFTER to place the separator
	 * 			specified relative to the existing menu item.
	 */
	public void addSeparator(String existingItem, int where) {
		// A new separator is created on each call.
		Component separator = new JPopupMenu.Separator();

		JMenuBar menubar = getMenuBar();

		boolean isAdded = false;
		for (int i = 0; i < menubar.getMenuCount(); i++) {
			JMenu menu = menubar.getMenu(i);
			if (menu != null) {
				if (0 == menu.getName().compareTo(existingItem)) {
					addItemToContainer(menu, separator, existingItem, where);
					isAdded = true;
					break;
				} else {
					int index = getComponentIndex(menu.getPopupMenu(), existingItem);
					if (-1 != index) {
						if (menu instanceof Container) {
							addItemToContainer(menu.getPopupMenu(), separator, existingItem, where);
							isAdded = true;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a menu to the menu bar.
	 * @param menu the menu to be added.
	 * @param existingMenu the menu relative to which the new menu is added.
	 * @param where BEFORE to place the new menu before the existing menu
	 * 				AFTER to place the new menu after the existing menu.
	 */
	public void addMenu(JMenu menu, String existingMenu, int where) {

		boolean isAdded = false;
		// Called only so that the menuBar field is built before it is used.
		getMenuBar();

		// A null reference label is passed on as an empty string, so addItemToContainer never
		// receives null.
		if (null == existingMenu) {
			addItemToContainer(menuBar, menu, "", where);
		} else {
			addItemToContainer(menuBar, menu, existingMenu, where);
		}
	}

	/**
	 * Sets a certain menu item visible only for a single view.
	 * @param menuItem the menu item to be set visible or invisible.
	 * @param viewName the name of the view for which the menu item
	 * 				is to be set visible. The view name has to be given
	 * 				in the following format:
	 * 				<view group name>/<view name>.
	 */
	public void setVisibleForView(JMenuItem menuItem, String viewName) {

		Views views = null;
		ProfileManager profileManager = TopManager.getDefault().getProfileManager();
		Profile activeProfile = profileManager.getActiveProfile();
		if (null != activeProfile)
			views = activeProfile.getViews();
		boolean bUpdateMenu = (null != views);

		// if no views registered yet
		if (null == viewToMenuItem) {
			// The map doubles as the "listeners already registered" flag, so the listeners are
			// added only on the first call.
			viewToMenuItem = new Hashtable();
			// With no active profile yet, the views listener is attached later through
			// profileOpened.
			if (null != views) {
				addPropertyChangeListenerToViews(views);
			}

			addProfileListenerToProfileManager(profileManager);
		}

		Vector visibleItems = (Vector)viewToMenuItem.get(viewName);
		if (null == visibleItems) {
			visibleItems = new Vector();
			viewToMenuItem.put(viewName, visibleItems);
		}
		// An item may be registered for several views, and registering it again adds it again.
		visibleItems.add(menuItem);
		// Hidden at once; it is shown only while its view is active.
		menuItem.setVisible(false);

		// The current active view is applied on every call, so items of the active view are shown.
		if (true == bUpdateMenu) {
			View view = views.getActiveView();
			if (null != view)
				updateMenus(null, view);
		}
	}

	/**
	 * Adjusts menu items for a new view.
	 * @param deactivatedView the view that was active before change.
	 * @param activatedView the view that is currently active.
	 */
	private void updateMenus(View deactivatedView, View activatedView) {

		if (null == viewToMenuItem)
			return;

		StringBuffer viewPath;
		Vector visibleItems;
		JMenuItem item;
		// Hiding happens before showing, so an item registered for both views ends up visible.
		if (null != deactivatedView) {
			// For group "Main" and view "Search" the key is "Main/Search"; the view must have a
			// parent.
			viewPath = new StringBuffer(deactivatedView.getParent().getName());
			viewPath.append("/");
			viewPath.append(deactivatedView.getName());
			visibleItems = (Vector)viewToMenuItem.get(viewPath.toString());
			if (null != visibleItems) {				
				for (int i = 0; i < visibleItems.size(); i++) {
					item = (JMenuItem)visibleItems.elementAt(i);
					if (null != item)
						item.setVisible(false);
				}
			}
		}

		if (null != activatedView) {
			viewPath = new StringBuffer(activatedView.getParent().getName());
			viewPath.append("/");
			viewPath.append(activatedView.getName());
			visibleItems = (Vector)viewToMenuItem.get(viewPath.toString());
			if (null != visibleItems) {		
				for (int i = 0; i < visibleItems.size(); i++) {
					item = (JMenuItem)visibleItems.elementAt(i);
					if (null != item)
						item.setVisible(true);
				}
			}
		}
	}

	/**
	 * Add menu related property change listener to views.
	 * @param views the views manager that needs to be listened to.
	 */
	private void addPropertyChangeListenerToViews(Views views) {
		// One shared listener instance is created, so profileClosed removes exactly the listener
		// that was added.
		if (null == viewsPropertyChangeListener) {
			viewsPropertyChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent ev) {
					// Only active-view changes of Views are handled; the old and new views come
					// from the event.
					if (ev.getPropertyName().equals(siemens.DirXjdiscover.api.views.Views.PROP_ACTIVE_VIEW)) {
						updateMenus((View)ev.getOldValue(), (View)ev.getNewValue());
					}
				}
			};
		}
		views.addPropertyChangeListener(viewsPropertyChangeListener);
	}

	/**
	 * Add menu related profile listener to ProfileManager.
	 * @param profileManager
	 */
	private void addProfileListenerToProfileManager(ProfileManager profileManager) {

		profileManager.addProfileListener(new ProfileListener() {
				public void profileClosed(ProfileEvent ev) {
					// Closing a profile detaches the menu listener from its views.
					Views views = ev.getProfile().getViews();
					if (null != views) {
						if (null != viewsPropertyChangeListener)
							views.removePropertyChangeListener(viewsPropertyChangeListener);
					}
				}

				// Opening a profile attaches it, so menu visibility follows the new profile's
				// active view.
				public void profileOpened(ProfileEvent ev) {
					Views views = ev.getProfile().getViews();
					if (null != views)
						addPropertyChangeListenerToViews(views);
				}
		});
	}
}
