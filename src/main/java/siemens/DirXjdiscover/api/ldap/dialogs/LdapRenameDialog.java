package siemens.DirXjdiscover.api.ldap.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;

import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapRDN;
import siemens.DirXjdiscover.api.swing.DialogUtilities;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 *
 * Dialog for naming ObjectClass instances.
 *
 * <p>
 *
 * e.g. <code>renameDlg.setRDN("organization=Example");</code> <br>
 * <code>renameDlg.setObjectClasses({"organization"});</code> <br>
 * <code>int retval = renameDlg.showModal(this);</code> <br>
 * <code>if (InfoDialog.OK_RETURN == retval) {</code> <br>
 * <code>  // get changed data</code> <br>
 * <code>  String rdn = renameDlg.getRDN();</code> <br>
 * <code>}</code> <br>
 *
 */
public class LdapRenameDialog extends JBaseDialog {

    public JnbLdapRDN rdnField;
    private JCheckBox checkBox;

    /* --------------------------- Factories ------------------------------ */
    
    /**
     * Create a new Rename Dialog for VerifyObject and ObjectClass instances.
     *
     * @param owner The owner of the dialog.
     * @return     The new dialog instance.
     */
    public static LdapRenameDialog newDialog(Component owner) {

        // Any owner that is not a Dialog is cast to Frame, so a null owner reaches the Frame
        // constructor as null.
        owner = ownerWindowForComponent(owner);

        if (owner instanceof Dialog) {
            return new LdapRenameDialog((Dialog) owner);
        }

        return new LdapRenameDialog((Frame) owner);
    }

    /* ---------------------- Constructor/Destructor --------------------------- */

    /** Constructs a modal dialog with the given owner frame.
     */
    public LdapRenameDialog(Frame owner) {
        super(owner, true);
    }

    /** Constructs a modal dialog with the given owner dialog.
     */
    public LdapRenameDialog(Dialog owner) {
        super(owner, true);
    }

    @Override
    public void show() {
        // The title and layout are rebuilt on every show, so an RDN set since the last showing
        // appears in the title and size.
        updateTitle();
        pack();
        super.show();
    }

    /* -------------------- public method ------------------------------------- */

    public LdapServerSupport getLdapServerSupport() {
        // The RDN, object class and server accessors all delegate to rdnField, which
        // initComponents creates.
        return rdnField.getLdapServerSupport();
    }

    public void setLdapServerSupport(LdapServerSupport ldapServerSupport) {
        rdnField.setLdapServerSupport(ldapServerSupport);
    }

    public String[] getObjectClasses() {
        return rdnField.getObjectClasses();
    }

    public void setObjectClasses(String[] objectClasses) {
        rdnField.setObjectClasses(objectClasses);
    }

    public void setRDN(String rdn) {
        rdnField.setRDN(rdn);
    }

    public String getRDN() {
        return rdnField.getRDN();
    }

    public void setDeleteOldRDN(boolean deleteOldRDN) {
        checkBox.setSelected(deleteOldRDN);
    }

    public boolean isDeleteOldRDN() {
        return !checkBox.isSelected();
    }

    /* ----------------- private method -------------------------- */
    private void updateTitle() {
        String title = BundleUtil.getString(LdapRenameDialog.class,
                "LdapRenameDialog.Form.title");
        // The bundle pattern's {0} takes the current RDN. For example, a pattern "Rename {0}" with
        // RDN "o=Example" gives "Rename o=Example".
        setTitle(MessageFormat.format(title, getNameForTitle()));
    }

    private String getNameForTitle() {
        return getRDN();
    }
    
    @Override
    protected void initComponents() {

        // load resources
        ResourceBundle bundle = BundleUtil.getBundle(LdapRenameDialog.class);

        rdnField = new JnbLdapRDN();

        // grow the dialog when the RDN field needs more height
        rdnField.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {

                // The dialog only grows and never shrinks, and its width is kept. For example, at
                // 400x200 with a preferred height of 240 it becomes 400x240.
                Dimension preferredSize = getPreferredSize();
                Dimension size = getSize();

                if (preferredSize.getHeight() > getHeight()) {
                    setSize(new Dimension(size.width, preferredSize.height));
                    validate();
                }
            }
        });

        // The field spans both grid columns and stretches horizontally only.
        contentPanel.add(rdnField,
                new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                JBaseDialog.DEFAULT_INSETS, 0, 0));


        checkBox = new JCheckBox();
        checkBox.setText(bundle.getString("LdapRenameDialog.deleteOldRDN.text"));
        // The checkbox goes in row 1, below the RDN field.
        contentPanel.add(checkBox, newFieldConstraints(0, 1));
    
        // add glue
        DialogUtilities.addGridBagLayoutFiller(contentPanel, null);

        // set help context
        setHelpCtx(new HelpCtx(LdapRenameDialog.class));
    }
}
