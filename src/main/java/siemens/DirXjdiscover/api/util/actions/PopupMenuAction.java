package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** 
 * Represents a group of Actions.  
 * This allows grouping related Actions. A group of Actions is presented in a menu 
 * as a cascading submenu.   
 *
 */
public class PopupMenuAction extends SystemAction {

    /**
     * Stored by reference, not copied, and may be null.
     */
    private SystemAction[] actions;
    
    /**
     * Creates a new MenuAction with null name and icon.
     */
    public PopupMenuAction() {
    }
    
    /**
     * Creates new MenuAction with an array of SystemActions.
     *
     * @param actions array of SystemActions contained in the menu
     */
    public PopupMenuAction(SystemAction[] actions) {
        setActions(actions);
    }
    
    /**
     * Creates a new MenuAction with specified name and actions. 
     * @param name  action name
     * @param actions array of SystemActions contained in the menu
     */
    public PopupMenuAction(String name, SystemAction[] actions) {
        super(name);
        setActions(actions);
    }
    
    /**
     * Creates a new MenuAction with specified name, icon anda actions. 
     * @param name  action name
     * @param icon  action icon
     * @param actions array of SystemActions contained in the menu
     */
    public PopupMenuAction(String name, Icon icon, SystemAction[] actions) {
        super(name, icon);
        setActions(actions);
    }
    
    /**
     * Returns the actions in this group, or <code>null</code> if none
     * have been set.
     *
     * @return array of actions
     */
    public SystemAction[] getActions() {
        // Returns the stored array itself, so changes made by the caller are visible to later
        // presenters.
        return actions;
    }

    /**
     * Setup actions to this action group.
     *
     * @param actions array of actions
     */
    public void setActions(SystemAction[] actions) {
        this.actions = actions;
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
        // This action only has a popup presentation.
        return null;
    }
    
    /** Returns popup menu presentation of this system action
    */
    @Override
    public JMenuItem getPopupPresenter() {
        return createMenuPresenter(true);
    }

    private JMenuItem createMenuPresenter (boolean popup) {
        // The menu is built from the current array on each call, so setActions affects only
        // presenters created afterwards. No flattening or separators are added, unlike
        // ActionGroup.toArray.
        JMenu menu = SystemAction.createMenu(actions);
        initJMenuItem (menu);
        return menu;
    }
    
    /** 
     * Returns null.
     */    
    @Override
    public JComponent getToolbarPresenter() {
        // No toolbar presentation is offered.
        return null;
    }
}
