/*
 * Go-home action that only passes the key "GoHome" to initFromBundle and names its help context;
 * all else is inherited.
 */
package siemens.DirXjdiscover.api.actions;

import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.CallbackSystemAction;

/** Action to go to home window.
 */
public class GoHomeAction extends CallbackSystemAction {
    
    public GoHomeAction() {
        super();
        initFromBundle("GoHome");
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(GoHomeAction.class);
    }
    
}
