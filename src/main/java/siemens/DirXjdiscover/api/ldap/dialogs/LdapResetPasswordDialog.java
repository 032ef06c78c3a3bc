/*
 * Turns the inherited change-password dialog into a reset form: it reuses the parent's components,
 * relabels them and hides the old-password entry, then replaces the OK handling. On OK the two
 * new-password entries must match before the password of the entry named by bindDN is set through
 * the connection's server support. If the server profile names an SMTP server, a notification goes
 * to the e-mail addresses stored for that entry. LDAP failures keep the dialog open with cleared
 * fields; other outcomes end in doClose(1).
 */
package siemens.DirXjdiscover.api.ldap.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import netscape.ldap.LDAPException;

import siemens.DirXjdiscover.api.ldap.LdapPasswordUtil;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.HelpCtx;

public class LdapResetPasswordDialog extends LdapChangePasswordDialog {

    /* --------------------------- Factories ------------------------------ */
    public static LdapChangePasswordDialog newDialog(Component owner) {
        LdapResetPasswordDialog dlg = null;

        // A component that is not itself a window is replaced by its enclosing window, so child
        // widgets can be passed as owner.
        if (null != owner && !(owner instanceof Window)) {
            owner = SwingUtilities.windowForComponent(owner);
        }
        // Only Dialog owners take the Dialog constructor; everything else, including a null owner,
        // goes through the Frame constructor.
        if (owner instanceof Dialog) {
            dlg = new LdapResetPasswordDialog((Dialog) owner);
        } else {
            dlg = new LdapResetPasswordDialog((Frame) owner);
        }
        return dlg;
    }

    /* ---------------------- Constructor/Destructor --------------------------- */
    public LdapResetPasswordDialog(Frame owner) {
        super(owner);
    }

    public LdapResetPasswordDialog(Dialog owner) {
        super(owner);
    }

    /* -------------------- protected method ------------------------------------- */
    @Override
    protected void initComponents() {
        // The parent must build its components first, because the lines below change its title,
        // label and old-password field.
        super.initComponents();

        setTitle(bundle.getString("LdapResetPasswordDialog.Form.title"));
        bindDNLabel.setTextWithMnemonic(bundle.getString("LdapResetPasswordDialog.bindDNLabel.text"));
        hideOldPassword();

        // set help context
        setHelpCtx(new HelpCtx(LdapResetPasswordDialog.class));
    }

    @Override
    protected void okButtonActionPerformed(ActionEvent evt) {
        if (null != ldc) {
            String newPwd = new String(newPasswordField1.getPassword());
            String confirmedNewPwd = new String(newPasswordField2.getPassword());
            // A mismatch shows a message, clears both entries and refocuses the first one, and the
            // early return keeps the dialog open for another try.
            if (0 != newPwd.compareTo(confirmedNewPwd)) {
                JMessageBox.showInformationDialog(this, bundle.getString("LdapResetPasswordDialog.newPasswordError"));
                newPasswordField1.setText(null);
                newPasswordField2.setText(null);
                newPasswordField1.requestFocus();
                return;
            } else {
                LdapServerSupport lss = LdapServerSupport.getLdapServerSupport(ldc);
                // password policy control OID
                boolean passwordPolicy = (null != lss && lss.isServerControlSupported("1.3.6.1.4.1.42.2.27.8.5.1"));
                try {
                    if (null == lss) {
                        // Raising an LDAPException here sends a missing server support through the
                        // same error display as a failed modify.
                        throw new LDAPException("No server support for the connection", LDAPException.OTHER);
                    }
                    LdapServerProfile serverProfile = lss.getLdapServerProfile();
                    LdapServerProfile.PasswordManagementOptions options = serverProfile.getPasswordManagementOptions();
                    // The mirrored user is the profile's bind DN with a fixed container suffix
                    // appended.
                    String mirroredUser = serverProfile.getBind().getBindDN() + ",dxmC=Users,dxmC=DirXmetahub";
                    String password = lss.getBindPassword();
                    LdapPasswordUtil.modifyPassword(lss.getLdapConnection(),
                            bindDN, newPwd, false, true,
                            options.getMetaHubConfigServer(),
                            options.getMetaHubConfigPort(),
                            options.getMetaHubConfigSSLPort(),
                            options.isMetaHubConfigSSL(),
                            mirroredUser,
                            password);

                    String smtpServer = options.getSmtpServer();
                    // Notification is skipped when the SMTP server is null or empty.
                    if (null != smtpServer && smtpServer.length() > 0) {
                        String notification = LdapPasswordUtil.getNotificationMessage(newPwd);
                        String[] recipients = LdapPasswordUtil.getEMailAddress(lss.getLdapConnection(), bindDN);
                        String[] sender = LdapPasswordUtil.getEMailAddress(lss.getLdapConnection(), lss.getBindDN());
                        String subject = LdapPasswordUtil.getResetNotificationSubject();

                        LdapPasswordUtil.sendNotification(
                                recipients,
                                subject,
                                notification,
                                ((null != sender) ? sender[0] : null),
                                smtpServer,
                                Integer.toString(options.getSmtpPort()),
                                options.getSmtpAccount(),
                                options.getSmtpAccountPassword());
                    }
                } catch (LDAPException ex) {
                    // An LDAP failure clears the new-password fields and returns, so the dialog
                    // stays open.
                    String msg = (passwordPolicy)
                            ? LdapUtil.buildErrorMessageWithPasswordPolicy(ex, ldc, false)
                            : LdapUtil.buildErrorMessage(ex);
                    JMessageBox.showInformationDialog(this, msg);
                    newPasswordField1.setText(null);
                    newPasswordField2.setText(null);
                    return;
                } catch (Exception ex) {
                    // Other exceptions are only reported; control then falls through to
                    // doClose(1).
                    JMessageBox.showInformationDialog(this, ex.getMessage());
                }
            }
        }
        // Also reached directly when ldc is null, so the dialog closes without any change.
        doClose(1);
    }
}
