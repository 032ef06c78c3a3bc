package siemens.DirXjdiscover.api.util.actions;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.BlankIcon;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JxMenu;
import siemens.DirXjdiscover.api.swing.JxPopupMenu;
import siemens.DirXjdiscover.api.swing.MnemonicUtilities;
import siemens.DirXjdiscover.api.swing.ToolbarButton;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.StatusBar;

/**
 * This class is a default implementation of an <code>Action</code>
 * optimized for use in menus and toolbars.
 *
 */
public abstract class SystemAction extends AbstractAction {
  /** Empty array. Good for implementation of getActions method. */
  public static final SystemAction[] EMPTY_ARRAY = new SystemAction[0];

  /** constant to use in menus instead of icon */
  public static final Icon BLANK_ICON = new BlankIcon();

  /** map(Class->ActionImpl) of all singletons I have ever created */
  private static final Map<Class<?>, SystemAction> ACTIONS_MAP = new HashMap<Class<?>, SystemAction>();

  /** map of maps: context->[(Class->ActionImpl)*] */
  private static final Map<Object, Map<Class<?>, SystemAction>> CONTEXTS_MAP = new WeakHashMap<Object, Map<Class<?>, SystemAction>>();

  /**
   * Transient and weak: the context is neither serialized nor kept alive by the action, so
   * getContext may return null once the context is collected.
   */
  private transient WeakReference<?> contextRef;

  private transient MouseListener statusBarUpdater;

  /**
   * Default constructor, sets no action properties.<br>
   * Should be called by all subclasses constructors.
   */
  public SystemAction() {
  }

  /**
   * Constructor with action name.
   * @param name Name of the action.
   */
  public SystemAction(String name) {
    super(name);
  }

  /**
   * Constructor with action name and icon.
   * @param name Name of the action.
   * @param icon Icon of the action.
   */
  public SystemAction(String name, Icon icon) {
    super(name, icon);
  }

  /**
   * Get a singleton instance of an <code>SystemAction</code> class.
   * If an instance has been previously obtained, it will be returned;
   * otherwise a new instance of the given class
   * will be created and returned.
   * @param actionClass Class to create an instance of.
   * @return The a singleton instance of the specified class, or <code>null</code> in case of failure
   */
  public static synchronized SystemAction getSingleton(Class<?> actionClass) {
    // Singletons are never removed, so each class has at most one global instance for the life of
    // the JVM. A failed creation stores nothing, so the next call tries again.
    SystemAction action = ACTIONS_MAP.get(actionClass);
    if (action == null) {
      try {
        // The class needs a no-argument constructor that newInstance can call. Any failure,
        // including a class that is not a SystemAction, is logged and gives null.
        action = (SystemAction) actionClass.getDeclaredConstructor().newInstance();
        ACTIONS_MAP.put(actionClass, action);
      } catch (final Exception ex) {
        ErrorLogger.error("Creation of action \"" + actionClass.getName() + "\" failed.", ex);
        return null;
      }
    }
    return action;
  }

  /**
   * Get a singleton instance of an <code>SystemAction</code> class in the given context.
   * If an instance has been previously obtained for this context, it will be returned;
   * otherwise a new instance of the given class
   * will be created and returned.
   * A <code>null</code> context gives the global singleton.
   *
   * @param actionClass Class to create an instance of.
   * @param context The context to give to the action.
   * @return The action, or <code>null</code> in case of failure
   */
  public static synchronized SystemAction getSingleton(Class<?> actionClass, Object context) {
    if (context == null) {
      return getSingleton(actionClass);
    } else {
      // Contexts are weak keys, and each action refers back to its context only through the
      // WeakReference set by setContext, so the actions of a context can be dropped once nothing
      // else holds it. Contexts that are equal by equals and hashCode share one set of actions.
      Map<Class<?>, SystemAction> contextActionsMap = CONTEXTS_MAP.computeIfAbsent(context, k -> new HashMap<Class<?>, SystemAction>());
      SystemAction action = contextActionsMap.get(actionClass);
      if (action == null) {
        try {
          action = (SystemAction) actionClass.getDeclaredConstructor().newInstance();
          // The context is set before the action is stored, so no caller gets it without one. A
          // failure leaves the per-context map in place, and a later call retries.
          action.setContext(context);
          contextActionsMap.put(actionClass, action);
        } catch (final Exception ex) {
          ErrorLogger.error("Creation of action \"" + actionClass.getName() + "\" failed.", ex);
          return null;
        }
      }
      return action;
    }
  }

  /**
   * Concatenate two arrays of <code>SystemAction</code> to a new array.
   * Separator is <code>null</code> in the resulting array.
   *
   * @param actions1 Array of actions to put at the beginning,
   *                 if <code>null</code> then actions2 itself is returned
   * @param actions2 Array of actions to put at the end,
   *                 if <code>null</code> then actions1 itself is returned
   * @param addSeparator determines whether the separator is to be inserted
   *                     between both arrays in the resulting array
   * @return concatenated array
   */
  public static SystemAction[] concatActions(SystemAction[] actions1, SystemAction[] actions2, boolean addSeparator) {
    if (actions1 == null) {
      return actions2;
    }
    if (actions2 == null) {
      return actions1;
    }
    // When either input is null, the other array is returned itself with no separator. Example: 3
    // and 2 actions with a separator give length 6, with null at index 3.
    int size = actions1.length + actions2.length;
    if (addSeparator) {
      size++;
    }
    SystemAction[] actions = new SystemAction[size];
    int index = 0;
    System.arraycopy(actions1, 0, actions, 0, actions1.length);
    index += actions1.length;
    if (addSeparator) {
      actions[index++] = null;
    }
    System.arraycopy(actions2, 0, actions, index, actions2.length);
    return actions;
  }


  /**
   * Get the window, in which the action was fired. It can be a popup menu or a
   * normal window,
   * @param e ActionEvent got from its method <code>getSource()</code>.
   * @return the sender window of the action.
   */
  public static Window getSourceWindow(ActionEvent e) {
    if (e == null) {
      return null;
    }
    Object source = e.getSource();

    if (source instanceof Component) {
      Component retVal = (Component) source;

      if (source instanceof JMenuItem) { // menu item in popup menu?
        Component c;

        do {
          // Walks up from the item to its enclosing popup, then continues from that popup's
          // invoker. The loop repeats while the invoker is itself a menu item, as with a submenu,
          // so a click in a nested popup resolves to whatever opened the outermost one. Without a
          // popup ancestor, the last component reached is kept.
          for(c = retVal.getParent(); (c != null) && !(c instanceof JPopupMenu);) {
            c = c.getParent();
          }
          if (c != null) {
            retVal = ((JPopupMenu) c).getInvoker();
          } else {
            break;
          }
        } while (retVal instanceof JMenuItem);
      }

      if (retVal instanceof Window) {
        return (Window) retVal;
      } else {
        return SwingUtilities.windowForComponent(retVal);
      }
    } else {
      return null;
    }
  }


  /**
   * Create a popup menu presenter for the actions of the given action group.
   * @param actions the action group. The <code>null</code>-objects add separators.
   * @return a <code>JPopupMenu</code> instance, or <code>null</code> if it has no items.
   */
  public static JPopupMenu createPopupMenu(ActionGroup actions) {
    return createPopupMenu(actions.toArray());
  }

  /**
   * Create a popup menu presenter for the given array of actions.
   * <p>If all menu items in popup have only blank icons then the icons of all items are removed.
   * @param actions an array of the <code>SystemAction</code> objects. The <code>null</code>-objects add separators.
   * @return a <code>JPopupMenu</code> instance, or <code>null</code> if it has no items.
   */
  public static JPopupMenu createPopupMenu(SystemAction[] actions) {
    JPopupMenu popup = new JxPopupMenu();

    boolean onlyBlankIcons = true; // are there any action with existing icon?

    for (SystemAction action : actions) {
      if (action != null) {
        JMenuItem item = action.getPopupPresenter();
        if (item != null) {
          popup.add(item);
          // This is an identity test: only items given BLANK_ICON by initJMenuItem count as blank,
          // not an icon that merely looks empty.
          if (item.getIcon() != BLANK_ICON) { // if item hasn't blank icon than there is an action with existing icon
            onlyBlankIcons = false; // we don't need blank icons
          }
        }
      } else {
        popup.addSeparator();
      }
    }

    final int count = popup.getComponentCount();

    // No actions at all?
    if (count == 0) {
      // Separators are components too, so an array holding only nulls still yields a popup of
      // separators. Null comes back only for an empty array or one whose presenters are all null.
      // The array itself must not be null here, unlike in createMenu.
      return null;
    }
    // If there are no actions with existing icon then set all icons null.
    if (onlyBlankIcons) {
      for (int i = 0; i < count; i++) {
        Component c = popup.getComponent(i);
        if (c instanceof JMenuItem) {
          JMenuItem menuItem = (JMenuItem) c;
          menuItem.setIcon(null);
        }
      }
    }

    return popup;
  }


  /**
   * Create a menu presenter for the actions of the given action group.
   *
   * @param actions the action group. <code>null</code>-objects add separators.
   * @return a <code>JMenu</code> instance, never <code>null</code>
   */
  public static JMenu createMenu(ActionGroup actions) {
    return createMenu(actions.toArray());
  }

  /**
   * Create a menu presenter for the given array of actions.
   *
   * @param actions an array of the <code>SystemAction</code> objects, if array is <code>null</code>, no menu items happen.
   * <code>null</code>-objects add separators.
   * @return a <code>JMenu</code> instance, never <code>null</code>
   */
  public static JMenu createMenu(SystemAction[] actions) {
    JMenu menu = new JxMenu();

    if (actions != null) {
      for (SystemAction action : actions) {
        if (action != null) {
          JMenuItem item = action.getPopupPresenter();
          if (item != null) {
            menu.add(item);
          }
        } else {
          menu.addSeparator();
        }
      }
    }
    return menu;
  }

  private static void setHintText(String text) {
    // Without a top manager or status bar this does nothing, so presenters also work without a
    // main window.
    if (TopManager.isTopManagerAvailable()) {
      StatusBar sb = TopManager.getDefault().getWindowManager().getStatusBar();
      if (sb != null) {
        sb.setHintText(text);
      }
    }
  }

  /**
   * Initialize the action from a resource bundle. The following information is extracted
   * from the resource bundle (bundle's properties):
   *   baseKey value = Name + mnemonic key->mnemonic (support for mnemonic specification)
   *   baseKey+".Desc"     = ShortDescription
   *   baseKey+".LongDesc" = LongDescription
   *   baseKey+".Mnem"     = MnemonicKey
   *   baseKey+".AccelKey" = AcceleratorKey
   *   baseKey+".Icon"     = SmallIcon
   * @param baseKey The prefix for the keys: Name, ShortDescription, LongDescription and MnemonicKey.
   */
  public void initFromBundle(String baseKey) {
    // Exports all needed information to me
    ResourceBundle bundle = BundleUtil.getBundle(getClass());

    // Handles name with mnemonic
    String str = BundleUtil.getString(bundle, baseKey, "");

    if (str != null) {
      MnemonicUtilities.MnemonicInfo mnemonicInfo = MnemonicUtilities.getMnemonicInfo(str);
      putValue(Action.NAME, mnemonicInfo.text);
      // A '\0' mnemonic means the name carried none, and any earlier MNEMONIC_KEY stays.
      if (mnemonicInfo.mnemonic != '\0') {
        putValue(Action.MNEMONIC_KEY, (int) mnemonicInfo.mnemonic);
      }
    }

    // Other props to straight assignment
    initPropFromBundle(bundle, baseKey, ".Desc", Action.SHORT_DESCRIPTION);
    initPropFromBundle(bundle, baseKey, ".LongDesc", Action.LONG_DESCRIPTION);

    // mnemonic key directly from resource...
    str = BundleUtil.getString(bundle, baseKey, ".Mnem");
    if (str != null && !str.isEmpty()) {
      // This is read after the name, so an explicit .Mnem value replaces a mnemonic taken from the
      // name. Only its first character counts, stored as its char code; "S" gives 83.
      putValue(Action.MNEMONIC_KEY, (int) str.charAt(0));
    }

    // AcceleratorKey extract from text description
    str = BundleUtil.getString(bundle, baseKey, ".AccelKey");
    if (str != null) {
      // getKeyStroke returns null for text it cannot parse, such as a misspelled modifier; then
      // only a warning is logged and no accelerator is set.
      KeyStroke accelKey = KeyStroke.getKeyStroke(str);
      if (accelKey != null) {
        putValue(Action.ACCELERATOR_KEY, accelKey);
      } else {
        ErrorLogger.warning("Cannot convert key description \"" + str + "\" into a KeyStroke object.\n" + baseKey
            + ".AccelKey=" + str);
      }
    }

    // SmallIcon from string
    str = BundleUtil.getString(bundle, baseKey, ".Icon");
    if (str != null) {
      // If the icon cannot be loaded, a warning is logged and SMALL_ICON keeps its previous value.
      Icon icon = IconCache.getIcon(str);
      if (icon != null) {
        putValue(Action.SMALL_ICON, icon);
      } else {
        ErrorLogger.warning("Cannot load icon \"" + str + "\"\n" + baseKey + ".Icon" + '=' + str);
      }
    }
  }

  // initializes one property when exists
  private void initPropFromBundle(ResourceBundle b, String baseKey, String suffix, String propertyName) {
    String str = BundleUtil.getString(b, baseKey, suffix);

    if (str != null) {
      putValue(propertyName, str);
    }
  }

  /**
   * Gets action's name.
   * @return The action's name or <code>null</code> if not present.
   */
  public String getName() {
    return (String) getValue(Action.NAME);
  }

  /**
   * Returns the icon of the action.
   * @return The icon.
   */
  public Icon getIcon() {
    return (Icon) getValue(Action.SMALL_ICON);
  }

  /**
   * Returns help context. Should be overridden in every concrete SystemAction subclass
   * @return help context
   */
  public HelpCtx getHelpCtx() {
    return HelpCtx.DEFAULT_HELP;
  }

  /**
   * Creates a <code>JMenuItem</code> with action assigned.
   * @return The menu presenter for this SystemAction.
   */
  public JMenuItem getMenuPresenter() {
    JMenuItem menuItem = new ActionMenuItem();
    initJMenuItem(menuItem);
    return menuItem;
  }

  /**
   * Creates a <code>JMenuItem</code> with action assigned.
   * @return The popup presenter for this action.
   */
  public JMenuItem getPopupPresenter() {
    JMenuItem menuItem = new ActionMenuItem();
    initJMenuItem(menuItem);
    return menuItem;
  }

  /**
   * Creates toolbar button with action behind. The button shows the action's name only if it has no icon.
   *
   * @return The toolbar presenter for this action.
   */
  public JComponent getToolbarPresenter() {
    JButton button = new ActionToolbarButton((Icon) getValue(Action.SMALL_ICON));
    initAbstractButton(button);
    return button;
  }

  /**
   * Initialize menu item. Assign action listener and action changed listener.
   */
  protected void initJMenuItem(JMenuItem menuItem) {
    // Values are copied once here; later changes reach the item only through the listener added
    // below.
    menuItem.setText((String) getValue(Action.NAME));
    menuItem.setIcon((Icon) getValue(Action.SMALL_ICON));

    // mnemonic key
     Integer i = (Integer) getValue(Action.MNEMONIC_KEY);

     if (i != null) {
       menuItem.setMnemonic(i.intValue());
     }

     // accelerator key
     KeyStroke accelKey = (KeyStroke) getValue(Action.ACCELERATOR_KEY);
     if (accelKey != null) {
       menuItem.setAccelerator(accelKey);
     }

    menuItem.setEnabled(isEnabled());
    menuItem.addActionListener(this);
    menuItem.addMouseListener(getStatusBarUpdater());

    // Each presenter adds one more listener to this action. That listener is removed only lazily,
    // on the first property change after its target component has been collected.
    addPropertyChangeListener(new MenuItemActionChangedListener(menuItem, this));

    // if icon not defined, let's start empty icon otherwise menu looks very ugly
    if (menuItem.getIcon() == null) {
      menuItem.setIcon(BLANK_ICON);
    }

    // assign the help ID
    JavaHelp.setHelpID(menuItem, getHelpCtx());
  }


  // initialize button from Action according to JDK
  protected void initAbstractButton(AbstractButton button) {
    // The name is shown only when the button has no icon; the constructor has already given it
    // SMALL_ICON.
    if (button.getIcon() == null) {
      button.setText((String) getValue(Action.NAME));
    }

    // tooltips
    String tooltip = (String) getValue(Action.SHORT_DESCRIPTION);
    KeyStroke accelerator = (KeyStroke) getValue(Action.ACCELERATOR_KEY);
    if (accelerator != null) {
    	String acceleratorText = "";
    	int modifiers = accelerator.getModifiers();
    	if (modifiers > 0) {
    		acceleratorText = InputEvent.getModifiersExText(modifiers);
    		String acceleratorDelimiter = UIManager.getString("MenuItem.acceleratorDelimiter");
    		acceleratorText += acceleratorDelimiter != null ? acceleratorDelimiter : "+";
    	}
    	// Example: "ctrl S" with the default delimiter yields "Ctrl+S", so a short description
    	// "Save" becomes the tooltip "Save (Ctrl+S)". Without modifiers only the key text is
    	// appended.
    	acceleratorText += KeyEvent.getKeyText(accelerator.getKeyCode());
    	if (!acceleratorText.isEmpty()) {
    		tooltip = (tooltip != null ? tooltip + " " : "") + "(" + acceleratorText + ")";
    	}
    }
    button.setToolTipText(tooltip);

    // A click does not request focus, so the component the action works on keeps keyboard focus.
    button.setRequestFocusEnabled(false); // do not accept focus
    button.setEnabled(isEnabled());

    button.addActionListener(this);
    button.addMouseListener(getStatusBarUpdater());

    addPropertyChangeListener(new ButtonActionChangedListener(button, this));

    JavaHelp.setHelpID(button, getHelpCtx());
  }

  /**
   * Gets context for action (selected nodes, for example). An implementation that
   * handles a small thing with global context may avoid using context at all.
   *
   * @return the context or <code>null</code> if there is no context
   */
  public Object getContext() {
    return contextRef != null ? contextRef.get() : null;
  }

  /**
   * Sets context for action. This method should be called immediately after {@link #getSingleton(java.lang.Class, Object) }.
   *
   * @param context The context to give to the action.
   */
  void setContext(Object context) {
    if (context != null) {
      contextRef = new WeakReference<>(context);
    } else {
      contextRef = null;
    }
  }

  /**
   * Returns mouse listener that updates the status bar
   *
   * @return The mouse listener.
   */
  protected MouseListener getStatusBarUpdater() {
    // One listener per action is shared by all its presenters and created lazily. Because the
    // field is transient, it is rebuilt after deserialization.
    if (statusBarUpdater == null) {
      statusBarUpdater = new StatusBarUpdater();
    }
    return statusBarUpdater;
  }

  /**
   * Menu items created by SystemAction.
   */
  private static class ActionMenuItem extends JMenuItem {
    /**
     * Clears the status bar's hint text in this override.
     * @param event The event of click on the menu item.
     */
    @Override
    protected void fireActionPerformed(ActionEvent event) {
      // The hover hint is cleared before the listeners run, so it is not left showing while the
      // action executes.
      setHintText(null);
      super.fireActionPerformed(event);
    }
  }


  /**
   * Toolbar buttons created by SystemAction.
   */
  private static class ActionToolbarButton extends ToolbarButton {
    public ActionToolbarButton(Icon icon) {
      super(icon);
    }

    /**
     * Clears the status bar's hint text in this override.
     * @param event The event of click on the button.
     */
    @Override
    protected void fireActionPerformed(ActionEvent event) {
      setHintText(null);
      super.fireActionPerformed(event);
    }
  }



  private class StatusBarUpdater extends MouseAdapter {
    @Override
    public void mouseEntered(MouseEvent e) {
      // The long description is preferred. If both descriptions are null, the hint is cleared.
      String desc = (String) getValue(Action.LONG_DESCRIPTION);

      if (desc == null) {
        desc = (String) getValue(Action.SHORT_DESCRIPTION);
      }

      setHintText(desc);
    }

    @Override
    public void mouseExited(MouseEvent e) {
      setHintText(null);
    }
  }

  protected static class ButtonActionChangedListener extends AbstractActionPropertyChangeListener {
    public ButtonActionChangedListener(AbstractButton b, Action a) {
      super(b, a);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
      String propertyName = e.getPropertyName();
      final AbstractButton button = (AbstractButton) getTarget();

      // getTarget gives null once the component is gone, and the listener then unregisters itself.
      // A dead presenter therefore keeps one listener on the action until the next property
      // change.
      if (button == null) { // Component already gc'd unregister listener
        Action action = (Action) e.getSource();
        action.removePropertyChangeListener(this);
      } else {
        switch (propertyName) {
          case Action.NAME: {
            String text = (String) e.getNewValue();
            button.setText(text);
            button.repaint();
            break;
          }
          case Action.SHORT_DESCRIPTION: {
            String text = (String) e.getNewValue();
            button.setToolTipText(text);
            break;
          }
          // "enabled" is fired by AbstractAction.setEnabled. "booleanState" is fired by
          // subclasses, and its value must be a Boolean.
          case "enabled": {
            Boolean enabledState = (Boolean) e.getNewValue();
            button.setEnabled(enabledState);
            button.repaint();
            break;
          }

          case Action.SMALL_ICON: {
            Icon icon = (Icon) e.getNewValue();
            button.setIcon(icon);
            button.invalidate();
            button.repaint();
            break;
          }

          case "booleanState": {
            // Sync toggle state
            Boolean selectedState = (Boolean) e.getNewValue();
            button.setSelected(selectedState);
            button.repaint();
            break;
          }

          case Action.MNEMONIC_KEY: {
            Integer mn = (Integer) e.getNewValue();
            button.setMnemonic(mn.intValue());
            button.invalidate();
            button.repaint();
            break;
          }
        }
      }
    }
  }


  protected static class MenuItemActionChangedListener extends AbstractActionPropertyChangeListener {
    public MenuItemActionChangedListener(JMenuItem mi, Action a) {
      super(mi, a);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
      String propertyName = e.getPropertyName();
      JMenuItem menuItem = (JMenuItem) getTarget();

      if (menuItem == null) { // Component already gc'd unregister listener
        Action action = (Action) e.getSource();
        action.removePropertyChangeListener(this);
      } else {
        switch (propertyName) {
          case Action.NAME: {
            String text = (String) e.getNewValue();
            menuItem.setText(text);
            menuItem.repaint();
            break;
          }

          case "enabled": {
            Boolean enabledState = (Boolean) e.getNewValue();
            menuItem.setEnabled(enabledState);
            menuItem.repaint();
            break;
          }

          case Action.SMALL_ICON: {
            Icon icon = (Icon) e.getNewValue();
            menuItem.setIcon(icon);
            menuItem.invalidate();
            menuItem.repaint();
            break;
          }

          case Action.MNEMONIC_KEY: {
            Integer mn = (Integer) e.getNewValue();
            menuItem.setMnemonic(mn.intValue());
            menuItem.invalidate();
            menuItem.repaint();
            break;
          }

          // For a plain menu item the state is ignored and only a repaint happens.
          case "booleanState": { // sync a check box menu item with a boolean
            if (menuItem instanceof JCheckBoxMenuItem) {
              JCheckBoxMenuItem checkBoxMenuItem = (JCheckBoxMenuItem) menuItem;
              Boolean selectedState = (Boolean) e.getNewValue();
              checkBoxMenuItem.setState(selectedState);
            }
            menuItem.repaint();
            break;
          }
        }
      }
    }
  }
}
