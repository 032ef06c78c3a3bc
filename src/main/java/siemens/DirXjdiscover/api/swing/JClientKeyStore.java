package siemens.DirXjdiscover.api.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;

import siemens.DirXjdiscover.api.beans.BeanActions;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;

/**
 * The <code>JClientKeyStore</code> is used for selecting a client keystore.
 */
public class JClientKeyStore extends JButtonContainer {

    /**
     * Type code for PKCS12 key stores.
     */
    public static final String TYPE_PKCS12 = "pkcs12";

    /**
     * Type code for JKS key stores.
     */
    public static final String TYPE_JKS = "jks";

    /**
     * Type code for PKCS#11 key stores.
     */
    public static final String TYPE_PKCS11 = "pkcs11";

    /**
     * Type code for file based key stores. This is UI-only and never used internally.
     */
    private static final String TYPE_FILE = "file";

    /**
     * Settings key for last client keystore directory.
     */
    private static final String KEY_LAST_CLIENT_KEYSTORE_DIRECTORY = "lastClientKeystoreDirectory";

    /**
     * Settings key for last client keystore chooser dialog size.
     */
    private static final String KEY_LAST_CLIENT_KEYSTORE_CHOOSER_SIZE = "lastClientKeystoreChooserSize";

    /**
     * Main panel.
     */
    private final JPanel panel;

    /**
     * Type box.
     */
    private final JxComboBox typeField;

    /**
     * File path display text field.
     */
    private final JnbTextField textField;

    /**
     * Button for invoking the JFileChooser
     */
    private final JBeanButton chooseButton;

    /**
     * The client keystore string. This is in the format of "&lt;type&gt;;&lt;path&gt;".
     */
    private String clientKeystore;

    /**
     * Last file key store string, used for type change restoration.
     */
    private String lastFileKeystore;

    /**
     * Constructor.
     */
    public JClientKeyStore() {
        /*
         * Create type combo box.
         */
        typeField = new JxComboBox();
        // The box offers only the file and PKCS#11 entries; PKCS#12 and JKS keystores both show as
        // the file entry. The prototype value sizes the box instead of a scan over its items.
        typeField.setEnableAltMinimumWidth(true);
        typeField.setPrototypeDisplayValue(TYPE_FILE);
        typeField.addItem(TYPE_FILE);
        typeField.addItem(TYPE_PKCS11);

        /*
         * Set localized names.
         */
        typeField.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // Items stay raw type codes, so selection checks compare codes; only their
                // rendering is localized.
                if (TYPE_FILE.equals(value)) {
                    value = BundleUtil.getString(JClientKeyStore.class, "JClientKeyStore.type.file");
                } else if (TYPE_PKCS11.equals(value)) {
                    value = BundleUtil.getString(JClientKeyStore.class, "JClientKeyStore.type.pkcs11");
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });

        /*
         * Add selection listener.
         */
        typeField.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Changing the selection also fires a DESELECTED event for the old item, which is
                // ignored.
                if (e.getStateChange() != ItemEvent.SELECTED)
                    return;
                Object type = e.getItem();

                /*
                 * Restore the last file keystore when switching back to the file type.
                 */
                if (TYPE_PKCS11.equals(type)) {
                    // PKCS#11 needs no path, so the value is the bare type code.
                    setClientKeystore(TYPE_PKCS11);
                } else if (TYPE_FILE.equals(type)) {
                    // Switching back restores the last file-based value, or null if there was
                    // none.
                    setClientKeystore(lastFileKeystore);
                }
                typeChanged();
            }
        });

        /*
         * Create text field.
         */
        textField = new JnbTextField() {
            @Override
            protected ActionGroup getPopupActions() {
                ActionGroup popupActions = super.getPopupActions();
                // The delete action is rebuilt each time the popup actions are requested. It has
                // no keyboard shortcut and is enabled only while a value is set.
                BeanActions.DeleteValueAction deleteValueAction = new BeanActions.DeleteValueAction(this);
                deleteValueAction.putValue(Action.ACCELERATOR_KEY, null);
                deleteValueAction.setEnabled(getClientKeystore() != null);
                popupActions.addAction(deleteValueAction);
                return popupActions;
            }

            // Clearing goes through setClientKeystore, so the type box falls back to the file
            // entry and listeners get a property change.
            public void deleteValue() {
                setClientKeystore(null);
            }
        };
        // Read-only: the value changes only through the chooser, the type box or the delete
        // action.
        textField.setEditable(false);

        /*
         * Install layout panel.
         */
        panel = new JPanel(new BorderLayout(5, 0));
        panel.add(typeField, BorderLayout.WEST);
        panel.add(textField, BorderLayout.CENTER);
        add(panel);

        /*
         * Create the choose button.
         */
        chooseButton = new JBeanButton();
        chooseButton.setText("...");
        chooseButton.setToolTipText(
                BundleUtil.getString(JClientKeyStore.class, "JClientKeyStore.chooseButton.toolTipText"));
        chooseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseClientKeystore();
            }
        });

        /*
         * Add the ChooseButton as a button attachment
         */
        addButton(chooseButton);
    }

    /**
     * Returns the client keystore string.
     *
     * @return client keystore
     */
    public String getClientKeystore() {
        return clientKeystore;
    }

    /**
     * Sets the client keystore string.
     *
     * @param clientKeystore
     */
    public void setClientKeystore(String clientKeystore) {
        String oldClientKeystore = this.clientKeystore;
        this.clientKeystore = clientKeystore;

        /*
         * Set keystore type.
         */
        String type = keystoreType(clientKeystore);
        // PKCS#12, JKS, null and any unrecognized type all select the file entry.
        if (!TYPE_PKCS11.equals(type)) {
            type = TYPE_FILE;
        }
        // Only file-based values, including null, are remembered, so leaving PKCS#11 can restore
        // them. This comes before the type box changes, whose listener restores this value.
        if (TYPE_FILE.equals(type)) {
            lastFileKeystore = clientKeystore;
        }
        typeField.setSelectedItem(type);

        /*
         * Update UI components.
         */
        String displayString = toDisplayString(clientKeystore);
        textField.setText(displayString);
        textField.setToolTipText(displayString != null ? displayString : "(none)");
        firePropertyChange("clientKeystore", oldClientKeystore, clientKeystore);
    }

    /**
     * Converts a client keystore string to a display string.
     *
     * @param clientKeystore client keystore string
     * @return display string
     */
    public static String toDisplayString(String clientKeystore) {
        if (clientKeystore == null)
            return null;

        /*
         * Split it to the type and the path.
         */
        String[] strings = Utilities.split(clientKeystore, ';', '#');
        String type = Utilities.valueAt(strings, 0, null);
        String path = Utilities.valueAt(strings, 1, null);

        /*
         * Replace the type.
         */
        if (TYPE_PKCS12.equals(type)) {
            type = "PKCS#12";
        } else if (TYPE_JKS.equals(type)) {
            type = "JKS";
        } else if (TYPE_PKCS11.equals(type)) {
            type = BundleUtil.getString(JClientKeyStore.class, "JClientKeyStore.type.pkcs11");
        }

        /*
         * Prepend type to path if file-based.
         */
        String displayString;
        if (path != null) {
            displayString = type + ": " + path;
        } else {
            displayString = type;
        }
        return displayString;
    }

    /**
     * Return the keystore type of a client keystore string.
     *
     * @param clientKeystore - client keystore string
     *
     * @return TYPE_PKCS12, TYPE_JKS, TYPE_PKCS11, or <code>null</code>
     */
    public static String keystoreType(String clientKeystore) {
        // The first field is returned as is, so an unrecognized type code comes back unchanged
        // rather than null.
        return clientKeystore != null ? Utilities.valueAt(Utilities.split(clientKeystore, ';', '#'), 0, null) : null;
    }

    /**
     * Returns if the client keystore is mandatory.
     *
     * @return mandatory
     */
    public boolean isMandatory() {
        return textField.isMandatory();
    }

    /**
     * Sets if the client keystore is mandatory.
     *
     * @param mandatory mandatory
     */
    public void setMandatory(boolean mandatory) {
        // The text field is read-only, so mandatory handling for non-editable fields is switched
        // on first.
        textField.setHandleMandatoryIfNotEditable(true);
        textField.setMandatory(mandatory);
    }

    /**
     * Enables or disables the component.
     *
     * @param enabled enabled
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        chooseButton.setEnabled(enabled);
    }

    /**
     * Returns the number of columns.
     *
     * @return number of columns
     */
    public int getColumns() {
        return textField.getColumns();
    }

    /**
     * Sets the number of columns.
     *
     * @param columns number of columns
     */
    public void setColumns(int columns) {
        textField.setColumns(columns);
    }

    /**
     * Handles type change.
     */
    private void typeChanged() {
        // The panel is rebuilt on each change. For PKCS#11 the path field is dropped and the type
        // box takes the whole row; revalidate lays the panel out again.
        panel.removeAll();
        Object type = typeField.getSelectedItem();

        /*
         * Change layout according to type.
         */
        if (TYPE_FILE.equals(type)) {
            panel.add(typeField, BorderLayout.WEST);
            panel.add(textField, BorderLayout.CENTER);
        } else {
            panel.add(typeField, BorderLayout.CENTER);
        }
        panel.revalidate();
    }

    /**
     * Display dialog for choosing a client keystore file.
     */
    private void chooseClientKeystore() {
        /*
         * Get last directory and chooser size.
         */
        Settings settings = SettingsManager.getUserGeneralSettings();
        String lastDirectory = settings.getString(KEY_LAST_CLIENT_KEYSTORE_DIRECTORY);
        Dimension lastChooserSize = settings.getDimension(KEY_LAST_CLIENT_KEYSTORE_CHOOSER_SIZE);

        /*
         * Open file chooser dialog.
         */
        final ResourceBundle bundle = BundleUtil.getBundle(JClientKeyStore.class);
        // A null last directory lets JFileChooser start in its default directory.
        JFileChooser chooser = new JFileChooser(lastDirectory) {
            public void approveSelection() {
                File f = getSelectedFile();

                // A save dialog accepts typed names of files that do not exist, so those are
                // rejected here and the dialog stays open.
                if (!f.exists()) {
                    String format = bundle.getString("JClientKeyStore.fileNotFound");
                    String msg = MessageFormat.format(format, f.getPath());
                    JMessageBox.showInformationDialog(this, msg);
                    return;
                }

                // Returning without calling super keeps the dialog open.
                if (!checkClientKeystore(f)) {
                    return;
                }

                super.approveSelection();
            }
        };
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle(bundle.getString("JClientKeyStore.chooser.title"));
        chooser.setApproveButtonText(bundle.getString("JClientKeyStore.chooser.approve"));
        chooser.setFileFilter(new DefaultFileFilter(
                BundleUtil.getString(JClientKeyStore.class, "JClientKeyStore.chooser.FileFilter"), ".p12", ".pfx",
                ".jks"));
        if (lastChooserSize != null) {
            chooser.setPreferredSize(lastChooserSize);
        }
        int rc = chooser.showDialog(JClientKeyStore.this, null);

        /*
         * Save current directory and chooser size.
         */
        lastDirectory = chooser.getCurrentDirectory().getPath();
        settings.setString(KEY_LAST_CLIENT_KEYSTORE_DIRECTORY, lastDirectory);
        settings.setDimension(KEY_LAST_CLIENT_KEYSTORE_CHOOSER_SIZE, chooser.getSize());
        settings.flush();

        /*
         * Skip on CANCEL.
         */
        if (rc != JFileChooser.APPROVE_OPTION)
            return;

        File f = chooser.getSelectedFile();

        /*
         * Get file type and path.
         */
        String path = f.getPath();
        // The type comes from the extension, case-insensitively: ".p12" or ".pfx" give PKCS#12,
        // any other name gives JKS. For example, "Cert.PFX" is PKCS#12.
        String name = f.getName().toLowerCase();
        String type = TYPE_JKS;
        if (name.endsWith(".p12") || name.endsWith(".pfx")) {
            type = TYPE_PKCS12;
        }

        /*
         * Assemble clientKeystore string.
         */
        setClientKeystore(Utilities.join(new String[] { type, path }, ';', '#', true));
    }

    /**
     * Checks the chosen file. Currently every file is accepted.
     *
     * @param f chosen file
     * @return <code>true</code> if the file is ok
     */
    private boolean checkClientKeystore(File f) {
        // Always accepts; approveSelection calls it after the existence check.
        return true;
    }

}

// EOF
