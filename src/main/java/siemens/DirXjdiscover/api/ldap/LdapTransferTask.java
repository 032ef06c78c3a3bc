/*
 * Copies or moves LDAP entries, optionally with their subtrees, from one or more source servers to
 * a destination DN. It runs as a Task whose TaskRunner receives the progress text and error
 * messages, and supplies the interrupt flag. run walks the source DNs and hands each one to
 * transfer, which picks a plain copy, a server-side rename through move, or, between different
 * servers, a copy that deletes each source entry, asking the user once per source server. copy
 * reads an entry, writes it under the destination, recurses over children fetched by the nested
 * EntrySource, and updates the copied, moved and deleted counters that getStatusText reports.
 * setTaskRunner must be called before run, which otherwise throws.
 */
package siemens.DirXjdiscover.api.ldap;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPReferralException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPUrl;

import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.Task;
import siemens.DirXjdiscover.api.util.TaskRunner;

public class LdapTransferTask implements Task {
    /**
     * Values for action; any value other than COPY is handled as a move by transfer and by
     * setTaskRunner.
     */
    public static final int COPY = 1;
    public static final int MOVE = 2;

    private TaskRunner taskRunner;

    /**
     * Counters summed across all DNs and recursion levels; a simulated move counts an entry as
     * moved instead of copied and leaves deletedCount alone.
     */
    private int copiedCount = 0;
    private int deletedCount = 0;
    private int movedCount = 0;
    private final int action;
    /**
     * Set only by the first constructor; the second sets sourceLdapServerSupports instead, and run
     * checks which of the two to use per DN.
     */
    private LdapServerSupport m_sourceLdapServerSupport;
    /**
     * Indexed in parallel with sourceDNs, so it needs at least as many elements as sourceDNs.
     */
    private LdapServerSupport[] sourceLdapServerSupports;
    private final String[] sourceDNs;
    private final LdapServerSupport destinationLdapServerSupport;
    private final String destinationDN;
    /**
     * Forced to true by transfer and by move before every copy that deletes the source, so a moved
     * entry takes its subtree with it.
     */
    private boolean copyWithChildren;
    /**
     * True while move runs a copy-and-delete on the same server; copy reads it to count entries as
     * moved, and EntrySource reads it to choose the plain search over the paged one.
     */
    private boolean simulateMove = false;
    /**
     * Answer to the no-rename dialog, kept for the whole task: null means not yet asked, so the
     * next move tries the rename first, while TRUE or FALSE skip the rename for every later DN.
     */
    private Boolean shouldSimulateMove = null;




    /**
     * Answers to the different-servers dialog, keyed by source host and port joined into one
     * string, so the question comes up once per source server.
     */
    private final Map<String, Boolean> shouldSimulateMoveMap = new HashMap<>();

    public LdapTransferTask(int action,
                            LdapServerSupport sourceLdapServerSupport,
                            String[] sourceDNs,
                            LdapServerSupport destinationLdapServerSupport,
                            String destinationDN,
                            boolean copyWithChildren) {
        this.action = action;

        this.m_sourceLdapServerSupport = sourceLdapServerSupport;
        this.sourceDNs = sourceDNs;
        this.destinationLdapServerSupport = destinationLdapServerSupport;
        this.destinationDN = destinationDN;
        this.copyWithChildren = copyWithChildren;
    }

    public LdapTransferTask(int action,
                            LdapServerSupport[] sourceLdapServerSupports,
                            String[] sourceDNs,
                            LdapServerSupport destinationLdapServerSupport,
                            String destinationDN,
                            boolean copyWithChildren) {
        this.action = action;
        this.sourceLdapServerSupports = sourceLdapServerSupports;
        this.sourceDNs = sourceDNs;
        this.destinationLdapServerSupport = destinationLdapServerSupport;
        this.destinationDN = destinationDN;
        this.copyWithChildren = copyWithChildren;
    }

    @Override
    public Object run() throws Exception {
        // Every step reports errors to the runner and polls its interrupt flag, so nothing can run
        // without one.
        if (null == taskRunner)
            throw new IllegalStateException("No TaskRunner is set!");
        copiedCount = 0;
        // The interrupt flag is checked before each DN; an interrupt skips the remaining DNs,
        // while the DN in progress stops through the separate check in copy's child loop.
        for (int i = 0; i < sourceDNs.length && !taskRunner.isInterrupted(); i++) {
            if(null == sourceLdapServerSupports)
                transfer(m_sourceLdapServerSupport, sourceDNs[i]);
            else
                transfer(sourceLdapServerSupports[i],sourceDNs[i]);
        }
        return null;
    }

    public void setTaskRunner(TaskRunner taskRunner) {
        this.taskRunner = taskRunner;

        taskRunner.setInterruptPolicy(false);
        String title;
        if (COPY == action) {
            title = BundleUtil.getString(LdapTransferTask.class,
                    "LdapTransferTask.copy.title");
        } else {
            title = BundleUtil.getString(LdapTransferTask.class,
                    "LdapTransferTask.move.title");
        }
        taskRunner.setTitle(title);
    }

    public int getCopiedCount() {
        return copiedCount;
    }

    public int getMovedCount() {
        return movedCount;
    }

    public int getDeletedCount() {
        return deletedCount;
    }

    public String getStatusText() {
        StringBuilder stringBuilder = new StringBuilder();
        ResourceBundle bundle = BundleUtil.getBundle(LdapTransferTask.class);
        // Joins the non-zero counters in the order moved, copied, deleted, choosing the singular
        // key for a count of 1; e.g. moved 2 and deleted 1 give the plural move text, ", ", the
        // singular delete text and a final period, while all zero gives only ".".
        if (movedCount > 0) {
            stringBuilder.append(BundleUtil.getFormatedString(bundle, movedCount == 1 ? "LdapTransferTask.move.statusText1"
                    : "LdapTransferTask.move.statusTextM", new Object[] { movedCount }));
        }
        if (copiedCount > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(BundleUtil.getFormatedString(bundle, copiedCount == 1 ? "LdapTransferTask.copy.statusText1"
                    : "LdapTransferTask.copy.statusTextM", new Object[] { copiedCount }));
        }
        if (deletedCount > 0) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(BundleUtil.getFormatedString(bundle, deletedCount == 1 ? "LdapTransferTask.delete.statusText1"
                    : "LdapTransferTask.delete.statusTextM", new Object[] { deletedCount }));
        }
        stringBuilder.append(".");

        return stringBuilder.toString();
    }

    private void transfer(LdapServerSupport sourceLdapServerSupport,
                          String sourceDN) {
        if (COPY == action)
            copy(sourceLdapServerSupport, sourceDN, destinationDN, false);
        else {
            // Same host string and port mean one server, where a rename can move the entry;
            // otherwise the entry has to be read from one connection and written to the other.
            if (sourceLdapServerSupport.getHost().equals(destinationLdapServerSupport.getHost())
                    &&
                    sourceLdapServerSupport.getPort() == destinationLdapServerSupport.getPort()) {
                move(sourceDN);
            } else {
                Boolean shouldSimulate =
                        shouldSimulateMoveMap.get(sourceLdapServerSupport.getHost()+sourceLdapServerSupport.getPort());
               if (null == shouldSimulate) { //only once per source
                    try {
                        // The dialog runs on the Swing event thread while this worker thread
                        // blocks until the answer is stored in the map, which is then read again
                        // below to pick up that answer.
                        SwingUtilities.invokeAndWait(() -> {
                            if (  JMessageBox.YES_OPTION ==
                                    JMessageBox.showOptionDialog(
                                            taskRunner.getProgressDialog(),
                                            BundleUtil.getString(LdapTransferTask.class,
                                                    "LdapTransferTask.move.warningDifferentServers"),
                                            null,
                                            JMessageBox.YES_NO_OPTION | JMessageBox.DEFAULT_OPTION_2,
                                            JMessageBox.WARNING_MESSAGE)) {
                                shouldSimulateMoveMap.put(sourceLdapServerSupport.getHost()+sourceLdapServerSupport.getPort(), Boolean.TRUE);
                            } else {
                                shouldSimulateMoveMap.put(sourceLdapServerSupport.getHost()+sourceLdapServerSupport.getPort(), Boolean.FALSE);
                            }
                        });
                    } catch (InterruptedException | InvocationTargetException ignore) {
                    }
                    shouldSimulate =
                            shouldSimulateMoveMap.get(sourceLdapServerSupport.getHost()+sourceLdapServerSupport.getPort());

               }
                // Any answer other than the first option, or no answer because the wait was
                // interrupted, leaves this DN untouched, with no error recorded.
                if (Boolean.TRUE.equals(shouldSimulate))
                {
                    // The whole subtree is transferred; the boolean result is not needed because
                    // copy has already reported each failure to the runner.
                    copyWithChildren = true;
                    copy(sourceLdapServerSupport,sourceDN, destinationDN, true); //ignore return
                }
            }
        }
    }

    /**
     * Copies one entry and, when copyWithChildren is set and the entry reports subordinates, its
     * whole subtree, returning false on the first failure after adding a message to the runner.
     * With withSourceDelete each source entry is removed once its copy exists, and a parent only
     * after all its children succeeded. Counters change only for entries actually written.
     */
    private boolean copy(LdapServerSupport sourceLdapServerSupport,
                         String dn,
                         String destination,
                         boolean withSourceDelete) {
        if (sourceLdapServerSupport.getHost().equals(destinationLdapServerSupport.getHost())
                &&
                sourceLdapServerSupport.getPort() == destinationLdapServerSupport.getPort()) {
            // On one server, a destination equal to or below the source would place the copy
            // inside the subtree being read, so the child search would reach entries it has just
            // added; this case is refused up front with the naming-violation code.
            if (copyWithChildren && LdapDN.isDescendantOrEqual(destination, dn)) {
                String message = dn + ": " + 64 /* naming violation */ + ", "
                        + "Naming violation";
                taskRunner.addError(message);
                return false;
            }
        }

        String[] readAttrs = null;
        // LDAPv3 lets the read ask for all user attributes plus the operational hassubordinates;
        // for older versions readAttrs stays null and the read returns the server's default
        // attributes.
        if (sourceLdapServerSupport.getVersion() >= 3)
            readAttrs =
                    new String[] {"*", "hassubordinates" };

        /*
         * Read the source entry
         */
        LDAPEntry entry;
        taskRunner.setProgressText(dn);
        try {
            entry = sourceLdapServerSupport.getLdapConnection().read(dn, readAttrs);
        } catch (LDAPException ex) {
            LdapError ldapError = new LdapError(ex);
            String message = dn + ": " + ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();
            taskRunner.addError(message);
            return false;
        }

        /*
         * Remember whether the entry has children, then drop the
         * 'hassubordinates' attribute from the entry.
         */
        boolean hasChildren = LdapUtil.hasSubordinates(entry);
        // hassubordinates is an operational attribute the server maintains, so it is removed
        // before the attribute set is reused for an add.
        stripHasSubOrdinatesFromEntry(entry);


        LDAPAttributeSet originalAttributeSet = entry.getAttributeSet();
        LDAPAttributeSet filteredAttributeSet = new LDAPAttributeSet();

        for (int i=0;i<originalAttributeSet.size();i++)
        {
            LDAPAttribute attr =  originalAttributeSet.elementAt(i);
            // The test is a case-sensitive prefix match on the attribute name.
            if(!attr.getName().startsWith("collective"))
                filteredAttributeSet.add(attr);
        }

        // The new DN keeps the entry's own last RDN under the given parent, and the recursion
        // below passes newDN as the parent for each child.
        String newDN = LdapDN.makeDN(LdapDN.getLastRDN(entry.getDN()), destination);
        LDAPEntry newEntry = new LDAPEntry(newDN, filteredAttributeSet);

        boolean copySuccessful = true;
        if (hasChildren && copyWithChildren) {
            /*
             * We have to add the parent before the children, so do the copying
             * in here.
             */
            if (!add(destinationLdapServerSupport, newEntry))
                return false;

            // A simulated move counts the parent as moved at the moment it is written; its later
            // deletion is not counted.
            if(simulateMove)
                movedCount++;
            else
                copiedCount++;

            /* Read all children and copy them */
            EntrySource entrySource = new EntrySource(sourceLdapServerSupport.getLdapConnection(), dn, simulateMove,
                    sourceLdapServerSupport.getLdapServerProfile().getConnOptions().getPageSize());

            // A failed child ends the loop, but a referral only adds one error per URL and the
            // loop continues with the next child.
            while (!taskRunner.isInterrupted() && entrySource.hasMoreElements() && copySuccessful) {
                try {
                    LDAPEntry childEntry = entrySource.next();
                    String theDN = childEntry.getDN();
                    /* Copy with or without children */
                    copySuccessful = copy(sourceLdapServerSupport, theDN, newDN, withSourceDelete);
                } catch (LDAPReferralException ex) {
                    /*
                     * We ignore a referral but report it as an error.
                     */
                    ResourceBundle bundle = BundleUtil.getBundle(LdapTransferTask.class);
                    String messageStart = BundleUtil.getString(bundle, "LdapTransferTask.errorText.referral");
                    LDAPUrl[] refUrls = ex.getURLs();
                    for (LDAPUrl refUrl : refUrls) {
                        taskRunner.addError(messageStart + " " + refUrl.getUrl());
                    }
                } catch (LDAPException ex) {
                    LdapError ldapError = new LdapError(ex);
                    String message = newDN  + ": " + ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();
                    taskRunner.addError(message);
                    copySuccessful = false;
                }
            }
            // Stopping early leaves search results pending, so the search is abandoned; after a
            // complete run nothing is pending.
            if (taskRunner.isInterrupted() || !copySuccessful) {
                entrySource.abandon();
            }
            // With any failed child the source parent stays, so the source subtree is not removed
            // while part of it is missing at the destination.
            if (withSourceDelete && copySuccessful) {
                // Delete the entry after the children are successfully copied
                delete(sourceLdapServerSupport, dn, !simulateMove);
            }
        } else {
            if (withSourceDelete) {
                // Delete the source entry first, then add it at the
                // destination; if that fails, restore the source entry.
                if (!delete(sourceLdapServerSupport, dn, !simulateMove)) {
                    return false;
                }
                if (!add(destinationLdapServerSupport, newEntry)) {
                    // The restore's own result is not checked; a failure there is still reported
                    // to the runner by add.
                    add(sourceLdapServerSupport, entry); // re-add
                    if (!simulateMove) {
                        // Undoes the increment delete made, which happened only when withCount was
                        // !simulateMove; e.g. a cross-server move at deletedCount 0 goes to 1 on
                        // delete and back to 0 here.
                        deletedCount--;
                    }
                    return false;
                }
                // A non-simulated move across servers counts the leaf as copied after delete
                // already counted it as deleted, so one moved leaf shows up as one copy plus one
                // delete.
                if (simulateMove) {
                    movedCount++;
                } else {
                    copiedCount++;
                }
            } else {
                if (!add(destinationLdapServerSupport, newEntry))
                    return false;
                copiedCount++;
            }
        }

        // False if a child copy failed, since the loop stops at the first failure; for a leaf
        // every failure has already returned false above.
        return copySuccessful;
    }

    private void stripHasSubOrdinatesFromEntry(LDAPEntry entry) {
        LDAPAttributeSet attributeSet = entry.getAttributeSet();
        attributeSet.remove ("hassubordinates");
    }

    /**
     * Reports a failure under the DN of the entry being added and returns false instead of
     * throwing.
     */
    private boolean add(LdapServerSupport ldapServerSupport, LDAPEntry entry) {
        try {
                ldapServerSupport.getLdapConnection().add(entry);
        } catch (LDAPException ex) {
            LdapError ldapError = new LdapError(ex);
            String message = entry.getDN() + ": " + ldapError.getErrorCode() + ", "
                    + ldapError.getDisplayErrorMessage();
            taskRunner.addError(message);
            return false;
        }

        return true;
    }

    /**
     * Moves one entry on a single server by renaming it to the same RDN under destinationDN and
     * deleting the old RDN value. When the server refuses the rename with result code 53, the user
     * may choose a copy-and-delete instead, and that answer then applies to every later DN of this
     * task.
     */
    private void move(String sourceDN) {
        String rdn = LdapDN.getLastRDN(sourceDN);
        String newDN = LdapDN.makeDN(rdn, destinationDN);

        /* Normal move via LDAP */
        simulateMove = false;
        // Source and destination are the same server here, so the destination connection also
        // reaches sourceDN.
        LdapConnection ldc = destinationLdapServerSupport.getLdapConnection();
        try {
            if (null == shouldSimulateMove)
            {
                try {
                    ldc.rename(sourceDN, rdn, destinationDN, true);
                    movedCount++;
                } catch (LDAPException ex) {
                    // Only this result code leads to the dialog; any other failure goes to the
                    // outer catch and is reported under newDN.
                    if (53 != ex.getLDAPResultCode())
                        throw ex;
                    if (null == shouldSimulateMove) { //only once per server/task
                        try {
                            // If the wait is interrupted or the dialog throws, shouldSimulateMove
                            // stays null, nothing more is done for this DN, and the next DN tries
                            // the rename again.
                            SwingUtilities.invokeAndWait(() -> {
                                if ( JMessageBox.YES_OPTION ==
                                        JMessageBox.showOptionDialog(
                                                taskRunner.getProgressDialog(),
                                                BundleUtil.getString(LdapTransferTask.class,
                                                        "LdapTransferTask.move.warningNoRename"),
                                                null,
                                                JMessageBox.YES_NO_OPTION | JMessageBox.DEFAULT_OPTION_2,
                                                JMessageBox.WARNING_MESSAGE)) {
                                    shouldSimulateMove = Boolean.TRUE;
                                } else {
                                    shouldSimulateMove = Boolean.FALSE;
                                }
                            });
                        } catch (InvocationTargetException | InterruptedException ignore) {
                        }
                    }
                }
            }
            if (null != shouldSimulateMove)
                if (shouldSimulateMove == Boolean.TRUE) {

                        // simulateMove makes copy count entries as moved rather than deleted, and
                        // makes EntrySource use the plain search; it is reset to false at the
                        // start of each move call.
                        simulateMove = true;
                        copyWithChildren = true;
                        // The destination support also serves as the source because both are one
                        // server; copy's same-server check still refuses a destination inside the
                        // source.
                        copy(destinationLdapServerSupport,sourceDN, destinationDN, true);

                }
        } catch (LDAPException ex) {
            LdapError ldapError = new LdapError(ex);
            String message = newDN + ": " + ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();
            taskRunner.addError(message);
        }
    }

    /**
     * Failures are reported, not thrown, and give false. withCount is false in a simulated move so that the entry
     * is counted only as moved.
     */
    private boolean delete(LdapServerSupport ldapServerSupport, String entryDN, boolean withCount) {
        try {
            ldapServerSupport.getLdapConnection().delete(entryDN);
            if (withCount) {
                deletedCount++;
            }
        } catch (LDAPException ex) {
            LdapError ldapError = new LdapError(ex);
            String message = entryDN + ": " + ldapError.getErrorCode() + ", " + ldapError.getDisplayErrorMessage();
            taskRunner.addError(message);
            return false;
        }
        return true;
    }

    /**
     * Enumerates the direct children of one DN by DN only, either through a paged bulk search or
     * through one plain search whose errors are handed out as elements. Elements are LDAPEntry or
     * LDAPException objects, and next() turns the exceptions back into thrown ones.
     */
    private static class EntrySource implements Enumeration {
        private final LdapConnection ldapConnection;
        private final String dn;

        private LdapBulkSearchSupport bulkSearch;

        private LDAPSearchResults searchResults;
        private LDAPException searchException;
        /**
         * Numbers the results passed to LdapTrace on the plain-search path.
         */
        private int count = 0;

        /**
         * Set once the plain search has failed or been abandoned; after that, fetch starts no new
         * search.
         */
        private boolean finished = false;

        /**
         * "1.1" asks the server to return no attributes, so only the children's DNs come back.
         */
        private final String[] attrs = { "1.1" };

        /**
         * One element taken ahead by hasMoreElements, so that a size-limit result can be caught
         * before it is handed out.
         */
        private Object preFetchedEntry;

        public EntrySource(LdapConnection ldapConnection,
                           String dn, boolean simulateMove, int pageSize)
        {
            this.ldapConnection = ldapConnection;
            this.dn = dn;
            // a paged bulk search is used unless a move is simulated
            if(!simulateMove)
            bulkSearch = new LdapBulkSearchSupport(	ldapConnection, dn, LDAPConnection.SCOPE_ONE, "objectclass=*", attrs,pageSize);
        }

        public void abandon() {
            // stop any search
            if (bulkSearch != null) {
                bulkSearch.abandon();
            }
            else {
                // A repeated call returns at once, so abandon may safely run more than once on
                // this path.
                if (finished) {
                    return;
                }
                finished = true;

                if (searchResults != null) {
                    try {
                        ldapConnection.abandon(searchResults);
                    } catch (LDAPException ignored) {
                    }
                }
            }
        }

        /**
         * Returns null when the enumeration yields something that is neither an entry nor an
         * exception.
         */
        public LDAPEntry next() throws LDAPException {
            Object o = nextElement();
            if (o instanceof LDAPException) {
                throw (LDAPException)o;
            }
            if (o instanceof LDAPEntry) {
                return (LDAPEntry)o;
            }
            return null;
        }

        @Override
        public boolean hasMoreElements() {
            if (bulkSearch != null) {
                return bulkSearch.hasMoreElements();
            }
            // Searches lazily on the first call and then looks one element ahead; a failed search
            // still reports one more element, the exception, which next() throws.
            fetch();
            preFetchEntry();

            if (null != preFetchedEntry) {
                return true;
            }
            if (searchResults != null) {
                return searchResults.hasMoreElements();
            }
            return searchException != null;
        }

        @Override
        public Object nextElement() {
            if (bulkSearch != null) {
                return bulkSearch.nextElement();
            }
            if (null != preFetchedEntry) {
                Object o = preFetchedEntry;
                preFetchedEntry = null;
                return o;
            }
            // Without a pre-fetched element, the search is started if needed, and a stored
            // exception is returned once and then cleared.
            fetch();
            Object o = null;
            if (searchResults != null) {
                o = searchResults.nextElement();
                LdapTrace.searchResult(ldapConnection.getLDAPConnection(), ++count, o);
            }
            else if (searchException != null) {
                o = searchException;
                searchException = null;
            }
            return o;
        }

        private void fetch() {
            // do we have to fetch?
            if ((searchResults != null) || finished) {
                return;
            }
            LDAPSearchConstraints cons = ldapConnection.getSearchConstraints();
            // A value of 0 lifts the client's result and time limits for this search.
            cons.setMaxResults(0);
            // Avoid at least client-side timeout
            cons.setTimeLimit(0);
            cons.setServerTimeLimit(0);

            try {
                searchResults = ldapConnection.search(dn, LDAPConnection.SCOPE_ONE, "objectclass=*", attrs, false, cons);
            } catch (LDAPException ex) {
                searchException = ex;
                searchResults = null;
                finished = true;
            }
        }

        private void preFetchEntry() {
            if (searchResults != null && searchResults.hasMoreElements() && !finished) {
                preFetchedEntry = searchResults.nextElement();
                // A size-limit result makes the search run again from the start; in a simulated
                // move, children already handled have been deleted from the source, so the rerun
                // returns the ones still left.
                if (preFetchedEntry instanceof LDAPException && ((LDAPException)preFetchedEntry).getLDAPResultCode() == LDAPException.SIZE_LIMIT_EXCEEDED) {
                    // the search was size limited: run it again
                    preFetchedEntry = null;
                    searchResults = null;
                    fetch();
                }
            } else {
                preFetchedEntry = null;
            }
        }
    }
}
