/*
 * Shows one LDAP server in the tree, with either the server's naming contexts or just its
 * configured base DN as children. The node finds its LdapServerSupport lazily: from the
 * constructor, from an enclosing node, or by server name and group. It registers itself as a
 * listener and loads or clears its children on connect and disconnect events. childrenState
 * controls loading: it moves from not loaded through loading to loaded or error. refreshChildren
 * matches the existing entry nodes against the server's current naming contexts instead of
 * rebuilding them.
 */
package siemens.DirXjdiscover.api.ldap;

import java.beans.IntrospectionException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.ldap.actions.LdapChangePasswordAction;
import siemens.DirXjdiscover.api.ldap.actions.LdapLoginAction;
import siemens.DirXjdiscover.api.ldap.actions.LdapLogoutAction;
import siemens.DirXjdiscover.api.ldap.actions.LdapServerAction;
import siemens.DirXjdiscover.api.ldap.event.LdapServerEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapServerListener;
import siemens.DirXjdiscover.api.nodes.ChildrenState;
import siemens.DirXjdiscover.api.nodes.ErrorNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeChildrenSortedArray;
import siemens.DirXjdiscover.api.nodes.customizer.NamePropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.NodePropertyPageDescriptor;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

public class LdapServerNode
    extends Node
    implements ILdapServerSupportNode, LdapServerListener
{
  public final static String PROP_SERVER = "server";
  public final static String PROP_SERVER_GROUP = "serverGroup";
  public final static String PROP_SHOW_BASE_DN = "showBaseDN";

  private final static String DEFAULT_ICON = "siemens/DirXjdiscover/api/resources/ldap/servernode";

  /**
   * Loading moves NOT_LOADED to LOADING, then to LOADED or ERROR; unloadChildren and disconnect
   * return it to NOT_LOADED.
   */
  protected ChildrenState childrenState = ChildrenState.CHILDREN_NOT_LOADED;

  private String server;
  private String serverGroup;
  private boolean showBaseDN;
  /**
   * Set by the constructor or resolved on first use by getLdapServerSupport.
   */
  private LdapServerSupport ldapServerSupport;

  public LdapServerNode()
  {
    super(new NodeChildrenSortedArray());

    setIconBase(DEFAULT_ICON);
    setReadOnly(true);
  }

  public LdapServerNode(LdapServerSupport ldapServerSupport)
  {
    this();
    this.ldapServerSupport = ldapServerSupport;
  }

  @Override
  public HelpCtx getHelpCtx()
  {
    return new HelpCtx(LdapServerNode.class);
  }

  @Override
  public String getDisplayName()
  {
    // Calling the getter here also triggers the lazy resolution and listener registration.
    LdapServerSupport lss = getLdapServerSupport();
    if (lss != null)
      return lss.getExtendedDisplayName();

    return super.getDisplayName();
  }

  public String getServer()
  {
    return server;
  }

  public void setServer(String server)
  {
    String oldServer = this.server;
    this.server = server;
    firePropertyChange(PROP_SERVER, oldServer, server);
  }

  public String getServerGroup()
  {
    return serverGroup;
  }

  public void setServerGroup(String serverGroup)
  {
    String oldServerGroup = this.serverGroup;
    this.serverGroup = serverGroup;
    firePropertyChange(PROP_SERVER_GROUP, oldServerGroup, serverGroup);
  }

  public boolean getShowBaseDN()
  {
    return showBaseDN;
  }

  public void setShowBaseDN(boolean showBaseDN)
  {
    boolean oldShowBaseDN = this.showBaseDN;
    this.showBaseDN = showBaseDN;
    firePropertyChange(PROP_SHOW_BASE_DN, oldShowBaseDN, showBaseDN);
  }

  @Override
  protected void initStaticPropertyDescriptors()
    throws IntrospectionException
  {
    super.initStaticPropertyDescriptors();

    // Registers the three bean properties under their PROP_ constant names.
    addNewStaticPropertyDescriptor(PROP_SERVER);
    addNewStaticPropertyDescriptor(PROP_SERVER_GROUP);
    addNewStaticPropertyDescriptor(PROP_SHOW_BASE_DN);
  }

  public LdapServerSupport getLdapServerSupport()
  {
    if (ldapServerSupport == null)
    {
      // without a configured server name, look for the support of an enclosing node
      String serverName = getServer();
      // An explicit server name wins; an enclosing node's support is searched only when no name is
      // set, and otherwise the lookup goes by name and group.
      if (serverName == null)
        ldapServerSupport = LdapServerSupport.findLdapServerSupport(this);

      if (ldapServerSupport == null)
        ldapServerSupport = LdapServerSupport.getLdapServerSupport(serverName,
            serverGroup);

      // Runs only when the support is resolved here, so a support given to the constructor does
      // not register this node as its listener in this block.
      ldapServerSupport.addLdapServerListener(this);
    }

    return ldapServerSupport;
  }

  @Override
  protected SystemAction[] createActions()
  {
    return SystemAction.concatActions(
        new SystemAction[] {
        SystemAction.getSingleton(LdapServerAction.class),
        SystemAction.getSingleton(LdapLoginAction.class),
        SystemAction.getSingleton(LdapLogoutAction.class),
        SystemAction.getSingleton(LdapChangePasswordAction.class),
        },
        null,
        true);
  }

  public NodePropertyPageDescriptor[] getPropertyPageDescriptors()
  {
    return new NodePropertyPageDescriptor[]
        {
        new NodePropertyPageDescriptor(NamePropertyPage.class, "displayName"),
        };
  }

  @Override
  protected void loadChildren()
  {
    // LOADING is set before connecting, so a nested call, such as one from ldapConnected fired
    // during connect, returns here.
    if (childrenState != ChildrenState.CHILDREN_NOT_LOADED)
      return;

    childrenState = ChildrenState.CHILDREN_LOADING;

    LdapServerSupport lss = getLdapServerSupport();
    if (!lss.connect())
    {
      // The collapse is posted to the event thread; ERROR lets tryToUnloadChildren or
      // refreshChildren replace this placeholder later.
      addChild(LdapUtil.createNotConnectedNode());
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          fireCollapseNode();
        }
      });
      childrenState = ChildrenState.CHILDREN_ERROR;
      return;
    }

    if (!getShowBaseDN())
    {
      String[] namingContexts = lss.getServerNamingContexts();
      if (namingContexts != null)
      {
        ArrayList<Node> nodes = new ArrayList<Node>(namingContexts.length);
        for (int i = 0; i < namingContexts.length; i++)
        {
          if (!lss.isNamingContextHidden(namingContexts[i]))
            nodes.add(LdapUtil.createNamingContextNode(lss, namingContexts[i]));
        }

        addChildren(nodes.toArray(new Node[nodes.size()]));
      }

      // Reached when the server reports no visible naming contexts (null or all hidden): a warning
      // plus a node for the base DN.
      if (getLoadedChildCount() == 0)
      {
        addChild(new ErrorNode(ErrorNode.TYPE_WARNING, BundleUtil.getString(LdapServerNode.class, "LdapServerNode.noNamingContexts")));
        // fall back to the configured base DN
        addChild(LdapUtil.createNamingContextNode(lss, lss.getBaseDN()));
      }
    }
    else
    {
      addChild(LdapUtil.createNamingContextNode(lss, lss.getBaseDN()));
    }

    childrenState = ChildrenState.CHILDREN_LOADED;
  }

  @Override
  protected void unloadChildren()
  {
    // Clears the canceled flag so a later connectIfNotCanceled can try again.
    getLdapServerSupport().resetCanceledState();
    removeAllChildren();
    childrenState = ChildrenState.CHILDREN_NOT_LOADED;
  }

  @Override
  public boolean tryToUnloadChildren()
  {
    // Resetting ERROR lets the next expand retry the connection.
    if (childrenState == ChildrenState.CHILDREN_ERROR)
      childrenState = ChildrenState.CHILDREN_NOT_LOADED;

    return super.tryToUnloadChildren();
  }

  @Override
  public boolean isLeaf()
  {
    return false;
  }

  @Override
  public void refreshChildren()
  {
    // Nothing to match before a load has finished.
    if (childrenState == ChildrenState.CHILDREN_NOT_LOADED || childrenState == ChildrenState.CHILDREN_LOADING)
      return;

    LdapServerSupport lss = getLdapServerSupport();
    // Leaves the children unchanged when no connection is made.
    if (!lss.connectIfNotCanceled())
      return;

    // A load that failed to connect left only its placeholder; the connection now succeeds.
    if (childrenState == ChildrenState.CHILDREN_ERROR)
    {
      removeAllChildren();
      childrenState = ChildrenState.CHILDREN_LOADED;
    }

    if (!getShowBaseDN())
    {
      lss.reloadRootDSE();

      // Matched nodes are nulled in this array, so whatever is left afterwards is stale. Example:
      // current [A, B], server [B, C] refreshes B, adds C and removes A.
      Node[] currentNamingContextNodes = getChildren(LdapEntryNode.class);
      String[] namingContexts = lss.getServerNamingContexts();
      if (namingContexts != null)
      {
        for (int i = 0; i < namingContexts.length; i++)
          if (!lss.isNamingContextHidden(namingContexts[i]))
          {
            boolean found = false;
            if (currentNamingContextNodes != null)
              for (int j = 0; j < currentNamingContextNodes.length; j++)
                if (currentNamingContextNodes[j] != null)
                {
                  LdapEntryNode entryNode = (LdapEntryNode)currentNamingContextNodes[j];
                  if (LdapDN.equals(entryNode.getDN(), namingContexts[i]))
                  {
                    LdapUtil.refreshNamingContextNode(entryNode);
                    // mark as still present so it is not removed below
                    currentNamingContextNodes[j] = null;
                    found = true;
                    break;
                  }
                }

            if (!found)
            {
              if (!lss.isNamingContextHidden(namingContexts[i]))
              {
                addChild(LdapUtil.createNamingContextNode(lss, namingContexts[i]));
              }
            }
          }

        if (currentNamingContextNodes != null)
          for (int j = 0; j < currentNamingContextNodes.length; j++)
            if (currentNamingContextNodes[j] != null)
              removeChild(currentNamingContextNodes[j]);
      }
      else
      {
        // The server returned no naming contexts, so every entry node goes.
        if (currentNamingContextNodes != null)
          removeChildren(currentNamingContextNodes);
      }

      // Error nodes are cleared on each pass. An empty result gets one error node, and if no entry
      // node is left, the base DN node is added too.
      Node[] errorNodes = getChildren(ErrorNode.class);
      if (errorNodes != null)
        removeChildren(errorNodes);

      if (getChildCount() == 0)
      {
        addChild(new ErrorNode(BundleUtil.getString(LdapServerNode.class, "LdapServerNode.noNamingContexts")));
      }

      if (getChildCount(LdapEntryNode.class) == 0)
      {
        addChild(LdapUtil.createNamingContextNode(lss, lss.getBaseDN()));
      }
    }
    else
    {
      String baseDN = lss.getBaseDN();

      // Rebuilds only unless there is exactly one child whose name equals the base DN by
      // LdapDN.equals.
      if (getChildCount() != 1 || !LdapDN.equals(getChildAt(0).getName(), baseDN))
      {
        removeAllChildren();

        Node baseDNNode = LdapUtil.createNamingContextNode(lss, baseDN);
        addChild(baseDNNode);
      }

    }

    super.refreshChildren();
  }

  public void ldapConnected(LdapServerEvent e)
  {
    // Has no effect unless the children are in the not-loaded state.
    loadChildren();
  }

  public void ldapDisconnected(LdapServerEvent e)
  {
    // Deselects and collapses before removing so the tree holds no selection on a removed child;
    // NOT_LOADED lets the next expand load again.
    fireDeselectNode();
    fireCollapseNode();
    removeAllChildren();
    childrenState = ChildrenState.CHILDREN_NOT_LOADED;
  }

  public void ldapSchemaChanged(LdapServerEvent e)
  {
  }
}
