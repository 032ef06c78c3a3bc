package siemens.DirXjdiscover.api.ldap;

import java.awt.EventQueue;
import java.awt.Window;
import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Arrays;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;

import siemens.DirXjdiscover.api.actions.StopAction;
import siemens.DirXjdiscover.api.editors.EnumPropertyEditor;
import siemens.DirXjdiscover.api.ldap.event.LdapEventQueue;
import siemens.DirXjdiscover.api.ldap.event.LdapServerEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapServerListener;
import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.nodes.AsyncNode;
import siemens.DirXjdiscover.api.nodes.ChildrenState;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeChildren;
import siemens.DirXjdiscover.api.nodes.NodeChildrenArray;
import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * This Node type is used to display LDAP search results.
 * The Node supports the LDAP search operation.
 * On the Node, you can set the following parameters:
 *   <ul>
 *     <li><strong>searchBase</strong> the LDAP DN under which to search</li>
 *     <li><strong>searchScope</strong> the LDAP search scope</li>
 *     <li><strong>searchFilter</strong> the LDAP search filter</li>
 *     <li><strong>searchAttrs</strong> the LDAP entry attributes to be returned from search</li>
 *   </ul>
 */
public class LdapSearchNode extends AbstractNode implements ILdapServerSupportNode, AsyncNode, LdapServerListener {

   public static final String PROP_SEARCH_BASE = "searchBase"; //NOT LOCALIZABLE
   public static final String PROP_SEARCH_SCOPE = "searchScope"; //NOT LOCALIZABLE
   public static final String PROP_SEARCH_FILTER = "searchFilter"; //NOT LOCALIZABLE
   public static final String PROP_SEARCH_ATTRS = "searchAttrs"; //NOT LOCALIZABLE
   public static final String PROP_SEARCH_SORT_ATTRS = "searchSortAttrs"; //NOT LOCALIZABLE

   /**
    * Identifies the property that signals that the node has started or 
    * stopped asynchronous children loading.
    */
   public static final String PROP_SEARCHING = "searching"; //NOT LOCALIZABLE

   // scope name -> LDAP scope value (0 = base, 1 = one level, 2 = subtree)
   public static final Object[][] scopeMap = new Object[][] { { "base", LDAPConnection.SCOPE_BASE }, // NOT LOCALIZABLE
       { "one", LDAPConnection.SCOPE_ONE }, // NOT LOCALIZABLE
       { "sub", LDAPConnection.SCOPE_SUB } // NOT LOCALIZABLE
   };

   /**
    * One listener shared by every search node. The static block registers it with the LDAP event
    * queue once, and each constructor enrolls its node in it.
    */
   private static final LdapSearchNodeLdapQueueListener ldapQueueListener = new LdapSearchNodeLdapQueueListener();

   private LdapServerSupport ldapServerSupport;

   private String searchBase;

   /**
    * The default 2 is the "sub" (subtree) scope in scopeMap.
    */
   private int searchScope = LDAPConnection.SCOPE_SUB;

   private String searchFilter;

   private String[] searchAttrs;

   private String[] searchSortAttrs;

   private String[] displayedProperties;

   private String[] lastUsedDisplayedProperties;

   /**
    * -1 means unknown. Only a positive value is used, in finished(): 10 subordinates with 7
    * returned nodes gives 3 unavailable entries for the error node.
    */
   private int numSubordinates = -1;

   /**
    * Starts true, so getActions and getDefaultAction return null until setActionsDisabled(false)
    * is called.
    */
   private boolean actionsDisabled = true;

   protected ChildrenState childrenState = ChildrenState.CHILDREN_NOT_LOADED;

   /**
    * waiting() sets this and finished() clears it. stopAsyncLoadingChildren interrupts this
    * thread.
    */
   private Thread asyncHandler; //non-null if asynchronous children loading is in progress

   static {
      LdapEventQueue.addLdapQueueListener(ldapQueueListener);
   }

   /**
    * Creates a Node with a children array based container.
    */
   public LdapSearchNode(LdapServerSupport ldapServerSupport) {
      this(new NodeChildrenArray(), ldapServerSupport);
   }

   /**
    * Creates a Node with specified children container.
    */
   public LdapSearchNode(NodeChildren children, LdapServerSupport ldapServerSupport) throws IllegalStateException {
      super(children);
      // A null ldapServerSupport is left unset here, for subclasses that resolve it later (query
      // folders); the setter itself still refuses null.
      if (ldapServerSupport != null) {
         setLdapServerSupport(ldapServerSupport);
      }
      ldapQueueListener.addNode(this);
   }

   /**
    * Returns the ldap server.
    */
   @Override
   public LdapServerSupport getLdapServerSupport() {
      return this.ldapServerSupport;
   }

   /**
    * Sets the ldap server.
    */
   public void setLdapServerSupport(LdapServerSupport ldapServerSupport) {
      if (ldapServerSupport == null) {
         throw new IllegalArgumentException("ldapServerSupport == null");
      }
      // Setting the same instance again is a no-op and keeps the loaded children.
      if (this.ldapServerSupport == ldapServerSupport) {
         return;
      }
      if (this.ldapServerSupport != null) {
         this.ldapServerSupport.removeLdapServerListener(this);
      }
      // The listener moves to the new server, any running load is interrupted and the children are
      // dropped, all before the field changes. Because the state is CHILDREN_NOT_LOADED, a late
      // finished() from the old load returns without adding anything.
      ldapServerSupport.addLdapServerListener(this);
      stopAsyncLoadingChildren();
      childrenState = ChildrenState.CHILDREN_NOT_LOADED;
      removeAllChildrenAndFromQueueListener();
      this.ldapServerSupport = ldapServerSupport;
      return;
   }

   /**
    * Returns the current ldap connection.
    */
   public LdapConnection getLdapConnection() {
      if (getLdapServerSupport() == null) {
         return null;
      }
      return getLdapServerSupport().getLdapConnection();
   }

   public String getSearchBase() {
      return this.searchBase;
   }

   public void setSearchBase(String searchBase) {
      String oldSearchBase = this.searchBase;
      this.searchBase = searchBase;
      firePropertyChange(PROP_SEARCH_BASE, oldSearchBase, searchBase);
      return;
   }

   public int getSearchScope() {
      return this.searchScope;
   }

   public void setSearchScope(int searchScope) {
      int oldSearchScope = this.searchScope;
      this.searchScope = searchScope;
      firePropertyChange(PROP_SEARCH_SCOPE, oldSearchScope, searchScope);
      return;
   }

   public String getSearchFilter() {
      return this.searchFilter;
   }

   public void setSearchFilter(String searchFilter) {
      String oldSearchFilter = this.searchFilter;
      this.searchFilter = searchFilter;
      firePropertyChange(PROP_SEARCH_FILTER, oldSearchFilter, searchFilter);
      return;
   }

   /**
    * Search attributes are the displayed "ldap." properties with the prefix stripped, followed by
    * searchAttrs not already present (exact case). Example: displayed
    * {"ldap.cn","name","ldap.mail"} and searchAttrs {"mail","sn"} give {"cn","mail","sn"}. With no
    * displayed properties the field is returned as is, possibly null.
    */
   public String[] getSearchAttrs() {
      String[] props = getDisplayedProperties();
      if (props == null || props.length == 0) {
         return this.searchAttrs;
      }
      ArrayList<String> v = new ArrayList<>(props.length);
      for (String prop : props) {
         if (prop.startsWith("ldap.")) {
            v.add(prop.substring("ldap.".length()));
         }
      }
      if (searchAttrs != null) {
         for (String searchAttr : searchAttrs) {
            if (!v.contains(searchAttr)) {
               v.add(searchAttr);
            }
         }
      }
      return v.toArray(new String[0]);
   }

   public void setSearchAttrs(String[] searchAttrs) {
      String[] oldSearchAttrs = this.searchAttrs;
      this.searchAttrs = searchAttrs;
      firePropertyChange(PROP_SEARCH_ATTRS, oldSearchAttrs, searchAttrs);
      return;
   }

   public String[] getSearchSortAttrs() {
      return this.searchSortAttrs;
   }

   public void setSearchSortAttrs(String[] searchSortAttrs) {
      String[] oldSearchSortAttrs = this.searchSortAttrs;
      this.searchSortAttrs = searchSortAttrs;
      firePropertyChange(PROP_SEARCH_SORT_ATTRS, oldSearchSortAttrs, searchSortAttrs);
      return;
   }

   public String[] getDisplayedProperties() {
      return this.displayedProperties;
   }

   public void setDisplayedProperties(String[] displayedProperties) {
      // Arrays are compared by content, and two nulls count as equal, so an equal array fires no
      // event and never reloads.
      if (Arrays.equals(this.displayedProperties, displayedProperties)) {
         return;
      }
      String[] oldDisplayedProperties = this.displayedProperties;
      this.displayedProperties = displayedProperties;
      firePropertyChange("displayedProperties", oldDisplayedProperties, displayedProperties);
      // The comparison is against the properties of the last search, not the previous value. So
      // only newly added "ldap." columns force a new search; removing columns never does.
      Object[][] diff = Utilities.diff(lastUsedDisplayedProperties, displayedProperties);
      Object[] added = diff[0];
      boolean updateNecessary = false;
      for (int i = 0; i < added.length; i++) {
         if (((String) added[i]).startsWith("ldap.")) {
            updateNecessary = true;
            break;
         }
      }
      if (updateNecessary) {
         Window w = WaitCursor.show();
         try {
            // This return still runs the finally block, so the wait cursor is always hidden.
            if (getLdapServerSupport() == null || childrenState == ChildrenState.CHILDREN_NOT_LOADED || childrenState == ChildrenState.CHILDREN_LOADING) {
               return;
            }
            childrenState = ChildrenState.CHILDREN_NOT_LOADED;
            removeAllChildrenAndFromQueueListener();
            loadChildren();
         }
         finally {
            WaitCursor.hide(w);
         }
      }
   }

   /**
    * Always null here. The same value is passed to the async load and the refresh.
    */
   public LDAPSearchConstraints getSearchConstraints() {
      return null;
   }

   int getNumSubordinates() {
      return numSubordinates;
   }

   void setNumSubordinates(int numSubordinates) {
      this.numSubordinates = numSubordinates;
   }

   /**
    * Initializes the PropertyDescriptors of this class.
    */
   @Override
   protected void initStaticPropertyDescriptors() throws IntrospectionException {
      super.initStaticPropertyDescriptors();
      addNewStaticPropertyDescriptor(PROP_SEARCH_BASE);
      addNewStaticPropertyDescriptor(PROP_SEARCH_SCOPE).setPropertyEditorClass(ScopePropertyEditor.class);
      addNewStaticPropertyDescriptor(PROP_SEARCH_FILTER);
      addNewStaticPropertyDescriptor(PROP_SEARCH_ATTRS);
      addNewStaticPropertyDescriptor(PROP_SEARCH_SORT_ATTRS);
      addNewStaticPropertyDescriptor("displayedProperties");
   }

   /**
    * With no filter, every entry in scope matches.
    */
   private String getLdapSearchFilter() {
      String filter = getSearchFilter();
      if (filter == null) {
         filter = "(objectClass=*)";
      }
      return filter;
   }

   /**
    * With no attributes set, "*" is requested. Otherwise "objectclass" is prepended if missing
    * (case-insensitive). "pwdAccountLockedTime" is always prepended if missing, even next to "*".
    * Example: {"cn"} becomes {"pwdAccountLockedTime","objectclass","cn"}, and null becomes
    * {"pwdAccountLockedTime","*"}.
    */
   String[] getLdapSearchAttrs() {
      String[] attrs = getSearchAttrs();
      if (attrs == null) {
         attrs = new String[] { "*" };
      }
      else {
         // always request "objectclass" attribute
         if (Utilities.indexOfIgnoreCase(attrs, "objectclass") < 0) {
            String[] attrs2 = new String[attrs.length + 1];
            System.arraycopy(attrs, 0, attrs2, 1, attrs.length);
            attrs2[0] = "objectclass";
            attrs = attrs2;
         }
      }
      if (Utilities.indexOfIgnoreCase(attrs, "pwdAccountLockedTime") < 0) {
         String[] attrs2 = new String[attrs.length + 1];
         System.arraycopy(attrs, 0, attrs2, 1, attrs.length);
         attrs2[0] = "pwdAccountLockedTime";
         attrs = attrs2;
      }
      return attrs;
   }

   @Override
   public HelpCtx getHelpCtx() {
      return null; // no help is available
   }

   /**
    * Returns the actions that can be performed on this Node.
    * <p>
    * A user can invoke them from the menu, toolbar, a shortcut, or a context
    * (popup) menu on this Node's visual representation. The set of action is
    * presented to the user e.g. in form of a popup menu, as menu items in a
    * menu bar or as buttons in a toolbar.
    * <em>Warning: never return a modifiable array e.g. a constant
    * (static final) array, but always a copy. If you change an
    * array that was returned from getActions then the change is seen by all
    * other objects that call getActions after the change.</em>
    * @return The actions that can be performed on this Node.
    */
   @Override
   public SystemAction[] getActions() {
      return actionsDisabled ? null : super.getActions();
   }

   /**
    * Returns the default Action of this Node.
    * <p>
    * The default Action can be invoked e.g. by double-clicking on this Node's
    * visual representation.
    * @return The default Action of this Node.
    */
   @Override
   public SystemAction getDefaultAction() {
      return actionsDisabled ? null : super.getDefaultAction();
   }

   public boolean getActionsDisabled() {
      return actionsDisabled;
   }

   public void setActionsDisabled(boolean actionsDisabled) {
      this.actionsDisabled = actionsDisabled;
   }

   /**
    * Returns empty Customizer class.
    */
   @Override
   public Class getCustomizerClass() {
      return AbstractNode.EMPTY_CUSTOMIZER_CLASS;
   }

   @Override
   public TableColumnConfig getTableColumnConfig() {
      return LdapTableColumnConfig.getLdapTableColumnConfig(this.ldapServerSupport);
   }

   /**
    * Always returns false.
    */
   @Override
   public boolean isLeaf() {
      return false;
   }

   /**
    * The state must be reset first, because loadChildren does nothing unless it is
    * CHILDREN_NOT_LOADED. Existing children are not removed here.
    */
   protected void reloadChildren() {
      this.childrenState = ChildrenState.CHILDREN_NOT_LOADED;
      this.loadChildren();
      return;
   }

   @Override
   protected void loadChildren() {
      loadChildren(true);
   }

   @Override
   public void loadChildren(boolean async) {
      // Returns without changing the state, so a later call after connecting can still load.
      if (getLdapServerSupport() == null || !getLdapServerSupport().isConnected()) {
         return;
      }
      // Only one load runs per CHILDREN_NOT_LOADED state. Loading, loaded, error and canceled
      // states all skip.
      if (childrenState != ChildrenState.CHILDREN_NOT_LOADED) {
         return;
      }
      // A canceled connect shows a not-connected placeholder instead of searching. It stays that
      // way until unloadChildren resets the canceled state.
      if (getLdapServerSupport().isConnectCanceled()) {
         addChild(LdapUtil.createNotConnectedNode());
         childrenState = ChildrenState.CHILDREN_CONNECT_CANCELED;
         return;
      }
      childrenState = ChildrenState.CHILDREN_LOADING;
      // Records the columns this search was made for, for the comparison in
      // setDisplayedProperties.
      lastUsedDisplayedProperties = displayedProperties;
      if (async) {
         // finished() fires the matching false event in every case, also when the state check
         // finds the load stale.
         firePropertyChange(PROP_SEARCHING, false, true);
         LdapNodeOp.loadChildrenAsync(this, getLdapServerSupport(), getSearchBase(), getSearchScope(), getLdapSearchFilter(), getLdapSearchAttrs(), getSearchConstraints(),
             new LdapNodeOp.AsyncCallbacks() {
                @Override
                public void finished(final Node[] nodes, final LDAPException ex) {
                   // The handler is cleared before any event fires, so listeners already see
                   // isAsyncLoadingChildren() as false.
                   Thread oldAsyncHandler = asyncHandler;
                   asyncHandler = null;
                   if (childrenState != ChildrenState.CHILDREN_LOADING) { // childrenState has probably been set to NOT_LOADED due to disconnect
                      if (oldAsyncHandler != null) {
                         firePropertyChange("asyncThread", oldAsyncHandler, null);
                      }
                      firePropertyChange(PROP_SEARCHING, true, false);
                      return;
                   }
                   // A null node array means error even when ex is null. If both ex and nodes are
                   // set, the error node is followed by the returned nodes.
                   childrenState = (nodes != null ? ChildrenState.CHILDREN_LOADED : ChildrenState.CHILDREN_ERROR);
                   Window w = WaitCursor.show();
                   try {
                      // This also removes the wait node added by waiting().
                      removeAllChildrenAndFromQueueListener();
                      int numUnavailableEntries = 0;
                      if (numSubordinates > 0) {
                         numUnavailableEntries = numSubordinates - (nodes != null ? nodes.length : 0);
                      }
                      if (ex != null) {
                         // 10000: connect was canceled
                         if (ex.getLDAPResultCode() == 10000) {
                            addChild(LdapUtil.createNotConnectedNode());
                            childrenState = ChildrenState.CHILDREN_CONNECT_CANCELED;
                         }
                         else {
                            addChild(new LdapErrorNode(getLdapServerSupport(), ex, numUnavailableEntries));
                         }
                      }
                      if (nodes != null) {
                         addChildren(nodes);
                      }
                   }
                   finally {
                      WaitCursor.hide(w);
                      if (oldAsyncHandler != null) {
                         firePropertyChange("asyncThread", oldAsyncHandler, null);
                      }
                      firePropertyChange(PROP_SEARCHING, true, false);
                   }
                }

                @Override
                public void waiting(Thread asyncHandler) {
                   // Stored so stopAsyncLoadingChildren can interrupt it. Registering it with the
                   // StopAction singleton lets the user stop it too.
                   LdapSearchNode.this.asyncHandler = asyncHandler;
                   // add children (if Node is visible then a wait entry is displayed)
                   StopAction stopAction = (StopAction)SystemAction.getSingleton(StopAction.class);
                   stopAction.addThread(asyncHandler);
                   addChild(Node.createWaitNode());
                   firePropertyChange("asyncThread", null, asyncHandler);
                }
             });
      }
      else {
         // The search blocks the caller. Only the boolean result decides between LOADED and ERROR.
         if (LdapNodeOp.loadChildren(this, getLdapServerSupport(), getSearchBase(), getSearchScope(), getLdapSearchFilter(), getLdapSearchAttrs())) {
            childrenState = ChildrenState.CHILDREN_LOADED;
         }
         else {
            childrenState = ChildrenState.CHILDREN_ERROR;
         }
      }
   }

   @Override
   public void stopAsyncLoadingChildren() {
      // This only interrupts. The field is cleared later by finished(), and callers here set
      // CHILDREN_NOT_LOADED themselves.
      if (asyncHandler != null) {
         asyncHandler.interrupt();
      }
   }

   @Override
   public boolean isAsyncLoadingChildren() {
      return asyncHandler != null;
   }

   @Override
   protected void unloadChildren() {
      childrenState = ChildrenState.CHILDREN_NOT_LOADED;
      removeAllChildrenAndFromQueueListener();
      // Clearing the canceled state lets the next loadChildren search again instead of showing the
      // not-connected node.
      getLdapServerSupport().resetCanceledState();
   }

   private void removeAllChildrenAndFromQueueListener() {
      // Children are captured before removal so the same nodes can be dropped from LdapEntryNode's
      // shared queue listener.
      Node[] children = getLoadedChildren();
      removeAllChildren();
      LdapEntryNode.ldapQueueListener.removeNodes(children);
   }

   @Override
   public void refreshChildren() {
      // Must run on the event dispatch thread; this is checked only when assertions are enabled.
      assert EventQueue.isDispatchThread();
      if (getLdapServerSupport() == null) {
         return; // do nothing
      }
      // Refresh needs a finished load. Error and canceled states are refreshed as well.
      if (childrenState == ChildrenState.CHILDREN_NOT_LOADED || childrenState == ChildrenState.CHILDREN_LOADING) {
         return; // do nothing
      }
      lastUsedDisplayedProperties = displayedProperties;
      LdapNodeOp.refreshChildrenAsync(this, getLdapServerSupport(), getSearchBase(), getSearchScope(), getLdapSearchFilter(), getLdapSearchAttrs(), getSearchConstraints());
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("LdapSearchNode:");
      sb.append(" searchBase=\"");
      sb.append(this.searchBase);
      sb.append('\"');
      sb.append(" searchScope=");
      // A scope other than 0, 1 or 2 prints nothing after "searchScope=".
      switch (this.searchScope) {
      case LDAPConnection.SCOPE_BASE:
         sb.append("base");
         break;
      case LDAPConnection.SCOPE_ONE:
         sb.append("one");
         break;
      case LDAPConnection.SCOPE_SUB:
         sb.append("sub");
         break;
      }
      if (this.searchFilter != null) {
         sb.append(" searchFilter=\"");
         sb.append(this.searchFilter);
         sb.append('\"');
      }
      if (this.searchAttrs != null) {
         sb.append(" searchAttrs={");
         sb.append(String.join(",", this.searchAttrs));
         sb.append('}');
      }
      if (this.searchSortAttrs != null) {
         sb.append(" searchSortAttrs={");
         sb.append(String.join(",", this.searchSortAttrs));
         sb.append('}');
      }
      return sb.toString();
   }

   // ------------------------------------------------------------------------
   // LdapServerListener methods

   @Override
   public void ldapConnected(LdapServerEvent e) {
   }

   @Override
   public void ldapDisconnected(LdapServerEvent e) {
      // CHILDREN_NOT_LOADED makes a pending finished() return early, and lets the next expand
      // reload after a reconnect.
      fireDeselectNode();
      fireCollapseNode();
      stopAsyncLoadingChildren();
      childrenState = ChildrenState.CHILDREN_NOT_LOADED;
      removeAllChildrenAndFromQueueListener();
   }

   @Override
   public void ldapSchemaChanged(LdapServerEvent e) {
   }

   // ------------------------------------------------------------------------
   // inner classes

   /**
    * Property editor for the property PROP_SEARCH_SCOPE.
    */
   public final static class ScopePropertyEditor extends EnumPropertyEditor {

      public ScopePropertyEditor() {
         super(scopeMap);
      }
   }
}
