/*
 * Opens a password-reset dialog for exactly one directory entry. enable accepts only a single
 * LdapEntryNode on a connected, writable server that supports a specific server control, and only
 * when the node exposes both the ldap.userPassword and ldap.pwdReset properties. performAction
 * then gives that entry's DN and the server connection to LdapResetPasswordDialog.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapResetPasswordDialog;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class LdapResetPasswordAction extends LdapServerSupportAction
{
	//~ Constructors --------------------------------------------------------------------------------
	
	public LdapResetPasswordAction()
	{
		super(true);
		initFromBundle("LdapResetPassword");
	}

	//~ Methods -------------------------------------------------------------------------------------
	
	public HelpCtx getHelpCtx()
	{
		return new HelpCtx(LdapResetPasswordAction.class);
	}

	/**
	 * This override replaces the base enable entirely, so it repeats the unique-server lookup
	 * itself; each failed check returns false at once.
	 */
	protected boolean enable(Node[] activatedNodes)
	{
		if (activatedNodes.length != 1) {
			return false;
		}
		LdapServerSupport ldapServerSupport = LdapServerSupportAction.getUniqueServerSupportFromNodes(activatedNodes);
		if (null == ldapServerSupport) {
			return false;
		}
		if (!ldapServerSupport.isConnected() || ldapServerSupport.isReadOnly()) {
			return false;
		}
		if (!ldapServerSupport.isServerControlSupported("1.3.6.1.4.1.42.2.27.8.5.1")) { //$NON-NLS-1$
			return false;
		}
		if (!(activatedNodes[0] instanceof LdapEntryNode)) {
			return false;
		}
		LdapEntryNode ldapNode = (LdapEntryNode)activatedNodes[0];
		if (null == ldapNode.getPropertyDescriptor("ldap.userPassword") || //$NON-NLS-1$
			null == ldapNode.getPropertyDescriptor("ldap.pwdReset")) { //$NON-NLS-1$
			return false;
		}
		return true;
	}
	
	protected void performAction(ActionEvent e, LdapServerSupport ldapServerSupport, Node[] activatedNodes)
	{
        Window owner = SystemAction.getSourceWindow(e);
		LdapResetPasswordDialog dlg = (LdapResetPasswordDialog)LdapResetPasswordDialog.newDialog(owner);
		LdapEntryNode ldapNode = (LdapEntryNode)activatedNodes[0];
		// The selected entry's DN goes to the dialog as its bind DN, together with the server's
		// existing connection.
		dlg.setBindDN(ldapNode.getDN());
		dlg.setLdapConnection(ldapServerSupport.getLdapConnection());
		dlg.show();
	}
}
