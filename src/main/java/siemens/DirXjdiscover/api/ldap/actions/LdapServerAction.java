/*
 * Shows the server dialog of the LdapServerSupport shared by the selected nodes. It keeps the base
 * class's enable, so any selection whose server-support nodes all use one support enables it, and
 * it registers no server listener.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class LdapServerAction extends LdapServerSupportAction
{
	//~ Constructors --------------------------------------------------------------------------------
	
	public LdapServerAction()
	{
		super(false);
		initFromBundle("LdapServer");
	}

	//~ Methods -------------------------------------------------------------------------------------
	
	public HelpCtx getHelpCtx()
	{
		return new HelpCtx(LdapServerAction.class);
	}

	protected void performAction(ActionEvent e, LdapServerSupport ldapServerSupport, Node[] activatedNodes)
    {
        Window owner = SystemAction.getSourceWindow(e);
        ldapServerSupport.showServerDialog(owner);
    }
}
