/*
 * Deletes the selected directory entries after a yes/no confirmation, optionally together with
 * everything below them. isInterested and enable decide whether the hook applies and whether the
 * action is offered. performAction connects each entry's server, asks the user, then runs a
 * TaskRunner that groups the selected DNs per server support object and calls delete for each one
 * still pending. delete removes one entry; when the server refuses because the entry has children
 * and the user ticked the checkbox, it lists and deletes the children recursively, then retries
 * the parent. The deletedCount field is reset before each run, increased by delete, and read
 * afterwards for the status line.
 */
package siemens.DirXjdiscover.api.ldap.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.ResourceBundle;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.ldap.LdapBaseNode;
import siemens.DirXjdiscover.api.ldap.LdapConnection;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapError;
import siemens.DirXjdiscover.api.ldap.LdapPagedResultsSupport;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeOp;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxCheckBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.TaskRunner;
import siemens.DirXjdiscover.api.util.actions.NodeActionHook;
import siemens.DirXjdiscover.api.util.actions.NotInterestedException;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class LdapDeleteActionHook implements NodeActionHook
{
    /**
     * Returns true as soon as any activated node is an LdapEntryNode, so mixed selections still
     * reach enable; an empty array yields false.
     */
    public boolean isInterested(Node[] activatedNodes)
    {
        for (Node activatedNode : activatedNodes) {
            if (activatedNode instanceof LdapEntryNode) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any node that is not a destroyable LdapEntryNode, or that is an LdapBaseNode, disables the
     * action at once. Only when every node passes is the whole array handed to NodeOp.isIncest,
     * and a true result there also disables it.
     */
    public boolean enable(Node[] activatedNodes) throws NotInterestedException
    {
        for (Node node : activatedNodes) {
            if (!(node instanceof LdapEntryNode) || !node.canDestroy()) {
                return false;
            }
            if (node instanceof LdapBaseNode) {
                return false;
            }
        }

        return !NodeOp.isIncest(activatedNodes);
    }

    public void performAction(final ActionEvent e, final Node[] activatedNodes) throws NotInterestedException
    {
        // The cast relies on every node being an LdapEntryNode, as enable requires; the first
        // server support that fails to connect ends the action before any dialog is shown.
        for (Node value : activatedNodes) {
            LdapEntryNode node = (LdapEntryNode) value;
            if (!node.getLdapServerSupport().connect()) {
                return;
            }
        }

        Window owner = SystemAction.getSourceWindow(e);
        ResourceBundle bundle = BundleUtil.getBundle(LdapDeleteActionHook.class);
        String message;
        String title;
        // One node puts its DN into the question; several nodes put their count, e.g. three
        // selected entries give QuestionM formatted with 3.
        if (activatedNodes.length == 1) {
            message = BundleUtil.getFormatedString(bundle,
                                                   "LdapDeleteActionHook.Question1",
                                                   new Object[]{ ((LdapEntryNode) activatedNodes[0]).getDN() });
            title = bundle.getString("LdapDeleteActionHook.Question1.Title");
        } else {
            message = BundleUtil.getFormatedString(bundle,
                                                   "LdapDeleteActionHook.QuestionM",
                                                   new Object[]{ Integer.valueOf(activatedNodes.length) });
            title = bundle.getString("LdapDeleteActionHook.QuestionM.Title");
        }

        // The checkbox is only made visible when at least one selected node is not a leaf; for
        // all-leaf selections it stays hidden, so the user cannot tick it.
        boolean showWithChildren = false;
        for (Node activatedNode : activatedNodes) {
            if (!activatedNode.isLeaf()) {
                showWithChildren = true;
                break;
            }
        }

        JxCheckBox withChildrenCheckBox = new JxCheckBox();
        withChildrenCheckBox.setVisible(showWithChildren);
        withChildrenCheckBox.setTextWithMnemonic(bundle.getString("LdapDeleteActionHook.withChildren"));
        Object[] messageArray = { message, withChildrenCheckBox };

        int result = JMessageBox.showConfirmDialog(owner,
                                                   messageArray,
                                                   title,
                                                   JMessageBox.YES_NO_OPTION | JMessageBox.DEFAULT_OPTION_2);
        // Any result other than YES_OPTION leaves the directory untouched.
        if (result != JMessageBox.YES_OPTION) {
            return;
        }

        // The field lives on between calls, so it must be cleared before the task starts counting;
        // delete increments it for every entry removed, children and retried parents included.
        deletedCount = 0;
        // Read once here, before the task starts, and made final so the anonymous task can capture
        // it.
        final boolean withChildren = withChildrenCheckBox.isSelected();
        TaskRunner deleteTask = new TaskRunner(owner, bundle.getString("LdapDeleteActionHook.cancel.title")) {
            public Object run() throws Exception
            {
                // First pass: one DN set per server support, keyed by object identity, so two
                // distinct support objects get separate sets even if they compare equal. A
                // duplicate DN in the selection ends up once in its set.
                IdentityHashMap conn2dnsMap = new IdentityHashMap();
                for (Node activatedNode : activatedNodes) {
                    if (isInterrupted()) {
                        break;
                    }
                    LdapEntryNode node = (LdapEntryNode) activatedNode;
                    LdapServerSupport lss = node.getLdapServerSupport();
                    HashSet dnsSet = (HashSet) conn2dnsMap.get(lss);
                    if (dnsSet == null) {
                        dnsSet = new HashSet();
                        conn2dnsMap.put(lss, dnsSet);
                    }
                    dnsSet.add(node.getDN());
                }
                // Second pass deletes a DN only while it is still in its set; delete removes every
                // DN it deletes, so a selected entry already removed as part of an earlier entry's
                // subtree is skipped.
                for (Node activatedNode : activatedNodes) {
                    if (isInterrupted()) {
                        break;
                    }
                    LdapEntryNode node = (LdapEntryNode) activatedNode;
                    LdapServerSupport lss = node.getLdapServerSupport();
                    String dn = node.getDN();
                    HashSet dnsSet = (HashSet) conn2dnsMap.get(lss);
                    if (dnsSet.contains(dn)) {
                        LdapDeleteActionHook.this.delete(this, lss, node.getDN(), withChildren, true, dnsSet);
                    }
                }
                return null;
            }
        };
        deleteTask.setInterruptPolicy(false);
        deleteTask.executeLogException();
        // No status text is set when nothing was deleted; exactly one deletion picks the singular
        // key, any larger count the plural one, e.g. 5 gives statusTextM with 5.
        if (deletedCount > 0) {
            String statusText = BundleUtil.getFormatedString(bundle,
                                                             deletedCount == 1 ? "LdapDeleteActionHook.statusText1" : "LdapDeleteActionHook.statusTextM",
                                                             new Object[]{ Integer.valueOf(deletedCount) });
            TopManager.getDefault().setStatusText(statusText);
        }
    }

    /**
     * Entries removed by the current run, counted across all servers and all recursion levels.
     */
    private int deletedCount;

    /**
     * Tries a plain delete first and only walks the children when the server reports a non-leaf.
     * topLevel is true for user-selected entries and false for children found during recursion,
     * and decides whether a NO_SUCH_OBJECT failure is reported. delete never throws an
     * LDAPException itself; every failure ends up as an error text on deleteTask.
     */
    private void delete(TaskRunner deleteTask, LdapServerSupport lss, String dn, boolean withChildren, boolean topLevel,
                        HashSet dnsSet)
    {
        deleteTask.setProgressText(dn);
        LdapConnection ldc = lss.getLdapConnection();
        try {
            ldc.delete(dn);
            dnsSet.remove(dn);
            deletedCount++;
        } catch (LDAPException ex) {
            // The entry is already gone on the server, so the delete event is fired anyway for
            // this DN.
            if (ex.getLDAPResultCode() == LDAPException.NO_SUCH_OBJECT) {
                ldc.fireLdapDeleteEvent(dn);
            }    // may be there is already a node
            // Children are listed one level at a time and each is passed back to delete with
            // withChildren true, so deeper levels are handled when a child itself reports a
            // non-leaf. Only after the listing loop ends is the parent retried below.
            if (withChildren && ex.getLDAPResultCode() == LDAPException.NOT_ALLOWED_ON_NONLEAF) {
                // delete recursively
                final LDAPSearchConstraints cons = ldc.getSearchConstraints();
                cons.setMaxResults(0);  // no size limit
                cons.setTimeLimit(0);   // no client time limit
                cons.setServerTimeLimit(0);
                try {
                    final String[] noAttrs = { "1.1" }; // get only dn
                    // Paged search is used only when the server supports simple paged results and
                    // the profile's page size is positive; a size of 0 or less falls back to the
                    // repeated plain search below.
                    int pageSize = lss.getLdapServerProfile().getConnOptions().getPageSize();
                    if (lss.isSimplePagedResultsSupported() && pageSize > 0) {
                        LdapPagedResultsSupport pagedResults;
                        pagedResults = new LdapPagedResultsSupport(ldc, dn, LDAPConnection.SCOPE_ONE,
                                                                   "(objectclass=*)", noAttrs,
                                                                   pageSize, false);
                        while (pagedResults.hasMoreElements()) {
                            if (deleteTask.isInterrupted()) {
                                break;
                            }
                            try {
                                LDAPEntry entry = pagedResults.next();
                                // A failure inside this nested delete is reported by that call;
                                // the catch below only sees errors from fetching the next entry,
                                // which are logged under the parent DN before the loop moves on.
                                delete(deleteTask, lss, entry.getDN(), true, false, dnsSet);
                            } catch (LDAPException ex1) {
                                // can happen, error is reported to the deleteTask
                                LdapError ldapError = new LdapError(ex1);
                                String message = dn + ": " + ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();
                                deleteTask.addError(message);
                            }
                            if (deleteTask.isInterrupted()) {
                                break;
                            }
                        }
                        // On interruption the paged search is abandoned and the parent is not
                        // retried, so its DN stays in dnsSet.
                        if (deleteTask.isInterrupted()) {
                            pagedResults.abandon();
                            return;
                        }
                    } else {
                        // Without paging the plain search is repeated as long as a size limit cut
                        // it short; children deleted in one pass are gone from the next result, so
                        // each pass should start further on. firstDN holds the first child DN seen
                        // in the previous pass: if a new pass starts with the same DN (compared
                        // with LdapDN.equals), nothing was removed, the search is abandoned and,
                        // because sizeLimitExceeded was reset for this pass, the do-while ends.
                        boolean firstEntry = true;
                        String firstDN = null;
                        boolean sizeLimitExceeded = false;
                        do {
                            firstEntry = true;
                            sizeLimitExceeded = false;
                            if (deleteTask.isInterrupted()) {
                                return;
                            }
                            LDAPSearchResults res = ldc.search(dn, LDAPConnection.SCOPE_ONE,
                                                               "(objectclass=*)", noAttrs, false, cons);
                            while (res.hasMoreElements()) {
                                if (deleteTask.isInterrupted()) {
                                    break;
                                }
                                try {
                                    LDAPEntry entry = res.next();
                                    if (firstEntry) {
                                        if (firstDN != null && LdapDN.equals(firstDN, entry.getDN())) {
                                            // no progress in this loop, perhaps a badly introduced alias
                                            // the dn of the first entry from the previous run is now the
                                            // dn of the first entry
                                            try {
                                                ldc.abandon(res);
                                            } catch (LDAPException e) {
                                                // ignore here
                                            }
                                            break;
                                        }
                                        firstEntry = false;
                                        firstDN = entry.getDN();
                                    }
                                    delete(deleteTask, lss, entry.getDN(), true, false, dnsSet);
                                } catch (LDAPException ex1) {
                                    // These exceptions come from res.next, since delete handles
                                    // its own errors. A size-limit error marks that another pass
                                    // is needed, NO_SUCH_OBJECT is skipped because the child may
                                    // already be gone, and anything else is reported under the
                                    // parent DN.
                                    if (ex1.getLDAPResultCode() == LDAPException.SIZE_LIMIT_EXCEEDED) {
                                        sizeLimitExceeded = true;
                                    } else if (ex1.getLDAPResultCode() != LDAPException.NO_SUCH_OBJECT) {
                                        // progress after NO_SUCH_OBJECT is possible
                                        // 32 = can happen, error is reported to the deleteTask
                                        LdapError ldapError = new LdapError(ex1);
                                        String message = dn + ": " + ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();
                                        deleteTask.addError(message);
                                    }
                                }
                            }
                            // On interruption the open search is abandoned, ignoring any failure
                            // to do so, and the method returns without retrying the parent.
                            if (deleteTask.isInterrupted()) {
                                try {
                                    ldc.abandon(res);
                                } catch (LDAPException e) {
                                }
                                return;
                            }
                        } while (sizeLimitExceeded);
                    }
                    // Second attempt on the parent after its children were processed; success
                    // counts it and takes it out of dnsSet. If children remain, this fails and the
                    // error is reported below.
                    ldc.delete(dn);
                    dnsSet.remove(dn);
                    deletedCount++;
                } catch (LDAPException ex1) {
                    // NO_SUCH_OBJECT on the retry is ignored; any other failure of the search or
                    // of the retry is reported with the parent DN.
                    if (ex1.getLDAPResultCode() != LDAPException.NO_SUCH_OBJECT) {
                        LdapError ldapError = new LdapError(ex1);
                        String message = dn + ": " + ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();
                        deleteTask.addError(message);
                    }
                }
            } else if (topLevel || ex.getLDAPResultCode() != LDAPException.NO_SUCH_OBJECT) {
                LdapError ldapError = new LdapError(ex);
                String message = dn + ": " + ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();
                deleteTask.addError(message);
            }
        }
    }
}
