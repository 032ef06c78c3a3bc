/*
 * Builds and refreshes the child nodes of a tree node from an LDAP search, using LdapServerSupport
 * to connect, fetch the connection and create entry nodes. The deprecated methods search
 * synchronously on the shared connection. loadChildrenAsync runs the search on an
 * AsyncHandlerThread with a cloned connection and reports through AsyncCallbacks, either on the
 * calling thread when the search ends within half a second or later on the EventQueue.
 * refreshChildrenAsync queues an AsyncRefresh on the RefreshAction, which streams results in
 * batches to the EventQueue and merges them into the loaded children by normalized, lower-cased
 * DN. Both refresh paths keep matching nodes, drop unmatched and non-entry children, add nodes for
 * new entries and add an error node when the search fails.
 */
package siemens.DirXjdiscover.api.ldap;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.actions.RefreshAction;
import siemens.DirXjdiscover.api.actions.StopAction;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.TaskRunner;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Static helpers for loading and refreshing the children of LDAP nodes.
 */
class LdapNodeOp {
    /**
     * Result code of the LDAPException that loadChildrenAsync passes to finished when
     * connectIfNotCanceled returns false, so a callback can tell a canceled connect from a server
     * error.
     */
    public static final int CONNECT_CANCELED = 10000;

    /**
     * Delegates with null search constraints.
     */
    @Deprecated
    public static boolean loadChildren(Node ldapNode, LdapServerSupport ldapServerSupport, String base, int scope,
                                       String filter, String[] attrs) {
        return loadChildren(ldapNode, ldapServerSupport, base, scope, filter, attrs, null);
    }

    /**
     * Replaces all children synchronously on the calling thread. Returns false only when no
     * connection could be made, leaving a not-connected node as the single child; a failed search
     * still returns true.
     */
    @Deprecated
    public static boolean loadChildren(Node ldapNode, LdapServerSupport ldapServerSupport, String base, int scope,
                                       String filter, String[] attrs, LDAPSearchConstraints cons) {
        ldapNode.removeAllChildren();
        if (!ldapServerSupport.connectIfNotCanceled()) {
            ldapNode.addChild(LdapUtil.createNotConnectedNode());
            return false;
        }
        LdapConnection ldc = ldapServerSupport.getLdapConnection();
        ArrayList entries = new ArrayList();
        try {
            LdapUtil.search(ldc, base, scope, filter, attrs, cons, entries);
        } catch (LDAPException ex) {
            // Entries received before the failure stay in the list, so they still become nodes
            // next to the error node.
            ldapNode.addChild(new LdapErrorNode(ldapServerSupport, ex));
        }
        Node[] nodes = new Node[entries.size()];
        for (int i=0; i<nodes.length; i++) {
            nodes[i] = ldapServerSupport.createEntryNode((LDAPEntry)entries.get(i));
        }
        ldapNode.addChildren(nodes);
        return true;
    }

    /**
     * Perform the search request described by the parameters in a separate thread
     * and report the result through <code>callbacks</code>.
     *
     * @param    callbacks    receives the resulting nodes or the error; if the search takes longer,
     * 		                         the result is delivered within the EventQueue
     */
    public static void loadChildrenAsync(Node ldapNode, LdapServerSupport ldapServerSupport, String base, int scope,
                                         String filter, String[] attrs, AsyncCallbacks callbacks)
    {
        loadChildrenAsync(ldapNode, ldapServerSupport, base, scope, filter, attrs, null, callbacks);
    }

    /**
     * The children are cleared first, and the found nodes are never added here; they only reach
     * callbacks.finished, whichever thread delivers them.
     */
    public static void loadChildrenAsync(Node ldapNode, LdapServerSupport ldapServerSupport, String base, int scope,
                                         String filter, String[] attrs, LDAPSearchConstraints cons,
                                         AsyncCallbacks callbacks)
    {
        ldapNode.removeAllChildren();
        if (!ldapServerSupport.connectIfNotCanceled()) {
            // Reported with null nodes and a CONNECT_CANCELED exception, without starting a thread
            // and without calling waiting.
            callbacks.finished(null, new LDAPException(null, CONNECT_CANCELED));
            return;
        }
        // A null base is passed to the search as the empty string.
        if (base == null) {
            base = "";
        }
        // if some of the attributes is not available - remove it from list
        attrs = ldapServerSupport.stripUnavailableAttrs(attrs);

        // The thread receives the already stripped attribute list and searches on its own
        // connection clone.
        AsyncHandlerThread handler = new AsyncHandlerThread(callbacks, ldapServerSupport, base, scope,
                                                            filter, attrs, cons);
        handler.start();
        // try to wait some time to finish the task to this thread (in case the connection is fast)
        try {
            // Waits at most 500 ms; an interruption only ends the wait early, and the finished
            // check below still decides who reports.
            handler.join(500L);
        } catch (InterruptedException e) {
        }
        // Locking the handler excludes its synchronized finished(), so one of two orders happens:
        // finished() sets the flag first and this thread reports the result, or this block sets
        // useEventQueue first and finished() later posts the result to the EventQueue. Without the
        // lock a result could be reported twice or not at all.
        synchronized (handler) {
            if (!handler.isFinished()) {
                // still running: hand the thread to the caller and deliver the result on the EventQueue later
                handler.setUseEventQueue(true);
                // The caller gets the running thread; its interrupt() only sets a flag that the
                // search loop polls between entries.
                callbacks.waiting(handler);
                return;
            }
        }
        // Reached only when the search ended within the wait, so finished runs on the calling
        // thread with the nodes and, if the search failed or was stopped, the exception too.
        callbacks.finished(handler.getNodes(), handler.getLDAPException());
    }

    /**
     * Queue an asynchronous refresh of the LDAP entry nodes on the RefreshAction.
     */
    public static void refreshChildrenAsync(Node ldapNode, LdapServerSupport ldapServerSupport, String base, int scope,
                                            String filter, String[] attrs, LDAPSearchConstraints cons)
    {
        // Without a connection nothing is queued and the current children stay as they are.
        try {
            if (!ldapServerSupport.connectIfNotCanceled()) {
                return;
            }
            // if some of the attributes is not available - remove it from list
            attrs = ldapServerSupport.stripUnavailableAttrs(attrs);
            // The search itself runs later, when the RefreshAction singleton calls
            // AsyncRefresh.refreshAsync with a TaskRunner.
            RefreshAction refreshAction = (RefreshAction)SystemAction.getSingleton(RefreshAction.class);
            refreshAction.queueAsync(new AsyncRefresh(
                    ldapNode, ldapServerSupport, base, scope,
                    filter, attrs, cons));
        } catch (Exception ex) {
            // Any exception while preparing or queuing is shown through TopManager and logged, not
            // rethrown.
            TopManager.getDefault().notifyException(ex);
            ErrorLogger.exception("", ex);
        }
    }

    @Deprecated
    public static void refreshChildren(Node ldapNode, LdapServerSupport ldapServerSupport, String base, int scope,
                                       String filter, String[] attrs)
    {
        refreshChildren(ldapNode, ldapServerSupport, base, scope, filter, attrs, null);
    }

    /**
     * Refresh the children of this LDAP node. The currently loaded children nodes are compared
     * with the entries retrieved from the LDAP server by reading only the values of <code>attrs</code>.
     * The user may need to force reload all the entries' attributes by invoking <code>loadChildren</code>.
     */
    @Deprecated
    public static void refreshChildren(Node ldapNode, LdapServerSupport ldapServerSupport, String base, int scope,
                                       String filter, String[] attrs, LDAPSearchConstraints cons)
    {
        // Runs synchronously on the shared connection and merges the result into the loaded
        // children, unlike loadChildren, which replaces them all.
        try {
            if (!ldapServerSupport.connectIfNotCanceled()) {
                return;
            }
            LdapConnection ldc = ldapServerSupport.getLdapConnection();
            // -1 means unknown. The count is fetched only for a one-level search with the filter
            // (objectClass=*), where every subordinate is expected in the result; it is used only
            // to say how many entries a failed search missed.
            int numSubordinates = -1;
            if (scope == LDAPConnection.SCOPE_ONE && filter.equalsIgnoreCase("(objectClass=*)")) {
                numSubordinates = LdapUtil.getNumSubordinates(ldc, base, null);
            }

            ArrayList entries = new ArrayList();
            Node errorNode = null;
            // if some of the attributes is not available - remove it from list
            attrs = ldapServerSupport.stripUnavailableAttrs(attrs);
            try {
                LdapUtil.search(ldc, base, scope, filter, attrs, cons, entries);
            } catch (LDAPException ex) {
                // Example: 250 subordinates and 200 entries received before the failure give 50
                // unavailable entries; with an unknown count it stays 0.
                int numUnavailableEntries = 0;
                if (numSubordinates > 0) {
                    numUnavailableEntries = numSubordinates - entries.size();
                }
                errorNode = new LdapErrorNode(ldapServerSupport, ex, numUnavailableEntries);
            }
            int size = entries.size();
            // Keyed by normalized, lower-cased DN so a node matches its entry regardless of DN
            // spelling or case; a later result with the same key replaces an earlier one.
            HashMap newLdapEntries = new HashMap(size);
            for (int i=0; i<size; i++) {
                LDAPEntry entry = (LDAPEntry)entries.get(i);
                // normalize DN
                newLdapEntries.put(LdapDN.normalize(entry.getDN()).toLowerCase(), entry);
            }
            // Only already loaded children are compared; children that are not LdapEntryNodes,
            // such as an earlier error node, are always removed.
            Node[] nodes = ldapNode.getLoadedChildren();
            ArrayList unchangedNodes = new ArrayList(nodes != null ? nodes.length : 0);
            ArrayList removedNodes = new ArrayList();
            if (nodes != null) {
                for (int i=0; i<nodes.length; i++) {
                    Node node = nodes[i];
                    if (!(node instanceof LdapEntryNode)) {
                        removedNodes.add(node);
                    }
                    else {
                        LdapEntryNode lnode = (LdapEntryNode)node;
                        String dn = LdapDN.normalize(lnode.getDN()).toLowerCase();
                        // Removing the match leaves in the map, after the loop, only entries that
                        // have no node yet.
                        LDAPEntry newEntry = (LDAPEntry)newLdapEntries.remove(dn);
                        if (newEntry == null) {
                            removedNodes.add(node);
                        }
                        else {
                            unchangedNodes.add(node);
                            // also refresh the values of attributes in entries
                            LDAPEntry oldEntry = lnode.getLDAPEntry();
                            // A node without a cached entry simply takes the new one.
                            if (oldEntry == null) {
                                lnode.setLDAPEntry(newEntry);
                            } else {
                                for (int j=0; j<attrs.length; j++) {
                                    LDAPAttribute oldAttr = oldEntry.getAttribute(attrs[j]);
                                    LDAPAttribute newAttr = newEntry.getAttribute(attrs[j]);
                                    // only one is null is different
                                    if ((oldAttr != null) || (newAttr != null)) {
                                        if ((oldAttr == null && newAttr != null) ||
                                            (oldAttr != null && newAttr == null)) {
                                            lnode.setLDAPEntry(newEntry);
                                            break;
                                        }
                                        if (oldAttr.size() != newAttr.size()) {
                                            lnode.setLDAPEntry(newEntry);
                                            break;
                                        }
                                        // size is the same - check values
                                        byte[][] oldValues = oldAttr.getByteValueArray();
                                        byte[][] newValues = newAttr.getByteValueArray();
                                        for (int k=0; k<oldValues.length; k++) {
                                            if (!Arrays.equals(oldValues[k], newValues[k])) {
                                                lnode.setLDAPEntry(newEntry);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // remove old branches
            if (removedNodes.size() > 0) {
                // Stale nodes are removed before the error node and the new nodes are added.
                ldapNode.removeChildren((Node[])removedNodes.toArray(new Node[removedNodes.size()]));
            }
            if (errorNode != null) {
                ldapNode.addChild(errorNode);
            }
            // add new branches
            if (newLdapEntries.size() > 0) {
                // HashMap order, so new nodes are not added in the order the server returned them.
                Collection coll = newLdapEntries.values();
                Iterator it = coll.iterator();
                ArrayList newNodes = new ArrayList(newLdapEntries.size());
                while (it.hasNext()) {
                    LDAPEntry entry = (LDAPEntry)it.next();
                    Node node = ldapServerSupport.createEntryNode(entry);
                    newNodes.add(node);
                }
                ldapNode.addChildren((Node[])newNodes.toArray(new Node[newNodes.size()]));
            }
            // refresh only children of surviving entries
            if (unchangedNodes.size() > 0) {
                size = unchangedNodes.size();
                for (int i=0; i<size; i++) {
                    Node node = (Node)unchangedNodes.get(i);
                    // Only kept nodes have refreshChildren called; nodes created above are not
                    // refreshed here.
                    node.refreshChildren();
                }
            }
        } catch (Exception ex) {
            TopManager.getDefault().notifyException(ex);
            ErrorLogger.exception("", ex);
        }
    }

    /**
     * For each loadChildrenAsync call, finished is called once, with null nodes when no connection
     * or clone was available; waiting is called at most once, before a result that will arrive on
     * the EventQueue.
     */
    interface AsyncCallbacks {
        void finished(Node[] nodes, LDAPException ldapEx);

        void waiting(Thread handler);
    }

    /**
     * Runs one paged search on a cloned connection and keeps nodes and exception for
     * loadChildrenAsync. useEventQueue and finished are only touched under this thread's monitor,
     * which decides whether the caller or this thread reports the result.
     */
    private static class AsyncHandlerThread extends Thread {
        private final AsyncCallbacks callbacks;
        private final LdapServerSupport ldapServerSupport;
        private final String base;
        private final int scope;
        private final String filter;
        private final String[] attrs;
        private final LDAPSearchConstraints cons;
        private boolean useEventQueue = false;
        private Node[] nodes;
        private LDAPException ldapEx;
        /**
         * Written from other threads through interrupt(), hence volatile; the search loop reads it
         * before each entry.
         */
        private volatile boolean interrupted = false;
        private boolean finished = false;

        AsyncHandlerThread(
            AsyncCallbacks callbacks, LdapServerSupport ldapServerSupport, String base, int scope,
            String filter, String[] attrs, LDAPSearchConstraints cons)
        {
            this.callbacks = callbacks;
            this.ldapServerSupport = ldapServerSupport;
            this.base = base;
            this.scope = scope;
            this.filter = filter;
            this.attrs = attrs;
            this.cons = cons;
            try {
                // Lowers the priority by one below the creating thread's; if that value is out of
                // range the exception is ignored and the priority is unchanged.
                setPriority(getPriority() - 1);
            } catch (Exception ex) {
            }
        }

        boolean getUseEventQueue() {
            return useEventQueue;
        }

        void setUseEventQueue(boolean useEventQueue) {
            this.useEventQueue = useEventQueue;
        }

        Node[] getNodes() {
            return nodes;
        }

        LDAPException getLDAPException() {
            return ldapEx;
        }

        boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            // create a new connection for this search task
            LdapConnection searchLdc = (LdapConnection)ldapServerSupport.getLdapConnection().clone();
            // If cloning yields null the result is a CONNECT_ERROR exception and nodes stays null.
            if (searchLdc == null) {
                ldapEx = new LDAPException(LDAPException.errorCodeToString(LDAPException.CONNECT_ERROR,
                                                                          Locale.ENGLISH),
                                           LDAPException.CONNECT_ERROR);
                finished();
                return;
            }
            if (cons != null) {
                searchLdc.setSearchConstraints(cons);
            }
            // Results are read page by page with the page size from the server profile's
            // connection options.
            LdapBulkSearchSupport bulkSearch = new LdapBulkSearchSupport(
                    ldapServerSupport, searchLdc, base, scope, filter, attrs,
                    ldapServerSupport.getLdapServerProfile().getConnOptions().getPageSize(),
                    true);
            ArrayList entries = new ArrayList(100);
            try {
                while (!interrupted && bulkSearch.hasMoreElements()) {
                    LDAPEntry entry = bulkSearch.next();
                    entries.add(entry);
                }
                // A stop ends the loop between entries; the exception records the abandonment and
                // abandon ends the bulk search, while the entries read so far still become nodes.
                if (interrupted) {
                    ldapEx = new LDAPException(BundleUtil.getString(LdapNodeOp.class, "LdapNodeOp.abandoned"));
                    bulkSearch.abandon();
                }
            } catch (LDAPException ex) {
                // On a search error the entries read before it are kept and turned into nodes
                // below.
                ldapEx = ex;
            }
            // disconnect connection
            try {
                // A failing disconnect is ignored so the result is still reported.
                searchLdc.disconnect();
            } catch (LDAPException ex) {}

            // Nodes are built on this thread before finished(), so whoever reports gets them
            // complete.
            nodes = new Node[entries.size()];
            for (int i=0; i<nodes.length; i++) {
                nodes[i] = ldapServerSupport.createEntryNode((LDAPEntry)entries.get(i));
            }

            finished();
        }

        /**
         * Holds the same monitor as the caller's check in loadChildrenAsync, so this choice and
         * that check never interleave.
         */
        private synchronized void finished() {
            if (getUseEventQueue()) {
                // the caller stopped waiting: deregister from StopAction and report on the EventQueue
                StopAction stopAction = (StopAction)SystemAction.getSingleton(StopAction.class);
                // This thread is removed from the StopAction singleton because its work ends here.
                stopAction.removeThread(AsyncHandlerThread.this);

                // invokeLater runs the callback on the event dispatch thread after this method
                // returns; the finished flag stays false on this path but is no longer read.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        callbacks.finished(nodes, ldapEx);
                    }
                });
            } else {
                // The caller's check sees this flag and reports the result itself.
                finished = true;
            }
        }

        /**
         * Replaces Thread.interrupt: only the flag is set, so a blocking read in the bulk search
         * is not woken and the loop stops at its next check.
         */
        @Override
        public void interrupt() {
            interrupted = true;
        }
    }

    /**
     * Refresh job for the RefreshAction: refreshAsync searches on the task's thread and hands
     * batches to refreshEntries on the EventQueue, whose fields carry the merge state from one
     * batch to the next. That state is never reset, so an instance serves one refresh.
     */
    private static class AsyncRefresh implements RefreshAction.RefreshAsyncRunnable {
        private final Node ldapNode;
        private final LdapServerSupport ldapServerSupport;
        private final String base;
        private final int scope;
        private final String filter;
        private final String[] attrs;
        private final LDAPSearchConstraints cons;
        /**
         * Built on the first batch from the loaded children; matched nodes are removed from it, so
         * after the last batch it holds only nodes the server did not return.
         */
        private Map<String, LdapEntryNode> loadedNodesMap;

        AsyncRefresh(Node ldapNode, LdapServerSupport ldapServerSupport, String base, int scope,
                                     String filter, String[] attrs, LDAPSearchConstraints cons) {
            this.ldapNode = ldapNode;
            this.ldapServerSupport = ldapServerSupport;
            this.base = base;
            this.scope = scope;
            this.filter = filter;
            this.attrs = attrs;
            this.cons = cons;
        }

        @Override
        public void refreshAsync(TaskRunner taskRunner) {
            taskRunner.setProgressText("Refreshing " + base + ": " + filter + "...");

            // create a new connection for this search task
            LdapConnection searchLdc = (LdapConnection)ldapServerSupport.getLdapConnection().clone();
            // With no clone, the error node is set and an empty final batch is sent, which makes
            // refreshEntries replace all children by that error node.
            if (searchLdc == null) {
                LDAPException ex = new LDAPException(LDAPException.errorCodeToString(LDAPException.CONNECT_ERROR,
                                                                          Locale.ENGLISH),
                                           LDAPException.CONNECT_ERROR);
                errorNode = new LdapErrorNode(ldapServerSupport, ex);
                invokeRefreshEntries(new ArrayList<LDAPEntry>(), true);
                return;
            }
            if (cons != null) {
                searchLdc.setSearchConstraints(cons);
            }
            LdapBulkSearchSupport bulkSearch = new LdapBulkSearchSupport(
                    ldapServerSupport, searchLdc, base, scope, filter, attrs,
                    ldapServerSupport.getLdapServerProfile().getConnOptions().getPageSize(),
                    true);
            ArrayList<LDAPEntry> entries = new ArrayList<LDAPEntry>(100);
            try {
                // taskRunner is polled between entries, so a stop takes effect only after the
                // current entry arrives.
                while (!taskRunner.isInterrupted() && bulkSearch.hasMoreElements()) {
                    LDAPEntry entry = bulkSearch.next();
                    entries.add(entry);
                    // Each batch of 1000 is applied before reading on, and invokeRefreshEntries
                    // empties the list. Example: 2500 entries are applied as 1000, 1000 and a
                    // final 500 with finish set.
                    if (entries.size() >= 1000) {
                        invokeRefreshEntries(entries, false);
                    }
                }
                // Only an uninterrupted search sends a final batch: an interrupted refresh keeps
                // updates already made to matched nodes but removes no stale node and adds no new
                // one.
                if (!taskRunner.isInterrupted()) {
                    invokeRefreshEntries(entries, true);
                } else {
                    bulkSearch.abandon();
                }
            } catch (LDAPException ex) {
                // The exception is kept for refreshEntries to build the error node, and
                // numSubordinates is fetched on the still open connection under the same
                // one-level, match-all condition as in refreshChildren.
                this.ldapEx = ex;
                numSubordinates = -1;
                if (scope == LDAPConnection.SCOPE_ONE &&
                    filter.equalsIgnoreCase("(objectClass=*)")) {
                    numSubordinates = LdapUtil.getNumSubordinates(searchLdc, base, null);
                }
                // Entries read before the error are applied as the final batch.
                invokeRefreshEntries(entries, true);
            }
            // disconnect connection
            try {
                searchLdc.disconnect();
            } catch (LDAPException ex) {}
        }

        private void invokeRefreshEntries(ArrayList<LDAPEntry> entries, boolean finish) {
            // Copying and clearing lets this thread refill the list while the EventQueue applies
            // the copy.
            final LDAPEntry[] newEntries = entries.toArray(new LDAPEntry[entries.size()]);
            entries.clear();
            try {
                final boolean finish_f = finish;
                // invokeAndWait blocks until refreshEntries has run, so batches are applied in
                // order and ldapEx, numSubordinates and errorNode are set before the final batch
                // reads them; invocation errors are shown and logged.
                EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        refreshEntries(newEntries, finish_f);
                    }
                });
            } catch (Exception ex) {
                TopManager.getDefault().notifyException(ex);
                ErrorLogger.exception("", ex);
            }
        }

        // state kept between successive refreshEntries calls
        private ArrayList<LDAPEntry> addedEntries = new ArrayList<LDAPEntry>();
        /**
         * removedNodes collects non-entry children found when the map is built and, on the final
         * batch, loaded nodes left unmatched; addedEntries above collects entries without a node
         * across all batches.
         */
        private ArrayList<Node> removedNodes = new ArrayList<Node>();
        /**
         * Set by refreshAsync when no clone was made, or built here from ldapEx on the final
         * batch.
         */
        private Node errorNode;
        private LDAPException ldapEx;
        /**
         * Stays -1 unless the failing search was one-level with the filter (objectClass=*).
         */
        private int numSubordinates = -1;

        // should only be called in the EventQueue
        private void refreshEntries(LDAPEntry[] newEntries, boolean finish) {
            assert EventQueue.isDispatchThread();
            // errorNode is set before any batch only when the clone failed; with nothing merged
            // yet, all children are simply replaced by the error node.
            if ((errorNode != null) && (newEntries.length == 0) && finish &&
                (loadedNodesMap == null)) {
                ldapNode.removeAllChildren();
                ldapNode.addChild(errorNode);
                return;
            }
            // Done on the first batch only, so later batches keep matching against the same map.
            if (loadedNodesMap == null) {
                Node[] loadedNodes = ldapNode.getLoadedChildren();
                if (loadedNodes != null) {
                    loadedNodesMap = new HashMap<String, LdapEntryNode>(loadedNodes.length);
                    for (int i=0; i<loadedNodes.length; i++) {
                        Node node = loadedNodes[i];
                        if (!(node instanceof LdapEntryNode)) {
                            removedNodes.add(node);
                        }
                        else {
                            LdapEntryNode lnode = (LdapEntryNode)node;
                            String dn = LdapDN.normalize(lnode.getDN()).toLowerCase();
                            loadedNodesMap.put(dn, lnode);
                        }
                    }
                }
                else {
                    // With no loaded children every entry counts as added.
                    loadedNodesMap = Collections.emptyMap();
                }
            }
            for (int i=0; i<newEntries.length; i++) {
                LDAPEntry newEntry = newEntries[i];
                String newDN = LdapDN.normalize(newEntry.getDN()).toLowerCase();
                // A DN can match only once per refresh; a repeat of an already matched DN is added
                // as a new entry.
                LdapEntryNode loadedNode = loadedNodesMap.remove(newDN);
                if (loadedNode != null) {
                    refreshNode(loadedNode, newEntry);

                    // refresh the children of surviving entries as well
                    loadedNode.refreshChildren();
                } else {
                    addedEntries.add(newEntry);
                }
            }
            // Removals, the error node and new nodes wait for the final batch, so earlier batches
            // only update matched nodes.
            if (finish) {
                for (LdapEntryNode node : loadedNodesMap.values()) {
                    removedNodes.add(node);
                }
                if (!removedNodes.isEmpty()) {
                    // remove old branches
                    ldapNode.removeChildren(removedNodes.toArray(new Node[removedNodes.size()]));
                }

                if (ldapEx != null) {
                    int numUnavailableEntries = 0;
                    if (numSubordinates > 0) {
                        // Counted after stale nodes are removed and before new nodes or the error
                        // node are added, so the loaded child count holds matched nodes only.
                        // Example: 300 subordinates, 180 matched nodes and 70 new entries give 50
                        // unavailable.
                        numUnavailableEntries = (numSubordinates - ldapNode.getLoadedChildCount()) -
                                                addedEntries.size();
                    }
                    errorNode = new LdapErrorNode(ldapServerSupport, ldapEx, numUnavailableEntries);
                }
                if (errorNode != null) {
                    ldapNode.addChild(errorNode);
                }

                if (!addedEntries.isEmpty()) {
                    // add new branches
                    Node[] newNodes = new Node[addedEntries.size()];
                    for (int i=0; i<newNodes.length; i++) {
                        newNodes[i] = ldapServerSupport.createEntryNode(addedEntries.get(i));
                    }
                    ldapNode.addChildren(newNodes);
                }
            }
        }

        /**
         * Same comparison as in refreshChildren, limited to attrs: changes to other attributes go
         * unnoticed, and any detected change replaces the node's whole cached entry.
         */
        private void refreshNode(LdapEntryNode loadedNode, LDAPEntry newEntry) {
            // also refresh the values of attributes in entries
            LDAPEntry oldEntry = loadedNode.getLDAPEntry();
            if (oldEntry == null) {
                loadedNode.setLDAPEntry(newEntry);
            } else {
                for (int j=0; j<attrs.length; j++) {
                    LDAPAttribute oldAttr = oldEntry.getAttribute(attrs[j]);
                    LDAPAttribute newAttr = newEntry.getAttribute(attrs[j]);
                    // only one is null is different
                    if ((oldAttr != null) || (newAttr != null)) {
                        if ((oldAttr == null && newAttr != null) ||
                            (oldAttr != null && newAttr == null)) {
                            loadedNode.setLDAPEntry(newEntry);
                            break;
                        }
                        if (oldAttr.size() != newAttr.size()) {
                            loadedNode.setLDAPEntry(newEntry);
                            break;
                        }
                        // size is the same - check values
                        byte[][] oldValues = oldAttr.getByteValueArray();
                        byte[][] newValues = newAttr.getByteValueArray();
                        for (int k=0; k<oldValues.length; k++) {
                            if (!Arrays.equals(oldValues[k], newValues[k])) {
                                loadedNode.setLDAPEntry(newEntry);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
