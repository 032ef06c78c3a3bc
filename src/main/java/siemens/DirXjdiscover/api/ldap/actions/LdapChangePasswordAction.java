/*
 * Offers a password-change command for an LDAP server connection. It is enabled only while that
 * server is connected and bound with simple authentication, and when run it opens the server
 * support's change-password dialog over the window that sent the event.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class LdapChangePasswordAction extends LdapServerSupportAction
{
    public LdapChangePasswordAction()
    {
        super(true);
        initFromBundle("LdapChangePassword");
    }

    public HelpCtx getHelpCtx()
    {
        return new HelpCtx( LdapChangePasswordAction.class );
    }

    protected boolean enable( LdapServerSupport ldapServerSupport )
    {
        // only for simple authentication
        return ldapServerSupport.isConnected() &&
            ( ldapServerSupport.getAuthentication() == LdapServerProfile.Bind.AUTH_SIMPLE );
    }

    protected void performAction( ActionEvent e, LdapServerSupport ldapServerSupport, Node[] activatedNodes )
    {
        // The dialog is parented to the window the action event came from, so it opens over
        // whichever window started the command.
        Window owner = SystemAction.getSourceWindow( e );
        ldapServerSupport.showChangePasswordDialog( owner );
    }
}
