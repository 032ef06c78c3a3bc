package siemens.DirXjdiscover.api.util.actions;

import java.awt.event.ActionEvent;

/**
 * Performer for <code>CallbackSystemAction</code>. Action performer are
 * able to be connected to the CallbackSystemAction.
 *
 */
public interface ActionPerformer {

    /** 
     * Called when the reference system action instance is performed.
     * @param ev the event performed
     * @param action the SystemAction instance this performer is connected to.
     */
    public void performAction (ActionEvent ev, SystemAction action);
}
