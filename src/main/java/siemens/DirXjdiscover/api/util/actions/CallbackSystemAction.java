package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.TopManager;

/**
 * Callback system action is a action that holds a delegation mechanism.
 * That way the action can be seen as a reference action to other actions.
 * That action can be connected to another 
 * ActionPerformer which business method is be associated with the 
 * system action.
 * 
 */
public abstract class CallbackSystemAction extends SystemAction {

    /** action performer for handling the real action trigered by
     * the system action insance
     */
    private ActionPerformer performer;
    
    /** 
     * Create new CallbackSystemAction. By default the action
     * sets its enable state to false.
     */    
    public CallbackSystemAction() {
        super();
        // Disabled until a performer is attached, because actionPerformed does nothing without
        // one.
        setEnabled(false);
    }
    
    /**
     * Creates a new CallbackSystemAction with specified name and null icon. 
     * By default the action sets its enable state to false.
     * @param name  action name
     */
    public CallbackSystemAction(String name) {
        super(name);
        setEnabled(false);
    }
    
    /**
     * Creates a new CallbackSystemAction with specified name and icon. 
     * By default the action sets its enable state to false.
     * @param name  action name
     * @param icon  action icon 
     */
    public CallbackSystemAction(String name, Icon icon) {
        super(name, icon);
        setEnabled(false);
    }
    
    /**
     * Gives the action performer instance currently connected to this
     * system action instace.
     */
    public ActionPerformer getActionPerformer() {
        return performer;
    }
    
    /**
     * Sets a action performer to the system action instance. The
     * performer can be null which makes the
     * system action insatnce disabled. The enable state changes whenever
     * the performer changed (setActionPerformer) is called 
     * @param performer action performer implementation
     */
    public void setActionPerformer(ActionPerformer performer) {
        this.performer = performer;
        // The enabled state follows only whether a performer is present. Replacing one performer
        // with another keeps the action enabled.
        setEnabled(performer != null);
    }
    
    /** 
     * Calls the action performer assigned with the system action.
     *
     * @param e action event passed to the action performer
     */ 
    @Override
    public void actionPerformed(ActionEvent e) {
        // clear the status text before performing
        TopManager.getDefault().setStatusText(null);
        // Still needed, since setEnabled can be called directly and enable the action with no
        // performer.
        if (performer != null)
            performer.performAction(e, this);
    }
}
