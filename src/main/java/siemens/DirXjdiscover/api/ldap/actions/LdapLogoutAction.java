/*
 * Logs out from an LDAP server by disconnecting its server support, ignoring the event and the
 * nodes. enable offers it only while connected, the reverse of the login action's check.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Action, um sich von einem Ldap-Server abzumelden.
 *
 */

public class LdapLogoutAction extends LdapServerSupportAction
{
    /**
     * Konstruktor.
     */
    public LdapLogoutAction()
    {
        super(true);
        initFromBundle("LdapLogout");
    }

    public HelpCtx getHelpCtx()
    {
        return new HelpCtx(LdapLogoutAction.class);
    }

    protected boolean enable(LdapServerSupport ldapServerSupport)
    {
        return ldapServerSupport.isConnected();
    }

    protected void performAction(ActionEvent e, LdapServerSupport ldapServerSupport, Node[] activatedNodes)
    {
        ldapServerSupport.disconnect();
    }
}
