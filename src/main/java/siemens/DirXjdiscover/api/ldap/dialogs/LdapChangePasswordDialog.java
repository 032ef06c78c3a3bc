/*
 * Shows a modal dialog in which the bound user of an LDAP connection sets a new password after
 * confirming the old one. Callers configure it before display: setBindDN and setBindPassword
 * supply the identity and current password, setChangeAfterReset and hideOldPassword adapt the
 * form, and setLdapConnection reads the server's password policy to show a format hint. The OK
 * handler validates the typed passwords against bindPwd, writes the change through
 * LdapPasswordUtil and then replaces bindPwd. Callers read the result through getNewPassword.
 */
package siemens.DirXjdiscover.api.ldap.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConstraints;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.beans.JnbPasswordField;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.LdapConnection;
import siemens.DirXjdiscover.api.ldap.LdapPasswordUtil;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JMultiLineLabel;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.ldap.controls.LDAPPasswordPolicyControl;

/**
 * This dialog allows the user to change his credentials.
 */
public class LdapChangePasswordDialog extends JBaseDialog {
    protected JMultiLineLabel messageLabel;
    /**
     * Hint describing the server's password rules; stays hidden unless setLdapConnection finds a
     * usable policy subentry.
     */
    protected JxLabel passwordFormatMessageLabel;
    protected JnbLabel bindDNLabel;
    protected JnbTextField bindDNTextField;
    protected JnbLabel oldPasswordLabel;
    protected JnbPasswordField oldPasswordField;
    protected JnbLabel newPasswordLabel1;
    protected JnbPasswordField newPasswordField1;
    protected JnbLabel newPasswordLabel2;
    protected JnbPasswordField newPasswordField2;
    protected final static ResourceBundle bundle = ResourceBundle.getBundle("siemens/DirXjdiscover/api/ldap/dialogs/Bundle"); //$NON-NLS-1$
    protected LdapConnection ldc;
    /**
     * The entry whose password is changed; the OK handler also rebinds as this DN in the
     * change-after-reset path.
     */
    protected String bindDN;
    /**
     * Starts as the current password, is compared with the typed old password, and is replaced by
     * the new password only after a successful change, so getNewPassword returns the old value if
     * the change did not happen.
     */
    protected String bindPwd;
    /**
     * When true, setLdapConnection skips the policy lookup, and OK first replaces userPassword
     * directly and rebinds before the general password change.
     */
    private boolean changeAfterReset;

    /**
     * Creates new <code>LdapChangePasswordDialog</code> with given owner.
     *
     * @param owner The owner of the new dialog, can be <code>null</code>
     *
     */
    public static LdapChangePasswordDialog newDialog(Component owner) {
        LdapChangePasswordDialog dlg = null;
        // A plain component is resolved to its enclosing window; a null owner stays null and ends
        // in the Frame constructor.
        if (owner != null && !(owner instanceof Window)) {
             owner = SwingUtilities.windowForComponent(owner);
        }
        if (owner instanceof Dialog) {
            dlg = new LdapChangePasswordDialog((Dialog) owner);
        }
        else {
             dlg = new LdapChangePasswordDialog((Frame)owner);
        }
        return dlg;
    }

    /** Creates a modal dialog with Frame as owner. */
    public LdapChangePasswordDialog(Frame owner) {
        super(owner, true);
    }

    /** Creates a modal dialog with Dialog as owner. */
    public LdapChangePasswordDialog(Dialog owner) {
        super(owner, true);
    }

    /**
     * Set the connection used to change the password.
     * 
     * @param ldc connection this dialog uses to change the password
     */
    public void setLdapConnection(LdapConnection ldc) {
        // The connection is stored even when null, but the policy hint is only read for a non-null
        // connection; setChangeAfterReset must be called before this method for its skip to take
        // effect.
        this.ldc = ldc;
        if (null != ldc) {
            if (!changeAfterReset) {
                try {
                    LDAPEntry[] passwordPolicySubentries = LdapPasswordUtil.getPasswordPolicySubEntries(ldc, new String[] { "pwdCheckSyntax", "pwdMinLength", "pwdMinSpecialChar", "pwdMaxLength", "pwdInHistory" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    // Should return a list with exactly one entry.
                    if (null != passwordPolicySubentries && 1 == passwordPolicySubentries.length) {
                        LDAPAttribute attr = passwordPolicySubentries[0].getAttribute("pwdCheckSyntax"); //$NON-NLS-1$
                        // The hint is only built when pwdCheckSyntax has exactly one value and
                        // that value is not "0".
                        if (null != attr && 1 == attr.size() && !attr.getStringValueArray()[0].equalsIgnoreCase("0")) { //$NON-NLS-1$
                            attr = passwordPolicySubentries[0].getAttribute("pwdMinLength"); //$NON-NLS-1$
                            // A missing or multi-valued attribute falls back to "0"; the same rule
                            // applies to the three reads below.
                            String minLength = null != attr && attr.size() == 1 ? attr.getStringValueArray()[0] : "0"; //$NON-NLS-1$
                            attr = passwordPolicySubentries[0].getAttribute("pwdMaxLength"); //$NON-NLS-1$
                            String maxLength = null != attr && attr.size() == 1 ? attr.getStringValueArray()[0] : "0"; //$NON-NLS-1$
                            attr = passwordPolicySubentries[0].getAttribute("pwdMinSpecialChar"); //$NON-NLS-1$
                            String minSpecialChar = null != attr && attr.size() == 1 ? attr.getStringValueArray()[0] : "0"; //$NON-NLS-1$
                            attr = passwordPolicySubentries[0].getAttribute("pwdInHistory"); //$NON-NLS-1$
                            String history = null != attr && attr.size() == 1 ? attr.getStringValueArray()[0] : "0"; //$NON-NLS-1$
                            String rawText = BundleUtil.getString(LdapChangePasswordDialog.class, "LdapChangePasswordDialog.passwordFormatMessageLabel.text"); //$NON-NLS-1$
                            // Arguments fill placeholders {0} to {3} in this order; for example,
                            // pwdMinLength 8 with pwdMaxLength absent passes "8" and "0".
                            String displayText = MessageFormat.format(rawText, minLength, maxLength, minSpecialChar, history);
                            passwordFormatMessageLabel.setText(displayText);
                            passwordFormatMessageLabel.setVisible(true);
                            // Re-layouts the dialog so that the newly visible hint row gets space.
                            pack();
                        }
                    }
                }
                catch (LDAPException ex) {
                    // A failed lookup is only logged, and the dialog stays usable without the
                    // hint.
                    ErrorLogger.exception("Errror reading the password policy entries!", ex); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Sets the DN of the user whose password is changed.
     * @param dn bind DN of the connection
     */
    public void setBindDN(String dn) {
        bindDN = dn;
        bindDNTextField.setText(bindDN);
        bindDNTextField.setToolTipText(bindDN);
    }

    /**
     * Sets the current password of the connection's bind user.
     * @param password current password of the connections bind user.
     */
    public void setBindPassword(String password) {
        bindPwd = password;
    }

    /**
     * Get the new connection password.
     * If the user did not enter a new password, this is the password used to authenticate the connection.
     * @return new password
     */
    public String getNewPassword() {
        return bindPwd;
    }

    /**
     * Reveals the top row, which spans both columns and is hidden after initComponents.
     */
    public void setMessage(String message) {
        messageLabel.setVisible(true);
        messageLabel.setText(message);
    }
    /**
     * With the old password row hidden, the OK handler skips the old-password check and compares
     * the new password against bindPwd instead.
     */
    public void hideOldPassword() {
        oldPasswordLabel.setVisible(false);
        oldPasswordField.setVisible(false);
        oldPasswordField.setMandatory(false);
    }
    
    public boolean isChangeAfterReset() {
        return changeAfterReset;
    }
    
    public void setChangeAfterReset(boolean changeAfterReset) {
        this.changeAfterReset = changeAfterReset;
    }
    

    /**
     * Builds a two-column grid with rows 0 to 5: the message and policy hint span both columns,
     * and each following row pairs a label in column 0 with a field in column 1.
     */
    protected void initComponents() {
        messageLabel = new JMultiLineLabel();
        passwordFormatMessageLabel = new JxLabel();
        bindDNLabel = new siemens.DirXjdiscover.api.beans.JnbLabel();
        bindDNTextField = new JnbTextField();
        oldPasswordLabel = new JnbLabel();
        oldPasswordField = new JnbPasswordField();
        newPasswordLabel1 = new JnbLabel();
        newPasswordField1 = new JnbPasswordField();
        newPasswordLabel2 = new JnbLabel();
        newPasswordField2 = new JnbPasswordField();

        //======== this ========
        setTitle(bundle.getString("LdapChangePasswordDialog.Form.title")); //$NON-NLS-1$
        // message label stays hidden until a message is set
        messageLabel.setVisible(false);
        contentPanel.add(messageLabel, newFieldConstraints(0, 0, 2, 1));
        passwordFormatMessageLabel.setVisible(false);
        contentPanel.add(passwordFormatMessageLabel, newFieldConstraints(0, 1, 2, 1));
        //---- bindDNLabel ----
        bindDNLabel.setTextWithMnemonic(bundle.getString("LdapChangePasswordDialog.bindDNLabel.text")); //$NON-NLS-1$
        contentPanel.add(bindDNLabel, newLabelConstraints(0, 2));
        // Read-only display of the DN passed to setBindDN.
        bindDNTextField.setEnabled(false);
        contentPanel.add(bindDNTextField, newFieldConstraints(1, 2));
        //---- oldPasswordLabel ----
        oldPasswordLabel.setLabelFor(oldPasswordField);
        oldPasswordLabel.setTextWithMnemonic(bundle.getString("LdapChangePasswordDialog.oldPasswordLabel.text")); //$NON-NLS-1$
        contentPanel.add(oldPasswordLabel, newLabelConstraints(0, 3));
        oldPasswordField.setColumns(20);
        oldPasswordField.setMandatory(true);
        contentPanel.add(oldPasswordField, newFieldConstraints(1, 3));
        //---- newPasswordLabel1 ----
        newPasswordLabel1.setLabelFor(newPasswordField1);
        newPasswordLabel1.setTextWithMnemonic(bundle.getString("LdapChangePasswordDialog.newPasswordLabel1.text")); //$NON-NLS-1$
        contentPanel.add(newPasswordLabel1, newLabelConstraints(0, 4));
        newPasswordField1.setColumns(20);
        newPasswordField1.setMandatory(true);
        contentPanel.add(newPasswordField1, newFieldConstraints(1, 4));
        //---- newPasswordLabel2 ----
        newPasswordLabel2.setLabelFor(newPasswordField2);
        newPasswordLabel2.setTextWithMnemonic(bundle.getString("LdapChangePasswordDialog.newPasswordLabel2.text")); //$NON-NLS-1$
        contentPanel.add(newPasswordLabel2, newLabelConstraints(0, 5));
        newPasswordField2.setColumns(20);
        newPasswordField2.setMandatory(true);
        contentPanel.add(newPasswordField2, newFieldConstraints(1, 5));
    }

    /**
     * Changes the password with LdapPasswordUtil.modifyPassword.
     * Closes the dialog.
     */
    protected void okButtonActionPerformed(ActionEvent evt) {
        // Without a connection, no check or change happens and the dialog closes directly with
        // result 1.
        if (ldc != null) {
            String oldPwd = new String(oldPasswordField.getPassword());
            String newPwd = new String(newPasswordField1.getPassword());
            String confirmedNewPwd = new String(newPasswordField2.getPassword());
            // check if old password is correct
            boolean oldPasswordVisible = oldPasswordField.isVisible(); 
            // On any mismatch the offending fields are cleared and the method returns, so the
            // dialog stays open for another try.
            if (oldPasswordVisible && 0 != oldPwd.compareTo(bindPwd)) {
                JMessageBox.showInformationDialog(this, bundle.getString("LdapChangePasswordDialog.oldPasswordError")); //$NON-NLS-1$
                oldPasswordField.setText(null);
                oldPasswordField.requestFocus();
                return;
            }
            // check if (new) passwords match
            if (0 != newPwd.compareTo(confirmedNewPwd)) {
                JMessageBox.showInformationDialog(this, bundle.getString("LdapChangePasswordDialog.newPasswordError")); //$NON-NLS-1$
                newPasswordField1.setText(null);
                newPasswordField2.setText(null);
                newPasswordField1.requestFocus();
                return;
            }
            // check if old and new password are equal
            if (newPwd.equals(oldPasswordVisible ? oldPwd : bindPwd)) {
                JMessageBox.showInformationDialog(this, bundle.getString("LdapChangePasswordDialog.oldNewEqualError")); //$NON-NLS-1$
                newPasswordField1.setText(null);
                newPasswordField2.setText(null);
                newPasswordField1.requestFocus();
                return;
            }
            // ok, passwords are valid, try to change them
            LdapServerSupport lss = LdapServerSupport.getLdapServerSupport(ldc);
            // Decided before the try so the error handler knows how to phrase messages: true when
            // support exists and either no server connection is established or the server
            // advertises the control.
            boolean passwordPolicy = lss != null && (!lss.isConnected() || lss.isServerControlSupported("1.3.6.1.4.1.42.2.27.8.5.1")); //$NON-NLS-1$ // password policy control
            try {
                if (null == lss) {
                    throw new LDAPException("No server support for the connection", LDAPException.OTHER);
                }
                // After a reset, the new password is written as a userPassword replacement with
                // the policy control attached, then the connection rebinds with it, before the
                // general change below also runs with the reset flag.
                if (changeAfterReset) {
                    LDAPAttribute attr = new LDAPAttribute("userPassword", newPwd); //$NON-NLS-1$
                    LDAPModification mod = new LDAPModification(LDAPModification.REPLACE, attr);

                    LDAPConstraints cons = ldc.getConstraints();
                    LdapUtil.appendServerControl(cons, new LDAPPasswordPolicyControl());
                    ldc.modify(bindDN, mod, cons);
    
                    ldc.authenticate(lss.getVersion(), bindDN, newPwd, cons);
                }
                
                LdapServerProfile serverProfile = lss.getLdapServerProfile();
                LdapServerProfile.PasswordManagementOptions options = serverProfile.getPasswordManagementOptions();
                // The mirrored account DN is the profile's bind DN followed by a fixed suffix; it
                // is passed with the support object's bind password to modifyPassword.
                String mirroredUser = serverProfile.getBind().getBindDN() + ",dxmC=Users,dxmC=DirXmetahub"; //$NON-NLS-1$
                String password = lss.getBindPassword();
                LdapPasswordUtil.modifyPassword(lss.getLdapConnection(), bindDN, newPwd, 
                                    changeAfterReset, false, options.getMetaHubConfigServer(), options.getMetaHubConfigPort(), 
                                    options.getMetaHubConfigSSLPort(), options.isMetaHubConfigSSL(), mirroredUser, password);
                // Only reached when no exception was thrown, so getNewPassword reports the new
                // password only after success.
                bindPwd = newPwd;
            } 
            catch (LDAPException ex) {
                String msg = passwordPolicy ? LdapUtil.buildErrorMessageWithPasswordPolicy(ex, ldc, false) : LdapUtil.buildErrorMessage(ex);
                JMessageBox.showInformationDialog(this, msg);
                // All three fields are cleared and the dialog stays open after an LDAP failure.
                oldPasswordField.setText(null);
                newPasswordField1.setText(null);
                newPasswordField2.setText(null);
                return;
            } catch (Exception ex) {
                // Other failures only show their message; execution then falls through to close
                // the dialog with result 1.
                JMessageBox.showInformationDialog(this, ex.getMessage());
            }
        }
        doClose(1);
    }
}
