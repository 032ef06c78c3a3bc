/*
 * A tree chooser dialog for picking an LDAP destination DN. Selecting a node in the inherited tree
 * view copies the node's DN, or its name for nodes without a DN, into a mandatory text field below
 * the tree. Each text change, and each new DNAllowedHook, re-checks that field through the
 * optional hook, which can set or clear an external error message. newDialog builds the dialog for
 * a Dialog or a Frame owner.
 */
package siemens.DirXjdiscover.api.ldap.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.dialogs.NodeTreeChooserDialog;
import siemens.DirXjdiscover.api.ldap.ILdapDNNode;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDN;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionListener;
import siemens.DirXjdiscover.api.util.BundleUtil;

public class LdapTreeChooserDialog extends NodeTreeChooserDialog {

    /**
     * @return newly created Dialog, depending on the type of the owner window
     */
    public static NodeTreeChooserDialog newDialog(Component owner) {
        LdapTreeChooserDialog dlg = null;
        // The component is first resolved to its owner window; anything that is not a Dialog is
        // cast to Frame.
        owner = ownerWindowForComponent(owner);
        if (owner instanceof Dialog) {
            dlg = new LdapTreeChooserDialog((Dialog) owner);
        } else {
            dlg = new LdapTreeChooserDialog((Frame) owner);
        }
        return dlg;
    }

    public LdapTreeChooserDialog(final Frame owner) {
        super(owner);
    }

    public LdapTreeChooserDialog(final Dialog owner) {
        super(owner);
    }

    /**
     * Returns the text field's current value, which the user may have typed or edited by hand
     * rather than picked in the tree.
     */
    public String getDestination() {
        String dn = newDestinationDN.getDN();
        return dn;
    }

    public void setDNAllowedHook(DNAllowedHook dnAllowedHook) {
        this.dnAllowedHook = dnAllowedHook;
        // The current DN is checked at once against the new hook, or the message is cleared when
        // the hook is null.
        updateStatus();
    }

    @Override
    protected void initComponents() {
        // The superclass must build the tree view and contentPanel first, since both are used
        // below.
        super.initComponents();
        ResourceBundle bundle = BundleUtil.getBundle(LdapTreeChooserDialog.class);
        Insets insets = new Insets(3, 3, 3, 3);
        newDestinationLabel = new JnbLabel();
        newDestinationDN = new MyJnbLdapDN();
        labelPanel = new JPanel();

        setTitle(bundle.getString("LdapTreeChooserDialog.title")); // NOI18N
        this.getNodeTreeView().addNodeSelectionListener(new NodeSelectionListener() {

            public void valueChanged(NodeSelectionEvent e) {
                // Only the first selected node is used; an empty or null selection clears the
                // field.
                Node nodes[] = e.getNodes();
                if (null != nodes && nodes.length > 0) {
                    Node node = nodes[0];
                    String dn = null;
                    if (node instanceof ILdapDNNode) {
                        dn = ((ILdapDNNode) node).getDN();
                    } else {
                        dn = node.getName();
                    }
                    newDestinationDN.setDN(dn);
                } else {
                    newDestinationDN.setDN(null);
                }
            }
        });
        labelPanel.setLayout(new GridBagLayout());

        newDestinationLabel.setLabelFor(newDestinationDN);
        newDestinationLabel.setTextWithMnemonic(bundle.getString("LdapTreeChooserDialog.newDestinationLabel.text")); // NOI18N
        labelPanel.add(newDestinationLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

        newDestinationDN.setMandatory(true);
        newDestinationDN.setShowButtons(false);
        newDestinationDN.setColumns(30);
        labelPanel.add(newDestinationDN, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        // The DN row sits in the south area of the content panel, under the tree.
        contentPanel.add(labelPanel, java.awt.BorderLayout.SOUTH);
    }

    private JnbLabel newDestinationLabel;
    private MyJnbLdapDN newDestinationDN;
    protected JPanel labelPanel;
    private DNAllowedHook dnAllowedHook;

    private void updateStatus() {
        // With no hook, or with a DN the hook accepts, the message is cleared; a rejected DN shows
        // the hook's last error message.
        if (null != dnAllowedHook) {
            if (!dnAllowedHook.dnAllowed(newDestinationDN.getDN())) {
                setExternalErrorMessage(dnAllowedHook.getLastErrorMessage());
            } else {
                setExternalErrorMessage(null);
            }
        } else {
            setExternalErrorMessage(null);
        }
    }

    // re-checks the entered DN against the hook on every text change
    private class MyJnbLdapDN extends JnbLdapDN {

        @Override
        protected void textChanged() {
            // The superclass handles the change first, so the check then sees the DN as it stands
            // after the new text.
            super.textChanged();
            updateStatus();
        }
    }
}
