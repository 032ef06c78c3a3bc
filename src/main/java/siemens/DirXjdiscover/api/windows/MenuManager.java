package siemens.DirXjdiscover.api.windows;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenuItem;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.XmlNodeReader;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.windows.nodes.MenuBarNode;

/**
 * The MenuManager class handles menu bars. Menu bars are
 * organized in a tree like structure of menu bar elements. The root
 * node of the three is a menu bar all other elements are submenus or
 * menu items.<br>
 * Only add-operations are supported.
 */
public abstract class MenuManager extends AbstractBarManager {

  /**
   * This method adds a new menu item of the type
   * <code>JMenuItem</code> to the menu bar. The new item will be inserted
   * according to the specified position. For adding a separator, use
   * the method <code>addSeparator</code>.
   * 
   * @param menuItem
   *          a reference to the menu element
   *          (<code>JMenuItem</code>) which will be added
   * @param refElementName
   *          the name of the reference element
   * @param where
   *          the position (0 = first, 1 = last, 2 = before,
   *          3 = after the reference element)
   */
  public abstract void addMenuItem(JMenuItem menuItem, String refElementName, int where);

  /**
   * This method adds a new <code>Separator</code> into the menu. The
   * new separator will be inserted aacording to the specified
   * position.
   * 
   * @param refElementName
   *          the name of the reference element
   * @param where
   *          the position (0 = first, 1 = last, 2 = before,
   *          3 = after the reference element)
   */
  public abstract void addSeparator(String refElementName, int where);

  /**
   * Read the menu definition from the given xml file.
   * 
   * @param uri
   *          name of the xml file which contains the menu
   *          defininition
   * @return node containing the menu definition, or null
   */
  protected MenuBarNode readMenu(String uri) {
    // read menu definition
    XmlNodeReader reader = new XmlNodeReader();
    // Maps each XML element name to the node class the reader builds for it. A result comes back
    // only when the file's root element is "menubar".
    String[][] elements = { { "menubar", "siemens.DirXjdiscover.api.windows.nodes.MenuBarNode", },
        { "menu", "siemens.DirXjdiscover.api.windows.nodes.MenuNode", },
        { "menuitem", "siemens.DirXjdiscover.api.windows.nodes.MenuItemNode", } };

    reader.registerXmlElementNames(elements);
    Node root;
    try {
      root = reader.readNodes(uri);
      // A file whose root is a menu or menu item, not a menu bar, yields null, the same as an
      // unreadable file.
      if (root == null || !(root instanceof MenuBarNode)) {
        return null;
      }
      return (MenuBarNode) root;
    } catch (Exception ex) {
      ErrorLogger.error("Error while reading \"" + uri + "\"", ex);
    }
    return null;
  }

  /**
   * Creates a <code>JMenuItem</code>. The name should be the
   * identifier which can be used for adding this menu element to the
   * menu bar.
   * 
   * @param name
   *          the name of the menu element (not it's text!)
   * @param action
   *          <code>SystemAction</code> - the action of the
   *          menu element created
   * @return <code>JMenuItem</code>
   */
  public JMenuItem createMenuItem(String name, SystemAction action) {
    // An action without a menu presenter produces no item, and the caller gets null.
    JMenuItem menuItem = action.getMenuPresenter();
    if (menuItem == null) {
      return null;
    }
    // set the name of the menu element
    if (null != name) {
      menuItem.setName(name);
    } else {
      menuItem.setName(action.getName());
    }

    return menuItem;
  }

  /**
   * Add a menu item to the specified container.
   * 
   * @param cont
   *          container to add the menu item to
   * @param menuItem
   *          menu item
   * @param itemName
   *          name of reference item
   * @param where
   *          where item is to be added
   *          (0 = first, 1 = last, 2 = before, 3 = after the reference item)
   */
  protected void addItemToContainer(Container cont, Component menuItem, String itemName, int where) {
    int index = 0;
    switch (where) {
      case 0:
        cont.add(menuItem, 0);
        break;
      case 1:
        cont.add(menuItem);
        break;
      case 2:
        // "Before" inserts at the found index, which shifts the reference element one place to the
        // right.
        index = getComponentIndex(cont, itemName);
        // An unknown reference name falls back to appending, the same as position 1.
        if (-1 == index) // itemName was not found in container
        {
          cont.add(menuItem); // add at end
        } else {
          cont.add(menuItem, index); // insert at index
        }
        break;
      case 3:
        index = getComponentIndex(cont, itemName);
        if (-1 == index) // itemName was not found in container
        {
          cont.add(menuItem); // add at end
        } else {
          // Example: a reference at index 2 puts the new item at index 3, directly after it.
          cont.add(menuItem, index + 1); // insert at index+1
        }
        break;
      // Any other position value adds nothing.
      default:
        break;
    }
  }

  /**
   * Returns the index of the component with the given name in the
   * container.
   * 
   * @param container
   *          the Container to search in
   * @param compName
   *          the name of the component to search for
   * @return index of the component, or -1 if not found
   */
  protected int getComponentIndex(Container container, String compName) {
    String itemName;
    int index = -1;
    // search for component with compName
    for (int i = 0; i < container.getComponentCount(); i++) {
      itemName = container.getComponent(i).getName();
      // The first component whose name is exactly equal wins, and unnamed components are skipped.
      // compName must not be null once any component has a name, since compareTo would throw.
      if (null != itemName && 0 == itemName.compareTo(compName)) {
        index = i;
        break;
      }
    }
    return index;
  }

}
