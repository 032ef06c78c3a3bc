/*
 * Go-back action that only passes the key "GoBack" to initFromBundle and names its help context;
 * all else comes from CallbackSystemAction.
 */
package siemens.DirXjdiscover.api.actions;

import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.CallbackSystemAction;

/** Action to go back to previous window.
 */
public class GoBackAction extends CallbackSystemAction {
    
    public GoBackAction() {
        super();
        initFromBundle("GoBack");
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(GoBackAction.class);
    }

}
