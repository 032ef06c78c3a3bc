package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.ToolbarToggleButton;

/**
 * Boolean state action is a action that holds a true or false state.
 * That action is presented according to the state (as for example
 * a JToggleButton or a check box menu item).
 * 
 */
public class BooleanStateAction extends SystemAction {
    
    /**
     * Name of the property for state.
     *
     * @see #setBooleanState
     * @see #getBooleanState
     */ 
    public static final String PROP_BOOLEAN_STATE = "booleanState"; // NOI18N

    /** The private state of the state action holds */
     private boolean state = true;
    
    /** 
     * Create new BooleanStateAction.
     */    
    public BooleanStateAction() {
    }
    
    /**
     * Creates a new BooleanStateAction with specified name and null icon. 
     * @param name  action name
     */    
    public BooleanStateAction(String name) {
        // The state starts as true for every constructor.
        super(name);
    }

    /**
     * Creates a new BooleanStateAction with specified name and icon. 
     * @param name  action name
     * @param icon  action icon 
     */
    public BooleanStateAction(String name, Icon icon) {
        super(name, icon);
    }
    
    /**
     * Returns the actual boolean state of this booleanStateAction.
     */ 
    public boolean getBooleanState() {
        return state;
    }
    
    /**
     * Sets the actual boolean state of this booleanStateAction.
     */ 
    public void setBooleanState (boolean state) {
        this.state = state;
        // The state is also stored as a value under PROP_BOOLEAN_STATE; getBooleanState reads only
        // the field.
        putValue(PROP_BOOLEAN_STATE, state ? Boolean.TRUE : Boolean.FALSE);
    }
    
    /** 
     * Toggles the boolean state.
     *
     * @param e ignored
     */ 
    @Override
    public void actionPerformed(ActionEvent e) {
        // Unlike NodeAction, this does not check TopManager.isTopManagerAvailable first.
        TopManager.getDefault().setStatusText(null);
        setBooleanState (!getBooleanState());
    }
    
    /** 
     * Returns JCheckBoxMenuItem.
     */    
    @Override
    public JMenuItem getMenuPresenter() {
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
        // The check box starts with the state at the time the presenter is created.
        menuItem.setState(getBooleanState());
        initJMenuItem(menuItem);
        return menuItem;
    }
    
    /** 
     * Returns JCheckBoxMenuItem.
     */    
    @Override
    public JMenuItem getPopupPresenter() {
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
        menuItem.setState(getBooleanState());
        initJMenuItem(menuItem);
        return menuItem;
    }
    
    /** 
     * Returns JToggleButton
     */    
    @Override
    public JComponent getToolbarPresenter() {
        // The cast throws ClassCastException if the SMALL_ICON value is set to something other
        // than an Icon.
        JToggleButton button = new ToolbarToggleButton(
            (Icon)getValue(SMALL_ICON),
            getBooleanState()
        );
        initAbstractButton(button);
        return button;
    }
}
