package siemens.DirXjdiscover.api.actions;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/** Action to show the Help content.
 */
public class HelpAction extends SystemAction {
    
    /** Create a new HelpAction.
     */
    public HelpAction() {
        super();
        initFromBundle("Help");
    }

    /** Get the context for the help for this action.
     * @return the help context
     */
    public HelpCtx getHelpCtx() {
        return new HelpCtx(HelpAction.class);
    }

    public void actionPerformed(ActionEvent e) {
        // A TopManager must be installed, or getDefault throws InternalError. This opens the help
        // set's home ID.
        JavaHelp javaHelp = TopManager.getDefault().getJavaHelp();
        javaHelp.showDefault();
    }

}
