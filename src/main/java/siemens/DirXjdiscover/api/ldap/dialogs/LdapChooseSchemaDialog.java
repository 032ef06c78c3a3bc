/*
 * Offers loading an LDAP schema from an LDIF file after reading it from a directory server has
 * failed. Construction fills the server host into the failure text, Browse fills the file field
 * through a file chooser limited to LDIF files, and OK parses the named file. The parsed schema is
 * kept for getSchema, and the dialog only proceeds through the base OK handling when parsing
 * succeeded.
 */
package siemens.DirXjdiscover.api.ldap.dialogs;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

import netscape.ldap.LDAPSchema;

import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Dialog to choose if the user wants to load or init schema from the server or from a file
 */
public class LdapChooseSchemaDialog extends JBaseDialog {

    //
    // Instance Data
    //
    
    /**
     * Schema if a schema was loaded with this dialog
     */
    private LDAPSchema schema;
    
    //
    //GUI 
    //
    private JLabel failedLabel;
    private JxLabel schemaFileLabel;
    private JnbTextField schemaFileField;
    private JxButton browseButton;
    
    /**
     * Creates new <code>LdapChooseSchemaDialog</code> with given owner.
     * @param owner The owner of the new dialog, can be <code>null</code>
     * @param host host name of the directory server, where we try to read schema from
     *
     */
    public static LdapChooseSchemaDialog newDialog(Component owner, String host) {
        LdapChooseSchemaDialog dlg = null;
        
        // A non-window owner is replaced by its window, and the concrete window type selects the
        // matching constructor.
        owner = ownerWindowForComponent(owner);
        if (owner instanceof Dialog) {
            dlg = new LdapChooseSchemaDialog((Dialog)owner, host);
        }
        else {
             dlg = new LdapChooseSchemaDialog((Frame)owner, host);
        } 
        return dlg;
    }

    /** Creates a modal dialog with Frame as owner. */
    public LdapChooseSchemaDialog(Frame owner, String host) {
        super(owner, true);
        init(host);
    }
    
    /** Creates a modal dialog with Dialog as owner. */
    public LdapChooseSchemaDialog(Dialog owner, String host) {
        super(owner, true);
        init(host);
    }
    
    /**
     * Relies on initComponents having already set the {0} pattern; for example, host "ldap1" gives
     * the text Failed to read schema from server "ldap1".
     */
    private void init(String host) {
        failedLabel.setText(MessageFormat.format(failedLabel.getText(), new Object[] {host}));
    }

    public String getFileName() {
        return schemaFileField.getText();
    }
    
    public void setFileName(String fileName) {
        schemaFileField.setText(fileName);
    }

    public LDAPSchema getSchema() {
        return schema;
    }
    
    private void browse() {
        // The chooser opens at the currently entered path, shows "OK" as its approve button text,
        // and updates the field only when the user approves a selection.
        JFileChooser fileChooser = new JFileChooser(getFileName());
        fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        fileChooser.setDialogTitle(BundleUtil.getString(LdapChooseSchemaDialog.class, "LdapChooseSchemaDialog.browse.title")); //$NON-NLS-1$
        fileChooser.setFileFilter(new LDIFFileFilter());
        int returnVal = fileChooser.showDialog(this, "OK"); //$NON-NLS-1$
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            
            setFileName(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    @Override
    protected void okButtonActionPerformed(ActionEvent e) {
        String fileName = getFileName();

        try {
            // Assigned only when the read succeeds, so a failed attempt leaves the earlier value
            // in place.
            schema = LdapUtil.readSchemaFromFile(fileName);
        }
        catch (IOException ex) {
            String msg = BundleUtil.getFormatedString(LdapChooseSchemaDialog.class, "LdapChooseSchemaDialog.readFailed", new Object[] { fileName,  ex.getMessage() }); //$NON-NLS-1$
            JMessageBox.showInformationDialog(this, msg, getTitle());
            // Returning here keeps the dialog open so that the user can correct the path.
            return;
        }
        // The base OK handling runs only after the schema has been read.
        super.okButtonActionPerformed(e);
    }

    @Override
    protected void initComponents() {
        
        failedLabel = new JLabel();
        schemaFileLabel = new JxLabel();
        schemaFileField = new JnbTextField();
        browseButton = new JxButton();
        
        CellConstraints cc = new CellConstraints();
        
        setTitle("Initialize Schema"); //$NON-NLS-1$
        Container contentPanel = getContentPanel();
        // Column 1 grows to fill the width and column 3 holds the button; rows 2 and 4 are gaps,
        // so content sits in rows 1, 3 and 5.
        contentPanel.setLayout(new FormLayout(
            new ColumnSpec[] {
                new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
               FormFactory.DEFAULT_COLSPEC
            },
            new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.PARAGRAPH_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.LINE_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC
            }
        ));

        failedLabel.setText("Failed to read schema from server \"{0}\"."); //$NON-NLS-1$
        contentPanel.add(failedLabel, cc.xywh(1, 1, 2, 1));

        schemaFileLabel.setText("text"); //$NON-NLS-1$
        schemaFileLabel.setTextWithMnemonic("Continue using &schema from file?"); //$NON-NLS-1$
        schemaFileLabel.setLabelFor(schemaFileField);
        contentPanel.add(schemaFileLabel, cc.xywh(1, 3, 2, 1));

        schemaFileField.setColumns(30);
        schemaFileField.setMandatory(true);
        // The mandatory path field sits in the growing column, with the Browse button beside it in
        // row 5.
        contentPanel.add(schemaFileField, cc.xy(1, 5));

        browseButton.setText("text"); //$NON-NLS-1$
        browseButton.setTextWithMnemonic("&Browse..."); //$NON-NLS-1$
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browse();
            }
        });
        contentPanel.add(browseButton, cc.xy(3, 5));

    }

    /**
     * Lets the chooser show directories, so the user can navigate, and files ending in ".ldif" in
     * any letter case: "Schema.LDIF" is accepted and "schema.txt" is not.
     */
    private static class LDIFFileFilter extends FileFilter {
        @Override
        public boolean accept(File f) {
            if (f == null) {
                return false;
            }
            if (f.isDirectory()) {
                return true;
            }

            String name = f.getName().toLowerCase();
            return name.endsWith(".ldif"); //$NON-NLS-1$
        }

        @Override
        public String getDescription() {
            return BundleUtil.getString(LdapChooseSchemaDialog.class, "LdapChooseSchemaDialog.browse.filter"); //$NON-NLS-1$
        }
    }
    

}
