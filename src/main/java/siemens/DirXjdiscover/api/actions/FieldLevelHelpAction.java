package siemens.DirXjdiscover.api.actions;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Action to switch into a "Field Level Help Mode".
 */
public class FieldLevelHelpAction extends SystemAction {
    
    /**
     * Special button using CSH mechanism.
     */
    private final JButton button = new JButton();

    /**
     * Create a new FieldLevelHelpAction.
     */
    public FieldLevelHelpAction() {
        // The hidden button is never shown. It only carries the CSH tracker, if one could be
        // attached at construction.
        initFromBundle("FieldLevelHelp");
        
        // put the field-level help tracker to the button:
        JavaHelp.addCSHTrackerToButton(button);
    }

    /**
     * {@inheritDoc}
     */
    public HelpCtx getHelpCtx() {
        return new HelpCtx(FieldLevelHelpAction.class);
    }

    /**
     * Perform this action.
     */
    public void actionPerformed(ActionEvent e) {
        // The tracker runs only if a HelpBroker existed when this action was constructed.
        button.doClick();
    }

}
