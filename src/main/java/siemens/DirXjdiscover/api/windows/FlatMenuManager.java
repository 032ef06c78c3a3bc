package siemens.DirXjdiscover.api.windows;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.windows.burgerMenu.BurgerMenuPopup;
import siemens.DirXjdiscover.api.windows.burgerMenu.NodeMenuButton;
import siemens.DirXjdiscover.api.windows.burgerMenu.NodeMenuPanel;
import siemens.DirXjdiscover.api.windows.burgerMenu.PersonalMenuButton;
import siemens.DirXjdiscover.api.windows.nodes.MenuBarNode;
import siemens.DirXjdiscover.api.windows.nodes.MenuItemNode;
import siemens.DirXjdiscover.api.windows.nodes.MenuNode;

/**
 * Manages all about FlatMenuBar.
 * Contains a personal menu button, a node menu button and a node menu panel.
 *
 */
public abstract class FlatMenuManager extends MenuManager {

	/** members of class **/
	private PersonalMenuButton personalMenuButton;
	private NodeMenuButton nodeMenuButton;
	private NodeMenuPanel nodeMenuPanel;

	/**
	 * Returns the one and only personal menu button.
	 * @return the personal menu button.
	 */
	public PersonalMenuButton getPersonalMenuButton() {
		// Created on the first call and reused, so the configuration file is read only once.
		if (personalMenuButton == null) {
			BurgerMenuPopup popup = getBurgerMenuPopup("personalMenu.xml");
			personalMenuButton = new PersonalMenuButton(popup);
		}

		return personalMenuButton;
	}

	/**
	 * Returns the one and only node menu button.
	 * @return the node menu button.
	 */
	private NodeMenuButton getNodeMenuButton() {
		if (nodeMenuButton == null) {
			// The popup items come from nodeMenu.xml, and the action keys from actionMenu.xml.
			BurgerMenuPopup popup = getBurgerMenuPopup("nodeMenu.xml");
			BurgerMenuPopup actionMenu = getBurgerMenuPopup("actionMenu.xml");
			nodeMenuButton = new NodeMenuButton(popup);
			nodeMenuButton.addActionKeys(actionMenu);
		}
		
		return nodeMenuButton;
	}

	/**
	 * Returns the one and only node menu panel.
	 * @return the node menu panel.
	 */
	public NodeMenuPanel getNodeMenuPanel() {
		if (nodeMenuPanel != null)
			return nodeMenuPanel;

		// Creating the panel also creates the node menu button if needed.
		nodeMenuPanel = new NodeMenuPanel(getBurgerMenuPopup("nodeMenuBar.xml"), getNodeMenuButton());
		return nodeMenuPanel;
	}

	/**
	 * Creates a BurgerMenuPopup object filled with menu items from the given menu configuration file.
	 * @param fileName the file name of the menu configuration file.
	 * @return encapsulates the popup menu.
	 */
	private BurgerMenuPopup getBurgerMenuPopup(String fileName) {

		// With dirxjdiscover.home "/opt/app" this is "/opt/app/system/nodeMenu.xml"; an unset
		// property puts the text "null" at the front.
		String menuPath = System.getProperty("dirxjdiscover.home") + "/system/" + fileName;
		MenuBarNode menuBarNode = readMenu(menuPath);
		BurgerMenuPopup menu;
		// A missing configuration yields an empty popup, never null, so the buttons and panel can
		// always be built.
		if (null != menuBarNode)
			menu = createBurgerMenu(menuBarNode);
		else {
			System.out.println(fileName + " configuration not found !");
			menu = new BurgerMenuPopup();
		}

		return menu;
	}

	/**
	 * Creates a burger menu based on its node configuration root node from an XML file.
	 * The currently implementation does not expect submenus so all menu items are expected
	 * as children of the first child node only.
	 * @param menuBarNode burger menu node configuration root node.
	 * @return the popup menu.
	 */
	private BurgerMenuPopup createBurgerMenu(MenuBarNode menuBarNode) {

		BurgerMenuPopup menu = new BurgerMenuPopup();
		// the current implementation does not support submenus
		Node[] menuNodes = menuBarNode.getChildren(MenuNode.class);
		// Only the first menu node's items are read; the configuration must contain at least one
		// menu node.
		Node[] menuItemNodes = menuNodes[0].getChildren(MenuItemNode.class);
		// Null children count as zero items.
		int menuItemCount = menuItemNodes != null ? menuItemNodes.length : 0;
		String menuItemAction;
		for (int j = 0; j < menuItemCount; j++) {
			menuItemAction = (String)menuItemNodes[j].getProperty("action");
			if (menuItemAction != null) {
				// "separator" is a reserved action name that adds a separator instead of an
				// action.
				if (0 == menuItemAction.compareTo("separator")) {
					menu.addSeparator();
				} else {
					try {
						// The action class is loaded and initialised through the system class
						// loader; a missing class skips only this item.
						Class cls = Class.forName(menuItemAction, true, TopManager.getDefault().systemClassLoader());
						SystemAction action = SystemAction.getSingleton(cls);
						JMenuItem menuItem = createMenuItem(menuItemNodes[j].getName(), action);
						// A null menu item is skipped.
						if (null != menuItem)
							menu.addAction(menuItem, action);
					} catch (ClassNotFoundException ex) {
						System.out.println("Can't find class \"" + menuItemAction + "\".");
					}
				}
			}
		}

		return menu;
	}

	/**
	 * Adds the specified menu item relative to existingItem in the node menu.
	 * @param menuItem the menu item to add to the specified label.
	 * @param existingItem the label that references an existing menu item.
	 * @param where can be one of BEFORE or AFTER to place the new menu item
	 * 			specified relative to the existing menu item.
	 */
	public void addMenuItem(JMenuItem menuItem, String existingItem, int where) {
		addItemToContainer(getNodeMenuButton().getPopupMenu(), menuItem, existingItem, where);
	}

	/**
	 * Adds a separator relative to existingItem in the node menu.
	 * @param existingItem the label that references an existing menu item.
	 * @param where can be one of BEFORE or AFTER to place the separator
	 * 			specified relative to the existing menu item.
	 */
	public void addSeparator(String existingItem, int where) {
		Component separator = new JPopupMenu.Separator();
		addItemToContainer(getNodeMenuButton().getPopupMenu(), separator, existingItem, where);
	}
}
