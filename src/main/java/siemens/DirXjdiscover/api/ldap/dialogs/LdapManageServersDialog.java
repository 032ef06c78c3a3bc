package siemens.DirXjdiscover.api.ldap.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Implementation of the "Manage Ldap Servers" dialog. Use by passing in an instance of
 * {@link siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager}.
 * The Manage Ldap Servers dialog will then edit the profiles in the profile manager object.
 */
public class LdapManageServersDialog extends JBaseDialog {

    private LdapManageServersPanel manageServersPanel;
    private ResourceBundle bundle;

    /**
     * Creates a new instance of this modal dialog with given serverProfileManager to work with.
     * @param ancestor parent component for this dialog.
     * @param manager The ldap server profile manager to work with.
     * @return New <code>LdapManageServersDialog</code> object.
     */
    public static LdapManageServersDialog newDialog(Component ancestor, LdapServerProfileManager manager) {
        // Resolves the component to its owning window. Anything that is not a Dialog is cast to
        // Frame.
        ancestor = ownerWindowForComponent(ancestor);
        if (ancestor instanceof Dialog) {
            return new LdapManageServersDialog((Dialog) ancestor, manager);
        } else {
            return new LdapManageServersDialog((Frame) ancestor, manager);
        }
    }

    /** Creates a new instance of this modal dialog with given parent and serverProfileManager to work with.
     * @param parent the parent of this window
     * @param manager The LDAP server profile manager to work with. */
    public LdapManageServersDialog(Frame parent, LdapServerProfileManager manager) {
        // The dialog is always modal.
        super(parent, true);
        init(manager);
    }

    /** Creates a new instance of this modal dialog with given parent and serverProfileManager to work with.
     * @param parent the parent of this window
     * @param manager The LDAP server profile manager to work with. */
    public LdapManageServersDialog(Dialog parent, LdapServerProfileManager manager) {
        super(parent, true);
        init(manager);
    }


    public String getServerGroup() {
        return manageServersPanel.getServerGroup();
    }


    public void setServerGroup(String serverGroup) {
        manageServersPanel.setServerGroup(serverGroup);
    }
    

    /**
     * Runs after the superclass constructor has built the panel in initComponents, so the manager
     * is handed to an existing panel.
     */
    private void init(LdapServerProfileManager manager) {
        manageServersPanel.setServerProfileManager(manager);
        setSizePersistence(true);
    }

    // JBaseDialog
    
    protected void initComponents() {
        // The superclass creates contentPanel, buttonPanel and closeButton, so it has to run
        // first.
        super.initComponents();
        bundle = BundleUtil.getBundle(LdapManageServersDialog.class);
        setTitle(bundle.getString("LdapManageServersDialog.Form.title")); // NOI18N
        manageServersPanel = new LdapManageServersPanel();
        contentPanel.add(manageServersPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, DEFAULT_INSETS, 0, 0));
        // The default buttons are replaced by a single close button; changes are made in the panel
        // itself.
        buttonPanel.removeAll();
        buttonPanel.add(closeButton);
        setHelpCtx(new HelpCtx(LdapManageServersDialog.class));
    }
}
