/*
 * Clears the lock on one directory entry's account by removing its pwdAccountLockedTime and
 * pwdFailureTime attributes. enable accepts only a single LdapEntryNode on a connected, writable
 * server that supports a specific server control and exposes the ldap.pwdAccountLockedTime
 * property. performAction sends the change as one modify request over the server's connection.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;

import siemens.DirXjdiscover.api.ldap.LdapConnection;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class LdapUnlockAccountAction extends LdapServerSupportAction
{
	//~ Constructors --------------------------------------------------------------------------------
	
	public LdapUnlockAccountAction()
	{
		super(true);
		initFromBundle("LdapUnlockAccount");
	}

	//~ Methods -------------------------------------------------------------------------------------
	
	public HelpCtx getHelpCtx()
	{
		return new HelpCtx(LdapUnlockAccountAction.class);
	}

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
		if (!ldapServerSupport.isServerControlSupported("1.3.6.1.4.1.42.2.27.8.5.1")) {
			return false;
		}
		if (!(activatedNodes[0] instanceof LdapEntryNode)) {
			return false;
		}
		LdapEntryNode ldapNode = (LdapEntryNode)activatedNodes[0];
		// Only pwdAccountLockedTime is checked here; pwdFailureTime is removed as well without its
		// own check.
		if (null == ldapNode.getPropertyDescriptor("ldap.pwdAccountLockedTime")) {
			return false;
		}
		return true;
	}
	
	protected void performAction(ActionEvent e, LdapServerSupport ldapServerSupport, Node[] activatedNodes)
	{
        Window owner = SystemAction.getSourceWindow(e);
		// The cast holds because enable allowed exactly one LdapEntryNode.
		LdapEntryNode ldapNode = (LdapEntryNode)activatedNodes[0];
		LdapConnection ldapConnection = ldapServerSupport.getLdapConnection();

		// Add a dummy value first so that the following delete of the whole attribute succeeds
		LDAPAttribute lockedTimeValue = new LDAPAttribute("pwdAccountLockedTime", "20000101000000Z");
		LDAPAttribute lockedTimeAttr = new LDAPAttribute("pwdAccountLockedTime");
		LDAPModification lockedTimeReset = new LDAPModification(LDAPModification.ADD, lockedTimeValue);
		LDAPModification lockedTimeClear = new LDAPModification(LDAPModification.DELETE, lockedTimeAttr);
		LDAPAttribute failureTimeValue = new LDAPAttribute("pwdFailureTime", "20000101000000Z");
		LDAPAttribute failureTimeAttr = new LDAPAttribute("pwdFailureTime");
		LDAPModification failureTimeReset = new LDAPModification(LDAPModification.ADD, failureTimeValue);
		LDAPModification failureTimeClear = new LDAPModification(LDAPModification.DELETE, failureTimeAttr);
		
		try {
			// The four modifications go in this order as one modify request, which LDAP applies as
			// a unit. Each attribute first gets a value and is then deleted whole; if any step
			// fails, none takes effect.
			ldapConnection.modify(ldapNode.getDN(), new LDAPModification[]{lockedTimeReset, lockedTimeClear, failureTimeReset, failureTimeClear});
		}
		catch (LDAPException ex) {
			String msg = LdapUtil.buildErrorMessage(ex);
			JMessageBox.showInformationDialog(owner, msg);
		}
	}
}
