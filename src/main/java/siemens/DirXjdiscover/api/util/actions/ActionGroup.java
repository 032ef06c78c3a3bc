package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** 
 * Represents a group of Actions.  
 * This allows grouping related Actions into logical groups for placement 
 * e.g., on menus.  A group of Actions is presented in a popup menu 
 * as a cascading submenu.  
 *
 * <p>The group can be popup or not. If it's popup the group will 
 * appear as a submenu, if not the actions will be merged with
 * the parent group when it is converted to an array.</p>
 *
 */
public class ActionGroup extends SystemAction {

    /**
     * Name of the property for actions array of this group.
     */
    public static final String PROP_ACTIONS = "actions";
    
    /**
     * Name of the property to specify if the group should be on
     * popup menu only.
     */
    public static final String PROP_POPUP = "popup";
    
    /**
     * Name of the property to specify default action in the group.
     *
     * @see #setDefaultAction
     */
    public static final String PROP_DEFAULT_ACTION = "defaultAction";

    /** Actions field. */
    private final ArrayList<SystemAction> actionsArray;

    /** The type of the group */
    private boolean popup = false;

    /** Index of the default action in the group. */
    private int defaultAction = -1;
    
    /** 
     * Creates a new ActionGroup with null name and icon and
     * not displayed on popup menu.
     */
    public ActionGroup() {
        actionsArray = new ArrayList<SystemAction>();
    }

    /**
     * Creates a new ActionGroup with specified name and null icon. 
     * @param name  action name
     */
    public ActionGroup(String name) {
        super(name);
        actionsArray = new ArrayList<SystemAction>();
    }
    
    /**
     * Creates a new ActionGroup with specified name and icon. 
     * @param name  action name
     * @param icon  action icon 
     */
    public ActionGroup(String name, Icon icon) {
        super(name, icon);
        actionsArray = new ArrayList<SystemAction>();
    }
    
    /** 
     * Creates a new ActionGroup for specified SystemAction.
     *  
     * @param action SystemAction contained in the ActionGroup 
     */
    public ActionGroup(SystemAction action) {
        this(new SystemAction[] { action });
    }

    /** 
     * Creates new ActionGroup with array of SystemActions.
     *  
     * @param actions array of SystemActions contained in the ActionGroup
     */
    public ActionGroup(SystemAction[] actions) {
        this();
        // setActions fires PROP_ACTIONS here, before any listener can have been added.
        setActions(actions);
    }

    /** 
     * Tests whether this action group should be as a sub-menu or 
     * the items from the group should be merged with the whole menu.
     *
     * @return <CODE>true</CODE> if this action group should always
     *         be on popup menu otherwise <CODE>false</CODE>
     */
    public boolean isPopup() {
        return popup;
    }

    /**
     * Sets default value of <code>popup</code> property.
     *
     * @param popup <code>true</code> if this action group should always
     *         be on popup menu otherwise <code>false</code>
     */
    public void setPopup(boolean popup) {
        boolean oldPopup = this.popup;
        this.popup = popup;
        firePropertyChange(PROP_POPUP, oldPopup, popup);
    }

    /**
     * Return index of default action in this group.
     *
     * @return Index of default action.
     * @see #setDefaultAction
     */
    public int getDefaultAction() {
        return defaultAction;
    }

    /**
     * Set default action.
     *
     * @param defaultAction Index of default action in the action group.
     * @see #getDefaultAction
     */
    public void setDefaultAction(int defaultAction) {
        int oldDefaultAction = this.defaultAction;
        // The index is not checked against the action count. -1, the initial value, means no
        // default action.
        this.defaultAction = defaultAction;
        firePropertyChange(PROP_DEFAULT_ACTION, oldDefaultAction, defaultAction);
    }

    /**
     * Returns number of actions in this group.
     *
     * @return number of actions
     */
    public int getActionCount() {
        return actionsArray.size();
    }

    /**
     * Returns action at a given index.
     *
     * @param index index of the action
     * @return action at the desired position
     */
    public SystemAction getAction(int index) {
        return actionsArray.get(index);
    }

    /**
     * Set action at a given index.
     *
     * @param index index of the action
     * @param action the action to be set.
     */
    public void setAction(int index, SystemAction action) {
        // Unlike addAction, this neither rejects duplicates nor fires PROP_ACTIONS.
        actionsArray.set(index, action);
    }

    /**
     * Get array of all actions in the group.
     */
    public SystemAction[] getActions() {
        // For a non-empty group, toArray allocates a new array, so callers can change it without
        // affecting the group.
        if (actionsArray.size() > 0)
            return actionsArray.toArray(SystemAction.EMPTY_ARRAY);
        else
            return SystemAction.EMPTY_ARRAY;
    }

    /**
     * Set actions to this action group.
     *
     * @param actions array of actions
     */
    public void setActions(SystemAction[] actions) {
        actionsArray.clear();
        // A null array throws NullPointerException after the group has already been cleared.
        // Duplicates in the array are kept.
        actionsArray.ensureCapacity(actions.length);
        Collections.addAll(actionsArray, actions);
        // No old or new value is passed; listeners must call getActions to see the new contents.
        firePropertyChange(PROP_ACTIONS, null, null);
    }

    /**
     * Check whether this group contains a certain action.
     *
     * @param action the action
     * @return true if the action is there
     */
    public boolean containsAction(SystemAction action) {
        return actionsArray.contains(action);
    }

    /**
     * Gives an index of an action.
     *
     * @param action the action to search for
     * @return the index of the action or <code>-1</code> if it was not found
     */
    public int indexOfAction(SystemAction action) {
        return actionsArray.indexOf(action);
    }

    /**
     * Adds new action at first free index.
     *
     * @param action the new action
     */
    public void addAction(SystemAction action) {
        // Duplicates, judged by equals, are ignored silently and fire no event.
        if (!actionsArray.contains(action)) {
            actionsArray.add(action);
            firePropertyChange(PROP_ACTIONS, null, null);
        }
    }

    /**
     * Adds new action at specified index.
     *
     * @param index index where to add action
     * @param action the action to be added
     */
    public void addAction(int index, SystemAction action) {
        if (!actionsArray.contains(action)) {
            // An out-of-range index is clamped rather than rejected, e.g. -3 becomes 0, and 9
            // becomes 2 in a group of two.
            if (index < 0)
                index = 0;
            else if (index > actionsArray.size())
                index = actionsArray.size();
            actionsArray.add(index, action);
            firePropertyChange(PROP_ACTIONS, null, null);
        }
    }

    /**
     * Remove a certain action.
     *
     * @param action the action to be removed
     */
    public void removeAction(SystemAction action) {
        // Fires only when something was removed; remove(Object) removes just the first equal
        // entry.
        if (actionsArray.contains(action)) {
            actionsArray.remove(action);
            firePropertyChange(PROP_ACTIONS, null, null);
        }
    }

    /**
     * Remove action at given index.
     *
     * @param index index of the action to be removed
     */
    public void removeAction(int index) {
        // An invalid index throws IndexOutOfBoundsException before any event is fired.
        actionsArray.remove(index);
        firePropertyChange(PROP_ACTIONS, null, null);
    }
    
    /**
     * Remove all actions.
     */
    public void removeAllActions() {
        if (actionsArray.size() > 0) {
            actionsArray.clear();
            firePropertyChange(PROP_ACTIONS, null, null);
        }
    }
    
    /** Converts the group to array. Collapses nested groups and 
     * adds delimiters between groups.
     *
     * @return Array of all SystemActions in this group and collapsed groups.
     */
    public SystemAction[] toArray() {
        ArrayList<SystemAction> arr = new ArrayList<SystemAction>();

        // Null entries in the result stand for separators, e.g. [A, G, D] with G a non-popup group
        // of B and C gives [A, null, B, C, null, D].
        expandGroup(arr, this);

        // drop a trailing delimiter
        if (arr.size() > 0 && arr.get(arr.size()-1) == null) 
            arr.remove(arr.size()-1);

        if (arr.size() > 0)
            return arr.toArray(SystemAction.EMPTY_ARRAY);
        else
            return SystemAction.EMPTY_ARRAY;
    }

   /**
    * Adds delimiters between groups, skips empty groups and
    * also adds nested non-popup groups to the parent group
    */
    private void expandGroup(ArrayList<SystemAction> arr, ActionGroup group) {
        SystemAction[] actions = group.getActions();
        // An empty group contributes neither items nor separators.
        if (actions.length == 0) {
            return;
        }

        // adds delimiter if nesessary
        if (arr.size() > 0 && arr.get(arr.size()-1) != null) {
            arr.add(null);
        }

        for (SystemAction action : actions) {
            // Non-popup groups are flattened recursively and popup groups stay one entry for a
            // submenu. A group must not contain itself through non-popup nesting, or the recursion
            // never ends.
            if (action instanceof ActionGroup && ! ((ActionGroup) action).isPopup())
                expandGroup(arr, (ActionGroup) action);
            else
                arr.add(action);
        }

        // adds a delimiter behind the this group
        if (arr.size() > 0) {
            if (arr.get(arr.size()-1) != null)
                arr.add(null);
        }

    }


    /*
     * IMPLEMENTATION of Action-like methods
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /** 
     * Return <code>null</code>.
     */    
    @Override
    public JMenuItem getMenuPresenter() {
        // A group has no plain menu presentation, only a popup one.
        return null;
    }
    
    /** 
     * Returns menu with items for this ActionGroup.
     */    
    @Override
    public JMenuItem getPopupPresenter() {
        // Uses getActions, not toArray, so nested non-popup groups are passed as they are, without
        // flattening or separators.
        JMenu menu = SystemAction.createMenu(getActions());
        initJMenuItem(menu);
        return menu;
    }
    
    /** 
     * Returns null.
     */    
    @Override
    public JComponent getToolbarPresenter() {
        return null;
    }
}
