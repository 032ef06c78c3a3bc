/*
 * Adds child nodes to loaded search nodes when LDAP add or rename events are processed, using a
 * list of search nodes that each LdapSearchNode constructor registers. A node qualifies only if it
 * is on the event's connection, has its children loaded, uses scope one level (value 1) with no
 * filter, and has a search base equal to the event's parent DN, normalized and compared ignoring
 * case. Add events supply their entries directly. For rename events, each new DN is read from the
 * server with the union of the attributes the matching nodes request. Every matching node gets its
 * own clones of the entries, turned into nodes by its server support's createEntryNode.
 */
package siemens.DirXjdiscover.api.ldap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;

import siemens.DirXjdiscover.api.ldap.event.LdapAddEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapQueueEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapQueueListener;
import siemens.DirXjdiscover.api.ldap.event.LdapRenameEvent;
import siemens.DirXjdiscover.api.nodes.ChildrenState;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.WeakLinkedList;

/**
 * Listener that adds new child nodes to loaded search nodes
 * when LDAP add and rename events are processed.
 */
class LdapSearchNodeLdapQueueListener implements LdapQueueListener {

   /**
    * Every access locks this list, and iteration can yield null elements, which both scans skip.
    */
   private WeakLinkedList ldapSearchNodes = new WeakLinkedList();

   public void addNode(LdapSearchNode node) {
      synchronized (ldapSearchNodes) {
         ldapSearchNodes.add(node);
      }
   }

   public void removeNode(LdapSearchNode node) {
      synchronized (ldapSearchNodes) {
         ldapSearchNodes.removeBackward(node);
      }
   }

   // ------------------------------------------------------------------------
   // LdapQueueListener methods

   @Override
   public void ldapProcessQueue(LdapQueueEvent e) {
      // The lock is held only for the emptiness check; each processing method locks the list again
      // for its own scan.
      WeakLinkedList searchNodeList = ldapSearchNodes;
      synchronized (searchNodeList) {
         if (searchNodeList.size() == 0) {
            return;
         }
      }
      // Event types other than add and rename are ignored.
      switch (e.getType()) {
      case LdapQueueEvent.ADD: // add events
         processAddEvents(e, ldapSearchNodes);
         break;
      case LdapQueueEvent.RENAME: // rename events
         processRenameEvents(e, ldapSearchNodes);
         break;
      }
   }

   private void processAddEvents(LdapQueueEvent e, WeakLinkedList searchNodeList) {
      LdapConnection ldc = e.getLdapConnection();
      String parentDN = LdapDN.normalize(e.getParentDN());
      LdapEvent[] events = e.getEvents();
      // Subentry add events are removed first; a null result means there is nothing left to add.
      events = LdapEntryNodeLdapQueueListener.stripSubentryAddEvents(events);
      if (events == null) {
         return;
      }
      // determine connected search nodes with scope=ONE (filter == null) and searchBase == parentDN
      ArrayList parents = null;
      synchronized (searchNodeList) {
         Iterator it = searchNodeList.iterator();
         while (it.hasNext()) {
            LdapSearchNode searchNode = (LdapSearchNode)it.next(); // can only be LdapSearchNode
            // The connection is compared by identity, and nodes whose children are not loaded
            // (including nodes still loading) are skipped.
            if (searchNode == null || searchNode.getLdapConnection() != ldc || searchNode.childrenState != ChildrenState.CHILDREN_LOADED) {
               continue;
            }
            // not yet implemented: calc DN from Scope, Sizelimit and filter and compare with parentDN
            if (searchNode.getSearchScope() == 1 && searchNode.getSearchFilter() == null && parentDN.equalsIgnoreCase(LdapDN.normalize(searchNode.getSearchBase()))) {
               if (parents == null) {
                  parents = new ArrayList();
               }
               parents.add(searchNode);
            }
         }
      }
      if (parents != null) {
         // One entry per event, kept in event order, so parents receive new children in the order
         // of the events.
         LDAPEntry[] newEntries = new LDAPEntry[events.length];
         for (int i = 0; i < events.length; i++) {
            newEntries[i] = ((LdapAddEvent)events[i]).getLDAPEntry();
         }
         addNodes(parents, newEntries);
      }
   }

   private void processRenameEvents(LdapQueueEvent e, WeakLinkedList searchNodeList) {
      // Without a parent DN, no search base can be compared, so the rename events are dropped.
      if (e.getParentDN() == null) {
         return;
      }
      LdapConnection ldc = e.getLdapConnection();
      String parentDN = LdapDN.normalize(e.getParentDN());
      LdapEvent[] events = e.getEvents();
      // determine connected search nodes with scope=ONE (filter == null) and searchBase == parentDN
      ArrayList parents = null;
      synchronized (searchNodeList) {
         Iterator it = searchNodeList.iterator();
         while (it.hasNext()) {
            LdapSearchNode searchNode = (LdapSearchNode)it.next(); // can only be LdapSearchNode
            if (searchNode == null || searchNode.getLdapConnection() != ldc || searchNode.childrenState != ChildrenState.CHILDREN_LOADED) {
               continue;
            }
            // not yet implemented: calc DN from Scope, Sizelimit and filter and compare with parentDN
            if (searchNode.getSearchScope() == 1 && searchNode.getSearchFilter() == null && parentDN.equalsIgnoreCase(LdapDN.normalize(searchNode.getSearchBase()))) {
               if (parents == null) {
                  parents = new ArrayList();
               }
               parents.add(searchNode);
            }
         }
      }
      if (parents != null) {
         // The attribute list is computed once for all matching parents, so each renamed entry is
         // read only once whatever the number of parents.
         String[] attrs = calcReadAttrs(parents);
         LDAPEntry[] newEntries = new LDAPEntry[events.length];
         for (int i = 0; i < events.length; i++) {
            // A failed read still yields an entry holding only the new DN (see readEntry), so the
            // renamed entry still appears as a child.
            newEntries[i] = readEntry(ldc, ((LdapRenameEvent)events[i]).getNewDN(), attrs);
         }
         addNodes(parents, newEntries);
      }
   }

   private static void addNodes(ArrayList parents, LDAPEntry[] newEntries) {
      for (int i = 0; i < parents.size(); i++) {
         LdapSearchNode parent = (LdapSearchNode)parents.get(i);
         LdapServerSupport lss = parent.getLdapServerSupport();
         Node[] newNodes = new Node[newEntries.length];
         for (int j = 0; j < newEntries.length; j++) {
            // Each parent gets its own copy, so no two entry nodes share one LDAPEntry object.
            LDAPEntry newEntry = LdapUtil.cloneLDAPEntry(newEntries[j]);
            newNodes[j] = lss.createEntryNode(newEntry);
         }
         parent.addChildren(newNodes);
      }
   }

   /**
    * Calculates the attributes to be read. Each parent has to filter out non-existing attributes.
    */
   private static String[] calcReadAttrs(ArrayList parents) {
      HashSet attrSet = new HashSet();
      for (int i = 0; i < parents.size(); i++) {
         LdapSearchNode parent = (LdapSearchNode)parents.get(i);
         String[] attrs = parent.getLdapSearchAttrs();
         // Each server support strips the attributes it does not have before merging. The set
         // removes duplicates, so two parents asking for {objectclass, cn} and {objectclass, sn}
         // lead to one read of three attributes, in no fixed order.
         attrs = parent.getLdapServerSupport().stripUnavailableAttrs(attrs);
         for (int j = 0; j < attrs.length; j++) {
            attrSet.add(attrs[j]);
         }
      }
      return (String[])attrSet.toArray(new String[attrSet.size()]);
   }

   /**
    * Reads an entry or creates an empty one if an exception occurs.
    */
   private LDAPEntry readEntry(LdapConnection ldc, String dn, String[] attrs) {
      try {
         return ldc.read(dn, attrs);
      }
      catch (LDAPException ex) {
         // The failure is logged and not rethrown, so one bad read does not stop the remaining
         // events from being processed.
         ErrorLogger.exception("read(" + dn + ") failed");
         return new LDAPEntry(dn);
      }
   }
}
