/*
 * Locks a single directory account by writing its pwdAccountLockedTime attribute, chosen through a
 * small modal dialog. enable allows this only for one LdapEntryNode on a connected, writable
 * server that supports the server control tested there and whose node exposes an
 * ldap.pwdAccountLockedTime property. performAction derives the current lock state from that
 * property, searches for a password policy subentry to learn whether lockout is switched on, and
 * presets AccountLockingDialog with both. On confirmation it writes the epoch for a permanent lock
 * or the current time for a temporary one, with an extra question when the entry is the bound
 * user.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import siemens.DirXjdiscover.api.ldap.LdapConnection;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapGeneralizedTime;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JMultiLineLabel;
import siemens.DirXjdiscover.api.swing.JxRadioButton;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class LdapLockAccountAction extends LdapServerSupportAction
{
    public LdapLockAccountAction()
    {
        super(true);
        initFromBundle("LdapLockAccount");
    }

    public HelpCtx getHelpCtx()
    {
        return new HelpCtx(LdapLockAccountAction.class);
    }

    /**
     * Checks run in order and stop at the first failure: exactly one node, a single server support
     * found for the nodes, connected and not read-only, the control advertised by the server, an
     * LdapEntryNode, and a property descriptor for ldap.pwdAccountLockedTime.
     */
    protected boolean enable(Node[] activatedNodes)
    {
        if (activatedNodes.length != 1) {
            return false;
        }

        LdapServerSupport ldapServerSupport = LdapServerSupportAction.getUniqueServerSupportFromNodes(activatedNodes);
        if (null == ldapServerSupport) {
            return false;
        }

        if ((!ldapServerSupport.isConnected()) || ldapServerSupport.isReadOnly()) {
            return false;
        }

        if (!ldapServerSupport.isServerControlSupported("1.3.6.1.4.1.42.2.27.8.5.1")) {
            return false;
        }

        if (!(activatedNodes[0] instanceof LdapEntryNode)) {
            return false;
        }

        LdapEntryNode ldapNode = (LdapEntryNode) activatedNodes[0];

        if (null == ldapNode.getPropertyDescriptor("ldap.pwdAccountLockedTime")) {
            return false;
        }

        return true;
    }

    /**
     * Errors from the policy search are shown but do not stop the dialog; errors from the final
     * modify are shown and leave the entry as it was.
     */
    protected void performAction(ActionEvent e, final LdapServerSupport ldapServerSupport, final Node[] activatedNodes)
    {
        Window owner = SystemAction.getSourceWindow(e);
        LdapEntryNode ldapNode = (LdapEntryNode) activatedNodes[0];
        LdapConnection ldapConnection = ldapServerSupport.getLdapConnection();
        LDAPEntry ldapEntry = null;
        int state = AccountLockingDialog.NO_LOCK;
        boolean accountLockEnabled = false;

        String pwdAccountLockedTime = (String) ldapNode.getProperty("ldap.pwdAccountLockedTime");
        LdapGeneralizedTime pwdAccountLockedGeneralizedTime = null;
        // A missing or empty property means the account is not locked; only a non-empty value is
        // parsed.
        if (pwdAccountLockedTime != null && !"".equals(pwdAccountLockedTime)) {
            pwdAccountLockedGeneralizedTime = new LdapGeneralizedTime(pwdAccountLockedTime);
        }

        // A lock time equal to new Date(0), the epoch, is read as a permanent lock; any other
        // parsed time counts as temporary.
        if (pwdAccountLockedGeneralizedTime == null) {
            state = AccountLockingDialog.NO_LOCK;
        } else if (new Date(0).equals(pwdAccountLockedGeneralizedTime.getTime())) {
            state = AccountLockingDialog.LOCK_IS_PERMANENT;
        } else {
            state = AccountLockingDialog.LOCK_IS_TEMPORARY;
        }

        try {
            final LDAPSearchConstraints cons = ldapConnection.getSearchConstraints();
            // The extra control is attached only when the server advertises it, and is sent as
            // critical.
            if (ldapServerSupport.isServerControlSupported("1.3.6.1.4.1.7628.5.101.1")) {
                LdapUtil.appendServerControl(cons, new LDAPControl(
                  "1.3.6.1.4.1.7628.5.101.1",
                  true, null));
            }

            // Searches the whole tree from the empty base for entries that are both subEntry and
            // pwdPolicy, fetching only objectClass and pwdLockout.
            LDAPSearchResults searchResults = ldapConnection.search(
              "", LDAPConnection.SCOPE_SUB,
              "(&(objectClass=subEntry)(objectClass=pwdPolicy))",
              new String[]{ "objectClass", "pwdLockout" },
              false, cons);
            // Lockout counts as enabled only when exactly one policy entry is returned and its
            // first pwdLockout value equals TRUE ignoring case; no entry or several entries leave
            // it false.
            if (searchResults.hasMoreElements()) {
                ldapEntry = searchResults.next();
                if (!searchResults.hasMoreElements()) {
                    LDAPAttribute attr = ldapEntry.getAttribute("pwdLockout");
                    if (null != attr && attr.size() > 0 && attr.getStringValueArray()[0].equalsIgnoreCase("TRUE")) {
                        accountLockEnabled = true;
                    }
                }
            }
        } catch (LDAPException ex) {
            String msg = LdapUtil.buildErrorMessage(ex);
            JMessageBox.showInformationDialog(owner, msg);
        }

        AccountLockingDialog dlg;
        // The dialog is parented to the source window, using the Dialog constructor when that
        // window is a Dialog and the Frame one otherwise.
        if (owner instanceof Dialog) {
            dlg = new AccountLockingDialog((Dialog) owner);
        } else {
            dlg = new AccountLockingDialog((Frame) owner);
        }
        dlg.setLockingState(state);
        dlg.setAccountLockingEnabled(accountLockEnabled);
        dlg.show();

        // Return status 1 is taken as confirmation; any other status leaves the entry unchanged.
        if (1 == dlg.getReturnStatus()) {
            boolean executeLock = true;
            // When the selected entry is the bound DN, compared with LdapDN.equals, the user is
            // asked again; only an explicit NO_OPTION cancels, any other answer goes ahead.
            if (LdapDN.equals(ldapServerSupport.getBindDN(), ldapNode.getDN())) {
                if (JMessageBox.NO_OPTION ==
                  JMessageBox.showConfirmDialog(null, BundleUtil.
                  getString(LdapLockAccountAction.class, "LdapLockAccountAction.lockYourself.text"), null,
                                                JMessageBox.YES_NO_OPTION)) {
                    executeLock = false;
                }
            }
            if (executeLock) {
                // REPLACE with a single value overwrites any earlier lock time: the epoch for a
                // permanent lock, the current time for a temporary one.
                LDAPAttribute attr = new LDAPAttribute("pwdAccountLockedTime");
                Date date = new Date();
                if (dlg.getLockingState() == AccountLockingDialog.LOCK_IS_PERMANENT) {
                    date = new Date(0);
                }
                attr.addValue(new LdapGeneralizedTime(date).toString());
                LDAPModification modification = new LDAPModification(LDAPModification.REPLACE, attr);

                try {
                    ldapConnection.modify(ldapNode.getDN(), modification);
                } catch (LDAPException ex) {
                    String msg = LdapUtil.buildErrorMessage(ex);
                    JMessageBox.showInformationDialog(owner, msg);
                }
            }
        }
    }

    /**
     * Modal dialog with a hint label and two exclusive radio buttons for temporary or permanent
     * locking. The three int constants describe the state passed in and out; NO_LOCK is only ever
     * an input.
     */
    private static class AccountLockingDialog extends JBaseDialog
    {
        public static final int LOCK_IS_PERMANENT = 0;
        public static final int LOCK_IS_TEMPORARY = 1;
        public static final int NO_LOCK = 2;

        private JMultiLineLabel hintLabel;
        private ButtonGroup lockButtonGroup;
        private JxRadioButton lockTemporaryButton;
        private JxRadioButton lockPermanentButton;

        public AccountLockingDialog(Frame owner)
        {
            super(owner, true);
        }

        public AccountLockingDialog(Dialog owner)
        {
            super(owner, true);
        }

        public HelpCtx getHelpCtx()
        {
            return new HelpCtx(AccountLockingDialog.class);
        }

        /**
         * Never returns NO_LOCK: anything other than the permanent button counts as temporary.
         */
        public int getLockingState()
        {
            if (lockPermanentButton.isSelected()) {
                return LOCK_IS_PERMANENT;
            }
            return LOCK_IS_TEMPORARY;
        }

        /**
         * The button matching the account's current state is selected and disabled, leaving only
         * the other kind enabled; for NO_LOCK or any unknown value both are enabled and temporary
         * is preselected.
         */
        public void setLockingState(int lockingState)
        {
            switch (lockingState) {
                case LOCK_IS_PERMANENT:
                    lockPermanentButton.setSelected(true);
                    lockPermanentButton.setEnabled(false);
                    lockTemporaryButton.setEnabled(true);
                    break;
                case LOCK_IS_TEMPORARY:
                    lockTemporaryButton.setSelected(true);
                    lockTemporaryButton.setEnabled(false);
                    lockPermanentButton.setEnabled(true);
                    break;
                default:
                    lockTemporaryButton.setSelected(true);
                    lockTemporaryButton.setEnabled(true);
                    lockPermanentButton.setEnabled(true);
                    break;
            }
        }

        /**
         * The hint is shown only when the password policy does not enable lockout.
         */
        public void setAccountLockingEnabled(boolean accountLockingEnabled)
        {
            hintLabel.setVisible(!accountLockingEnabled);
        }

        /**
         * Creates the label and radio buttons that setLockingState and getLockingState use.
         * Temporary is selected by default, and the ButtonGroup keeps at most one of the two
         * buttons selected.
         */
        protected void initComponents()
        {
            hintLabel = new JMultiLineLabel();
            lockButtonGroup = new ButtonGroup();
            lockTemporaryButton = new siemens.DirXjdiscover.api.swing.JxRadioButton();
            lockPermanentButton = new siemens.DirXjdiscover.api.swing.JxRadioButton();

            ResourceBundle bundle = BundleUtil.getBundle(LdapLockAccountAction.class);

            hintLabel.setText(BundleUtil.getString(bundle, "LdapLockAccountAction.accountLockingDialog.hintLabel.text"));
            contentPanel.add(hintLabel, newFieldConstraints(0, 0));

            lockButtonGroup.add(lockTemporaryButton);
            lockTemporaryButton.setSelected(true);
            lockTemporaryButton.setTextWithMnemonic(BundleUtil.getString(bundle,
              "LdapLockAccountAction.accountLockingDialog.lockTemporaryButton.text"));
            contentPanel.add(lockTemporaryButton, newRadioConstraints(0, 1, false));

            lockButtonGroup.add(lockPermanentButton);
            lockPermanentButton.setTextWithMnemonic(BundleUtil.getString(bundle,
              "LdapLockAccountAction.accountLockingDialog.lockPermanentButton.text"));
            contentPanel.add(lockPermanentButton, newRadioConstraints(0, 2, false));

            setTitle(BundleUtil.getString(bundle, "LdapLockAccountAction.accountLockingDialog.title"));
            setHelpCtx(getHelpCtx());
        }
    }
}
