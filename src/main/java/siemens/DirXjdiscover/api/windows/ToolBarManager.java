package siemens.DirXjdiscover.api.windows;

import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolBar;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.XmlNodeReader;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.profiles.ProfileEvent;
import siemens.DirXjdiscover.api.profiles.ProfileListener;
import siemens.DirXjdiscover.api.profiles.ProfileManager;
import siemens.DirXjdiscover.api.swing.ActionToolBar;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.Views;
import siemens.DirXjdiscover.api.windows.nodes.ToolBarItemNode;
import siemens.DirXjdiscover.api.windows.nodes.ToolBarNode;
import siemens.DirXjdiscover.api.windows.nodes.ToolBarRootNode;

/**
 * The ToolBarManager class manages a group of toolbars. A list of toolbars
 * exists which is represented by the single toolbar instances. A toolbar itself
 * has a container to hold its components. At the moment components can only be
 * objects of the type {@link javax.swing.JComponent}.
 */
public abstract class ToolBarManager extends AbstractBarManager {

	/**
	 * Map to store toolBar paths and objects. The path of a toolBar is the key.
	 */
	private Map<String, JToolBar> toolBars;
	// order of toolbars
	private List<String> toolBarOrder;

	/** Determine if manager state is stable. */
	private boolean stateOK = false;

	/**
	 * Associates components of view specific items with their view.
	 * <ul>
	 * <li>The <b>key</b> is a string representing a view.</li>
	 * <li>The <b>value</b> is a <em><tt>Vector&lt;JComponent&gt;</tt></em> of all
	 * visible elements.</li>
	 * </ul>
	 */
	private Map<String, List<JComponent>> viewToComponents = null;

	/**
	 * This listener listens to all <tt>PropertyChangeEvent</tt>s of the
	 * <i>Views</i> in the activated profiles. This <tt>PropertyChangeEvent</tt>s
	 * will be received if a new active view is set and then the visibility of this
	 * components will be adapted. <br>
	 * This handles the show/hide of view dependent components.
	 */
	private PropertyChangeListener viewsPropertyChangeListener = null;

	/**
	 * Returns an action group facilitating the handling of a group of actions of
	 * the same type.
	 * 
	 * @param toolBarNode
	 *            a <code>Node</code> instance representing a
	 *            <code>ToolBarNode</code> element
	 * 
	 * @return a <code>ActionGroup</code> instance encapsulating a set of
	 *         actions
	 */
	public static ActionGroup createActionGroup(ToolBarNode toolBarNode) {
		// This is the same as passing no target information.
		return createActionGroup(toolBarNode, null);
	}

	/**
	 * Returns an action group facilitating the handling of a group of actions of
	 * the same type.
	 * 
	 * @param toolBarNode
	 *            a <code>Node</code> instance representing a
	 *            <code>ToolBarNode</code> element
	 * @param targetInformation
	 *            the context in which the actions should look for their target
	 *            instances
	 * @return a <code>ActionGroup</code> instance encapsulating a set of
	 *         actions
	 */
	public static ActionGroup createActionGroup(ToolBarNode toolBarNode, Object targetInformation) {
		// A null node, or a node without item children, yields null rather than an empty group.
		if (toolBarNode == null) {
			return null;
		}
		Node[] toolBarItemNodes = toolBarNode.getChildren(ToolBarItemNode.class);
		String toolBarItemAction;
		SystemAction action;

		if (toolBarItemNodes == null) {
			return null;
		}
		ActionGroup toolBarActions = new ActionGroup();
		// g collects actions until a separator, and each non-empty run becomes one nested group.
		// Example: A, B, separator, separator, C gives [A, B] and [C]. Leading or repeated
		// separators add no empty group.
		ActionGroup g = new ActionGroup();
		for (Node toolBarItemNode : toolBarItemNodes) {
			toolBarItemAction = (String) toolBarItemNode.getProperty("action");
			if (toolBarItemAction != null) {
				if (toolBarItemAction.equals("separator")) {
					if (g.getActionCount() > 0) {
						toolBarActions.addAction(g);
						g = new ActionGroup();
					}
				} else {
					try {
						// Action classes are loaded and initialized through the system class
						// loader. An unknown class is logged and skipped.
						Class<?> cls = Class.forName(toolBarItemAction, true, TopManager.getDefault().systemClassLoader());
						action = SystemAction.getSingleton(cls, targetInformation);
						g.addAction(action);
					} catch (ClassNotFoundException ex) {
						ErrorLogger.config("ERROR: Action class " + toolBarItemAction + " not found!", ex);
					}
				}
			}
		}
		if (g.getActionCount() > 0) {
			toolBarActions.addAction(g);
		}
		// The result is null rather than an empty group when no action could be resolved.
		return (toolBarActions.getActionCount() > 0) ? toolBarActions : null;
	}

	/**
	 * Returns all toolbars.
	 * 
	 * @return array of all toolbars
	 */
	public JToolBar[] getToolBars() {
		// Each accessor first triggers the lazy load. If the configuration cannot be read, the
		// result is an empty array.
		if (preConditions()) {
			JToolBar[] toolBarArray = new JToolBar[toolBarOrder.size()];
			for (int i = 0; i < toolBarArray.length; i++) {
				// toolBarOrder keeps definition and insertion order, which the Hashtable does not.
				toolBarArray[i] = toolBars.get(toolBarOrder.get(i));
			}
			return toolBarArray;
		} else {
			return new JToolBar[0];
		}
	}

	/**
	 * Return the default toolbar.
	 * 
	 * @return default toolbar
	 */
	public JToolBar getDefaultToolBar() {
		// This finds a toolbar only if the configuration defines one named "Default".
		return preConditions() ? toolBars.get("Default") : null;
	}

	/**
	 * Return a toolbar
	 * 
	 * @param toolBar
	 *            name of the toolbar to be returned
	 * @return toolbar
	 */
	public JToolBar getToolBar(String toolBar) {
		return preConditions() ? toolBars.get(toolBar) : null;
	}

	/**
	 * Adds the specified toolbar to the manager. The toolbar will be appended to
	 * the list of toolbars.
	 * 
	 * @param toolBar
	 *            a reference to the <tt>JToolBar</tt> object to be added
	 * @return true in case of successfull completion
	 */
	public boolean addToolBar(JToolBar toolBar) {
		if (preConditions()) {
			// A Hashtable rejects null keys, so the toolbar must have a name.
			toolBars.put(toolBar.getName(), toolBar);
			toolBarOrder.add(toolBar.getName());
			return true;
		}
		return false;
	}

	/**
	 * Removes the specified toolbar from the manager.
	 * 
	 * @param toolBar
	 *            a reference to the <tt>JToolBar</tt> object
	 * @return true if the toolbar is removed
	 */
	public boolean removeToolBar(JToolBar toolBar) {
		String id = toolBar.getName();
		if (null != id) {
			return removeToolBar(id);
		}
		return false;
	}

	/**
	 * Removes the specified toolbar from the manager.
	 * 
	 * @param id
	 *            of the <tt>JToolBar</tt> component
	 * @return true if the toolbar is removed
	 */
	public boolean removeToolBar(String id) {
		if (preConditions() && null != id) {
			Object toolBar = toolBars.remove(id);
			// The result is true only if the id was both in the map and in the order list.
			return (null != toolBar && toolBarOrder.remove(id));
		}
		return false;
	}

	/**
	 * Adds the specified component to the specified toolbar. The component will be
	 * inserted at the given position, possibly relative to an existing component.
	 * 
	 * @param comp
	 *            a reference to the <tt>JComponent</tt> object to be added
	 * @param toolBarName
	 *            the name of the toolbar
	 * @param existingComp
	 *            the name of the existing component
	 * @param where
	 *            the position of the component to be inserted (0 = first,
	 *            1 = last, 2 = before, 3 = after the existing component)
	 * @return true in case of successfull completion
	 */
	public boolean addComponent(JComponent comp, String toolBarName, String existingComp, int where) {
		if (preConditions()) {
			JToolBar toolBar = toolBars.get(toolBarName);
			if (null == toolBar) {
				return false;
			}
			addComponentToToolBar(toolBar, comp, existingComp, where);
			return true;
		}
		return false;
	}

	/**
	 * Removes the specified <tt>JComponent</tt> with ID XXX from the toolbar list.
	 * 
	 * @param id
	 *            the ID of a <tt>JComponent</tt>
	 * @param atToolBar
	 *            toolbar to remove <tt>JComponent</tt> from (may be
	 *            <em>null</em>)
	 * @return true if component is removed
	 */
	public boolean removeComponent(String id, String atToolBar) {
		JToolBar toolBar;
		if (!preConditions()) {
			return false;
		}
		if (null == atToolBar) // all toolbars
		{
			boolean tempBool, retValue = false;
			// A null toolbar name means every toolbar. Each is handled through the named branch,
			// and the result is true if any toolbar lost a component.
			for (JToolBar element : toolBars.values()) {
				toolBar = element;
				tempBool = removeComponent(id, toolBar.getName());
				retValue = tempBool || retValue;
			}
			return retValue;
		} else // specific toolbar
		{
			toolBar = toolBars.get(atToolBar);
		}
		if (null == toolBar) {
			return false;
		}
		boolean tempBool = false;
		JComponent comp = findComponent(id, toolBar);
		// The search is repeated after each removal, so every component with that name goes, not
		// just the first.
		while (null != comp) {
			tempBool = true;
			toolBar.remove(comp);
			comp = findComponent(id, toolBar);
		}
		return tempBool;
	}

	/**
	 * Adds a new action to the specified toolbar. The action will be inserted at
	 * the given position, possibly relative to an existing component.
	 * 
	 * @param action
	 *            SystemAction to be added
	 * @param name
	 *            the name of the action
	 * @param toolBarName
	 *            the name of the toolbar
	 * @param existingComp
	 *            the name of the existing component
	 * @param where
	 *            the position of the action to be inserted (0 = first,
	 *            1 = last, 2 = before, 3 = after the existing component)
	 * @return true in case of successfull completion
	 */
	public boolean addAction(SystemAction action, String name, String toolBarName, String existingComp, int where) {
		if (preConditions()) {
			// A null action or a missing toolbar presenter ends the call with false.
			JComponent comp = createComponent(name, action);
			if (null == comp) {
				return false;
			}
			return addComponent(comp, toolBarName, existingComp, where);
		}
		return false;
	}

	/**
	 * Removes the actions with the ID XXX from the toolbar list.
	 * 
	 * @param action
	 *            System action to be removed
	 * @param atToolBar
	 *            toolbar to remove the <tt>SystemAction</tt> from (may be
	 *            <em>null</em>)
	 * @return true in case of successfull completion
	 */
	public boolean removeAction(SystemAction action, String atToolBar) {
		// Only components whose name equals the action name match. Items created under an explicit
		// other name are not found.
		return removeComponent(action.getName(), atToolBar);
	}

	/**
	 * Creates a<code>JToolBar</code>. The name should be the identifier which can
	 * be used for adding this toolbar to the toolbar bar.
	 * 
	 * @param name
	 *            the name of the action
	 * @return <code>JToolBar</code>
	 */
	public JToolBar createToolBar(String name) {
		JToolBar toolBar = new ActionToolBar();
		toolBar.setName(name);
		return toolBar;
	}

	/**
	 * Creates a <code>JComponent</code>. The name should be the identifier
	 * which can be used for adding this component to the toolbar.
	 * 
	 * @param name
	 *            the name of the action
	 * @param action
	 *            SystemAction the action
	 * @return the toolbaritem
	 */
	public JComponent createComponent(String name, SystemAction action) {
		if (action == null) {
			return null;
		}
		// get the toolbaritem
		JComponent toolbarItem = action.getToolbarPresenter();
		if (toolbarItem == null) {
			return null;
		}
		// set the name of the toolbaritem
		if (null != name) {
			toolbarItem.setName(name);
		} else {
			toolbarItem.setName(action.getName());
		}
		return toolbarItem;
	}

	/**
	 * Returns the <tt>JComponent</tt> with ID XXX.
	 * 
	 * @param id
	 *            of the <tt>JComponent</tt>
	 * @return the <tt>JComponent</tt> if found or <em>null</em>
	 */
	public JComponent findComponent(String id) {
		// Toolbar names are checked first, so an id equal to a toolbar name returns the toolbar
		// itself.
		if (!preConditions()) {
			return null;
		}
		JComponent comp = toolBars.get(id);
		if (null != comp) {
			return comp;
		}
		for (JToolBar toolBar : toolBars.values()) {
			comp = findComponent(id, toolBar);
			if (null != comp) {
				return comp;
			}
		}
		return null;
	}

	/**
	 * Returns the <tt>JComponent</tt> with ID XXX.
	 * 
	 * @param id
	 *            of the <tt>JComponent</tt>
	 * @param toolBar
	 *            the toolbar to be searched
	 * @return the <tt>JComponent</tt> if found or <em>null</em>
	 */
	public JComponent findComponent(String id, JToolBar toolBar) {
		JComponent comp;
		String name;
		for (int i = 0; i < toolBar.getComponentCount(); i++) {
			// Every toolbar child is treated as a JComponent. id must not be null when a named
			// child exists.
			comp = (JComponent) toolBar.getComponent(i);
			name = comp.getName();
			if (null != name && 0 == id.compareTo(comp.getName())) {
				return comp;
			}
		}
		return null;
	}

	/**
	 * Adds a <code>Separator</code> into the specified toolbar list with ID XXX.
	 * The new separator will be inserted at the end of the specified toolbar.
	 * 
	 * @param toolBarName
	 *            the name of the toolbar
	 * @return true in case of successfull completion
	 */
	public boolean addSeparator(String toolBarName) {
		if (preConditions()) {
			JToolBar toolBar = toolBars.get(toolBarName);
			if (null == toolBar) {
				return false;
			}
			toolBar.addSeparator();
			return true;
		}
		return false;
	}

	/**
	 * The passed <tt>JComponent</tt> will only visible for this
	 * specified view.
	 * 
	 * @param component
	 *            the <tt>JComponent</tt> to show/hide
	 * @param viewName
	 *            the name of the view to change the visibility
	 */
	public void setVisibleForView(JComponent component, String viewName) {
		Views views = null;
		ProfileManager profileManager = TopManager.getDefault().getProfileManager();
		Profile activeProfile = profileManager.getActiveProfile();
		if (null != activeProfile)
			views = activeProfile.getViews();
		boolean bUpdateComp = null != views;

		// The first call creates the map and registers the listeners, once only.
		if (null == viewToComponents) {
			viewToComponents = new Hashtable<>();

			// Add property change listener to Views
			if (null != views) {
				addPropertyChangeListenerToViews ( views );
			} // end if statement
			// The profile listener is registered even with no active profile, so views of profiles
			// opened later still get the views listener.
			addProfileListenerToProfileManager ( profileManager );
		} // end if statement

		// updateToolBars looks components up under "parentName/viewName", so viewName must use
		// that form to ever be shown.
		List<JComponent> visibleComps = viewToComponents.computeIfAbsent(viewName, k -> new Vector<>());
		visibleComps.add(component);

		// update visibility
		component.setVisible(false);

		// show the components belonging to the currently active view
		if (bUpdateComp == true) {
			// Passing null as the deactivated view only shows the active view's components and
			// hides nothing.
			View view = views.getActiveView();
			if (null != view) {
				updateToolBars(null, view);
			} // end if statement
		} // end if statement
	}

	// #######################################################################
	// private methods
	// #######################################################################

	/**
	 * Read toolbar configuration in.
	 * 
	 * @param uri
	 *            pathname of toolbar definition
	 * @return tree representation of toolbar definition
	 */
	private ToolBarRootNode readToolBars(String uri) {
		// read toolbar definition
		XmlNodeReader reader = new XmlNodeReader();
		// Maps each XML element name to its node class. The file's root must be "toolbarroot".
		String[][] elements = { { "toolbarroot", "siemens.DirXjdiscover.api.windows.nodes.ToolBarRootNode", },
				{ "toolbar", "siemens.DirXjdiscover.api.windows.nodes.ToolBarNode", },
				{ "toolbaritem", "siemens.DirXjdiscover.api.windows.nodes.ToolBarItemNode", } };

		reader.registerXmlElementNames(elements);
		Node root;
		try {
			root = reader.readNodes(uri);
			// instanceof is also false for a null root, so an empty result yields null.
			if (!(root instanceof ToolBarRootNode)) {
				return null;
			}
			return (ToolBarRootNode) root;
		} catch (Exception ex) {
			ErrorLogger.error("Error while reading \"" + uri + "\"", ex);
		}
		return null;
	}

	/**
	 * Create toolbar tree from tree representation in
	 * <code>toolBarRootNode</code>.
	 * 
	 * @param toolBarRootNode
	 *            Tree representation of toolbar definition
	 * @return tree of toolbars
	 */
	private Map<String, JToolBar> createToolBars(ToolBarRootNode toolBarRootNode) {
		Node[] toolBarItemNodes;
		int itemCount, toolbarCount;
		String toolBarItemAction, toolBarName;
		Class<?> cls;
		SystemAction action;
		JToolBar toolBar;
		JComponent comp;
		Node[] toolbarNodes;

		// Fresh collections replace the fields on each call. preConditions then assigns the
		// returned map again.
		toolBars = new Hashtable<>();
		toolBarOrder = new Vector<>();
		toolbarNodes = toolBarRootNode.getChildren(ToolBarNode.class);
		toolbarCount = (toolbarNodes != null) ? toolbarNodes.length : 0;
		for (int j = 0; j < toolbarCount; j++) {
			// The node name becomes both the map key and the order entry.
			toolBarName = toolbarNodes[j].getName();
			toolBar = new ActionToolBar();
			toolBar.setName(toolBarName);
			String helpID = toolbarNodes[j].getPropertyString("helpID");
			if (null != helpID) {
				JavaHelp.setHelpID(toolBar, new HelpCtx(helpID));
			}
			toolBars.put(toolBarName, toolBar);
			toolBarOrder.add(toolBar.getName());

			toolBarItemNodes = toolbarNodes[j].getChildren(ToolBarItemNode.class);
			itemCount = (toolBarItemNodes != null) ? toolBarItemNodes.length : 0;
			for (int i = 0; i < itemCount; i++) {
				toolBarItemAction = (String) toolBarItemNodes[i].getProperty("action");
				if (toolBarItemAction != null) {
					if (0 == toolBarItemAction.compareTo("separator")) {
						toolBar.addSeparator();
					} else {
						// get the action instance
						try {
							// Any failure while building an item, not only a missing class, skips
							// just that item and prints a message.
							cls = Class.forName(toolBarItemAction, true,
							TopManager.getDefault().systemClassLoader());
							// No target information is passed here, unlike in createActionGroup.
							action = SystemAction.getSingleton(cls);
							comp = createComponent(toolBarItemNodes[i].getName(), action);
							toolBar.add(comp);
						} catch (Exception ex) {
							System.out.println("ERROR: Action class " + toolBarItemAction + " not found!");
						}
					}
				}
			}
		}
		return toolBars;
	}

	/**
	 * If the status of the manager has not been determined yet, try and set it up
	 * here.
	 * 
	 * @return true if state is now OK
	 */
	private boolean preConditions() {
		// toolBars stays null after a failed read, so a missing file is tried again on every call
		// until it loads.
		if (null == toolBars) {
			// read toolbar file from the home directory
			String uri;
			ToolBarRootNode toolBarRootNode;
			// If the home property is unset, the path starts with the text "null".
			uri = System.getProperty("dirxjdiscover.home") + "/system/toolbars.xml";
			toolBarRootNode = readToolBars(uri);
			if (null != toolBarRootNode) {
				// create toolbars specified in toolbar configuration file
				toolBars = createToolBars(toolBarRootNode);
				// createToolBars has already assigned the fields, and this flag marks the
				// successful load.
				stateOK = true;
			} else {
				System.out.println("Toolbar configuration not found !");
			}
		}
		return stateOK;
	}

	/**
	 * Add a toolbar item to the specified toolbar.
	 * 
	 * @param toolBar
	 *            toolbar
	 * @param comp
	 *            toolbar item
	 * @param existingComp
	 *            name of reference item
	 * @param where
	 *            where item is to be added
	 *            (0 = first, 1 = last, 2 = before, 3 = after the reference item)
	 */
	private void addComponentToToolBar(JToolBar toolBar, JComponent comp, String existingComp, int where) {
		int index;

		// The position codes are the same as in MenuManager: 0 first, 1 last, 2 before, 3 after
		// the reference.
		switch (where) {
		case 0:
			toolBar.add(comp, 0);
			break;
		case 1:
			toolBar.add(comp);
			break;
		case 2:
			// An unknown reference falls back to appending.
			index = getComponentIndex(toolBar, existingComp);
			if (-1 == index) // existingComp was not found in toolbar
			{
				toolBar.add(comp); // add at end
			} else {
				toolBar.add(comp, index); // insert at index
			}
			break;
		case 3:
			index = getComponentIndex(toolBar, existingComp);
			if (-1 == index) // existingComp was not found in toolbar
			{
				toolBar.add(comp); // add at end
			} else {
				// Example: a reference at index 4 puts the new component at 5.
				toolBar.add(comp, index + 1); // insert at index+1
			}
			break;
		// Any other position code adds nothing.
		default:
			break;
		}
	}

	/**
	 * Returns the index of the component with the given name in the container.
	 * 
	 * @param container
	 *            the Container to search in
	 * @param compName
	 *            the name of the component to search for
	 * @return index of the component, or -1 if not found
	 */
	private int getComponentIndex(Container container, String compName) {
		String itemName;
		int index = -1;
		// search for component with compName
		for (int i = 0; i < container.getComponentCount(); i++) {
			itemName = container.getComponent(i).getName();
			if (null != itemName && 0 == itemName.compareTo(compName)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Updates the visibility of all view dependent toolbar components.
	 * 
	 * @param deactivatedView
	 *            <tt>View</tt> which is deactivated
	 * @param activatedView
	 *            <tt>View</tt> which is activated
	 */
	private void updateToolBars(View deactivatedView, View activatedView) {
		List<JComponent> visibleItems;
		String viewPath;

		// is there any view dependency
		if (null == viewToComponents) {
			return;
		} // end if statement

		// hide all toolbar components of the deactivated view
		if (null != deactivatedView) {
			// The key is built as parent name plus "/" plus view name, matching the keys given to
			// setVisibleForView.
			viewPath = deactivatedView.getParent().getName() + "/" + deactivatedView.getName();
			visibleItems = viewToComponents.get(viewPath);
			if (null != visibleItems) {
				for (JComponent comp : visibleItems) {
					if (null != comp) {
						comp.setVisible(false);
					} // end if statement
				} // end for statement
			} // end if statement
		} // end if statement

		// show all view specific toolbar components belonging to the activated view
		if (null != activatedView) {
			viewPath = activatedView.getParent().getName() + "/" + activatedView.getName();
			visibleItems = viewToComponents.get(viewPath);
			if (null != visibleItems) {
				for (JComponent comp : visibleItems) {
					if (null != comp) {
						comp.setVisible(true);
					}
				}
			}
		} // end if statement
	}

	/**
	 * Add <tt>PropertyChangeListener</tt> to <tt>Views</tt>.
	 * 
	 * @param views
	 *            where to add PropertyListenChangeListener
	 */
	private void addPropertyChangeListenerToViews(Views views) {
		if (null == viewsPropertyChangeListener)
			viewsPropertyChangeListener = ev -> {
				// Only changes of the active view affect toolbar visibility.
				if (ev.getPropertyName().equals("activeView"))
					updateToolBars((View) ev.getOldValue(), (View) ev.getNewValue());
			};
		views.addPropertyChangeListener(viewsPropertyChangeListener);
	}

	/**
	 * Registers a profile listener which attaches the views listener to opened
	 * profiles and detaches it from closed ones.
	 * 
	 * @param profileManager to add profile listener to
	 */
	private void addProfileListenerToProfileManager(ProfileManager profileManager) {
		profileManager.addProfileListener ( new ProfileListener() {

			@Override
			public void profileOpened(ProfileEvent ev) {
				// Views of a profile opened later receive the same shared listener.
				Views views = ev.getProfile().getViews();
				if (null != views) {
					addPropertyChangeListenerToViews(views);
				} // end if statement
			}

			@Override
			public void profileClosed(ProfileEvent ev) {
				Views views = ev.getProfile().getViews();
				if (null != views) {
					if (null != viewsPropertyChangeListener) {
						// The shared listener is detached from the closed profile's views only.
						views.removePropertyChangeListener(viewsPropertyChangeListener);
					} // end if statement
				} // end if statement
			}
		} );
	}
}
