/*
 * Opens the server management dialog from the menu or from a node. It takes the server group of
 * the first activated node that implements ILdapServerSupportNode and hands it to the dialog
 * before showing it; with no such node the group stays null.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapManageServersDialog;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * Action: Dialog für die Liste der Server bzw. deren Konfiguration aufrufen. <br>
 * Entweder über Top-Menu anzuwählen oder über einen Node, der das
 * ILdapServerSupportNode-Interface implementiert.
 *
 */

public class LdapManageServersAction extends SystemAction
{
    /**
     * Konstruktor.
     */
    public LdapManageServersAction()
    {
        initFromBundle("LdapManageServersAction");
    }

    public HelpCtx getHelpCtx()
    {
        return new HelpCtx(LdapManageServersAction.class);
    }

    public void actionPerformed(ActionEvent e)
    {
        String serverGroup = null;
        Node[] nodes = TopComponent.getRegistry().getActivatedNodes();
        // Only the first matching node counts; later server nodes in the selection are ignored,
        // and an empty selection leaves serverGroup null.
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof ILdapServerSupportNode) {
                serverGroup = ((ILdapServerSupportNode) nodes[i]).getLdapServerSupport().getServerGroup();
                break;
            }
        }

        Window owner = SystemAction.getSourceWindow(e);
        LdapManageServersDialog dlg = LdapManageServersDialog.newDialog(owner, null);
        dlg.setServerGroup(serverGroup);
        dlg.show();
    }
}
