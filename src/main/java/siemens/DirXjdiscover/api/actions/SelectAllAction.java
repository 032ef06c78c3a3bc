package siemens.DirXjdiscover.api.actions;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.cookies.SelectAllCookie;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.TopComponentAction;
import siemens.DirXjdiscover.api.windows.TopComponent;

/** Select all items in the active <code>TopComponent</code>.
 * <p>
 * To do so, it simply invokes the <code>SelectAllCookie</code> found in
 * the active <code>TopComponent</code> or any visible
 * <code>TopComponent</code> that is related to it.  It is up to the
 * cookie to select all entries.
 * @see SelectAllCookie
 * @see siemens.DirXjdiscover.api.windows.TopComponent
 * @see siemens.DirXjdiscover.api.util.actions.SystemAction
 */
public class SelectAllAction extends TopComponentAction
{
    /**
     * Initializes the action from the bundle entries for "SelectAll".
     */
    public SelectAllAction()
    {
        initFromBundle("SelectAll");
    }

    protected boolean enable(TopComponent activated)
    {
        // enable and performAction share one lookup, so the action is enabled exactly when
        // performAction will find a target.
        return findSelectAllTopComponent(activated) != null;
    }

    protected void performAction(ActionEvent e, TopComponent activated)
    {
        TopComponent tc = findSelectAllTopComponent(activated);
        if (tc == null)
            return;

        SelectAllCookie selectAllCookie = (SelectAllCookie)tc.getCookie(SelectAllCookie.class);
        if (selectAllCookie != null)
        {
            selectAllCookie.selectAll();
            // Focus moves to the component whose items were selected, which may be a related
            // component rather than the active one.
            tc.requestFocus();
        }           
    }

    private TopComponent findSelectAllTopComponent(TopComponent activated)
    {
        if (activated == null)
        	return null;
        
        // The active component is accepted without a visibility check; related components count
        // only while they are visible.
        if (activated.getCookie(SelectAllCookie.class) != null)
            return activated;
      
        TopComponent[] tcs = activated.getRelatedTopComponents();
        // The first matching related component, in array order, is used.
        for (int i = 0; i < tcs.length; i++)
        {
            if (tcs[i].getCookie(SelectAllCookie.class) != null &&
                tcs[i].isVisible())
                return tcs[i];
        }
        
        return null;
    }

    @Override
	public HelpCtx getHelpCtx()
  {
        return new HelpCtx(SelectAllAction.class);
  }

}
