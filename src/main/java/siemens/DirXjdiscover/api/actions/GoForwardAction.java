/*
 * Go-forward action that only passes the key "GoForward" to initFromBundle and names its help
 * context; all else is inherited.
 */
package siemens.DirXjdiscover.api.actions;

import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.CallbackSystemAction;

/** Action to go to next window.
 */
public class GoForwardAction extends CallbackSystemAction {
    
    public GoForwardAction() {
        super();
        initFromBundle("GoForward");
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(GoForwardAction.class);
    }
    
}
