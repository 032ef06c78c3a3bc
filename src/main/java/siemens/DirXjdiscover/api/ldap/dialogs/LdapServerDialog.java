/*
 * Edits one LDAP server profile in a modal tabbed dialog whose tabs each map a slice of
 * LdapServerProfile onto Swing controls: general, connection options, referrals, display options,
 * password management and a read-only server info tab. setLdapServerProfile pushes a profile into
 * the five editing tabs and locks them when the profile is read-only. getLdapServerProfile builds
 * a new profile from the stored one with the copy constructor and lets each tab write its fields
 * into it. Test, DN browsing, the info tab and the schema-based pickers connect through
 * LdapServerSupport with such a copy, built from the fields as they stand, and the dialog keeps
 * the server schema once it has been read.
 */
package siemens.DirXjdiscover.api.ldap.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSchema;
import netscape.ldap.LDAPSchemaElement;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.beans.JnbIntegerField;
import siemens.DirXjdiscover.api.beans.JnbPasswordField;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.dialogs.NodeTreeChooserDialog;
import siemens.DirXjdiscover.api.ldap.ILdapDNNode;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapServerNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDN;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileProvider;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyTableView;
import siemens.DirXjdiscover.api.swing.DialogUtilities;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JClientKeyStore;
import siemens.DirXjdiscover.api.swing.JColorButton;
import siemens.DirXjdiscover.api.swing.JItemSelector;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JMultiLineLabel;
import siemens.DirXjdiscover.api.swing.JTabbedBaseDialog;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.swing.JxCheckBox;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.swing.JxList;
import siemens.DirXjdiscover.api.swing.JxRadioButton;
import siemens.DirXjdiscover.api.swing.JxScrollPane;
import siemens.DirXjdiscover.api.swing.SortedListModel;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.Utilities;

/**
 * Tab panels are inner classes with matching getLdapServerProfile/setLdapServerProfile pairs, and
 * the dialog fans each profile call out to them. The schema read by getLDAPSchema is shared by the
 * display options pickers and the password tab's activate step, so every reader uses the same
 * cached object.
 */
public class LdapServerDialog extends JTabbedBaseDialog {

    /**
     * Profile last handed to setLdapServerProfile. getLdapServerProfile() starts every copy from
     * it, so profile data that no tab edits is carried over from here. transient keeps it out of
     * Java serialization of the dialog.
     */
    private transient LdapServerProfile serverProfile;
    /**
     * Schema cache filled by getLDAPSchema. It stays null until a read succeeds, so a failed read
     * is tried again on the next call.
     */
    private LDAPSchema ldapSchema;

    /**
     * Both constructors open the dialog as modal (the true argument) and then run init. init
     * reaches every tab panel, and those fields are assigned only in initComponents, so they must
     * already be non-null at that point.
     */
    public LdapServerDialog(Frame owner) {
        super(owner, true);
        init();
    }

    public LdapServerDialog(Dialog owner) {
        super(owner, true);
        init();
    }

    /**
     * Resolves the window that owns the given component and picks the matching constructor. Any
     * owner that is not a Dialog is cast to Frame, so the resolved window must be one of the two,
     * or the cast fails.
     */
    public static LdapServerDialog newDialog(Component owner) {
        owner = ownerWindowForComponent(owner);
        if (owner instanceof Dialog) {
            return new LdapServerDialog((Dialog) owner);
        } else {
            return new LdapServerDialog((Frame) owner);
        }
    }

    /**
     * Starts from a fresh default profile, so every editing tab shows defaults and the read-only
     * check in setLdapServerProfile has run before a caller supplies its own profile.
     */
    private void init() {
        setLdapServerProfile(new LdapServerProfile());
    }

    @Override
    protected void initComponents() {

        // Builds the six tabs and keeps each panel in a field, so that setLdapServerProfile,
        // getLdapServerProfile and the tab change listener can reach it.
        ResourceBundle bundle = BundleUtil.getBundle(LdapServerDialog.class);
        setTitle(bundle.getString("LdapServerDialog.Form.title"));

        // Tabs appear in the order of the addTab calls. The change listener below compares the
        // selected component with these fields by identity.
        generalTabPanel = new GeneralTabPanel();
        tabbedPane.addTab(bundle.getString("LdapServerDialog.generalTab.title"), generalTabPanel);
        optionsTabPanel = new OptionsTabPanel();
        tabbedPane.addTab(bundle.getString("LdapServerDialog.optionsTab.title"), optionsTabPanel);
        referralTabPanel = new ReferralTabPanel();
        tabbedPane.addTab(bundle.getString("LdapServerDialog.referralTab.title"), referralTabPanel);
        displayOptionsTabPanel = new DisplayOptionsTabPanel();
        tabbedPane.addTab(bundle.getString("LdapServerDialog.displayOptionsTab.title"), displayOptionsTabPanel);
        passwordManagementTabPanel = new PasswordTabPanel();
        tabbedPane.addTab(bundle.getString("LdapServerDialog.passwordTabPanel.title"), passwordManagementTabPanel);
        
        // The info tab has no profile setter or getter. It only reads the root DSE of the host and
        // port currently typed on the general tab.
        infoTabPanel = new InfoTabPanel();
        tabbedPane.addTab(bundle.getString("LdapServerDialog.infoTab.title"), infoTabPanel);
        
        setHelpCtx(new HelpCtx(LdapServerDialog.class));

        // Server access is lazy: the info tab reads the root DSE and the password tab checks the
        // schema when the user switches to them. Selecting any other tab does nothing here, so
        // switching between editing tabs causes no connection.
        tabbedPane.addChangeListener(e -> {
            if (tabbedPane.getSelectedComponent() == infoTabPanel) {
                infoTabPanel.activate();
            } else if (tabbedPane.getSelectedComponent() == passwordManagementTabPanel) {
                passwordManagementTabPanel.activate();
            }
        });

    }

    /**
     * Returns a copy of the profile passed via {@link #setLdapServerProfile(LdapServerProfile)},
     * updated with the current state of this dialog.
     *
     * @return a copy of the profile updated with the user's adjustments
     * @see #getReturnStatus()
     */
    public LdapServerProfile getLdapServerProfile() {
        // The copy constructor supplies everything the tabs don't edit, and the five editing tabs
        // then overwrite their parts of the copy. Each call yields a new object built from
        // serverProfile and the current fields. getLDAPSchema, chooseDN, test and the info tab
        // call it for throw-away profiles.
        LdapServerProfile newServerProfile = new LdapServerProfile(serverProfile);
        getLdapServerProfile(newServerProfile);
        return newServerProfile;
    }

    /**
     * Shows the given profile in this dialog. The profile itself is kept and not modified.
     *
     * @param serverProfile can't be <code>null</code>
     * @see #getLdapServerProfile()
     */
    public void setLdapServerProfile(LdapServerProfile serverProfile) {
        // The reference is kept, not copied, and later calls to getLdapServerProfile() build on
        // it. Each editing tab reads only its own part of the profile. The info tab is not given
        // the profile.
        this.serverProfile = serverProfile;
        generalTabPanel.setLdapServerProfile(serverProfile);
        optionsTabPanel.setLdapServerProfile(serverProfile);
        referralTabPanel.setLdapServerProfile(serverProfile);
        displayOptionsTabPanel.setLdapServerProfile(serverProfile);
        passwordManagementTabPanel.setLdapServerProfile(serverProfile);
        // For read-only profiles every editing tab locks its controls. The branch only disables:
        // nothing in this method enables controls again, so a dialog that once showed a read-only
        // profile keeps them locked.
        if (serverProfile.isReadOnly()) {
            generalTabPanel.disableAllFields();
            disableConnOptionsFields();
            disableReferralFields();
            displayOptionsTabPanel.disableAllButtons();
            passwordManagementTabPanel.disableAllFields();
            // Replaces the dialog's button row with just the close and help buttons inherited from
            // the base dialog. A read-only profile therefore offers no confirming button.
            buttonPanel.removeAll();
            buttonPanel.add(closeButton);
            buttonPanel.add(helpButton);
        }
    }

    /**
     * Stores the current state of this dialog to provided <code>serverProfile</code><br>
     * This method is provided for advanced use. Use {@link #getLdapServerProfile()} instead to get a
     * copy of the server profile.
     *
     * @param serverProfile the profile to update
     * @see #getLdapServerProfile()
     */
    public void getLdapServerProfile(LdapServerProfile serverProfile) {
        // Writes into the given object in place. The general and options tabs both touch Bind, and
        // the options and referral tabs both touch ConnOptions, but each uses different setters,
        // so the order of these calls does not change the result.
        generalTabPanel.getLdapServerProfile(serverProfile);
        optionsTabPanel.getLdapServerProfile(serverProfile);
        referralTabPanel.getLdapServerProfile(serverProfile);
        displayOptionsTabPanel.getLdapServerProfile(serverProfile);
        passwordManagementTabPanel.getLdapServerProfile(serverProfile);
    }

    /**
     * Delegates to the general tab, whose provider combo box holds the choice. The result is null
     * when the box has nothing selected.
     */
    public LdapServerProfileProvider getProvider() {
        return generalTabPanel.getProvider();
    }

    /**
     * These public disable methods lock groups of controls separately from the read-only path in
     * setLdapServerProfile, which calls the same panel methods. None of them has an enabling
     * counterpart in this class.
     */
    public void disableServerFields() {
        generalTabPanel.disableServerFields();
    }

    public void disableBindFields() {
        generalTabPanel.disableBindFields();
    }

    public void disableConnOptionsFields() {
        optionsTabPanel.disableConnOptionsFields();
    }

    public void disableReferralFields() {
        referralTabPanel.disableReferralFields();
    }

    /**
     * Returns the schema read from the LDAP server. The schema is read once and then cached.
     *
     * @return the schema read from the LDAP server or <code>null</code> if impossible
     */
    private LDAPSchema getLDAPSchema() {
        // Once a read has succeeded, the cached schema is returned without contacting the server,
        // for the rest of the dialog's life and whatever host the fields show later.
        if (null == ldapSchema) {
            // Uses the values currently typed in the tabs rather than the stored profile, so an
            // unsaved host is the one contacted. With no host there is nothing to ask, and null
            // comes back before the wait cursor is shown.
            LdapServerProfile tempServerProfile = getLdapServerProfile();
            if (tempServerProfile.getServer().getHost() == null) {
                return null;
            }
            try {
                // The wait cursor is hidden in the finally block, so it is removed after the early
                // return on a failed connect and after exceptions as well.
                WaitCursor.show(this);
                LdapServerSupport tempServerSupport = new LdapServerSupport();
                // connect reports failure with a result of zero or less. The literal 1 is passed
                // as the authentication value, with no bind DN, password or keystore; the info tab
                // and chooseDN make the same call.
                if (tempServerSupport.connect(this, tempServerProfile, 1, null, null,
                        null) <= 0) {
                    return null;
                }
                ldapSchema = tempServerSupport.getLDAPSchema();
                // A connection that yields no schema only shows a message. ldapSchema stays null,
                // so the next caller starts a new attempt.
                if (ldapSchema == null) {
                    JMessageBox.showInformationDialog(this,
                            BundleUtil.getString(LdapServerDialog.class, "LdapServerDialog.readLdapRootFailed"));
                }
                // Disconnects synchronously here, unlike the general tab, which hands its
                // connections to fastDisconnect.
                tempServerSupport.disconnect();
            } finally {
                WaitCursor.hide(this);
            }
        }
        return ldapSchema;
    }

    /**
     * Created in initComponents. Holds identity, server, bind and provider settings, and serves
     * the public disable and getProvider methods of the dialog.
     */
    private GeneralTabPanel generalTabPanel;

    /**
     * One port field shows either the plain or the SSL port, depending on the SSL box, while the
     * other value waits in the port or sslPort field. The three allowed flags restrict which bind
     * radio buttons appear and which one may stay selected.
     */
    private class GeneralTabPanel extends JTabbedBaseDialog.TabPanel {

        /**
         * SSL state that the port field last reflected. sslCheckBoxItemStateChanged compares
         * against it, so the port swap runs only when the state really changes.
         */
        private boolean oldSSL = false;
        /**
         * Holds the port value not shown in the field: port while SSL is on, sslPort while it is
         * off. The initial 389 and 636 are what the swap shows if SSL is toggled before any other
         * value was stored.
         */
        private int port = 389;
        private int sslPort = 636;
        /**
         * Allowed flags come from the profile's Bind. Each hides its radio button when false and
         * is written back unchanged by getLdapServerProfile, since nothing in the panel edits
         * them.
         */
        private boolean anonymousAllowed = true;
        private boolean simpleAuthAllowed = true;
        private boolean saslExternalAuthAllowed = true;
        /**
         * Both flags are set to false by the disable methods. bindFieldsEnabled is also read by
         * authenticationChanged, so switching the bind type cannot make the user DN or keystore
         * fields editable again after disableBindFields.
         */
        private boolean serverFieldsEnabled = true;
        private boolean bindFieldsEnabled = true;
        /**
         * Server type kept here only when the server type combo box is not in the layout.
         * Otherwise the combo box holds it and this field is ignored.
         */
        private int serverType = 0;

        /**
         * Creates the panel
         */
        public GeneralTabPanel() {
            // initComponents must run first because the next three calls fill and read its
            // controls. authenticationChanged then aligns the user DN, keystore and SSL controls
            // with the current radio selection, which is none yet and so counts as simple bind.
            initComponents();
            initProviders(null);
            initVersions();
            authenticationChanged();
        }

        /**
         * Copies every control into the given profile. getPort and getSSLPort each return the
         * right value, whichever of the two the port field is showing at the moment.
         */
        public void getLdapServerProfile(LdapServerProfile serverProfile) {
            serverProfile.setDisplayName(getDisplayName());
            serverProfile.setDescription(getDescription());
            serverProfile.setColor(getColor());
            LdapServerProfile.Server server = serverProfile.getServer();
            server.setHost(getHost());
            server.setPort(getPort());
            server.setSSLPort(getSSLPort());
            server.setSSL(getSSL());
            server.setVersion(getVersion());
            server.setBaseDN(getBaseDN());
            server.setType(getServerType());
            LdapServerProfile.Bind bind = serverProfile.getBind();
            bind.setAuthentication(getAuthentication());
            bind.setAnonymousAllowed(getAnonymousAllowed());
            bind.setSimpleAuthAllowed(getSimpleAuthAllowed());
            bind.setSASLExternalAuthAllowed(getSASLExternalAuthAllowed());
            bind.setBindDN(getBindDN());
            bind.setClientKeystore(getClientKeystore());
        }

        /**
         * Order matters: both ports are set while the SSL box still has its old state, and setSSL
         * then fires the item listener, which swaps the field. Example: box off, profile with
         * ports 1389 and 1636 and SSL on. setPort shows 1389, setSSLPort only stores 1636, and
         * setSSL(true) moves 1389 into port and shows 1636.
         */
        public void setLdapServerProfile(LdapServerProfile serverProfile) {
            setDisplayName(serverProfile.getDisplayName());
            setDescription(serverProfile.getDescription());
            setColor(serverProfile.getColor());
            LdapServerProfile.Server server = serverProfile.getServer();
            setHost(server.getHost());
            setPort(server.getPort());
            setSSLPort(server.getSSLPort());
            setSSL(server.getSSL());
            setVersion(server.getVersion());
            setBaseDN(server.getBaseDN());
            setServerType(server.getType());
            LdapServerProfile.Bind bind = serverProfile.getBind();
            // The authentication is set before the allowed flags. Each allowed setter then moves
            // the selection to the first allowed mode if the profile's own mode is disallowed.
            setAuthentication(bind.getAuthentication());
            setAnonymousAllowed(bind.getAnonymousAllowed());
            setSimpleAuthAllowed(bind.getSimpleAuthAllowed());
            setSASLExternalAuthAllowed(bind.getSASLExternalAuthAllowed());
            setBindDN(bind.getBindDN());
            setClientKeystore(bind.getClientKeystore());
            // Providers are reloaded from the profile's own manager, or from the default manager
            // when it has none, before the provider is selected. A null provider keeps the
            // manager's default provider selected.
            initProviders(serverProfile.getManager());
            setProvider(serverProfile.getProvider());
        }

        public String getDisplayName() {
            return Utilities.nullString(displayNameField.getText());
        }

        public void setDisplayName(String displayName) {
            displayNameField.setText(displayName);
        }

        public String getDescription() {
            return Utilities.nullString(descriptionField.getText());
        }

        public void setDescription(String description) {
            descriptionField.setText(description);
        }

        public String getColor() {
            return SwingUtil.encode(colorButton.getPickedColor());
        }

        public void setColor(String colorStr) {
            colorButton.setPickedColor(SwingUtil.decode(colorStr));
        }

        public String getHost() {
            return Utilities.nullString(hostField.getText());
        }

        public void setHost(String host) {
            hostField.setText(host);
        }

        /**
         * With SSL on, the field shows the SSL port, so the plain port comes from the stored
         * value. A result of zero or less falls back to 389; for example a field holding 0 with
         * SSL off yields 389.
         */
        public int getPort() {
            int p = getSSL() ? port : portField.getInt();
            return p > 0 ? p : 389;
        }

        /**
         * Always remembered, but shown only while SSL is off. Otherwise it appears in the field
         * once the box is cleared.
         */
        public void setPort(int port) {
            this.port = port;
            if (!getSSL()) {
                portField.setInt(port);
            }
        }

        /**
         * Mirror of getPort: the field while SSL is on, otherwise the stored value, and 636 for
         * zero or less.
         */
        public int getSSLPort() {
            int p = getSSL() ? portField.getInt() : sslPort;
            return p > 0 ? p : 636;
        }

        public void setSSLPort(int sslPort) {
            this.sslPort = sslPort;
            if (getSSL()) {
                portField.setInt(sslPort);
            }
        }

        public boolean getSSL() {
            return sslCheckBox.isSelected();
        }

        /**
         * Without SSL support reported by LdapServerSupport, the box is forced off whatever the
         * profile says. A change of state fires sslCheckBoxItemStateChanged, which swaps the port
         * field.
         */
        public void setSSL(boolean ssl) {
            // SSL not available
            if (!LdapServerSupport.isSSLSupported()) {
                ssl = false;
            }
            sslCheckBox.setSelected(ssl);
        }

        /**
         * Unboxes the selected Integer, so it relies on the version box having a selection.
         * initVersions fills it, and a JComboBox selects the first item added while nothing is
         * selected.
         */
        public int getVersion() {
            return (Integer) versionComboBox.getSelectedItem();
        }

        public void setVersion(int version) {
            // A value outside the listed versions leaves the selection unchanged, since a
            // non-editable JComboBox ignores objects its model does not contain.
            versionComboBox.setSelectedItem(version);
        }

        public String getBaseDN() {
            return Utilities.nullString(baseDNField.getDN());
        }

        public void setBaseDN(String baseDN) {
            baseDNField.setDN(baseDN);
        }

        /**
         * The server type box exists in the layout only when TopManager reports isDirXmanager().
         * The same test chooses between the box and the stored field in both getter and setter, so
         * the two stores never mix.
         */
        public int getServerType() {
            if (TopManager.isTopManagerAvailable() && TopManager.getDefault().isDirXmanager()) {
                Integer selectedItem = (Integer) serverTypeField.getSelectedItem();
                return selectedItem;
            }
            return serverType;
        }

        /**
         * Selecting in the box also fires its action listener, which switches the base DN label
         * text.
         */
        public void setServerType(int serverType) {
            if (TopManager.isTopManagerAvailable() && TopManager.getDefault().isDirXmanager()) {
                serverTypeField.setSelectedItem(serverType);
            } else {
                this.serverType = serverType;
            }
        }

        /**
         * Radio buttons are checked in the order anonymous, SASL external, simple. Simple is also
         * the answer when none is selected, as right after construction.
         */
        public int getAuthentication() {
            if (anonymousBindRadioButton.isSelected()) {
                return LdapServerProfile.Bind.AUTH_ANONYMOUS;
            }
            if (saslExternalBindRadioButton.isSelected()) {
                return LdapServerProfile.Bind.AUTH_SASL_EXTERNAL;
            }
            return LdapServerProfile.Bind.AUTH_SIMPLE;
        }

        /**
         * AUTH_UNKNOWN is treated as simple bind, and any other unlisted value throws
         * IllegalArgumentException. authenticationChanged is called explicitly because setSelected
         * does not fire the radio buttons' action listeners.
         */
        public void setAuthentication(int authentication) {
            switch (authentication) {
                case LdapServerProfile.Bind.AUTH_UNKNOWN:
                case LdapServerProfile.Bind.AUTH_SIMPLE:
                    simpleBindRadioButton.setSelected(true);
                    break;
                case LdapServerProfile.Bind.AUTH_ANONYMOUS:
                    anonymousBindRadioButton.setSelected(true);
                    break;
                case LdapServerProfile.Bind.AUTH_SASL_EXTERNAL:
                    saslExternalBindRadioButton.setSelected(true);
                    break;
                default:
                    throw new IllegalArgumentException("unknown authentication type");
            }
            authenticationChanged();
        }

        public boolean getAnonymousAllowed() {
            return anonymousAllowed;
        }

        /**
         * Each allowed setter shows or hides the buttons and may move the selection through
         * limitAuthToAllowed.
         */
        public void setAnonymousAllowed(boolean anonymousAllowed) {
            this.anonymousAllowed = anonymousAllowed;
            limitAuthToAllowed();
        }

        public boolean getSimpleAuthAllowed() {
            return simpleAuthAllowed;
        }

        public void setSimpleAuthAllowed(boolean simpleAuthAllowed) {
            this.simpleAuthAllowed = simpleAuthAllowed;
            limitAuthToAllowed();
        }

        public boolean getSASLExternalAuthAllowed() {
            return saslExternalAuthAllowed;
        }

        public void setSASLExternalAuthAllowed(boolean saslExternalAuthAllowed) {
            this.saslExternalAuthAllowed = saslExternalAuthAllowed;
            limitAuthToAllowed();
        }

        /**
         * Keeps the selection within the allowed modes. If the current mode is disallowed, the
         * first allowed one in the order anonymous, simple, SASL external is selected; if none is
         * allowed, the selection stays as it is, hidden. Example: simple selected, anonymous and
         * simple disallowed, SASL allowed, so SASL external becomes selected and SSL is ticked.
         */
        private void limitAuthToAllowed() {
            anonymousBindRadioButton.setVisible(anonymousAllowed);
            simpleBindRadioButton.setVisible(simpleAuthAllowed);
            saslExternalBindRadioButton.setVisible(saslExternalAuthAllowed);
            // switch to an allowed authentication if the selected one isn't allowed
            int authentication = getAuthentication();
            if ((!anonymousAllowed && authentication == LdapServerProfile.Bind.AUTH_ANONYMOUS)
                    || (!simpleAuthAllowed && authentication == LdapServerProfile.Bind.AUTH_SIMPLE)
                    || (!saslExternalAuthAllowed && authentication == LdapServerProfile.Bind.AUTH_SASL_EXTERNAL)) {
                if (anonymousAllowed) {
                    setAuthentication(LdapServerProfile.Bind.AUTH_ANONYMOUS);
                } else if (simpleAuthAllowed) {
                    setAuthentication(LdapServerProfile.Bind.AUTH_SIMPLE);
                } else if (saslExternalAuthAllowed) {
                    setAuthentication(LdapServerProfile.Bind.AUTH_SASL_EXTERNAL);
                }
            }
        }

        /**
         * Keeps the bind detail controls in line with the selected mode. The user DN row shows for
         * anonymous and simple, the keystore row for SASL external. Each is editable only when its
         * own mode is selected and bindFieldsEnabled is true, so anonymous shows the user DN row
         * but locked.
         */
        private void authenticationChanged() {
            boolean userDNenabled = simpleBindRadioButton.isSelected()
                    && bindFieldsEnabled;
            boolean saslExternalEnabled = saslExternalBindRadioButton.isSelected()
                    && bindFieldsEnabled;
            userDNLabel.setEnabled(userDNenabled);
            userDNField.setEditable(userDNenabled);
            clientKeyStoreLabel.setEnabled(saslExternalEnabled);
            clientKeyStoreField.setEnabled(saslExternalEnabled);
            // SASL external needs SSL: the box is locked and ticked, and ticking it fires the port
            // swap. Leaving SASL external enables the box again but leaves it ticked.
            boolean clientAuth = saslExternalBindRadioButton.isSelected();
            userDNLabel.setVisible(!clientAuth);
            userDNField.setVisible(!clientAuth);
            clientKeyStoreLabel.setVisible(clientAuth);
            clientKeyStoreField.setVisible(clientAuth);
            // client authentication requires SSL
            sslCheckBox.setEnabled(!clientAuth);
            if (clientAuth && !sslCheckBox.isSelected()) {
                sslCheckBox.setSelected(true);
            }
        }

        public String getBindDN() {
            return Utilities.nullString(userDNField.getDN());
        }

        public void setBindDN(String bindDN) {
            userDNField.setDN(bindDN);
        }

        public String getClientKeystore() {
            return clientKeyStoreField.getClientKeystore();
        }

        public void setClientKeystore(String clientKeystore) {
            clientKeyStoreField.setClientKeystore(clientKeystore);
        }

        public LdapServerProfileProvider getProvider() {
            return (LdapServerProfileProvider) providerComboBox.getSelectedItem();
        }

        /**
         * A null provider is ignored, so the selection made by initProviders stays.
         */
        public void setProvider(LdapServerProfileProvider provider) {
            if (provider != null) {
                providerComboBox.setSelectedItem(provider);
            }
        }

        // disable fields for read-only profiles
        private void disableAllFields() {
            displayNameField.setEditable(false);
            descriptionField.setEditable(false);
            providerComboBox.setEnabled(false);
            // Goes through the same public methods a caller can use separately, so their enabled
            // flags turn false too.
            disableServerFields();
            disableBindFields();
        }

        /**
         * Sets serverFieldsEnabled to false and locks host, port, version, server type, base DN
         * and the SSL box.
         */
        public void disableServerFields() {
            serverFieldsEnabled = false;
            hostField.setEditable(serverFieldsEnabled);
            portField.setEditable(serverFieldsEnabled);
            versionComboBox.setEnabled(serverFieldsEnabled);
            serverTypeField.setEnabled(serverFieldsEnabled);
            baseDNField.setEnabled(serverFieldsEnabled);
            sslCheckBox.setEnabled(serverFieldsEnabled);
        }

        /**
         * bindFieldsEnabled is cleared first because authenticationChanged consults it, so later
         * selection changes keep the user DN and keystore controls locked as well.
         */
        public void disableBindFields() {
            bindFieldsEnabled = false;
            anonymousBindRadioButton.setEnabled(bindFieldsEnabled);
            simpleBindRadioButton.setEnabled(bindFieldsEnabled);
            saslExternalBindRadioButton.setEnabled(bindFieldsEnabled);
            userDNLabel.setEnabled(bindFieldsEnabled);
            userDNField.setEditable(bindFieldsEnabled);
            clientKeyStoreField.setEnabled(bindFieldsEnabled);
        }

        /**
         * Refills the provider box from the manager's list, dropping earlier entries, then selects
         * the manager's default provider and shows its description as tooltip. A null manager
         * means LdapServerProfileManager.getDefault().
         */
        private void initProviders(LdapServerProfileManager manager) {
            if (manager == null) {
                manager = LdapServerProfileManager.getDefault();
            }
            LdapServerProfileProvider[] providers = manager.getProviders();
            providerComboBox.removeAllItems();
            for (LdapServerProfileProvider provider : providers) {
                providerComboBox.addItem(provider);
            }
            
            LdapServerProfileProvider defaultProvider = manager.getDefaultProvider();
            providerComboBox.setSelectedItem(defaultProvider);
            providerComboBox.setToolTipText(defaultProvider.getDescription());
        }

        /**
         * Offers LDAP versions from 2 up to the maximum that a new, unconnected LDAPConnection
         * reports in its version.protocol property. If reading it throws LDAPException, the
         * maximum stays 3. Example: a reported 3.0 gives the items 2 and 3.
         */
        private void initVersions() {
            int maxVersion = 3;

            try {
                // getProperty returns an Object; it is cast to Float and cut to a whole number by
                // intValue.
                LDAPConnection ldc = new LDAPConnection();
                Float maxVersionF = (Float) ldc.getProperty("version.protocol");
                maxVersion = maxVersionF.intValue();
            } catch (LDAPException e) {
            }
            versionComboBox.removeAllItems();
            for (int i = 2; i <= maxVersion; i++) {
                versionComboBox.addItem(i);
            }
        }

        /**
         * Lets the user browse the server tree and writes the picked entry's DN into the given
         * field. Both the base DN and the user DN fields call it with themselves, through their
         * overridden choose button handlers.
         */
        private void chooseDN(JnbLdapDN field) {
            // Host and port fields must both pass their own validation before any connection is
            // tried.
            if (hostField.hasErrors() || portField.hasErrors()) {
                JMessageBox.showInformationDialog(
                        this, BundleUtil.getString(
                                LdapServerDialog.class, "LdapServerDialog.baseDNLabel.choose.msgNoHostPort"));
                return;
            }

            // Browsing is refused below version 3, with a message, and the field is left
            // unchanged.
            if (getVersion() < 3) {
                JMessageBox.showInformationDialog(this,
                        BundleUtil.getString(
                                LdapServerDialog.class,
                                "LdapServerDialog.baseDNLabel.choose.msgVersion3Required"));
                return;
            }

            // The profile copy reflects the current fields, including an unsaved host, port and
            // SSL choice. A failed connect, reported by a result of zero or less, ends the method
            // without touching the field.
            LdapServerProfile tempServerProfile = LdapServerDialog.this.getLdapServerProfile();
            LdapServerSupport tempServerSupport = new LdapServerSupport();
            // connect anonymously
            if (tempServerSupport.connect(LdapServerDialog.this, tempServerProfile,
                    1, null, null, null) <= 0) {
                return;
            }
            // dialog to let user choose a DN
            Node rootNode = new LdapServerNode(tempServerSupport);
            // The server node becomes the hidden root, so its children appear at the top level
            // with expand handles. The code reads the result right after show, so it relies on
            // show returning only when the chooser closes.
            NodeTreeChooserDialog dlg = NodeTreeChooserDialog.newDialog(this);
            dlg.getNodeTreeView().setRootVisible(false);
            dlg.getNodeTreeView().setShowsRootHandles(true);
            dlg.setRootNode(rootNode);
            dlg.show();

            // close the connection in the background
            fastDisconnect(tempServerSupport);

            // use user's selection
            if (dlg.getReturnStatus() == 1) {
                // Only return status 1 takes the selection over. Just the first selected node is
                // used, and an empty selection changes nothing. Nodes implementing ILdapDNNode
                // supply their DN, others their name.
                Node[] selectedNodes = dlg.getSelectedNodes();
                Node selectedNode = selectedNodes.length > 0 ? selectedNodes[0] : null;
                if (selectedNode != null) {
                    field.setDN(selectedNode instanceof ILdapDNNode iLdapDNNode
                            ? iLdapDNNode.getDN() : selectedNode.getName());
                }
            }
        }

        /**
         * Item listener of the SSL box. Example: SSL off, field 389, sslPort 636. Ticking the box
         * stores 389 in port and shows 636; clearing it again stores whatever the field shows as
         * sslPort and shows port.
         */
        private void sslCheckBoxItemStateChanged() {
            // swap the port field between the plain and the SSL port
            boolean ssl = getSSL();
            // The oldSSL check skips events that repeat the current state; running the swap then
            // would copy the displayed port into the wrong stored field.
            if (ssl != oldSSL) {
                oldSSL = ssl;
                if (ssl) {
                    port = portField.getInt();
                    portField.setInt(sslPort);
                } else {
                    sslPort = portField.getInt();
                    portField.setInt(port);
                }
            }
        }

        /**
         * Checks that the entered server can be reached and bound with the selected mode, asking
         * for the secret at test time. The password or PIN entered here is used only for this
         * connection and is not written into any profile.
         */
        private void test() {
            ResourceBundle bundle = BundleUtil.getBundle(LdapServerDialog.class);
            // Same host and port validation as chooseDN, with the same message.
            if (hostField.hasErrors() || portField.hasErrors()) {
                JMessageBox.showInformationDialog(this,
                        bundle.getString("LdapServerDialog.baseDNLabel.choose.msgNoHostPort"));
                return;
            }

            int authentication = getAuthentication();
            String bindDN = null;
            String bindPassword = null;
            String clientKeystore = null;

            // A simple bind without a bind DN offers to fall back to anonymous. Cancel ends the
            // test; OK continues with AUTH_ANONYMOUS for this test only, leaving the radio
            // selection as it was.
            if (authentication == LdapServerProfile.Bind.AUTH_SIMPLE && getBindDN() == null) {
                // no bindDN specified
                int retv = JMessageBox.showOptionDialog(
                        this, bundle.getString("LdapServerDialog.test.msgNoBindDN"),
                        null, JMessageBox.OK_CANCEL_OPTION,
                        JMessageBox.INFORMATION_MESSAGE);
                if (retv != JMessageBox.OK_OPTION) {
                    return;
                }
                authentication = LdapServerProfile.Bind.AUTH_ANONYMOUS;
            }

            // SASL external cannot run without a client keystore, so the test stops with a
            // message.
            boolean saslExternal = authentication == LdapServerProfile.Bind.AUTH_SASL_EXTERNAL;
            if (saslExternal && getClientKeystore() == null) {
                JMessageBox.showInformationDialog(this,
                        bundle.getString("LdapServerDialog.test.msgNoClientKeystore"));
                return;
            }
            // Both simple bind and SASL external prompt for a mandatory secret, and a keystore of
            // type pkcs11 switches the label wording to PIN. The title is chosen in two steps:
            // SASL external picks the keystore PIN or keystore password title, simple bind the
            // plain password title.
            if (authentication == LdapServerProfile.Bind.AUTH_SIMPLE || saslExternal) {
                // ask user for the password
                boolean smartCard = "pkcs11".equals(
                        JClientKeyStore.keystoreType(getClientKeystore()));
                JnbPasswordField passwordField = new JnbPasswordField(20);
                passwordField.setMandatory(true);
                // The prompt is shown with a null parent component; any answer other than OK
                // aborts the test.
                int retv = JMessageBox.showOptionDialog(
                        null, new Object[]{bundle.getString(
                            smartCard ? "LdapServerDialog.test.enterPINLabel"
                                    : "LdapServerDialog.test.enterPasswordLabel"),
                            passwordField},
                        bundle.getString(saslExternal
                                 ? smartCard ? "LdapServerDialog.test.enterKeystorePINTitle"
                                                : "LdapServerDialog.test.enterKeystorePasswordTitle"
                                                : "LdapServerDialog.test.enterPasswordTitle"),
                        JMessageBox.OK_CANCEL_OPTION,
                        JMessageBox.PLAIN_MESSAGE);
                if (retv != JMessageBox.OK_OPTION) {
                    return;
                }

                // Only the value for the chosen mode is passed on: the keystore for SASL external,
                // the bind DN for simple bind. The other stays null, as do all three for
                // anonymous.
                if (saslExternal) {
                    clientKeystore = getClientKeystore();
                } else {
                    bindDN = getBindDN();
                }
                // The entered characters become a String because connect takes the password as a
                // String.
                bindPassword = new String(passwordField.getPassword());
            }

            // Builds a profile from the current fields and connects with the possibly downgraded
            // authentication. A positive result reports host:port as the support object knows
            // them.
            LdapServerProfile tempServerProfile = LdapServerDialog.this.getLdapServerProfile();
            LdapServerSupport tempServerSupport = new LdapServerSupport();
            // connect to the server
            int result = tempServerSupport.connect(
                    LdapServerDialog.this, tempServerProfile,
                    authentication, bindDN, bindPassword, clientKeystore);
            if (result > 0) {
                JMessageBox.showInformationDialog(this,
                        BundleUtil.getFormatedString(bundle, "LdapServerDialog.test.ok",
                                new Object[]{
                                    tempServerSupport.getHost() + ":" + tempServerSupport.getPort()
                                })
                );
            }
            // The connection is handed to fastDisconnect whether or not the connect succeeded.
            fastDisconnect(tempServerSupport);
        }

        /**
         * Runs the disconnect on a new thread so the Swing thread does not wait for the server. An
         * LDAPException thrown by disconnect is ignored.
         */
        private void fastDisconnect(LdapServerSupport lss) {
            Thread t = new Thread(() -> {
                try {
                    lss.getLdapConnection().disconnect();
                } catch (LDAPException e) {
                }
            });
            t.start();
        }

        /**
         * Creates all controls first, then lays out four titled panels (general, host, user,
         * provider) stacked in rows 0 to 3 of this tab. gridy counts the rows inside each panel
         * and is reset when the next panel starts.
         */
        private void initComponents() {//GEN-BEGIN:initComponents
            ResourceBundle bundle = BundleUtil.getBundle(LdapServerDialog.class);
            generalPanel = new JPanel();
            displayNameLabel = new JxLabel();
            displayNameField = new JnbTextField();
            descriptionLabel = new JxLabel();
            descriptionField = new JnbTextField();
            colorLabel = new JxLabel();
            colorButton = new JColorButton();
            hostInfoPanel = new JPanel();
            hostLabel = new JxLabel();
            hostField = new JnbTextField();
            portLabel = new JxLabel();
            portField = new JnbIntegerField();
            versionLabel = new JxLabel();
            versionComboBox = new JComboBox<>();
            serverTypeLabel = new JxLabel();
            serverTypeField = new JxComboBox();
            baseDNLabel = new JxLabel();
            // The anonymous subclass routes the field's choose button to chooseDN with this same
            // field, so the picked DN lands in the field whose button was pressed.
            baseDNField = new JnbLdapDN() {
                @Override
                protected void chooseButtonActionPerformed(ActionEvent e) {
                    chooseDN(baseDNField);
                }
            };
            sslCheckBox = new JxCheckBox();
            testButton = new JxButton();
            userInfoPanel = new JPanel();
            authenticationPanel = new JPanel();
            authenticationGroup = new ButtonGroup();
            anonymousBindRadioButton = new JxRadioButton();
            simpleBindRadioButton = new JxRadioButton();
            saslExternalBindRadioButton = new JxRadioButton();
            userDNLabel = new JxLabel();
            userDNField = new JnbLdapDN() {
                @Override
                protected void chooseButtonActionPerformed(ActionEvent e) {
                    chooseDN(userDNField);
                }
            };
            clientKeyStoreLabel = new JxLabel();
            clientKeyStoreField = new JClientKeyStore();
            providerPanel = new JPanel();
            providerComboBox = new JxComboBox();

            generalPanel.setLayout(new GridBagLayout());

            generalPanel.setBorder(new TitledBorder(bundle.getString("LdapServerDialog.generalPanel.title")));
            // The general panel has two rows: the display name spanning three columns, then
            // description plus color label and button.
            int gridy = 0;
            displayNameLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.displayNameLabel.text"));
            displayNameLabel.setLabelFor(displayNameField);
            generalPanel.add(displayNameLabel, JBaseDialog.newLabelConstraints(0, gridy));

            displayNameField.setColumns(25);
            displayNameField.setMandatory(true);
            generalPanel.add(displayNameField, JBaseDialog.newFieldConstraints(1, gridy, 3, 1));

            gridy++;

            descriptionLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.descriptionLabel.text"));
            descriptionLabel.setLabelFor(descriptionField);
            generalPanel.add(descriptionLabel, JBaseDialog.newLabelConstraints(0, gridy));

            generalPanel.add(descriptionField, JBaseDialog.newFieldConstraints(1, gridy));

            colorLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.colorLabel.text"));
            colorLabel.setLabelFor(colorButton);
            colorButton.setEditorTitle(bundle.getString("LdapServerDialog.colorButton.editorTitle"));
            generalPanel.add(colorLabel, JBaseDialog.newLabelConstraints(2, gridy));
            generalPanel.add(colorButton, JBaseDialog.newLabelConstraints(3, gridy));
            // Each titled panel stretches horizontally only (weightx 1.0, weighty 0.0), anchored
            // north, one row per panel.
            add(generalPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            hostInfoPanel.setLayout(new GridBagLayout());

            hostInfoPanel.setBorder(new TitledBorder(new EtchedBorder(),
                    bundle.getString("LdapServerDialog.hostInfoPanel.title")));
            gridy = 0;
            hostLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.hostLabel.text"));
            hostLabel.setLabelFor(hostField);
            hostInfoPanel.add(hostLabel, JBaseDialog.newLabelConstraints(0, gridy));

            hostField.setColumns(25);
            hostField.setMandatory(true);
            hostInfoPanel.add(hostField, JBaseDialog.newFieldConstraints(1, gridy, 3, 1));

            gridy++;

            portLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.portLabel.text"));
            portLabel.setLabelFor(portField);
            hostInfoPanel.add(portLabel, JBaseDialog.newLabelConstraints(0, gridy));

            portField.setColumns(6);
            portField.setMandatory(true);
            // Pinning the minimum to the preferred size keeps the six-column port field from
            // collapsing when GridBagLayout runs short of space.
            portField.setMinimumSize(portField.getPreferredSize());
            hostInfoPanel.add(portField, JBaseDialog.newLabelConstraints(1, gridy));

            versionLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.versionLabel.text"));
            versionLabel.setLabelFor(versionComboBox);
            // The version label gets a small horizontal weight and an east anchor, so it sits
            // right next to the version box at the end of the port row.
            GridBagConstraints gridBagConstraints = JBaseDialog.newLabelConstraints(2,
                    gridy);
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.weightx = 0.1;
            hostInfoPanel.add(versionLabel, gridBagConstraints);

            // The prototype value sizes the version box to three characters instead of measuring
            // its items.
            versionComboBox.setPrototypeDisplayValue("000");
            gridBagConstraints = JBaseDialog.newLabelConstraints(3, gridy);
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            hostInfoPanel.add(versionComboBox, gridBagConstraints);

            // The server type row exists only under the isDirXmanager() check, matching
            // getServerType and setServerType. Without it, serverTypeField is created but never
            // added to the panel.
            if (TopManager.isTopManagerAvailable()
                    && TopManager.getDefault().isDirXmanager()) {
                gridy++;

                serverTypeLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.serverTypeLabel.text"));
                serverTypeLabel.setLabelFor(serverTypeField);
                hostInfoPanel.add(serverTypeLabel, JBaseDialog.newLabelConstraints(0, gridy));

                // Whenever the selection changes, including through setServerType, the base DN
                // label switches between two texts: one for TYPE_OTHER, the other for every other
                // type.
                serverTypeField.addActionListener(e -> baseDNLabel.setTextWithMnemonic(bundle.getString(
                        getServerType() == LdapServerProfile.Server.TYPE_OTHER
                        ? "LdapServerDialog.baseDNLabel.text"
                        : "LdapServerDialog.baseDNLabel.text2"
                )));

                // The renderer shows localized names for TYPE_OTHER and TYPE_DIRX; any other
                // Integer is rendered as its number.
                serverTypeField.setRenderer(new DefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList list, Object value,
                            int index, boolean isSelected, boolean cellHasFocus) {
                        switch ((Integer) value) {
                            case LdapServerProfile.Server.TYPE_OTHER:
                                value = bundle.getString("LdapServerDialog.serverType.other");
                                break;
                            case LdapServerProfile.Server.TYPE_DIRX:
                                value = bundle.getString("LdapServerDialog.serverType.dirx");
                                break;
                            default:
                                break;
                        }
                        return super.getListCellRendererComponent(list, value, index,
                                isSelected, cellHasFocus);
                    }
                });

                // The first item added becomes the selection of the empty box, so TYPE_DIRX is
                // selected until a profile sets another type.
                serverTypeField.addItem(LdapServerProfile.Server.TYPE_DIRX);
                serverTypeField.addItem(LdapServerProfile.Server.TYPE_OTHER);
                hostInfoPanel.add(serverTypeField, JBaseDialog.newFieldConstraints(1, gridy, 3, 1));
            }

            gridy++;

            baseDNLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.baseDNLabel.text"));
            baseDNLabel.setLabelFor(baseDNField);
            hostInfoPanel.add(baseDNLabel, JBaseDialog.newLabelConstraints(0, gridy));

            // The base DN field gets its own LdapServerSupport instance, separate from the ones
            // chooseDN and test create for their connections.
            baseDNField.setShowPropertiesButton(false);
            baseDNField.setLdapServerSupport(new LdapServerSupport());
            hostInfoPanel.add(baseDNField, JBaseDialog.newFieldConstraints(1, gridy, 3, 1));

            gridy++;

            sslCheckBox.setTextWithMnemonic(bundle.getString("LdapServerDialog.sslBindCheckBox.text"));
            // The SSL box drives the port swap through its item listener, which also fires on the
            // programmatic setSelected calls in setSSL and authenticationChanged.
            sslCheckBox.addItemListener(e -> sslCheckBoxItemStateChanged());

            // Without SSL support the box is hidden, and setSSL keeps it unticked as well.
            if (!LdapServerSupport.isSSLSupported()) {
                sslCheckBox.setVisible(false);
            }
            hostInfoPanel.add(sslCheckBox, JBaseDialog.newLabelConstraints(0, gridy, 3, 1));

            testButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.testButton.text"));
            testButton.setToolTipText(bundle.getString("LdapServerDialog.testButton.toolTipText"));
            testButton.addActionListener(e -> test());
            hostInfoPanel.add(testButton, JBaseDialog.newLabelConstraints(3, gridy));

            add(hostInfoPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            userInfoPanel.setLayout(new GridBagLayout());

            userInfoPanel.setBorder(new TitledBorder(new EtchedBorder(),
                    bundle.getString("LdapServerDialog.userInfoPanel.title")));
            authenticationPanel.setLayout(new GridBagLayout());

            // One listener is shared by the three radio buttons. Action events come from user
            // clicks, so code that selects a button calls authenticationChanged directly.
            ActionListener authenticationChangedListener = e -> authenticationChanged();

            anonymousBindRadioButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.anonymousBindRadioButton.text"));
            anonymousBindRadioButton.addActionListener(authenticationChangedListener);
            authenticationPanel.add(anonymousBindRadioButton, JBaseDialog.newRadioConstraints(0, 0, false));
            authenticationGroup.add(anonymousBindRadioButton);

            simpleBindRadioButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.simpleBindRadioButton.text"));
            simpleBindRadioButton.addActionListener(authenticationChangedListener);
            authenticationPanel.add(simpleBindRadioButton, JBaseDialog.newRadioConstraints(1, 0, false));
            authenticationGroup.add(simpleBindRadioButton);

            saslExternalBindRadioButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.saslExternalBindRadioButton.text"));
            saslExternalBindRadioButton.addActionListener(authenticationChangedListener);
            authenticationPanel.add(saslExternalBindRadioButton, JBaseDialog.newRadioConstraints(2, 0, true));
            authenticationGroup.add(saslExternalBindRadioButton);
            // The three buttons share authenticationGroup, so once one is selected, selecting
            // another deselects it.
            userInfoPanel.add(authenticationPanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            // userDN
            userDNLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.userDNLabel.text"));
            userDNLabel.setLabelFor(userDNField);
            userInfoPanel.add(userDNLabel, JBaseDialog.newLabelConstraints(0, 1));

            userDNField.setColumns(20);
            userDNField.setShowPropertiesButton(false);
            userDNField.setLdapServerSupport(new LdapServerSupport());
            userInfoPanel.add(userDNField, JBaseDialog.newFieldConstraints(1, 1));

            // clientkeystore
            clientKeyStoreLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.clientKeyStoreLabel.text"));
            // The keystore label and field take the same grid cells as the user DN row, and
            // authenticationChanged keeps only one of the pairs visible. They start hidden to
            // match the non-SASL start.
            clientKeyStoreLabel.setVisible(false);
            userInfoPanel.add(clientKeyStoreLabel, JBaseDialog.newLabelConstraints(0, 1));

            clientKeyStoreField.setColumns(20);
            clientKeyStoreField.setVisible(false);
            userInfoPanel.add(clientKeyStoreField, JBaseDialog.newFieldConstraints(1, 1));

            add(userInfoPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            providerPanel.setLayout(new GridBagLayout());

            providerPanel
                    .setBorder(new TitledBorder(
                            new EtchedBorder(),
                            bundle.getString("LdapServerDialog.providerPanel.title")));

            // Renders each provider by its display name with its description as tooltip. Every
            // item must be an LdapServerProfileProvider because of the cast.
            providerComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus) {
                    LdapServerProfileProvider provider = (LdapServerProfileProvider) value;
                    value = provider.getDisplayName();
                    setToolTipText(provider.getDescription());
                    return super.getListCellRendererComponent(list, value, index, isSelected,
                            cellHasFocus);
                }
            });

            // Keeps the box's own tooltip in step with the current selection, and null when
            // nothing is selected.
            providerComboBox.addActionListener(e -> providerComboBox.setToolTipText(
                    getProvider() != null ? getProvider().getDescription() : null));

            providerPanel.add(providerComboBox, JBaseDialog.newFieldConstraints(0, 0));
            add(providerPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            // width of the first column
            int firstColumnWidth = 90;
            ((GridBagLayout) generalPanel.getLayout()).columnWidths = new int[]{firstColumnWidth};
            ((GridBagLayout) hostInfoPanel.getLayout()).columnWidths = new int[]{firstColumnWidth};
            ((GridBagLayout) userInfoPanel.getLayout()).columnWidths = new int[]{firstColumnWidth};

            // filler
            DialogUtilities.addGridBagLayoutFiller(this, null);

        }//GEN-END:initComponents

        // Variables declaration
        private JPanel generalPanel;
        private JxLabel displayNameLabel;
        private JnbTextField displayNameField;
        private JxLabel descriptionLabel;
        private JnbTextField descriptionField;
        private JxLabel colorLabel;
        private JColorButton colorButton;
        private JPanel hostInfoPanel;
        private JxLabel hostLabel;
        private JnbTextField hostField;
        private JxLabel portLabel;
        /**
         * The single field that shows either the plain or the SSL port; see port and sslPort for
         * where the other value waits.
         */
        private JnbIntegerField portField;
        private JxLabel versionLabel;
        private JComboBox versionComboBox;
        private JxLabel serverTypeLabel;
        private JxComboBox serverTypeField;
        private JxLabel baseDNLabel;
        private JnbLdapDN baseDNField;
        private JxCheckBox sslCheckBox;
        private JxButton testButton;
        private JPanel userInfoPanel;
        private JPanel authenticationPanel;
        private ButtonGroup authenticationGroup;
        private JxRadioButton anonymousBindRadioButton;
        private JxRadioButton simpleBindRadioButton;
        private JxRadioButton saslExternalBindRadioButton;
        private JxLabel userDNLabel;
        private JnbLdapDN userDNField;
        private JxLabel clientKeyStoreLabel;
        private JClientKeyStore clientKeyStoreField;
        private JPanel providerPanel;
        private JxComboBox providerComboBox;
        // End of variables declaration//GEN-END:variables
    }

    /**
     * Small modal dialog around a JItemSelector. The display options tab fills its available and
     * selected items and labels, shows it, and reads the selection back once show returns.
     */
    private static class SchemaElementVisibilityDialog extends JBaseDialog {

        /**
         * Accessed directly by the enclosing class, which sets labels and items on it before
         * showing the dialog.
         */
        private JItemSelector itemSelector;

        /**
         * Creates new form SchemaElementVisibilityDialog
         */
        public SchemaElementVisibilityDialog(Frame owner) {
            super(owner, true);
        }

        public SchemaElementVisibilityDialog(Dialog owner) {
            super(owner, true);
        }

        /**
         * Same owner resolution as LdapServerDialog.newDialog: a Dialog owner picks the Dialog
         * constructor, any other owner is cast to Frame.
         */
        public static SchemaElementVisibilityDialog newDialog(Component owner) {
            owner = ownerWindowForComponent(owner);
            if (owner instanceof Dialog) {
                return new SchemaElementVisibilityDialog((Dialog) owner);
            } else {
                return new SchemaElementVisibilityDialog((Frame) owner);
            }
        }

        @Override
        protected void initComponents() {//GEN-BEGIN:initComponents
            itemSelector = new JItemSelector();
            contentPanel.add(itemSelector, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, DEFAULT_INSETS, 0, 0));
            setBoundsPersistence(true);
        }//GEN-END:initComponents
    }

    /**
     * Created in initComponents. Edits the referral options that live in the profile's
     * ConnOptions.
     */
    private ReferralTabPanel referralTabPanel;

    /**
     * Edits whether referrals are followed and how to bind when following one. The bind method
     * buttons are enabled only while referrals are on, and user and password only for other
     * credentials.
     */
    static class ReferralTabPanel extends JTabbedBaseDialog.TabPanel {

        private boolean referralFieldsEnabled = true;

        public ReferralTabPanel() {
            initComponents();
        }

        /**
         * User and password are written even when another bind method is selected, so values typed
         * earlier stay in the profile.
         */
        public void getLdapServerProfile(LdapServerProfile serverProfile) {
            LdapServerProfile.ConnOptions connOptions = serverProfile.getConnOptions();
            connOptions.setReferrals(getReferrals());
            connOptions.setBindmethodreferral(getReferalBindType());
            String user = getReferralOtherUser();
            String password = getReferralOtherPassword();
            connOptions.setReferralUser(user);
            connOptions.setReferralPassword(password);
        }

        /**
         * Selecting radio buttons fires their item listeners, so the enabled state of the
         * dependent controls follows the loaded values.
         */
        public void setLdapServerProfile(LdapServerProfile serverProfile) {
            LdapServerProfile.ConnOptions connOptions = serverProfile.getConnOptions();
            setReferrals(connOptions.getReferrals());
            setReferalBindType(connOptions.getBindmethodreferral());
            setReferralOtherUser(connOptions.getReferralUser());
            setReferralOtherPassword(connOptions.getReferralPassword());
        }

        public boolean getReferrals() {
            return referralsEnableButton.isSelected();
        }

        /**
         * Selecting either button deselects the other through referralsGroup, which also fires
         * both item listeners.
         */
        public void setReferrals(boolean referrals) {
            if (referrals) {
                referralsEnableButton.setSelected(true);
            } else {
                referralsDisableButton.setSelected(true);
            }
        }

        public String getReferralOtherUser() {
            return userField.getText();
        }

        public void setReferralOtherUser(String user) {
            userField.setText(user);
        }

        public String getReferralOtherPassword() {
            return passwordField.getText();
        }

        public void setReferralOtherPassword(String password) {
            passwordField.setText(password);
        }

        /**
         * Maps the selected button to a code: anonymous 0, same credentials 1, other credentials
         * 2, and 0 when none is selected.
         */
        public int getReferalBindType() {
            if (anonymousButton.isSelected()) {
                return 0;
            }
            if (sameButton.isSelected()) {
                return 1;
            }
            if (othercredentialsButton.isSelected()) {
                return 2;
            }
            return 0;
        }

        /**
         * Reverse of getReferalBindType; any value other than 1 or 2 selects the anonymous button.
         */
        public void setReferalBindType(int type) {
            switch (type) {
                case 1:
                    sameButton.setSelected(true);
                    break;
                case 2:
                    othercredentialsButton.setSelected(true);
                    break;
                default:
                    anonymousButton.setSelected(true);
            }
        }

        /**
         * Disables referral fields for read only profiles
         */
        public void disableReferralFields() {
            // Sets referralFieldsEnabled to false and disables each of the seven referral
            // controls.
            referralFieldsEnabled = false;
            referralsEnableButton.setEnabled(referralFieldsEnabled);
            referralsDisableButton.setEnabled(referralFieldsEnabled);
            anonymousButton.setEnabled(referralFieldsEnabled);
            othercredentialsButton.setEnabled(referralFieldsEnabled);
            passwordField.setEnabled(referralFieldsEnabled);
            sameButton.setEnabled(referralFieldsEnabled);
            userField.setEnabled(referralFieldsEnabled);
        }

        //
        // private part
        //
        private void followReferralStateChanged() {
            // With referrals on, the bind method buttons are enabled and referralBindMethodChanged
            // then decides about user and password. With referrals off, all five dependent
            // controls are disabled.
            if (referralsEnableButton.isSelected()) {
                anonymousButton.setEnabled(true);
                othercredentialsButton.setEnabled(true);
                passwordField.setEnabled(true);
                sameButton.setEnabled(true);
                userField.setEnabled(true);
                referralBindMethodChanged();
            } else {
                anonymousButton.setEnabled(false);
                othercredentialsButton.setEnabled(false);
                passwordField.setEnabled(false);
                sameButton.setEnabled(false);
                userField.setEnabled(false);
            }
        }

        /**
         * Acts only while referrals are enabled: anonymous or same credentials lock user and
         * password, other credentials unlocks them. With referrals off it leaves the state that
         * followReferralStateChanged set.
         */
        private void referralBindMethodChanged() {
            if (referralsEnableButton.isSelected()) {
                if (anonymousButton.isSelected() || sameButton.isSelected()) {
                    passwordField.setEnabled(false);
                    userField.setEnabled(false);
                } else {
                    passwordField.setEnabled(true);
                    userField.setEnabled(true);
                }
            }
        }

        private void initComponents() {//GEN-BEGIN:initComponents
            ResourceBundle bundle = BundleUtil.getBundle(LdapServerDialog.class);
            referralsPanel = new JPanel();
            referralsGroup = new ButtonGroup();
            referralsEnableButton = new JxRadioButton();
            referralsDisableButton = new JxRadioButton();
            referralsTypePanel = new JPanel();
            referralsTypeGroup = new ButtonGroup();
            anonymousButton = new JxRadioButton();
            sameButton = new JxRadioButton();
            othercredentialsButton = new JxRadioButton();
            referralOtherPanel = new JPanel();
            userField = new JnbTextField();
            userLabel = new JxLabel();
            passwordField = new JnbPasswordField();
            passwordLabel = new JxLabel();

            referralsPanel.setLayout(new GridBagLayout());

            referralsPanel.setBorder(new TitledBorder(bundle.getString("LdapServerDialog.referralsPanel.title")));
            referralsEnableButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.referralsEnableButton.text"));
            referralsPanel.add(referralsEnableButton, JBaseDialog.newRadioConstraints(0, 0, false));

            referralsGroup.add(referralsEnableButton);
            // Both referral buttons listen, because an item event fires for the button being
            // deselected as well as for the one being selected.
            referralsEnableButton.addItemListener(e -> followReferralStateChanged());

            // Referrals default to off and the bind method to anonymous. These selections are made
            // before the listeners are attached, so the calls at the end of initComponents apply
            // the matching enabled states.
            referralsDisableButton.setSelected(true);
            referralsDisableButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.referralsDisableButton.text"));
            referralsPanel.add(referralsDisableButton, JBaseDialog.newRadioConstraints(1, 0, true));
            referralsDisableButton.addItemListener(e -> followReferralStateChanged());

            referralsGroup.add(referralsDisableButton);
            add(referralsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            referralsTypePanel.setLayout(new GridBagLayout());

            referralsTypePanel
                    .setBorder(new TitledBorder(bundle.getString("LdapServerDialog.referralTypePanel.title")));

            anonymousButton.setSelected(true);
            anonymousButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.anonymousRefBind.text"));
            referralsTypePanel.add(anonymousButton, JBaseDialog.newRadioConstraints(0, 0, false));
            referralsTypeGroup.add(anonymousButton);
            anonymousButton.addItemListener(e -> referralBindMethodChanged());

            sameButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.sameRefBind.text"));
            referralsTypePanel.add(sameButton, JBaseDialog.newRadioConstraints(1, 0, false));
            referralsTypeGroup.add(sameButton);
            sameButton.addItemListener(e -> referralBindMethodChanged());

            othercredentialsButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.otherRefBind.text"));
            referralsTypePanel.add(othercredentialsButton, JBaseDialog.newRadioConstraints(2, 0, true));
            referralsTypeGroup.add(othercredentialsButton);
            othercredentialsButton.addItemListener(e -> referralBindMethodChanged());

            add(referralsTypePanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            // Columns: margin, a label column of at least 80 px, gap, a growing field column,
            // margin. Rows: user, gap, password, gap. The fields span columns 4 and 5.
            referralOtherPanel.setLayout(new FormLayout(
                    "1dlu, left:max(pref;80px), 3dlu, fill:pref:grow, 1dlu",
                    "pref, 3dlu, pref, 3dlu"
            ));

            referralOtherPanel.setBorder(new TitledBorder(bundle.getString("LdapServerDialog.referralsOtherPanel.title")));
            CellConstraints cc = new CellConstraints();

            userLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.referralUserLabel.text"));
            userLabel.setLabelFor(userField);
            referralOtherPanel.add(userLabel, cc.xy(2, 1));

            referralOtherPanel.add(userField, cc.xywh(4, 1, 2, 1));

            passwordLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.referralPasswordLabel.text"));
            passwordLabel.setLabelFor(passwordField);
            referralOtherPanel.add(passwordLabel, cc.xy(2, 3));

            referralOtherPanel.add(passwordField, cc.xywh(4, 3, 2, 1));

            add(referralOtherPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            // Runs both state handlers once, because the default selections did not fire any
            // listener; afterwards the dependent controls are disabled, matching referrals off.
            followReferralStateChanged();
            referralBindMethodChanged();

            // filler
            DialogUtilities.addGridBagLayoutFiller(this, null);
        }//GEN-END:initComponents
        // Variables declaration - do not modify//GEN-BEGIN:variables
        private JPanel referralsPanel;
        private ButtonGroup referralsGroup;
        private JxRadioButton referralsEnableButton;
        private JxRadioButton referralsDisableButton;
        private JPanel referralsTypePanel;
        private ButtonGroup referralsTypeGroup;
        private JxRadioButton anonymousButton;
        private JxRadioButton sameButton;
        private JxRadioButton othercredentialsButton;
        private JPanel referralOtherPanel;
        private JMultiLineLabel referralOtherLabel;
        private JxLabel userLabel;
        private JxLabel passwordLabel;
        private JnbPasswordField passwordField;
        private JnbTextField userField;
        // End of variables declaration//GEN-END:variables
    }

    //-----------------
    // OptionsTabPanel
    //-----------------
    private OptionsTabPanel optionsTabPanel;

    /**
     * Edits search limits, timeouts, alias dereferencing and the access policy. The limits go to
     * ConnOptions and the access policy to Bind.
     */
    static class OptionsTabPanel extends JTabbedBaseDialog.TabPanel {

        private boolean connOptionsFieldsEnabled = true;

        public OptionsTabPanel() {
            initComponents();
        }

        /**
         * Every integer getter clamps its field to zero or more before the value is stored.
         */
        public void getLdapServerProfile(LdapServerProfile serverProfile) {
            LdapServerProfile.ConnOptions connOptions = serverProfile.getConnOptions();
            connOptions.setSizeLimit(getSizeLimit());
            connOptions.setPageSize(getPageSize());
            connOptions.setTimeLimit(getTimeLimit());
            connOptions.setOperationTimeLimit(getOperationTimeLimit());
            connOptions.setConnectionIdleTime(getConnectionIdleTime());
            connOptions.setDerefAliases(getDerefAliases());
            LdapServerProfile.Bind bind = serverProfile.getBind();
            bind.setAccessPolicy(getAccessPolicy());
        }

        public void setLdapServerProfile(LdapServerProfile serverProfile) {
            LdapServerProfile.ConnOptions connOptions = serverProfile.getConnOptions();
            setSizeLimit(connOptions.getSizeLimit());
            setPageSize(connOptions.getPageSize());
            setTimeLimit(connOptions.getTimeLimit());
            setOperationTimeLimit(connOptions.getOperationTimeLimit());
            setConnectionIdleTime(connOptions.getConnectionIdleTime());
            setDerefAliases(connOptions.getDerefAliases());
            LdapServerProfile.Bind bind = serverProfile.getBind();
            setAccessPolicy(bind.getAccessPolicy());
        }

        /**
         * A negative entry becomes 0, for example -5 gives 0; zero and positive values pass
         * through unchanged.
         */
        public int getSizeLimit() {
            int sizeLimit = sizeLimitField.getInt();
            return Math.max(sizeLimit, 0);
        }

        public void setSizeLimit(int sizeLimit) {
            sizeLimitField.setInt(sizeLimit);
        }

        public int getPageSize() {
            int pageSize = pageSizeField.getInt();
            return Math.max(pageSize, 0);
        }

        public void setPageSize(int pageSize) {
            pageSizeField.setInt(pageSize);
        }

        public int getTimeLimit() {
            int timeLimit = timeLimitField.getInt();
            return Math.max(timeLimit, 0);
        }

        public void setTimeLimit(int timeLimit) {
            timeLimitField.setInt(timeLimit);
        }

        public int getOperationTimeLimit() {
            int operationTimeLimit = operationTimeLimitField.getInt();
            return Math.max(operationTimeLimit, 0);
        }

        public void setOperationTimeLimit(int operationTimeLimit) {
            operationTimeLimitField.setInt(operationTimeLimit);
        }

        public int getConnectionIdleTime() {
            int connectionIdleTime = connectionIdleTimeField.getInt();
            return Math.max(connectionIdleTime, 0);
        }

        public void setConnectionIdleTime(int connectionIdleTime) {
            connectionIdleTimeField.setInt(connectionIdleTime);
        }

        /**
         * The buttons map to the LDAPConnection dereference constants. With none selected
         * DEREF_NEVER is returned, which matches the default selection.
         */
        public int getDerefAliases() {
            if (derefSearchingButton.isSelected()) {
                return LDAPConnection.DEREF_SEARCHING;
            }
            if (derefFindingButton.isSelected()) {
                return LDAPConnection.DEREF_FINDING;
            }
            if (derefAlwaysutton.isSelected()) {
                return LDAPConnection.DEREF_ALWAYS;
            }
            return LDAPConnection.DEREF_NEVER;
        }

        /**
         * Values not listed select the never button.
         */
        public void setDerefAliases(int derefAliases) {
            switch (derefAliases) {
                case LDAPConnection.DEREF_SEARCHING:
                    derefSearchingButton.setSelected(true);
                    break;
                case LDAPConnection.DEREF_FINDING:
                    derefFindingButton.setSelected(true);
                    break;
                case LDAPConnection.DEREF_ALWAYS:
                    derefAlwaysutton.setSelected(true);
                    break;
                default:
                    derefNeverButton.setSelected(true);
            }
        }

        /**
         * Read-only and read-write map to their policy constants; anything else, including no
         * selection, gives POLICY_AUTO.
         */
        public int getAccessPolicy() {
            if (policyReadOnlyButton.isSelected()) {
                return LdapServerProfile.Bind.POLICY_READ_ONLY;
            }
            if (policyReadWriteButton.isSelected()) {
                return LdapServerProfile.Bind.POLICY_READ_WRITE;
            }
            return LdapServerProfile.Bind.POLICY_AUTO;
        }

        /**
         * Values not listed fall back to the auto button.
         */
        public void setAccessPolicy(int accessPolicy) {
            switch (accessPolicy) {
                case LdapServerProfile.Bind.POLICY_READ_ONLY:
                    policyReadOnlyButton.setSelected(true);
                    break;
                case LdapServerProfile.Bind.POLICY_READ_WRITE:
                    policyReadWriteButton.setSelected(true);
                    break;
                default:
                    policyAutoButton.setSelected(true);
                    break;
            }
        }

        /**
         * Disables conection options fields for read only profiles
         */
        public void disableConnOptionsFields() {
            // Only editability and enabled state change; the values stay and are still written by
            // getLdapServerProfile.
            connOptionsFieldsEnabled = false;
            sizeLimitField.setEditable(connOptionsFieldsEnabled);
            pageSizeField.setEditable(connOptionsFieldsEnabled);
            timeLimitField.setEditable(connOptionsFieldsEnabled);
            operationTimeLimitField.setEditable(connOptionsFieldsEnabled);
            connectionIdleTimeField.setEditable(connOptionsFieldsEnabled);
            derefNeverButton.setEnabled(connOptionsFieldsEnabled);
            derefSearchingButton.setEnabled(connOptionsFieldsEnabled);
            derefFindingButton.setEnabled(connOptionsFieldsEnabled);
            derefAlwaysutton.setEnabled(connOptionsFieldsEnabled);
            policyAutoButton.setEnabled(connOptionsFieldsEnabled);
            policyReadOnlyButton.setEnabled(connOptionsFieldsEnabled);
            policyReadWriteButton.setEnabled(connOptionsFieldsEnabled);
        }

        private void initComponents() {//GEN-BEGIN:initComponents
            ResourceBundle bundle = BundleUtil.getBundle(LdapServerDialog.class);
            searchLimitsPanel = new JPanel();
            sizeLimitLabel = new JxLabel();
            sizeLimitField = new JnbIntegerField();
            sizeLimitUnitLabel = new JLabel();
            pageSizeLabel = new JxLabel();
            pageSizeField = new JnbIntegerField();
            pageSizeUnitLabel = new JLabel();
            timeLimitLabel = new JxLabel();
            timeLimitField = new JnbIntegerField();
            timeLimitUnitLabel = new JLabel();
            otherLimitsPanel = new JPanel();
            operationTimeLimitLabel = new JxLabel();
            operationTimeLimitField = new JnbIntegerField();
            operationTimeLimitUnitLabel = new JLabel();
            connectionIdleTimeLabel = new JxLabel();
            connectionIdleTimeField = new JnbIntegerField();
            connectionIdleTimeUnitLabel = new JLabel();
            derefAliasesPanel = new JPanel();
            derefAliasesGroup = new ButtonGroup();
            derefNeverButton = new JxRadioButton();
            derefSearchingButton = new JxRadioButton();
            derefFindingButton = new JxRadioButton();
            derefAlwaysutton = new JxRadioButton();
            accessPolicyPanel = new JPanel();
            accessPolicyGroup = new ButtonGroup();
            policyAutoButton = new JxRadioButton();
            policyReadOnlyButton = new JxRadioButton();
            policyReadWriteButton = new JxRadioButton();

            searchLimitsPanel.setLayout(new GridBagLayout());

            searchLimitsPanel.setBorder(new TitledBorder(bundle.getString("LdapServerDialog.searchLimitsPanel.title")));
            // Rows of the search limits panel: size limit, page size, time limit, then a
            // description label spanning all three columns.
            int gridy = 0;
            sizeLimitLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.sizeLimitLabel.text"));
            sizeLimitLabel.setLabelFor(sizeLimitField);
            searchLimitsPanel.add(sizeLimitLabel, JBaseDialog.newLabelConstraints(0, gridy));

            sizeLimitField.setColumns(8);
            searchLimitsPanel.add(sizeLimitField, JBaseDialog.newLabelConstraints(1, gridy));

            sizeLimitUnitLabel.setText(bundle.getString("LdapServerDialog.sizeLimitUnitLabel.text"));
            searchLimitsPanel.add(sizeLimitUnitLabel, JBaseDialog.newFieldConstraints(2, gridy));

            gridy++;

            pageSizeLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.pageSizeLabel.text"));
            pageSizeLabel.setLabelFor(pageSizeField);
            searchLimitsPanel.add(pageSizeLabel, JBaseDialog.newLabelConstraints(0, gridy));

            pageSizeField.setColumns(8);
            searchLimitsPanel.add(pageSizeField, JBaseDialog.newLabelConstraints(1, gridy));

            pageSizeUnitLabel.setText(bundle.getString("LdapServerDialog.pageSizeUnitLabel.text"));
            searchLimitsPanel.add(pageSizeUnitLabel, JBaseDialog.newFieldConstraints(2, gridy));

            gridy++;

            timeLimitLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.timeLimitLabel.text"));
            timeLimitLabel.setLabelFor(timeLimitField);
            searchLimitsPanel.add(timeLimitLabel, JBaseDialog.newLabelConstraints(0, gridy));

            timeLimitField.setColumns(8);
            searchLimitsPanel.add(timeLimitField, JBaseDialog.newLabelConstraints(1, gridy));

            timeLimitUnitLabel.setText(bundle.getString("LdapServerDialog.timeLimitUnitLabel.text"));
            searchLimitsPanel.add(timeLimitUnitLabel, JBaseDialog.newFieldConstraints(2, gridy));

            gridy++;

            // description of the search limits
            JLabel searchLimitDescLabel = new JLabel();
            searchLimitDescLabel.setText(bundle.getString("LdapServerDialog.limitDescLabel.text"));
            searchLimitsPanel.add(searchLimitDescLabel, JBaseDialog.newLabelConstraints(0, gridy, 3, 1));

            // The panels occupy rows 0, 1, 3 and 4 of this tab; row 2 holds nothing.
            add(searchLimitsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            otherLimitsPanel.setLayout(new GridBagLayout());

            otherLimitsPanel.setBorder(new TitledBorder(bundle.getString("LdapServerDialog.otherLimitsPanel.title")));
            gridy = 0;
            operationTimeLimitLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.operationTimeLimitLabel.text"));
            operationTimeLimitLabel.setLabelFor(operationTimeLimitField);
            otherLimitsPanel.add(operationTimeLimitLabel, JBaseDialog.newLabelConstraints(0, gridy));

            operationTimeLimitField.setColumns(8);
            otherLimitsPanel.add(operationTimeLimitField, JBaseDialog.newLabelConstraints(1, gridy));

            operationTimeLimitUnitLabel.setText(bundle.getString("LdapServerDialog.operationTimeLimitUnitLabel.text"));
            otherLimitsPanel.add(operationTimeLimitUnitLabel, JBaseDialog.newFieldConstraints(2, gridy));

            gridy++;

            connectionIdleTimeLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.connectionIdleTimeLabel.text"));
            connectionIdleTimeLabel.setLabelFor(connectionIdleTimeField);
            otherLimitsPanel.add(connectionIdleTimeLabel, JBaseDialog.newLabelConstraints(0, gridy));

            connectionIdleTimeField.setColumns(8);
            otherLimitsPanel.add(connectionIdleTimeField, JBaseDialog.newLabelConstraints(1, gridy));

            connectionIdleTimeUnitLabel.setText(bundle.getString("LdapServerDialog.connectionIdleTimeUnitLabel.text"));
            otherLimitsPanel.add(connectionIdleTimeUnitLabel, JBaseDialog.newFieldConstraints(2, gridy));

            add(otherLimitsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            derefAliasesPanel.setLayout(new GridBagLayout());

            derefAliasesPanel.setBorder(new TitledBorder(bundle.getString("LdapServerDialog.derefAliasesPanel.title")));
            // These default selections give DEREF_NEVER and POLICY_AUTO before any profile is
            // loaded.
            derefNeverButton.setSelected(true);
            derefNeverButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.derefNeverButton.text"));
            derefAliasesPanel.add(derefNeverButton, JBaseDialog.newRadioConstraints(0, 0, false));

            derefAliasesGroup.add(derefNeverButton);
            derefSearchingButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.derefSearchingButton.text"));
            derefAliasesPanel.add(derefSearchingButton, JBaseDialog.newRadioConstraints(1, 0, false));

            derefAliasesGroup.add(derefSearchingButton);
            derefFindingButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.derefFindingButton.text"));
            derefAliasesPanel.add(derefFindingButton, JBaseDialog.newRadioConstraints(2, 0, false));

            derefAliasesGroup.add(derefFindingButton);
            derefAlwaysutton.setTextWithMnemonic(bundle.getString("LdapServerDialog.derefAlwaysutton.text"));
            derefAliasesPanel.add(derefAlwaysutton, JBaseDialog.newRadioConstraints(3, 0, true));
            derefAliasesGroup.add(derefAlwaysutton);

            add(derefAliasesPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            accessPolicyPanel.setLayout(new GridBagLayout());

            accessPolicyPanel.setBorder(new TitledBorder(bundle.getString("LdapServerDialog.accessPolicyPanel.title")));
            policyAutoButton.setSelected(true);
            policyAutoButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.policyAutoButton.text"));
            // Auto spans two columns on the first row; read-only and read-write share the second
            // row.
            accessPolicyPanel.add(policyAutoButton, JBaseDialog.newRadioConstraints(0, 0, 2, 1, false));

            accessPolicyGroup.add(policyAutoButton);
            policyReadOnlyButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.policyReadOnlyButton.text"));
            accessPolicyPanel.add(policyReadOnlyButton, JBaseDialog.newRadioConstraints(0, 1, false));

            accessPolicyGroup.add(policyReadOnlyButton);
            policyReadWriteButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.policyReadWriteButton.text"));
            accessPolicyPanel.add(policyReadWriteButton, JBaseDialog.newRadioConstraints(1, 1, true));

            accessPolicyGroup.add(policyReadWriteButton);
            add(accessPolicyPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            // width of the first column
            int firstColumnWidth = 130;
            ((GridBagLayout) searchLimitsPanel.getLayout()).columnWidths = new int[]{firstColumnWidth};
            ((GridBagLayout) otherLimitsPanel.getLayout()).columnWidths = new int[]{firstColumnWidth};

            // filler
            DialogUtilities.addGridBagLayoutFiller(this, null);
        }//GEN-END:initComponents
        // Variables declaration - do not modify//GEN-BEGIN:variables
        private JPanel searchLimitsPanel;
        private JxLabel sizeLimitLabel;
        private JnbIntegerField sizeLimitField;
        private JLabel sizeLimitUnitLabel;
        private JxLabel pageSizeLabel;
        private JnbIntegerField pageSizeField;
        private JLabel pageSizeUnitLabel;
        private JxLabel timeLimitLabel;
        private JnbIntegerField timeLimitField;
        private JLabel timeLimitUnitLabel;
        private JPanel otherLimitsPanel;
        private JxLabel operationTimeLimitLabel;
        private JnbIntegerField operationTimeLimitField;
        private JLabel operationTimeLimitUnitLabel;
        private JxLabel connectionIdleTimeLabel;
        private JnbIntegerField connectionIdleTimeField;
        private JLabel connectionIdleTimeUnitLabel;
        private JPanel referralsPanel;
        private ButtonGroup referralsGroup;
        private JxRadioButton referralsEnableButton;
        private JxRadioButton referralsDisableButton;
        private JPanel derefAliasesPanel;
        private ButtonGroup derefAliasesGroup;
        private JxRadioButton derefNeverButton;
        private JxRadioButton derefSearchingButton;
        private JxRadioButton derefFindingButton;
        private JxRadioButton derefAlwaysutton;
        private JPanel accessPolicyPanel;
        private ButtonGroup accessPolicyGroup;
        private JxRadioButton policyAutoButton;
        private JxRadioButton policyReadOnlyButton;
        private JxRadioButton policyReadWriteButton;
        // End of variables declaration//GEN-END:variables
    }

    //---------------------
    // InfoTabPanel
    //---------------------
    // talks with the LDAP server
    private InfoTabPanel infoTabPanel;

    /**
     * Displays the server's root DSE. It reads again only when host or port differ from the last
     * successful read, so switching tabs back and forth does not reconnect.
     */
    class InfoTabPanel extends JTabbedBaseDialog.TabPanel {

        /**
         * Host and port of the last successful read. They are cleared before every attempt, so a
         * failure leaves them empty and the next activation tries again.
         */
        private String lastHost;
        private int lastPort;

        public InfoTabPanel() {
            initComponents();
        }

        public void activate() {
            LdapServerProfile tempServerProfile = LdapServerDialog.this.getLdapServerProfile();
            // The host comparison uses Utilities.safeEqualsIgnoreCase, so hosts differing only in
            // case count as equal. A match with the same port keeps the current view.
            if (Utilities.safeEqualsIgnoreCase(lastHost, tempServerProfile.getServer().getHost())
                    && lastPort == tempServerProfile.getServer().getPort()) {
                return;
            }
            // The view is emptied before connecting, so a missing host or a failed read shows no
            // node rather than entries from an earlier server.
            rootDSEView.setNode(null);
            lastHost = null;
            lastPort = 0;
            if (tempServerProfile.getServer().getHost() == null) {
                return;
            }
            try {
                WaitCursor.show(LdapServerDialog.this);
                LdapServerSupport tempServerSupport = new LdapServerSupport();
                // Same connect call as getLDAPSchema. On failure the method returns, the view
                // stays empty, and the finally block still restores the cursor.
                if (tempServerSupport.connect(LdapServerDialog.this, tempServerProfile,
                        1, null, null, null) <= 0) {
                    return;
                }
                LDAPEntry rootDSE = tempServerSupport.getRootDSE();
                if (rootDSE != null) {
                    LdapEntryNode rootDSENode = tempServerSupport.createEntryNode(rootDSE);
                    rootDSENode.setDN("");
                    rootDSEView.setNode(rootDSENode);
                    // The cache is filled only after the view shows a node, so a null root DSE
                    // result leads to a new read next time.
                    lastHost = tempServerProfile.getServer().getHost();
                    lastPort = tempServerProfile.getServer().getPort();
                } else {
                    JMessageBox.showInformationDialog(this, BundleUtil.getString(LdapServerDialog.class,
                            "LdapServerDialog.readLdapRootFailed"));
                }
                // Disconnected synchronously once the entry has been read or found missing.
                tempServerSupport.disconnect();
            } finally {
                WaitCursor.hide(LdapServerDialog.this);
            }
        }

        private void initComponents() {//GEN-BEGIN:initComponents
            ResourceBundle bundle = BundleUtil.getBundle(LdapServerDialog.class);
            ldapRootLabel = new JLabel();
            rootDSEView = new NodePropertyTableView();

            ldapRootLabel.setText(bundle.getString("LdapServerDialog.ldapRootLabel.text"));
            add(ldapRootLabel, JBaseDialog.newLabelConstraints(0, 0));

            // The root DSE is only displayed, never edited; its attributes are all operational.
            rootDSEView.setEnabled(false);
            rootDSEView.setHideHidden(false);
            add(rootDSEView, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, JBaseDialog.DEFAULT_INSETS, 0, 0));
        }//GEN-END:initComponents
        // Variables declaration - do not modify//GEN-BEGIN:variables
        private JLabel ldapRootLabel;
        private NodePropertyTableView rootDSEView;
        // End of variables declaration//GEN-END:variables
    }

    private DisplayOptionsTabPanel displayOptionsTabPanel;

    /**
     * Edits which attributes and object classes are shown. For each kind, one list plus a
     * hide/show radio pair decides whether the list names hidden or visible items, and the list is
     * stored as a comma-separated string.
     */
    class DisplayOptionsTabPanel extends JTabbedBaseDialog.TabPanel {

        public DisplayOptionsTabPanel() {
            initComponents();
        }

        /**
         * Exactly one of the hidden/visible strings is set per kind and the other is set to null,
         * chosen by the radio pair. An empty list stores null on both sides.
         */
        public void getLdapServerProfile(LdapServerProfile serverProfile) {
            LdapServerProfile.DisplayOptions displayOptions = serverProfile.getDisplayOptions();
            if (isHideAttributes()) {
                displayOptions.setHiddenAttributes(getSelectedAttributes());
                displayOptions.setVisibleAttributes(null);
            } else {
                displayOptions.setHiddenAttributes(null);
                displayOptions.setVisibleAttributes(getSelectedAttributes());
            }
            if (isHideObjectClasses()) {
                displayOptions.setHiddenObjectClasses(getSelectedObjectClasses());
                displayOptions.setVisibleObjectClasses(null);
            } else {
                displayOptions.setHiddenObjectClasses(null);
                displayOptions.setVisibleObjectClasses(getSelectedObjectClasses());
            }
        }

        /**
         * A non-null hidden string wins over a visible one. When both are null, the radio pair and
         * the list keep whatever they showed before.
         */
        public void setLdapServerProfile(LdapServerProfile serverProfile) {
            LdapServerProfile.DisplayOptions displayOptions = serverProfile.getDisplayOptions();
            String value = displayOptions.getHiddenAttributes();
            if (null != value) {
                setHideAttributes(true);
                setSelectedAttributes(value);
            } else {
                value = displayOptions.getVisibleAttributes();
                if (null != value) {
                    setHideAttributes(false);
                    setSelectedAttributes(value);
                }
            }
            value = displayOptions.getHiddenObjectClasses();
            if (null != value) {
                setHideObjectClasses(true);
                setSelectedObjectClasses(value);
            } else {
                value = displayOptions.getVisibleObjectClasses();
                if (null != value) {
                    setHideObjectClasses(false);
                    setSelectedObjectClasses(value);
                }
            }
        }

        private boolean isHideAttributes() {
            return attributesHideRadioButton.isSelected();
        }

        public void setHideAttributes(boolean hideAttributes) {
            if (hideAttributes) {
                attributesHideRadioButton.setSelected(true);
            } else {
                attributesShowRadioButton.setSelected(true);
            }
        }

        /**
         * Joins the list entries with commas, so entries cn and mail give "cn,mail". An empty list
         * gives null.
         */
        public String getSelectedAttributes() {
            ListModel listModel = attributesList.getModel();
            if (0 == listModel.getSize()) {
                return null;
            }
            String[] values = new String[listModel.getSize()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (String) listModel.getElementAt(i);
            }
            return String.join(",", values);
        }

        /**
         * Splits on commas with Utilities.string2array and replaces the list model with a new
         * SortedListModel. A null result from the split leaves the list as it was.
         */
        public void setSelectedAttributes(String selectedAttributes) {
            String[] values = Utilities.string2array(selectedAttributes, ",");
            if (values == null) {
                return;
            }
            SortedListModel listModel = new SortedListModel();
            for (String value : values) {
                listModel.addElement(value);
            }
            attributesList.setModel(listModel);
        }

        private boolean isHideObjectClasses() {
            return objectClassesHideRadioButton.isSelected();
        }

        public void setHideObjectClasses(boolean hideObjectClasses) {
            if (hideObjectClasses) {
                objectClassesHideRadioButton.setSelected(true);
            } else {
                objectClassesShowRadioButton.setSelected(true);
            }
        }

        public String getSelectedObjectClasses() {
            ListModel listModel = objectClassesList.getModel();
            if (0 == listModel.getSize()) {
                return null;
            }
            String[] values = new String[listModel.getSize()];
            for (int i = 0; i < values.length; i++) {
                values[i] = (String) listModel.getElementAt(i);
            }
            return String.join(",", values);
        }

        public void setSelectedObjectClasses(String selectedObjectClasses) {
            String[] values = Utilities.string2array(selectedObjectClasses, ",");
            if (values == null) {
                return;
            }
            SortedListModel listModel = new SortedListModel();
            for (String value : values) {
                listModel.addElement(value);
            }
            objectClassesList.setModel(listModel);
        }

        /**
         * Disables the edit and radio buttons only; both lists stay visible.
         */
        public void disableAllButtons() {
            attributesEditButton.setEnabled(false);
            attributesHideRadioButton.setEnabled(false);
            attributesShowRadioButton.setEnabled(false);
            objectClassesEditButton.setEnabled(false);
            objectClassesHideRadioButton.setEnabled(false);
            objectClassesShowRadioButton.setEnabled(false);
        }

        private void initComponents() {

            ResourceBundle bundle = BundleUtil.getBundle(LdapServerDialog.class);

            attributesList = new JxList();
            attributesScrollPane = new JxScrollPane(attributesList);
            attributesEditButton = new JxButton();

            attributesButtonGroup = new ButtonGroup();
            attributesHideRadioButton = new JxRadioButton();
            attributesShowRadioButton = new JxRadioButton();

            objectClassesList = new JxList();
            objectClassesScrollPane = new JxScrollPane(objectClassesList);
            objectClassesEditButton = new JxButton();

            objectClassesButtonGroup = new ButtonGroup();
            objectClassesHideRadioButton = new JxRadioButton();
            objectClassesShowRadioButton = new JxRadioButton();

            // Column 2 grows and holds the list across rows 1 to 4. Column 4 stacks the edit
            // button, an empty growing row and the two radio buttons.
            FormLayout formLayout = new FormLayout("3px, fill:pref:grow, 6px, left:pref, 3px",
                    "pref, fill:pref:grow, pref, pref, 3px");
            PanelBuilder builder = new PanelBuilder(formLayout);
            builder.setBorder(BorderFactory.createTitledBorder(bundle.getString("LdapServerDialog.attributesPanel.title")));
            CellConstraints cc = new CellConstraints();

            builder.add(attributesScrollPane, cc.xywh(2, 1, 1, 4));

            attributesEditButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.attributesEditButton.text"));
            attributesEditButton.addActionListener(e -> changeAttributes());

            builder.add(attributesEditButton, cc.xy(4, 1));
            // The empty label fills the growing row, which pushes the radio buttons to the bottom
            // beside the list.
            builder.add(new JLabel(), cc.xy(4, 2));
            attributesButtonGroup.add(attributesHideRadioButton);
            attributesHideRadioButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.attributesHideRadioButton.text"));
            attributesHideRadioButton.setToolTipText(bundle.getString("LdapServerDialog.attributesHideRadioButton.toolTipText"));

            attributesHideRadioButton.setSelected(true);
            builder.add(attributesHideRadioButton, cc.xy(4, 3));

            attributesButtonGroup.add(attributesShowRadioButton);
            attributesShowRadioButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.attributesShowRadioButton.text"));
            attributesShowRadioButton.setToolTipText(bundle.getString("LdapServerDialog.attributesShowRadioButton.toolTipText"));
            builder.add(attributesShowRadioButton, cc.xy(4, 4));

            attributesPanel = builder.getPanel();
            // Both panels get weight 0.5 in each direction and share the tab's space.
            add(attributesPanel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, JBaseDialog.DEFAULT_INSETS, 0, 0));

            formLayout = new FormLayout("3px, fill:pref:grow, 6px, left:pref, 3px",
                    "pref, fill:pref:grow, pref, pref, 3px");
            builder = new PanelBuilder(formLayout);
            builder.setBorder(BorderFactory.createTitledBorder(bundle.getString("LdapServerDialog.objectClassesPanel.title")));

            builder.add(objectClassesScrollPane, cc.xywh(2, 1, 1, 4));

            objectClassesEditButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.objectClassesEditButton.text"));
            objectClassesEditButton.addActionListener(e -> changeObjectClasses());
            builder.add(objectClassesEditButton, cc.xy(4, 1));

            builder.add(new JLabel(), cc.xy(4, 2));
            objectClassesButtonGroup.add(objectClassesHideRadioButton);
            objectClassesHideRadioButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.objectClassesHideRadioButton.text"));
            objectClassesHideRadioButton.setToolTipText(bundle.getString("LdapServerDialog.objectClassesHideRadioButton.toolTipText"));
            objectClassesHideRadioButton.setSelected(true);
            builder.add(objectClassesHideRadioButton, cc.xy(4, 3));

            objectClassesButtonGroup.add(objectClassesShowRadioButton);
            objectClassesShowRadioButton.setTextWithMnemonic(bundle.getString("LdapServerDialog.objectClassesShowRadioButton.text"));
            objectClassesShowRadioButton.setToolTipText(bundle.getString("LdapServerDialog.objectClassesShowRadioButton.toolTipText"));
            builder.add(objectClassesShowRadioButton, cc.xy(4, 4));

            objectClassesPanel = builder.getPanel();
            add(objectClassesPanel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, JBaseDialog.DEFAULT_INSETS, 0, 0));
        }

        // Variables declaration - do not modify
        private JPanel attributesPanel;
        private JxScrollPane attributesScrollPane;
        private JxList attributesList;
        private JxButton attributesEditButton;
        private JxRadioButton attributesHideRadioButton;
        private JxRadioButton attributesShowRadioButton;
        private ButtonGroup attributesButtonGroup;

        private JPanel objectClassesPanel;
        private JxScrollPane objectClassesScrollPane;
        private JxList objectClassesList;
        private JxButton objectClassesEditButton;
        private JxRadioButton objectClassesHideRadioButton;
        private JxRadioButton objectClassesShowRadioButton;
        private ButtonGroup objectClassesButtonGroup;
        // End of variables declaration

        private void changeAttributes() {
            // Opens the item selector with the current list as the selected items and the schema's
            // attributes as the available items, then replaces the list on confirmation.
            ResourceBundle bundle = BundleUtil.getBundle(LdapServerDialog.class);
            SchemaElementVisibilityDialog dlg = SchemaElementVisibilityDialog.newDialog(this);
            dlg.setTitle(bundle.getString("LdapServerDialog.attributesPanel.title"));
            dlg.itemSelector.setAvailableItemsLabel(
                    bundle.getString("LdapServerDialog.attributesVisibilityDialog.availableItems.title"));

            // The selected items caption follows the radio pair: visible attributes when show is
            // chosen, hidden attributes otherwise.
            if (attributesShowRadioButton.isSelected()) {
                dlg.itemSelector.setSelectedItemsLabel(
                        bundle.getString("LdapServerDialog.attributesVisibilityDialog.visibleAttributes.title"));
            } else {
                dlg.itemSelector.setSelectedItemsLabel(
                        bundle.getString("LdapServerDialog.attributesVisibilityDialog.hiddenAttributes.title"));
            }

            ListModel<Object> listModel = attributesList.getModel();
            ArrayList<Object> arrayList = new ArrayList<>();
            for (int i = 0; i < listModel.getSize(); i++) {
                arrayList.add(listModel.getElementAt(i));
            }
            Object[] selectedItems = arrayList.toArray();
            dlg.itemSelector.setSelectedItems(selectedItems);

            // Lower-cased names let the available items skip attributes already selected whatever
            // their case; a selected CN removes cn from the available side.
            HashSet<String> selectedItemsSet = new HashSet<>();
            for (Object selectedItem : selectedItems) {
                selectedItemsSet.add(((String) selectedItem).toLowerCase());
            }

            // May contact the server for the schema on first use. With no schema the available
            // items are not set at all.
            LDAPSchema ldapSchema = LdapServerDialog.this.getLDAPSchema();
            if (null != ldapSchema) {
                arrayList = new ArrayList<>();
                // Collections.list copies the schema's enumeration into a list; the raw
                // Enumeration from getAttributes is cast to the typed form.
                for (LDAPSchemaElement schemaElement : Collections.list((Enumeration<LDAPSchemaElement>) ldapSchema.getAttributes())) {
                    if (!selectedItemsSet.contains(schemaElement.getName().toLowerCase())) {
                        arrayList.add(schemaElement.getName());
                    }
                }
                dlg.itemSelector.setAvailableItems(arrayList.toArray());
            }

            dlg.show();

            // Only return status 1 replaces the list, and a null selection from the selector
            // yields an empty list.
            if (1 == dlg.getReturnStatus()) {
                SortedListModel sortedListModel = new SortedListModel();
                selectedItems = dlg.itemSelector.getSelectedItems();
                if (null != selectedItems) {
                    for (Object selectedItem : selectedItems) {
                        sortedListModel.addElement(selectedItem);
                    }
                }
                attributesList.setModel(sortedListModel);
            }
        }

        /**
         * Same flow as changeAttributes, using the schema's object classes and the object class
         * captions.
         */
        private void changeObjectClasses() {
            ResourceBundle bundle = BundleUtil.getBundle(LdapServerDialog.class);
            SchemaElementVisibilityDialog dlg = SchemaElementVisibilityDialog.newDialog(this);
            dlg.setTitle(bundle.getString("LdapServerDialog.objectClassesPanel.title"));
            dlg.itemSelector.setAvailableItemsLabel(
                    bundle.getString("LdapServerDialog.objectClassesVisibilityDialog.availableItems.title"));

            if (objectClassesShowRadioButton.isSelected()) {
                dlg.itemSelector.setSelectedItemsLabel(
                        bundle.getString("LdapServerDialog.objectClassesVisibilityDialog.visibleObjectClasses.title"));
            } else {
                dlg.itemSelector.setSelectedItemsLabel(
                        bundle.getString("LdapServerDialog.objectClassesVisibilityDialog.hiddenObjectClasses.title"));
            }

            ListModel<Object> listModel = objectClassesList.getModel();
            ArrayList<Object> arrayList = new ArrayList<>();
            for (int i = 0; i < listModel.getSize(); i++) {
                arrayList.add(listModel.getElementAt(i));
            }
            Object[] selectedItems = arrayList.toArray();
            dlg.itemSelector.setSelectedItems(selectedItems);

            HashSet<String> selectedItemsSet = new HashSet<>();
            for (Object selectedItem : selectedItems) {
                selectedItemsSet.add(((String) selectedItem).toLowerCase());
            }
            LDAPSchema ldapSchema = LdapServerDialog.this.getLDAPSchema();
            if (null != ldapSchema) {
                arrayList = new ArrayList<>();
                for (LDAPSchemaElement schemaElement : Collections.list((Enumeration<LDAPSchemaElement>) ldapSchema.getObjectClasses())) {
                    if (!selectedItemsSet.contains(schemaElement.getName().toLowerCase())) {
                        arrayList.add(schemaElement.getName());
                    }
                }
                dlg.itemSelector.setAvailableItems(arrayList.toArray());
            }

            dlg.show();

            if (1 == dlg.getReturnStatus()) {
                SortedListModel sortedListModel = new SortedListModel();
                selectedItems = dlg.itemSelector.getSelectedItems();
                if (null != selectedItems) {
                    for (int i = 0; i < selectedItems.length; i++) {
                        sortedListModel.addElement(selectedItems[i]);
                    }
                }
                objectClassesList.setModel(sortedListModel);
            }
        }
    }

    /**
     * Created in initComponents. Edits the profile's password management options.
     */
    private PasswordTabPanel passwordManagementTabPanel;

    /**
     * Edits the meta hub configuration server and the SMTP settings stored in
     * PasswordManagementOptions. Two meta hub port fields share one cell and the SSL box chooses
     * which is visible. activate locks the meta hub part when the schema lacks a dxmPassword
     * attribute.
     */
    class PasswordTabPanel extends JTabbedBaseDialog.TabPanel {

        /**
         * Copied from the profile in setLdapServerProfile so that activate does not unlock the
         * meta hub controls of a read-only profile.
         */
        private boolean serverProfileIsReadOnly = false;

        public PasswordTabPanel() {
            initComponents();
        }

        private void initComponents() {
            metaHubPanel = new JPanel();
            metaHubInfoLabel = new JMultiLineLabel();
            metaHubHostLabel = new JxLabel();
            metaHubHostField = new JnbTextField();
            metaHubPortLabel = new JxLabel();
            metaHubPortField = new JnbIntegerField();
            metaHubSSLPortField = new JnbIntegerField();
            metaHubSSLCheckBox = new JxCheckBox();
            smtpPanel = new JPanel();
            smtpInfoLabel = new JMultiLineLabel();
            smtpHostLabel = new JxLabel();
            smtpHostField = new JnbTextField();
            smtpPortLabel = new JxLabel();
            smtpPortField = new JnbIntegerField();
            smtpAccountLabel = new JxLabel();
            smtpAccountField = new JnbTextField();
            smtpPasswordLabel = new JxLabel();
            smtpPasswordField = new JnbPasswordField();

            //======== this ========
            ResourceBundle bundle = BundleUtil.getBundle(LdapServerDialog.class);

            //======== metaHubPanel ========
            {
                // Columns: margin, a label column of at least 80 px, gap, field column, growing
                // filler, margin. Rows alternate content and 3dlu gaps.
                metaHubPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("LdapServerDialog.metaHubPanel.title")));
                metaHubPanel.setLayout(new FormLayout(
                        "1dlu, left:max(pref;80px), 3dlu, left:pref, fill:pref:grow, 1dlu",
                        "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu"));
                CellConstraints cc = new CellConstraints();

                //---- metaHubInfoLabel ----
                metaHubPanel.add(metaHubInfoLabel, cc.xywh(2, 1, 4, 1));

                //---- metaHubHostLabel ----
                metaHubHostLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.hostLabel.text"));
                metaHubHostLabel.setLabelFor(metaHubHostField);
                metaHubPanel.add(metaHubHostLabel, cc.xy(2, 3));
                metaHubPanel.add(metaHubHostField, cc.xywh(4, 3, 2, 1));

                //---- metaHubPortLabel ----
                metaHubPortLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.portLabel.text"));
                metaHubPortLabel.setLabelFor(metaHubPortField);
                metaHubPanel.add(metaHubPortLabel, cc.xy(2, 5));

                //---- metaHubPortField ----
                metaHubPortField.setColumns(6);
                // Both port fields are pinned to their preferred size and placed in cell (4,5);
                // only one is visible at a time.
                metaHubPortField.setMinimumSize(metaHubPortField.getPreferredSize());
                metaHubPanel.add(metaHubPortField, cc.xy(4, 5));

                //---- metaHubSSLPortField ----
                metaHubSSLPortField.setColumns(6);
                metaHubSSLPortField.setMinimumSize(metaHubSSLPortField.getPreferredSize());
                // Starts hidden, matching the unticked SSL box.
                metaHubSSLPortField.setVisible(false);
                metaHubPanel.add(metaHubSSLPortField, cc.xy(4, 5));

                //---- metaHubSSLCheckBox ----
                metaHubSSLCheckBox.setTextWithMnemonic(bundle.getString("LdapServerDialog.sslBindCheckBox.text"));
                // The item listener swaps which port field is visible; unlike the general tab, no
                // value is copied between the two fields.
                metaHubSSLCheckBox.addItemListener(e -> sslCheckBoxItemStateChanged());

                if (!LdapServerSupport.isSSLSupported()) {
                    metaHubSSLCheckBox.setVisible(false);
                }
                metaHubPanel.add(metaHubSSLCheckBox, cc.xywh(2, 7, 4, 1));
            }
            add(metaHubPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));

            //======== SMTPPanel ========
            {
                smtpPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("LdapServerDialog.smtpPanel.title")));
                smtpPanel.setLayout(new FormLayout(
                        "1dlu, left:max(pref;80px), 3dlu, left:pref, fill:pref:grow, 1dlu",
                        "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu"));
                CellConstraints cc = new CellConstraints();

                //---- smtpInfoLabel ----
                smtpInfoLabel.setText(bundle.getString("LdapServerDialog.smtpInfoLabel.text"));
                smtpPanel.add(smtpInfoLabel, cc.xywh(2, 1, 4, 1));

                //---- smtpHostLabel ----
                smtpHostLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.hostLabel.text"));
                smtpHostLabel.setLabelFor(smtpHostField);
                smtpPanel.add(smtpHostLabel, cc.xy(2, 3));
                smtpPanel.add(smtpHostField, cc.xywh(4, 3, 2, 1));

                //---- smtpPortLabel ----
                smtpPortLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.portLabel.text"));
                smtpPortLabel.setLabelFor(smtpPortField);
                smtpPanel.add(smtpPortLabel, cc.xy(2, 5));

                //---- smtpPortField ----
                smtpPortField.setColumns(6);
                smtpPortField.setMinimumSize(smtpPortField.getPreferredSize());
                smtpPanel.add(smtpPortField, cc.xy(4, 5));

                //---- smtpAccountLabel ----
                smtpAccountLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.accountLabel.text"));
                smtpAccountLabel.setLabelFor(smtpAccountField);
                smtpPanel.add(smtpAccountLabel, cc.xy(2, 7));
                smtpPanel.add(smtpAccountField, cc.xywh(4, 7, 2, 1));

                //---- smtpPasswordLabel ----
                smtpPasswordLabel.setTextWithMnemonic(bundle.getString("LdapServerDialog.passwordLabel.text"));
                smtpPasswordLabel.setLabelFor(smtpPasswordField);
                smtpPanel.add(smtpPasswordLabel, cc.xy(2, 9));
                smtpPanel.add(smtpPasswordField, cc.xywh(4, 9, 2, 1));
            }
            add(smtpPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
            // filler
            DialogUtilities.addGridBagLayoutFiller(this, null);
        }

        /**
         * Points the port label, and with it its mnemonic, at the visible field and toggles the
         * visibility of the two port fields.
         */
        private void sslCheckBoxItemStateChanged() {
            boolean ssl = metaHubSSLCheckBox.isSelected();
            metaHubPortLabel.setLabelFor(ssl ? metaHubSSLPortField : metaHubPortField);
            metaHubPortField.setVisible(!ssl);
            metaHubSSLPortField.setVisible(ssl);
        }

        /**
         * A profile without PasswordManagementOptions clears the fields and shows the SMTP default
         * port 25. Otherwise zero ports are replaced: meta hub ports by the profile's server port
         * and SSL port, the SMTP port by 25. Example: stored meta hub port 0 and server port 389,
         * so the field shows 389.
         */
        public void setLdapServerProfile(LdapServerProfile serverProfile) {
            LdapServerProfile.PasswordManagementOptions passwordManagementOptions
                    = serverProfile.getPasswordManagementOptions();
            serverProfileIsReadOnly = serverProfile.isReadOnly();

            if (null == passwordManagementOptions) {
                metaHubHostField.setText(null);
                metaHubPortField.setText(null);
                metaHubSSLPortField.setText(null);
                metaHubSSLCheckBox.setSelected(false);
                smtpHostField.setText(null);
                smtpPortField.setText("25");
                smtpAccountField.setText(null);
                smtpPasswordField.setText(null);
            } else {
                String value = passwordManagementOptions.getMetaHubConfigServer();
                metaHubHostField.setText(value);
                int intValue = passwordManagementOptions.getMetaHubConfigPort();
                if (intValue == 0) {
                    intValue = serverProfile.getServer().getPort();
                }
                metaHubPortField.setInt(intValue);
                intValue = passwordManagementOptions.getMetaHubConfigSSLPort();
                if (intValue == 0) {
                    intValue = serverProfile.getServer().getSSLPort();
                }
                metaHubSSLPortField.setInt(intValue);
                // The SSL box is ticked only if SSL is supported and the options ask for it; its
                // item listener then switches the visible port field.
                metaHubSSLCheckBox.setSelected(LdapServerSupport.isSSLSupported()
                        && passwordManagementOptions.isMetaHubConfigSSL());

                smtpHostField.setText(passwordManagementOptions.getSmtpServer());
                intValue = passwordManagementOptions.getSmtpPort();
                if (intValue == 0) {
                    intValue = 25;
                }
                smtpPortField.setInt(intValue);
                smtpAccountField.setText(passwordManagementOptions.getSmtpAccount());
                smtpPasswordField.setText(passwordManagementOptions.getSmtpAccountPassword());
            }
        }

        /**
         * Writes all eight controls back, including the port field hidden for the current SSL
         * state. It needs the profile to return a non-null PasswordManagementOptions object.
         */
        public void getLdapServerProfile(LdapServerProfile serverProfile) {
            LdapServerProfile.PasswordManagementOptions passwordManagementOptions
                    = serverProfile.getPasswordManagementOptions();
            passwordManagementOptions.setMetaHubConfigServer(metaHubHostField.getText());
            passwordManagementOptions.setMetaHubConfigPort(metaHubPortField.getInt());
            passwordManagementOptions.setMetaHubConfigSSLPort(metaHubSSLPortField.getInt());
            passwordManagementOptions.setMetaHubConfigSSL(metaHubSSLCheckBox.isSelected());

            passwordManagementOptions.setSmtpServer(smtpHostField.getText());
            passwordManagementOptions.setSmtpPort(smtpPortField.getInt());
            passwordManagementOptions.setSmtpAccount(smtpAccountField.getText());
            passwordManagementOptions.setSmtpAccountPassword(smtpPasswordField.getText());
        }

        /**
         * Runs on each switch to this tab. A schema without an attribute named dxmPassword locks
         * the meta hub controls and shows an explaining text. When the attribute exists, or no
         * schema could be read, the other text is shown and the controls are unlocked unless the
         * profile is read-only.
         */
        public void activate() {
            LDAPSchema ldapSchema = LdapServerDialog.this.getLDAPSchema();
            if (null != ldapSchema && null == ldapSchema.getAttribute("dxmPassword")) {
                metaHubInfoLabel.setText(BundleUtil.getString(LdapServerDialog.class, 
                        "LdapServerDialog.infoLabel.noMetaHubDatastore"));
                metaHubHostField.setEditable(false);
                metaHubPortField.setEditable(false);
                metaHubSSLPortField.setEditable(false);
                metaHubSSLCheckBox.setEnabled(false);
            } else {
                metaHubInfoLabel.setText(BundleUtil.getString(LdapServerDialog.class,
                        "LdapServerDialog.infoLabel.isMetaHubDatastore"));
                if (!serverProfileIsReadOnly) {
                    metaHubHostField.setEditable(true);
                    metaHubPortField.setEditable(true);
                    metaHubSSLPortField.setEditable(true);
                    metaHubSSLCheckBox.setEnabled(true);
                }
            }
        }

        /**
         * Locks all eight password management controls. activate leaves them locked afterwards,
         * because serverProfileIsReadOnly was set by the same read-only profile before this call.
         */
        public void disableAllFields() {
            metaHubHostField.setEditable(false);
            metaHubPortField.setEditable(false);
            metaHubSSLPortField.setEditable(false);
            metaHubSSLCheckBox.setEnabled(false);
            smtpHostField.setEditable(false);
            smtpPortField.setEditable(false);
            smtpAccountField.setEditable(false);
            smtpPasswordField.setEditable(false);
        }

        // Variables declaration - do not modify
        private JPanel metaHubPanel;
        private JMultiLineLabel metaHubInfoLabel;
        private JxLabel metaHubHostLabel;
        private JnbTextField metaHubHostField;
        private JxLabel metaHubPortLabel;
        private JnbIntegerField metaHubPortField;
        private JnbIntegerField metaHubSSLPortField;
        private JxCheckBox metaHubSSLCheckBox;
        private JPanel smtpPanel;
        private JMultiLineLabel smtpInfoLabel;
        private JxLabel smtpHostLabel;
        private JnbTextField smtpHostField;
        private JxLabel smtpPortLabel;
        private JnbIntegerField smtpPortField;
        private JxLabel smtpAccountLabel;
        private JnbTextField smtpAccountField;
        private JxLabel smtpPasswordLabel;
        private JnbPasswordField smtpPasswordField;
        // End of variables declaration
    }
}
