package siemens.DirXjdiscover.api.ldap.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import siemens.DirXjdiscover.api.beans.JnbPasswordField;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.beans.JLdapServerProfile;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.DialogUtilities;
import siemens.DirXjdiscover.api.swing.ErrorHandlerPanel;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JClientKeyStore;
import siemens.DirXjdiscover.api.swing.JHistoryComboBox;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.PKCS11Utils;

import solutions.dirx.common.ui.themes.Theme;

/**
 * Modal dialog that selects a server profile and collects a bind DN or client keystore plus a
 * password. It connects through LdapServerSupport and closes only after a successful bind. Bind
 * DNs are remembered per profile in the "LdapServer" user settings.
 */
public class LdapBindDialog extends JBaseDialog
{
    /**
     * Return status if this dialog is closed by an anonymous bind.
     */
    public static final int RET_ANONYMOUS = 2;


    /**
     * X-coordinate of the label column.
     */
    protected static final int LABEL_GRID_X = 0;


    /**
     * X-coordinate of the field column.
     */
    protected static final int FIELD_GRID_X = 1;


    /**
     * The name of the LDAP server settings.
     */
    private static final String SETTINGS_NAME = "LdapServer";


    /**
     * Settings key suffix for the last bind DN.
     */
    private static final String KEY_LAST_BIND_DN = ".lastBindDN";


    /**
     * Settings key suffix for the list of previously used bind DNs.
     */
    private static final String KEY_BIND_DN_HISTORY = ".bindDNHistory";


    /**
     * The next free grid y coordinate.
     */
    protected int nextGridY;


    /**
     * The text used for the OK button in <em>standard</em> mode.
     */
    private String okText;


    /**
     * The mnemonic used for the OK button in <em>standard</em> mode.
     */
    private int okMnemonic;


    /**
     * The bind DN used for anonymous binds.
     */
    private String anonymousBindDN;


    /**
     * The text appended to the default bind DN in the DN selection box.
     */
    private String defaultBindDNExtension;


    /**
     * Label containing an icon.
     */
    private JLabel iconLabel;


    /**
     * Label for the server field.
     */
    private JxLabel serverLabel;


    /**
     * A panel displaying the server profile field and an error icon.
     */
    private ErrorHandlerPanel serverFieldPanel;


    /**
     * Combo box displaying the server profiles.
     */
    private JLdapServerProfile serverField;


    /**
     * Label for the distinguished name text field.
     */
    private JxLabel dnLabel;


    /**
     * Text field displaying the distinguished name of the server user.
     */
    private JHistoryComboBox dnTextField;


    /**
     * Label for the client keystore field.
     */
    private JxLabel clientKeyStoreLabel;


    /**
     * The client keystore field
     */
    private JClientKeyStore clientKeyStoreField;


    /**
     * Label for the password text field.
     */
    private JxLabel passwordLabel;


    /**
     * Text field for the password.
     */
    private JnbPasswordField passwordField;


    /**
     * Button for performing an anonymous bind.
     */
    private JxButton anonymousButton;


    /**
     * The LdapServerSupport used by this dialog.
     */
    private transient LdapServerSupport ldapServerSupport;


    /**
     * Creates a new LDAP binding dialog with the specified parent frame.
     *
     * @param owner The parent frame or <code>null</code> if there
     *              isn't a parent frame.
     */
    public LdapBindDialog(Frame owner)
    {
        super(owner, true);
    }


    /**
     * Creates a new LDAP binding dialog with the specified parent dialog.
     *
     * @param owner The parent dialog.
     */
    public LdapBindDialog(Dialog owner)
    {
        super(owner, true);
    }


    /**
     * Creates a new LDAP binding dialog with the appropriate parent.
     *
     * @param owner The parent component to search for the parent frame or dialog.
     * @return The new LDAP binding dialog.
     */
    public static LdapBindDialog newDialog(Component owner)
    {
        // Any owner window that is not a Dialog is cast to Frame, so the owner must resolve to a
        // Frame, a Dialog or null.
        owner = ownerWindowForComponent(owner);
        return owner instanceof Dialog ? new LdapBindDialog((Dialog)owner) :
            new LdapBindDialog((Frame)owner);
    }


    /**
     * Returns the LdapServerSupport used by this dialog.
     *
     * @return The LdapServerSupport used by this dialog.
     */
    public LdapServerSupport getLdapServerSupport()
    {
        return ldapServerSupport;
    }


    /**
     * Sets the LdapServerSupport used by this dialog.
     *
     * @param ldapServerSupport The LdapServerSupport to be
     *        used by this dialog.
     */
    public void setLdapServerSupport(LdapServerSupport ldapServerSupport)
    {
        this.ldapServerSupport = ldapServerSupport;
        // ldapServerSupport must not be null. A null server group leaves the combo box's current
        // group untouched.
        if (ldapServerSupport.getServerGroup() != null) {
            serverField.setServerGroup(ldapServerSupport.getServerGroup());
        }
    }


    /**
     * Sets the locked server profile.
     *
     * @param serverProfile     The locked server profile.
     * @param showServerButtons <code>true</code> to show the properties button
     *                          of the server profile combo box.
     */
    public void setLockedServerProfile(LdapServerProfile serverProfile, boolean showServerButtons)
    {
        // The combo box is reduced to this single profile and disabled, so the user cannot switch
        // servers. The manage button is always hidden.
        serverField.removeAllServerProfiles();
        serverField.addServerProfile(serverProfile);
        serverField.setSelectedServerProfile(serverProfile);
        serverField.setEnabled(false);
        serverField.setShowPropertiesButton(showServerButtons);

        serverField.setShowManageButton(false);
    }


    /**
     * Sets the default server profile.
     *
     * @param serverProfileName The name of the default server profile.
     */
    public void setDefaultServerProfile(String serverProfileName)
    {
        serverField.setSelectedServerProfile(serverProfileName);
    }


    /**
     * Returns the server profile.
     *
     * @return The selected server name or <code>null</code>, if nothing has been selected.
     */
    public LdapServerProfile getLdapServerProfile()
    {
        return serverField.getSelectedServerProfile();
    }


    /**
     * Returns the bind DN.
     *
     * @return The name of the server user or <code>null</code>.
     */
    public String getBindDN()
    {
        return (String)dnTextField.getSelectedItem();
    }


    /**
     * Returns the server password.
     *
     * @return The password.
     */
    public String getBindPassword()
    {
        return new String(passwordField.getPassword());
    }


    /**
     * Returns the client keystore.
     *
     * @return The client keystore used for SASL EXTERNAL authentication.
     */
    public String getClientKeystore()
    {
        return clientKeyStoreField.getClientKeystore();
    }


    /**
     * Initializes the variables of this dialog.
     */
    protected void initVariables()
    {
        // Form rows start at 2. The icon label is added first with default constraints and sits
        // above them.
        nextGridY = 2;
    }


    /**
     * Initializes the components of this dialog.
     */
    protected void initComponents()
    {
        ResourceBundle bundle = BundleUtil.getBundle(LdapBindDialog.class);

        // The standard OK text and mnemonic are captured before updateOKButton can replace them
        // with the anonymous button's, so they can be restored later.
        okText = okButton.getText();
        okMnemonic = okButton.getMnemonic();
        anonymousBindDN = bundle.getString("LdapBindDialog.anonymousBindDN");
        defaultBindDNExtension = bundle.getString("LdapBindDialog.defaultBindDNExtension");

        iconLabel = new JLabel();
        serverLabel = new JxLabel();
        serverFieldPanel = new ErrorHandlerPanel(new BorderLayout());
        serverField = new JLdapServerProfile();
        dnLabel = new JxLabel();
        dnTextField = new JHistoryComboBox();
        clientKeyStoreLabel = new JxLabel();
        clientKeyStoreField = new JClientKeyStore();
        passwordLabel = new JxLabel();
        passwordField = new JnbPasswordField();
        anonymousButton = new JxButton();

        setTitle(bundle.getString("LdapBindDialog.Form.title"));

        // The icon appears only in non-flat themes. requireNonNull fails at once if the image
        // resource is missing.
        if (!Theme.isFlat()) {
            iconLabel.setIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/siemens/DirXjdiscover/api/resources/ldap/bind.jpg"))));
            GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = 2;
            c.insets = new Insets(3, 3, 7, 3);
            contentPanel.add(iconLabel, c);
        }

        serverLabel.setTextWithMnemonic(bundle.getString("LdapBindDialog.serverLabel.text"));
        serverLabel.setLabelFor(serverField);
        contentPanel.add(serverLabel, newLabelConstraints(LABEL_GRID_X, nextGridY));

        serverField.setMandatory(true);
        serverField.addPropertyChangeListener("selectedServerProfile",
            e -> serverProfileChanged((LdapServerProfile) e.getNewValue()));
        serverField.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
            }


            // After the profile popup closes, focus moves to the field the user most likely has to
            // fill next.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
                focusDefaultComponent();
            }


            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });
        serverFieldPanel.add(serverField, BorderLayout.CENTER);
        contentPanel.add(serverFieldPanel, newFieldConstraints(FIELD_GRID_X, nextGridY));

        ErrorManager errorManager = serverFieldPanel.getErrorManager();
        // While the server field reports an error, the anonymous button is disabled.
        errorManager.registerComponentForDisabling(anonymousButton);

        nextGridY++;

        dnLabel.setTextWithMnemonic(bundle.getString("LdapBindDialog.dnLabel.text"));
        dnLabel.setLabelFor(dnTextField);
        contentPanel.add(dnLabel, newLabelConstraints(LABEL_GRID_X, nextGridY));

        dnTextField.setEditable(true);
        dnTextField.setMandatory(true);
        // The history lives in the "LdapServer" settings. Its key is set per profile in
        // serverProfileChanged.
        dnTextField.setSettingsName(SETTINGS_NAME);
        dnTextField.setRenderer(new BindDNComboBoxRenderer());
        contentPanel.add(dnTextField, newFieldConstraints(FIELD_GRID_X, nextGridY));

        nextGridY++;

        clientKeyStoreLabel.setTextWithMnemonic(bundle.getString("LdapBindDialog.clientKeyStoreLabel.text"));
        // The keystore row stays hidden until a SASL EXTERNAL profile is selected.
        clientKeyStoreLabel.setVisible(false);
        contentPanel.add(clientKeyStoreLabel, newLabelConstraints(LABEL_GRID_X, nextGridY));

        clientKeyStoreField.setColumns(20);
        clientKeyStoreField.setVisible(false);
        // Changing the keystore can switch the password row between password and PIN entry.
        clientKeyStoreField.addPropertyChangeListener("clientKeystore",
            e -> updatePasswordLabelAndField((String)e.getNewValue()));
        contentPanel.add(clientKeyStoreField, newFieldConstraints(FIELD_GRID_X, nextGridY));

        nextGridY++;

        passwordLabel.setTextWithMnemonic(bundle.getString("LdapBindDialog.passwordLabel.text"));
        passwordLabel.setLabelFor(passwordField);
        contentPanel.add(passwordLabel, newLabelConstraints(LABEL_GRID_X, nextGridY));

        passwordField.setColumns(20);
        passwordField.setMandatory(true);
        contentPanel.add(passwordField, newFieldConstraints(FIELD_GRID_X, nextGridY));

        nextGridY++;

        DialogUtilities.addGridBagLayoutFiller(contentPanel, null);

        anonymousButton.setTextWithMnemonic(bundle.getString("LdapBindDialog.anonymousButton.text"));
        anonymousButton.addActionListener(this::anonymousButtonActionPerformed);
        buttonPanel.add(anonymousButton, "usePreferredWidth");

        setHelpCtx(new HelpCtx(LdapBindDialog.class));

        // Runs last, once every component exists, so the initial form matches the preselected
        // profile.
        serverProfileChanged(serverField.getSelectedServerProfile());
    }


    /**
     * pack comes first so the final size is known when the dialog is centered on its owner.
     */
    public void show()
    {
        pack();
        setLocationRelativeTo(getOwner());

        super.show();
    }


    /**
     * Focuses the default component in the dialog.
     */
    protected void focusDefaultComponent()
    {
        String dn = getBindDN();
        // Focus goes to the password when a DN is already present or the DN field is hidden (SASL
        // EXTERNAL). Otherwise it goes to the DN field.
        if ((dn != null && dn.length() > 0) || !dnTextField.isVisible()) {
            passwordField.requestFocus();
        } else {
            dnTextField.requestFocus();
        }
    }


    /**
     * Flat themes use a fixed 500 x 200 size instead of the packed size.
     */
    public Dimension getPreferredSize()
    {
        if (Theme.isFlat()) {
            return new Dimension(500, 200);
        } else {
            return super.getPreferredSize();
        }
    }


    /**
     * Handles action events for the OK button.
     * It checks if the entered server user and password are valid, and only returns
     * from this dialog, if bind was successful.
     *
     * @param e The action event that caused this method to be called.
     */
    protected void okButtonActionPerformed(ActionEvent e)
    {
        LdapServerProfile serverProfile = serverField.getSelectedServerProfile();
        if (serverProfile == null) {
            return;
        }

        // authentication 1: anonymous bind
        if (serverProfile.getBind().getAuthentication() == LdapServerProfile.Bind.AUTH_ANONYMOUS) {
            anonymousButtonActionPerformed(e);
            return;
        }

        int authentication = serverProfile.getBind().getAuthentication();
        String bindDN = getBindDN();
        String bindPassword = getBindPassword();
        String clientKeystore = getClientKeystore();

        // The DN enters the history before connecting, so failed attempts are recorded too.
        dnTextField.addToHistory(bindDN);

        // When a connection already exists, the credentials are first tried on a separate
        // LdapServerSupport. The current connection is replaced only if that trial succeeds, and
        // the trial connection is then closed.
        if (ldapServerSupport.isConnected()) {
            LdapServerSupport lss = new LdapServerSupport();
            int result = lss.connect(this, serverProfile, authentication, bindDN, bindPassword, clientKeystore);

            // -2 closes the dialog with status 0. Any other result <= 0 clears the password and
            // keeps the dialog open for another try.
            if (result == -2) {
                doClose(0);
                return;
            }

            if (result <= 0) {
                passwordField.setText(null);
                passwordField.requestFocus();
                return;
            }

            lss.disconnect();
        }

        int result = ldapServerSupport.connect(this, serverProfile, authentication, bindDN, bindPassword,
            clientKeystore);

        if (result == -2) {
            doClose(0);
            return;
        }

        if (result <= 0) {
            passwordField.setText(null);
            passwordField.requestFocus();
            return;
        }

        // The last bind DN is stored only after a successful bind. The key is the profile name
        // plus ".lastBindDN", e.g. "Main.lastBindDN".
        Settings settings = SettingsManager.getUserSettings(SETTINGS_NAME, true);
        settings.setString(serverProfile.getName() + KEY_LAST_BIND_DN, bindDN);
        settings.flush();

        super.okButtonActionPerformed(e);
    }


    /**
     * Called if the selected profile changes.
     *
     * @param serverProfile The new profile with the changes or <code>null</code>, if nothing
     *                      is selected.
     */
    private void serverProfileChanged(LdapServerProfile serverProfile)
    {
        if (serverProfile != null) {
            // The history is per profile, e.g. key "Main.bindDNHistory" for profile "Main".
            dnTextField.setSettingsKey(serverProfile.getName() + KEY_BIND_DN_HISTORY);

            // authentication 1: anonymous, 3: SASL EXTERNAL
            boolean anonymous = serverProfile.getBind().getAuthentication() == LdapServerProfile.Bind.AUTH_ANONYMOUS;
            boolean saslExternal = serverProfile.getBind().getAuthentication() == LdapServerProfile.Bind.AUTH_SASL_EXTERNAL;

            // SASL EXTERNAL swaps the DN row for the keystore row. The mandatory flags follow
            // visibility so a hidden field never blocks OK.
            dnLabel.setVisible(!saslExternal);
            dnTextField.setVisible(!saslExternal);
            dnTextField.setMandatory(!saslExternal);

            clientKeyStoreLabel.setVisible(saslExternal);
            clientKeyStoreField.setVisible(saslExternal);
            clientKeyStoreField.setMandatory(saslExternal);

            // For anonymous binds the DN shows the anonymous placeholder and cannot be edited, and
            // the password is cleared and read-only.
            dnTextField.setEnabled(!anonymous);
            passwordField.setEditable(!anonymous);
            if (anonymous) {
                anonymousButton.setVisible(false);
                dnTextField.setSelectedItem(anonymousBindDN);
                clientKeyStoreField.setClientKeystore(null);
                passwordField.setText(null);
            } else if (saslExternal) {
                anonymousButton.setVisible(false);
                dnTextField.setSelectedItem(null);
                clientKeyStoreField.setClientKeystore(serverProfile.getBind().getClientKeystore());
                updatePasswordLabelAndField(serverProfile.getBind().getClientKeystore());
            } else {
                // The DN last used with this profile wins. The profile's configured DN is only the
                // fallback and is always offered in the history.
                String defaultBindDN = serverProfile.getBind().getBindDN();
                Settings settings = SettingsManager.getUserSettings(SETTINGS_NAME, true);
                String lastBindDN = settings.getString(serverProfile.getName() + KEY_LAST_BIND_DN, defaultBindDN);
                if (defaultBindDN != null) {
                    dnTextField.addToHistory(defaultBindDN, false);
                }
                dnTextField.setSelectedItem(lastBindDN);
                clientKeyStoreField.setClientKeystore(null);
                // The anonymous button is shown only if the profile allows anonymous binds.
                anonymousButton.setVisible(serverProfile.getBind().getAnonymousAllowed());
            }
            // In anonymous mode the OK button takes over the anonymous button's label and
            // mnemonic.
            updateOKButton(anonymous);
        } else {
            // With no profile selected, DN and password are locked and OK shows its standard text.
            dnTextField.setSettingsKey(null);
            dnTextField.setEnabled(false);
            passwordField.setEditable(false);
            updateOKButton(false);
        }

        // A profile colour tints the dialog background. Without one, the look-and-feel
        // "BasePanel.background" colour is used. Flat themes keep their own background.
        Color color = (serverProfile != null && serverProfile.getColor() != null) ?
            SwingUtil.decode(serverProfile.getColor()) : UIManager.getColor("BasePanel.background");
        if (!Theme.isFlat()) {
            mainPanel.setBackground(color);
            buttonPanel.setBackground(color);
        }
    }


    /**
     * Updates the password label and the password field.
     *
     * @param clientKeystore The current keystore string.
     */
    private void updatePasswordLabelAndField(String clientKeystore)
    {
        // A pkcs11 keystore asks for a PIN. If the reader has a protected authentication path, the
        // PIN is typed on the reader, so the field is cleared and made read-only.
        boolean usePIN = "pkcs11".equals(JClientKeyStore.keystoreType(clientKeystore));
        boolean useReadersKeypad = usePIN && PKCS11Utils.hasProtectedAuthenticationPath();
        passwordLabel.setTextWithMnemonic(BundleUtil.getString(LdapBindDialog.class,
            usePIN ? "LdapBindDialog.passwordLabel.text2" : "LdapBindDialog.passwordLabel.text"));
        passwordLabel.setEnabled(!useReadersKeypad);
        passwordField.setEditable(!useReadersKeypad);
        if (useReadersKeypad) {
            passwordField.setText(null);
            passwordField.setHintText(BundleUtil.getString(LdapBindDialog.class,
                "LdapBindDialog.passwordField.useReadersKeypad"));
        } else {
            passwordField.setHintText(null);
        }
    }


    /**
     * Updates the text of the OK button depending on the anonymous button.
     *
     * @param anonymous <code>true</code> to show OK button with anonymous
     *                  text, <code>false</code> to show standard text.
     */
    private void updateOKButton(boolean anonymous)
    {
        // Anonymous mode registers the OK button with the same "usePreferredWidth" constraint as
        // the anonymous button. Standard mode restores the text first and then only removes that
        // registration.
        LayoutManager buttonPanelLayout = buttonPanel.getLayout();
        if (anonymous) {
            buttonPanelLayout.removeLayoutComponent(okButton);
            buttonPanelLayout.addLayoutComponent("usePreferredWidth", okButton);
            okButton.setText(anonymousButton.getText());
            okButton.setMnemonic(anonymousButton.getMnemonic());
        } else {
            okButton.setText(okText);
            okButton.setMnemonic(okMnemonic);
            buttonPanelLayout.removeLayoutComponent(okButton);
        }
    }


    /**
     * Handles action events for the anonymous button.
     *
     * @param e The action event that caused this method to be called.
     */
    private void anonymousButtonActionPerformed(ActionEvent e)
    {
        LdapServerProfile serverProfile = serverField.getSelectedServerProfile();
        if (serverProfile == null) {
            return;
        }

        // Authentication 1 is an anonymous bind with no DN, password or keystore. On failure the
        // dialog stays open. On success it closes with RET_ANONYMOUS.
        int result = ldapServerSupport.connect(this, serverProfile, LdapServerProfile.Bind.AUTH_ANONYMOUS, null, null, null);
        if (result <= 0) {
            return;
        }

        doClose(RET_ANONYMOUS);
    }


    /**
     * This renderer extends the configured bind DN of the selected server profile
     * with a string taken from resources, if the value equals the configured bind DN.
     */
    private class BindDNComboBoxRenderer extends DefaultListCellRenderer
    {
        public BindDNComboBoxRenderer()
        {
        }


        /**
         * A value equal, ignoring case, to the profile's configured bind DN gets
         * defaultBindDNExtension appended after a space. The items are cast to String, so the
         * combo box must hold strings or null.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            LdapServerProfile serverProfile = serverField.getSelectedServerProfile();
            if (serverProfile != null && serverProfile.getBind().getBindDN() != null && serverProfile.getBind().getBindDN().equalsIgnoreCase((String)value)) {
                value = value + " " + defaultBindDNExtension;
            }

            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

}
