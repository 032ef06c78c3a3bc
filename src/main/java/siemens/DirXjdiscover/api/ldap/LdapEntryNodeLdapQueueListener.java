/*
 * Keeps a weak list of the entry nodes registered for each LDAP connection and updates those nodes
 * when a queue of change events arrives for that connection. ldapProcessQueue picks a handler by
 * event type. Add events create child nodes under parents whose children are loaded. Delete events
 * take matching nodes out of their parents. Modify events patch the cached attribute sets. Rename
 * events change node DNs, move nodes between parents and read the new entries from the server.
 * Ancestors of changed entries that show a subordinate count are collected in a weak map, and a
 * repeating Swing timer refreshes them in one batch. Every access to a connection's list is
 * synchronized on that list.
 */
package siemens.DirXjdiscover.api.ldap;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Timer;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPv2;

import siemens.DirXjdiscover.api.ldap.event.LdapAddEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapDeleteEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapModifyEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapQueueEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapQueueListener;
import siemens.DirXjdiscover.api.ldap.event.LdapRenameEvent;
import siemens.DirXjdiscover.api.nodes.ChildrenState;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.WeakLinkedList;

class LdapEntryNodeLdapQueueListener implements LdapQueueListener {

    /**
     * Up to this many nodes, removeNodesNow removes each node with its own call. Above it, the
     * nodes are grouped per connection and each group is removed in one pass over the list.
     */
    private static final int REMOVE_THRESHOLD = 10;
    /**
     * Milliseconds that must pass with no new subordinate-count request before the timer processes
     * the collected nodes.
     */
    private static final int DELAY = 600;
    /**
     * Tick interval of the subordinate-count timer, in milliseconds; each tick checks whether the
     * batch is ready.
     */
    private static final int TIMER_DELAY = 100;
    /**
     * When this many nodes are waiting, the batch is processed at once without waiting out DELAY.
     */
    private static final int MAX_ENTRIES = 1000;

    /**
     * Maps a connection to its WeakLinkedList of entry nodes; as a WeakHashMap, an entry can
     * vanish once its connection key is no longer strongly reachable.
     */
    private WeakHashMap connection2entriesMap = new WeakHashMap();

    /**
     * Used as a set: the keys are nodes waiting for a subordinate-count refresh and every value is
     * null, so a node queued twice is refreshed once.
     */
    private WeakHashMap updateNumSubordinatesMap = new WeakHashMap();
    /**
     * Static and so shared by all instances; created lazily by updateNumSubordinates and set back
     * to null by processUpdateNumSubordinates.
     */
    private static Timer updateNumSubordinatesTimer;
    /**
     * Time of the most recent updateNumSubordinates call, which the timer compares against DELAY.
     */
    private static long lastUpdateNumSubordinatesTime;

    /**
     * Creates the list on first use. Lookup and insert run under the map's lock, so two threads
     * asking for the same connection get the same list object.
     */
    private WeakLinkedList getEntryNodeList(LdapConnection ldc) {
        synchronized(connection2entriesMap) {
            WeakLinkedList entryNodeList =
                (WeakLinkedList)connection2entriesMap.get(ldc);
            if (entryNodeList == null) {
                entryNodeList = new WeakLinkedList();
                connection2entriesMap.put(ldc, entryNodeList);
            }
            return entryNodeList;
        }
    }

    public void addNode(LdapConnection ldapConnection, LdapEntryNode node) {
        WeakLinkedList entryNodeList = getEntryNodeList(ldapConnection);
        synchronized(entryNodeList) {
            entryNodeList.add(node);
        }
    }

    /**
     * Besides leaving the connection's list, the node is also dropped from any pending
     * subordinate-count batch.
     */
    public void removeNode(LdapConnection ldapConnection, LdapEntryNode node) {
        WeakLinkedList entryNodeList = getEntryNodeList(ldapConnection);
        synchronized(entryNodeList) {
            entryNodeList.removeBackward(node);
        }
        synchronized(updateNumSubordinatesMap) {
            updateNumSubordinatesMap.remove(node);
        }
    }

    /**
     * Returns at once and removes the nodes on a low-priority daemon thread. The array is read
     * later on that thread, so changes the caller makes to it after this call may be seen there. A
     * null or empty array returns without starting a thread.
     */
    public void removeNodes(final Node[] nodes) {
        if (nodes == null || nodes.length == 0)
            return;
        Thread thread = new Thread(new Runnable() {
            public void run () {
                removeNodesNow(nodes);
            }
        }, "LdapEntryQueue-Remover");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Only LdapEntryNodes that have server support are removed; all other nodes are skipped.
     * Example: 25 nodes spread over two connections exceed REMOVE_THRESHOLD. They produce two node
     * sets, and each set is removed in a single walk over its connection's list.
     */
    private void removeNodesNow(Node[] nodes) {
        if (nodes.length <= REMOVE_THRESHOLD) {
            for (int i = nodes.length - 1; i >= 0; i--) {
                Node child = nodes[i];
                if (child instanceof LdapEntryNode) {
                    LdapEntryNode node = (LdapEntryNode)child;
                    if (node.getLdapServerSupport() != null)
                        removeNode(node.getLdapConnection(), node);
                }
            }
        } else {
            // group the nodes by connection and remove each group in one pass
            LdapConnection lastLdapConnection = null;
            HashMap nodeMap = null;
            HashMap connection2nodeMap = new HashMap();
            for (int i = 0; i < nodes.length; i++) {
                Node child = nodes[i];
                if (child instanceof LdapEntryNode) {
                    LdapEntryNode node = (LdapEntryNode)child;
                    if (node.getLdapServerSupport() != null) {
                        LdapConnection ldapConnection = node.getLdapConnection();
                        // Consecutive nodes from the same connection reuse the current set without
                        // another map lookup.
                        if (ldapConnection != lastLdapConnection) {
                            nodeMap = (HashMap)connection2nodeMap.get(ldapConnection);
                            if (nodeMap == null) {
                                // The number of nodes still to come is an upper bound for this
                                // connection's set, so it serves as the initial capacity.
                                nodeMap = new HashMap(nodes.length-i);
                                connection2nodeMap.put(ldapConnection, nodeMap);
                            }
                            lastLdapConnection = ldapConnection;
                        }
                        // The HashMap serves as a set of nodes; the value is always null.
                        nodeMap.put(nodes[i], null);
                    }
                }
            }
            nodes = null;
            Iterator connectionIt = connection2nodeMap.entrySet().iterator();
            while (connectionIt.hasNext()) {
                Map.Entry e = (Map.Entry)connectionIt.next();
                LdapConnection ldapConnection = (LdapConnection)e.getKey();
                nodeMap = (HashMap)e.getValue();
                removeNodeMap(ldapConnection, nodeMap);
            }
        }
    }

    /**
     * Walks the connection's list once and removes each node found in nodeMap. It also empties
     * nodeMap as it goes, so the walk stops as soon as every node has been found; the caller's map
     * is changed.
     */
    private void removeNodeMap(LdapConnection ldapConnection, HashMap nodeMap) {
        WeakLinkedList entryNodeList = getEntryNodeList(ldapConnection);
        synchronized(entryNodeList) {
            Iterator it = entryNodeList.iterator();
            while (it.hasNext()) {
                LdapEntryNode entryNode = (LdapEntryNode)it.next();
                // The list can hand back null elements, which are skipped.
                if (entryNode == null)
                    continue;
                if (nodeMap.containsKey(entryNode)) {
                    it.remove();
                    nodeMap.remove(entryNode);
                    if (nodeMap.size() == 0)
                        break;
                }
            }
        }
    }

    /**
     * Returns when no node is registered for the connection. Only the size check runs under the
     * list's lock; each handler takes the lock again itself. Event types not listed in the switch
     * are ignored.
     */
    public void ldapProcessQueue(LdapQueueEvent e) {
        WeakLinkedList entryNodeList = getEntryNodeList(e.getLdapConnection());
        synchronized (entryNodeList) {
            if (entryNodeList.size() == 0)
                return;
        }
        switch (e.getType()) {
            case LdapQueueEvent.ADD: // add
                processAddEvents(e, entryNodeList);
                break;
            case LdapQueueEvent.MODIFY: // modify
                processModifyEvents(e, entryNodeList);
                break;
            case LdapQueueEvent.DELETE: // delete
                processDeleteEvents(e, entryNodeList);
                break;
            case LdapQueueEvent.RENAME: // rename
                processRenameEvents(e, entryNodeList);
                break;
        }
    }

    /**
     * The parent DN and every DN reached from it through LdapDN.getParentDN form the set of
     * ancestors. Nodes whose DN is in that set and that show a subordinate count are queued for a
     * refresh. Nodes equal to the parent whose children are loaded get one new child node per
     * remaining add event. Node creation happens after the list's lock is released.
     */
    private void processAddEvents(LdapQueueEvent e, WeakLinkedList entryNodeList) {
        // all events of the queue event share the queue event's parent DN
        String parentDN = LdapDN.normalize(e.getParentDN()).toLowerCase();
        LdapEvent[] events = e.getEvents();
        events = stripSubentryAddEvents(events); // throws out entries with objectclass subentry
        // Null means every event was a subentry add, so nothing changes.
        if (events == null)
            return;

        HashSet parentDNsSet = new HashSet();
        buildParentDNsSet(parentDN, parentDNsSet);
        ArrayList parents = null;
        ArrayList updateNumSubordinatesEntries = null;
        synchronized(entryNodeList) {
            Iterator it = entryNodeList.iterator();
            while (it.hasNext()) {
                LdapEntryNode entryNode = (LdapEntryNode)it.next(); // entryNode may be null in rare cases
                if (entryNode == null)
                    continue;

                String nodeDN = LdapDN.normalize(entryNode.getDN()).toLowerCase();

                // A parent whose children are not loaded gets no new nodes here.
                if (entryNode.childrenState == ChildrenState.CHILDREN_LOADED &&
                    parentDN.equalsIgnoreCase(nodeDN))
                {
                    if (parents == null)
                        parents = new ArrayList();
                    parents.add(entryNode);
                }

                if (parentDNsSet.contains(nodeDN)) {
                    if (entryNode.hasNumSubordinates()) {
                        if (updateNumSubordinatesEntries == null)
                            updateNumSubordinatesEntries = new ArrayList();
                        updateNumSubordinatesEntries.add(entryNode);
                    }
                }
            }
        }
        if (parents != null) {
            // These entries are built once for all parents; addNodes gives each parent its own
            // clones. LdapUtil.updateNumSubordinates is applied to each entry before any node is
            // built from it.
            LDAPEntry[] newEntries = new LDAPEntry[events.length];
            for (int i = 0; i < events.length; i++) {
                newEntries[i] = ((LdapAddEvent)events[i]).getLDAPEntry();
                LdapUtil.updateNumSubordinates(e.getLdapConnection(), newEntries[i]);
            }
            addNodes(parents, newEntries);
        }
        if (updateNumSubordinatesEntries != null)
            updateNumSubordinates(updateNumSubordinatesEntries);
    }

    /**
     * Lowercases and normalizes each deleted DN into one set, and collects all ancestors of their
     * parents into another. Only nodes that have a parent node can be removed here, so root nodes
     * stay. They leave the list at once, under the lock, and leave the tree after the lock is
     * released.
     */
    private void processDeleteEvents(LdapQueueEvent e, WeakLinkedList entryNodeList) {
        LdapEvent[] events = e.getEvents();
        HashSet dnDeleteSet = new HashSet(events.length);
        HashSet parentDNsSet = new HashSet();
        for (int i = 0; i < events.length; i++) {
            String dn = LdapDN.normalize(((LdapDeleteEvent)events[i]).getDN()).toLowerCase();
            dnDeleteSet.add(dn);
            buildParentDNsSet(LdapDN.getParentDN(dn), parentDNsSet);
        }
        ArrayList toRemoveArray = null;
        ArrayList updateNumSubordinatesEntries = null;
        synchronized(entryNodeList) {
            Iterator it = entryNodeList.iterator();
            while (it.hasNext()) {
                LdapEntryNode entryNode = (LdapEntryNode)it.next();
                if (entryNode == null)
                    continue;
                if (entryNode.getParent() != null) {
                    String nodeDN = LdapDN.normalize(entryNode.getDN()).toLowerCase();
                    if (dnDeleteSet.contains(nodeDN)) {
                        if (toRemoveArray == null)
                            toRemoveArray = new ArrayList(Math.min(events.length, 20));
                        toRemoveArray.add(entryNode);
                        it.remove();
                    }

                    // A deleted ancestor is left out of the count refresh because it is being
                    // removed itself.
                    if (parentDNsSet.contains(nodeDN) && !dnDeleteSet.contains(nodeDN)) {
                        if (entryNode.hasNumSubordinates()) {
                            if (updateNumSubordinatesEntries == null)
                                updateNumSubordinatesEntries = new ArrayList();
                            updateNumSubordinatesEntries.add(entryNode);
                        }
                    }
                }
            }
        }
        if (toRemoveArray != null)
            removeNodes(toRemoveArray);
        if (updateNumSubordinatesEntries != null)
            updateNumSubordinates(updateNumSubordinatesEntries);
    }

    /**
     * Each map value is either one LdapModifyEvent or an ArrayList of them in arrival order.
     * Example: three events for one DN first store e1, then replace it with [e1, e2], then append
     * e3.
     */
    private void processModifyEvents(LdapQueueEvent e, WeakLinkedList entryNodeList) {

        // there can be multiple modify events for one object
        // --> collect them per DN

        LdapEvent[] events = e.getEvents();
        HashMap modifyMap = new HashMap(events.length);
        for (int i = 0; i < events.length; i++) {
            LdapEvent event = events[i];
            String dn = LdapDN.normalize(((LdapModifyEvent)event).getDN()).toLowerCase();
            Object obj = modifyMap.get(dn);
            if (obj == null) {
                modifyMap.put(dn, event); // LdapModifyEvent
            } else {
                if (obj instanceof ArrayList) {
                    ((ArrayList)obj).add(event);
                } else { // obj is a LdapModifyEvent
                    ArrayList arr = new ArrayList();
                    arr.add(obj);
                    arr.add(event);
                    modifyMap.put(dn, arr); // ArrayList[ LdapModifyEvent ]
                }
            }
        }
        ArrayList toUpdateArray = null;
        ArrayList toUpdateEventsArray = null;
        synchronized(entryNodeList) {
            Iterator it = entryNodeList.iterator();
            while (it.hasNext()) {
                LdapEntryNode entryNode = (LdapEntryNode)it.next();
                if (entryNode == null)
                    continue;
                // A node whose entry is not loaded has no attributes to patch.
                if (entryNode.getLDAPEntry() == null)
                    continue; // no entry loaded --> skip
                String nodeDN = LdapDN.normalize(entryNode.getDN()).toLowerCase();
                Object modifyEvents = modifyMap.get(nodeDN); // LdapModifyEvent or ArrayList[ LdapModifyEvent ]
                if (modifyEvents != null) {
                    if (toUpdateArray == null) {
                        toUpdateArray = new ArrayList(Math.min(events.length, 20));
                        toUpdateEventsArray = new ArrayList(Math.min(events.length, 20));
                    }
                    // The two lists run in parallel: element i of toUpdateEventsArray holds the
                    // events for node i of toUpdateArray.
                    toUpdateArray.add(entryNode);
                    toUpdateEventsArray.add(modifyEvents);
                }
            }
        }
        if (toUpdateArray != null)
            modifyNodes(toUpdateArray, toUpdateEventsArray);
    }

    /**
     * The arrays hold the normalized old DN, new DN, new RDN and delete flag of each event, all at
     * the same index. The delete and ancestor sets are built only when the queue event carries a
     * parent DN. They hold the lowercased old DNs and all ancestors of both the old and the new
     * parents.
     */
    private void processRenameEvents(LdapQueueEvent e, WeakLinkedList entryNodeList) {

        LdapConnection ldc = e.getLdapConnection();
        String parentDN = e.getParentDN();

        LdapEvent[] events = e.getEvents();

        String[] normalizedEventOldDNs = new String[events.length];
        String[] normalizedEventNewDNs = new String[events.length];
        String[] newRDNs = new String[events.length];
        boolean[] deleteOldRDNs = new boolean[events.length];
        for (int i = 0; i < events.length; i++) {
            LdapRenameEvent event = (LdapRenameEvent)events[i];
            normalizedEventOldDNs[i] = LdapDN.normalize(event.getDN());
            normalizedEventNewDNs[i] = LdapDN.normalize(event.getNewDN());
            newRDNs[i] = event.getNewRDN();
            deleteOldRDNs[i] = event.getDeleteOldRDN();
        }

        HashSet dnDeleteSet = null;
        HashSet parentDNsSet = new HashSet();
        if (parentDN != null) {
            parentDN = LdapDN.normalize(parentDN);

            dnDeleteSet = new HashSet(events.length);
            parentDNsSet = new HashSet();
            for (int i = 0; i < events.length; i++) {
                String dn = normalizedEventOldDNs[i].toLowerCase();
                dnDeleteSet.add(dn);
                buildParentDNsSet(LdapDN.getParentDN(dn), parentDNsSet);
                buildParentDNsSet(LdapDN.getParentDN(normalizedEventNewDNs[i].toLowerCase()), parentDNsSet);
            }
        }

        ArrayList parents = null;
        ArrayList toRemove = null;
        ArrayList newDNNodes = null;
        ArrayList newDNDNs = null;
        ArrayList newDNRDNs = null;
        ArrayList newDNdeleteOldRDNs = null;
        ArrayList updateNumSubordinatesEntries = null;
        synchronized(entryNodeList) {
            Iterator it = entryNodeList.iterator();
            while (it.hasNext()) {
                LdapEntryNode entryNode = (LdapEntryNode)it.next();
                if (entryNode == null)
                    continue;

                // Normalized but not lowercased, because the new DN below is built from it and
                // must keep its case.
                String entryDN = LdapDN.normalize(entryNode.getDN());

                for (int i = 0; i < events.length; i++) {
                    String eventOldDN = normalizedEventOldDNs[i];
                    // only one rename event can affect the entryNode:
                    if (LdapDN.isDescendantOrEqual(entryDN, eventOldDN)) {
                        String newEntryDN;
                        String newRDN = null;
                        Boolean deleteOldRDN = Boolean.TRUE; // default: delete old RDN

                        // adjust distinguished name:
                        if (entryDN.length() > eventOldDN.length()) {
                            newEntryDN = entryDN.substring(0, entryDN.length() - eventOldDN.length());
                            newEntryDN += normalizedEventNewDNs[i];
                        } else {
                            // The node is the renamed entry itself. Without a queue parent DN, its
                            // new RDN and delete flag are stored so that internalSetLastRDN is
                            // used later instead of setDN.
                            newEntryDN = normalizedEventNewDNs[i];
                            if (parentDN == null) {
                                newRDN = newRDNs[i];
                                deleteOldRDN = deleteOldRDNs[i];
                            }
                        }
                        if (newDNNodes == null) {
                            newDNNodes = new ArrayList(); // LdapEntryNode
                            newDNDNs = new ArrayList(); // String
                            newDNRDNs = new ArrayList(); // String
                            newDNdeleteOldRDNs = new ArrayList(); // Boolean
                        }
                        newDNNodes.add(entryNode);
                        newDNDNs.add(newEntryDN);
                        newDNRDNs.add(newRDN);
                        newDNdeleteOldRDNs.add(deleteOldRDN);
                        // The first matching event is used and no other event is checked for this
                        // node.
                        break;
                    }
                }

                if (parentDN != null) {

                    // renamed entries shown below an entry node or below a one-level
                    // search on their old parent are removed from their old place
                    Node parent = entryNode.getParent();
                    if (parent != null) {
                        String nodeDN = LdapDN.normalize(entryNode.getDN()).toLowerCase();
                        if (dnDeleteSet.contains(nodeDN)) {
                            boolean bRemove = false;

                            // A node below an entry node is always removed from its old place.
                            // Below a search node, it is removed only when that search is loaded,
                            // one-level and unfiltered, and its base equals the node's old parent
                            // DN.
                            if (parent instanceof LdapEntryNode) {
                                bRemove = true;
                            } else if (parent instanceof LdapSearchNode) {
                                LdapSearchNode searchNode = (LdapSearchNode)parent;
                                if (searchNode.childrenState == ChildrenState.CHILDREN_LOADED &&
                                    searchNode.getSearchScope() == LDAPv2.SCOPE_ONE &&
                                    searchNode.getSearchFilter() == null &&
                                    searchNode.getSearchBase() != null)
                                {
                                    String searchBase = ((LdapSearchNode)parent).getSearchBase();
                                    String oldParentDN = LdapDN.getParentDN(nodeDN);
                                    if (LdapDN.equals(searchBase, oldParentDN))
                                        bRemove = true;
                                }
                            }

                            if (bRemove) {
                                if (toRemove == null)
                                    toRemove = new ArrayList(Math.min(events.length, 20));
                                toRemove.add(entryNode);
                                it.remove();
                            }
                        }
                    }

                    // parentDN is normalized but not lowercased here, so the case-insensitive
                    // compare is needed.
                    if (entryNode.childrenState == ChildrenState.CHILDREN_LOADED &&
                        parentDN.equalsIgnoreCase(entryDN))
                    {
                        if (parents == null)
                            parents = new ArrayList();
                        parents.add(entryNode);
                    }

                    // Lowercased because the ancestor set holds lowercase DNs.
                    if (parentDNsSet.contains(entryDN.toLowerCase())) {
                        if (entryNode.hasNumSubordinates()) {
                            if (updateNumSubordinatesEntries == null)
                                updateNumSubordinatesEntries = new ArrayList();
                            updateNumSubordinatesEntries.add(entryNode);
                        }
                    }

                }
            }
        }
        if (toRemove != null)
            removeNodes(toRemove);
        // DN changes are applied after the lock is released. clearOrigEntry runs for every renamed
        // node, whether it got a new RDN or a whole new DN.
        if (newDNNodes != null) {
            for (int count = newDNNodes.size(), i = 0; i < count; i++) {
                LdapEntryNode node = (LdapEntryNode)newDNNodes.get(i);
                String newDN = (String)newDNDNs.get(i);
                String newRDN = (String)newDNRDNs.get(i);
                boolean deleteOldRDN = ((Boolean)newDNdeleteOldRDNs.get(i)).booleanValue();
                if (newRDN != null)
                    node.internalSetLastRDN(newRDN, deleteOldRDN);
                else
                    node.setDN(newDN);
                // reset LDAPEntry for update when the node is expanded again:
                node.clearOrigEntry();
            }
        }
        if (parents != null) {
            // The attribute list is stripped once, using the first parent's server support, and
            // then used to read the entries for every parent.
            String[] attrs = LdapEntryNode.selectedAttrs;
            LdapServerSupport lss = ((LdapEntryNode)parents.get(0)).getLdapServerSupport();
            attrs = lss.stripUnavailableAttrs(attrs);
            LDAPEntry[] newEntries = new LDAPEntry[events.length];
            for (int i = 0; i < events.length; i++) {
                // Each renamed entry is read from the server once, by its new DN; addNodes then
                // clones the results for each parent.
                newEntries[i] = readEntry(ldc, normalizedEventNewDNs[i], attrs);
            }
            addNodes(parents, newEntries);
        }

        if (updateNumSubordinatesEntries != null)
            updateNumSubordinates(updateNumSubordinatesEntries);

    }

    /**
     * For every parent, each entry is cloned and turned into a node through that parent's server
     * support. The new nodes are then added in one addChildren call. Example: two parents and
     * three entries make six clones and two calls.
     */
    private static void addNodes(ArrayList parents, LDAPEntry[] newEntries) {
        for (int i = 0; i < parents.size(); i++) {
            LdapEntryNode parent = (LdapEntryNode)parents.get(i);
            LdapServerSupport lss = parent.getLdapServerSupport();
            Node[] newNodes = new Node[newEntries.length];
            for (int j = 0; j < newEntries.length; j++) {
                // each new node gets its own copy of the LDAPEntry
                LDAPEntry newEntry = LdapUtil.cloneLDAPEntry(newEntries[j]);
                newNodes[j] = lss.createEntryNode(newEntry);
            }
            parent.addChildren(newNodes);
        }
    }

    /**
     * Takes the parent of the last remaining node and walks backward, moving that parent's nodes
     * into temp. Nodes whose parent is null are dropped on the way. Each parent then gets one
     * removeChildren call. Walking backward keeps remove(i) from shifting indices not yet visited.
     * Example: [a(P), b(Q), c(P)] gives P.removeChildren([c, a]) and then Q.removeChildren([b]).
     * The caller's list ends empty.
     */
    private static void removeNodes(ArrayList toRemove) {
        // removes the nodes grouped by their parent
        ArrayList temp = new ArrayList(toRemove.size());
        while (toRemove.size() > 0) {
            Node parent = ((LdapEntryNode)toRemove.get(toRemove.size()-1)).getParent();
            for (int i = toRemove.size() - 1; i >= 0; i--) {
                LdapEntryNode entryNode = (LdapEntryNode)toRemove.get(i);

                Node p = entryNode.getParent();
                if (p == null) {
                    toRemove.remove(i);
                } else if (p == parent) {
                    temp.add(entryNode);
                    toRemove.remove(i);
                }
            }
            Node[] nodes = (Node[])temp.toArray(Node.EMPTY_ARRAY);
            // When the last node had no parent, the pass only drops the null-parent nodes and
            // calls nothing.
            if (parent != null)
                parent.removeChildren(nodes);
            temp.clear();
        }
    }

    /**
     * A failed read is logged and replaced by an entry that carries only the DN, so the caller
     * still gets an entry for that DN.
     */
    private LDAPEntry readEntry(LdapConnection ldc, String dn, String[] attrs) {
        try {
            return ldc.read(dn, attrs);
        } catch (LDAPException ex) {
            ErrorLogger.exception("read(" + dn + ") failed");
            // empty LDAP entry
            return new LDAPEntry(dn);
        }
    }

    /**
     * Nodes whose entry has no attributes are skipped. The node's events are applied to its
     * attribute set in arrival order. If any event reports a change, the node gets a new LDAPEntry
     * with the same DN and that attribute set.
     */
    private void modifyNodes(ArrayList toUpdateArray, ArrayList toUpdateEventsArray) {
        for (int i = 0; i < toUpdateArray.size(); i++) {
            LdapEntryNode entryNode = (LdapEntryNode)toUpdateArray.get(i);
            Object obj = toUpdateEventsArray.get(i);
            LDAPEntry entry = entryNode.getLDAPEntry();
            LDAPAttributeSet attrSet = entry.getAttributeSet();
            if (attrSet == null || attrSet.size() == 0)
                continue;
            boolean modified = false;
            if (obj instanceof ArrayList arr) {
                for (int j = 0; j < arr.size(); j++) {
                    if (modifyNode(attrSet, ((LdapModifyEvent)arr.get(j)).getLDAPModifications()))
                        modified = true;
                }
            } else /* LdapModifyEvent */ {
                if (modifyNode(attrSet, ((LdapModifyEvent)obj).getLDAPModifications()))
                    modified = true;
            }
            if (modified) {
                LDAPEntry newEntry = new LDAPEntry(entry.getDN(), attrSet);
                entryNode.setLDAPEntry(newEntry);
            }
        }
    }

    /**
     * Applies each modification to attrSet and reports whether any of them changed it. Operations
     * other than ADD, DELETE and REPLACE are ignored.
     */
    private boolean modifyNode(LDAPAttributeSet attrSet, LDAPModification[] mods) {
        boolean modified = false;
        for (int i = 0; i < mods.length; i++) {
            LDAPModification mod = mods[i];
            LDAPAttribute modAttr = mod.getAttribute();

            String attrName = modAttr.getName();
            // The set size before the operation lets the remove branches tell whether the
            // attribute was actually present.
            int attrSetSize = attrSet.size();
            switch (mod.getOp()) {

                case LDAPModification.ADD:
                    {
                        LDAPAttribute attr = attrSet.getAttribute(attrName);
                        if (attr != null) {
                            // Only values not already present are appended. Byte arrays are
                            // wrapped in ByteBuffers because ByteBuffer.equals compares content,
                            // while byte[] equals compares identity. Example: existing "a","b"
                            // plus added "b","c" appends only "c". ADD always reports a change,
                            // even when every value was already there.
                            byte[][] values = modAttr.getByteValueArray();
                            for (int j = 0; j < values.length; j++) {
                                // add values which are not already in the value list
                                if (!Arrays.stream(attr.getByteValueArray()).map(ByteBuffer::wrap).toList().contains(ByteBuffer.wrap(values[j])))
                                    attr.addValue(values[j]);
                            }
                        } else {
                            attrSet.remove(attrName); // TODO: why remove?
                            attrSet.add(new LDAPAttribute(modAttr));
                        }
                        // mark entryNode as modified:
                        modified = true;
                        break;
                    }

                case LDAPModification.DELETE:
                    {
                        // A delete with no values removes the whole attribute. It counts as a
                        // change only if the set shrank.
                        if (modAttr.size() == 0) {
                            attrSet.remove(attrName);
                            if (attrSet.size() != attrSetSize)
                                modified = true;
                        } else {
                            LDAPAttribute attr = attrSet.getAttribute(attrName);
                            if (attr != null) {
                                // Each listed value is removed, and an attribute left with no
                                // values is dropped. The change flag compares the value count
                                // before and after.
                                int attrSize = attr.size();
                                byte[][] values = modAttr.getByteValueArray();
                                for (int j = 0; j < values.length; j++) {
                                    attr.removeValue(values[j]);
                                }
                                if (attr.size() == 0)
                                    attrSet.remove(attrName);
                                if (attr.size() != attrSize)
                                    modified = true;
                            }
                        }
                        break;
                    }

                case LDAPModification.REPLACE:
                    // An empty replace removes the attribute. Otherwise the old attribute is
                    // replaced by a copy of the new one and a change is always reported.
                    if (modAttr.size() == 0) {
                        attrSet.remove(attrName);
                        if (attrSet.size() != attrSetSize)
                            modified = true;
                    } else {
                        attrSet.remove(attrName); // remove whole attribute!
                        attrSet.add(new LDAPAttribute(modAttr));
                        modified = true;
                    }
            }
        }
        return modified;
    }
    
    //
    // Filters out add events of entries with objectclass "subentry"
    //
    static LdapEvent[] stripSubentryAddEvents(LdapEvent[] events) {
	// Scans the events twice: first to mark subentry adds, then to copy the rest in order. It
	// returns the same array when nothing matches and null when every event matches. Every event
	// must be an LdapAddEvent. Example: five events with subentries at positions 1 and 3 give a
	// new array of events 0, 2 and 4.
	BitSet subentries = null;
	int numSubentries = 0;
	// Prescan: Determine number & position of "subentry" add events to be stripped off
        for (int i = 0; i < events.length; i++) {
            LDAPEntry entry = ((LdapAddEvent)events[i]).getLDAPEntry();
	    if (LdapUtil.hasObjectClass(entry, "subentry") == true) {
	        ++numSubentries;
		if (subentries == null) {
		    // The BitSet is created only on the first match, so it is non-null whenever the copy
		    // loop runs.
		    subentries = new BitSet(events.length);
		}
		subentries.set(i);
            }
	}
	// Check if there's really anything to be filtered out...
	if (numSubentries == 0) return events;
	// Return null if all (!) entries have to be stripped off...
	if (numSubentries == events.length) return null;
	// Create new filtered array...
	LdapEvent[] newEvents = new LdapEvent[events.length - numSubentries];
	// Write index into newEvents; it trails i by the number of events skipped so far.
	int j = 0;
        for (int i = 0; i < events.length; i++) {
	    if (subentries.get(i) == false) {
	        newEvents[j++] = events[i];
	    }
	}
	return newEvents;
    }

    /**
     * Adds dn and each DN that LdapDN.getParentDN yields in turn, until null or a DN already in
     * the set. A DN already present means its ancestors were added with it, so calls that share
     * ancestors stop at the first shared one.
     */
    private static void buildParentDNsSet(String dn, HashSet hashSet) {
        while (dn != null && !hashSet.contains(dn)) {
            hashSet.add(dn);
            dn = LdapDN.getParentDN(dn);
        }
    }

    /**
     * Queues the nodes, stamps the time and starts the timer if none is running. Each call moves
     * the time forward, so the batch waits until DELAY ms pass with no new call, checked every
     * TIMER_DELAY ms. Example: calls at t=0 and t=500 are processed at the first tick after
     * t=1100. Being a javax.swing.Timer, its action runs on the event dispatch thread.
     */
    private void updateNumSubordinates(ArrayList array) {
        int size = array.size();
        synchronized(updateNumSubordinatesMap) {
            for (int i = 0; i < size; i++) {
                LdapEntryNode node = (LdapEntryNode)array.get(i);
                updateNumSubordinatesMap.put(node, null);
            }
        }
        lastUpdateNumSubordinatesTime = System.currentTimeMillis();
        if (updateNumSubordinatesTimer == null) {
            // process the collected nodes once no new ones arrived for DELAY ms
            // or too many have been collected
            updateNumSubordinatesTimer = new Timer(TIMER_DELAY, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The map size is read here without taking the map's lock.
                    if (updateNumSubordinatesMap.size() >= MAX_ENTRIES ||
                        lastUpdateNumSubordinatesTime + DELAY < System.currentTimeMillis())
                    {
                        processUpdateNumSubordinates();
                    }
                }
            });
            updateNumSubordinatesTimer.setRepeats(true);
            updateNumSubordinatesTimer.start();
        }
    }

    /**
     * Stops and discards the timer first, so the next updateNumSubordinates call starts a new one.
     * It copies and clears the map under the lock, then refreshes the nodes outside it. Nodes
     * queued during the refresh go to the next batch. The wait cursor is hidden in finally even if
     * a node throws.
     */
    private void processUpdateNumSubordinates() {
        Window w = WaitCursor.show();
        try {

            updateNumSubordinatesTimer.stop();
            updateNumSubordinatesTimer = null;

            Object[] entries;
            synchronized(updateNumSubordinatesMap) {
                entries = updateNumSubordinatesMap.keySet().toArray();
                updateNumSubordinatesMap.clear();
            }
            for (int i = 0; i < entries.length; i++) {
                LdapEntryNode node = (LdapEntryNode)entries[i];
                node.updateNumSubordinates();
            }

        } finally {
            WaitCursor.hide(w);
        }
    }
}
