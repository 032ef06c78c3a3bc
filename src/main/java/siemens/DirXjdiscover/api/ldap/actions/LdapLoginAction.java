/*
 * Logs in to an LDAP server through the bind dialog of its server support. enable offers the
 * action only while not connected. performAction shows the dialog and stops if it returns false.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Action, um sich an einem Ldap-Server anzumelden.
 *
 */

public class LdapLoginAction extends LdapServerSupportAction
{
    /**
     * Konstruktor.
     */
    public LdapLoginAction()
    {
        super(true);
        initFromBundle("LdapLogin");
    }

    public HelpCtx getHelpCtx()
    {
        return new HelpCtx(LdapLoginAction.class);
    }

    protected boolean enable(LdapServerSupport ldapServerSupport)
    {
        return !ldapServerSupport.isConnected();
    }

    protected void performAction(ActionEvent e, LdapServerSupport ldapServerSupport, Node[] activatedNodes)
    {
        Window owner = SystemAction.getSourceWindow(e);
        if (!ldapServerSupport.showBindDialog(owner)) {
            return;
        }

        // The connection state is checked again after the dialog before an expand is fired on the
        // first activated node.
        if (ldapServerSupport.isConnected()) {
            activatedNodes[0].fireExpandNode();
        }
    }
}
