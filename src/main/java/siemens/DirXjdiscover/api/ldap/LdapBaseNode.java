package siemens.DirXjdiscover.api.ldap;

import java.awt.EventQueue;
import java.beans.IntrospectionException;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.ldap.actions.LdapChangePasswordAction;
import siemens.DirXjdiscover.api.ldap.actions.LdapLoginAction;
import siemens.DirXjdiscover.api.ldap.actions.LdapLogoutAction;
import siemens.DirXjdiscover.api.ldap.actions.LdapServerAction;
import siemens.DirXjdiscover.api.ldap.event.LdapServerEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapServerListener;
import siemens.DirXjdiscover.api.nodes.ChildrenState;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * The LdapBaseNode is a Node that presents its information retrieved from a LDAP server.
 * To instantiate an LdapBaseNode (or one of its subclasses), first create an
 * LdapServerSupport that defines your ldap connection. The LdapBaseNode constructor takes
 * an LdapServerSupport object as an argument.
 */
public class LdapBaseNode extends LdapEntryNode implements LdapServerListener {

    /** names of node properties */
    public static final String PROP_SERVER       =  "server";
    public static final String PROP_SERVER_GROUP =  "serverGroup";
    public static final String PROP_BASE_DN      =  "baseDN";
    public static final String PROP_RAW_MODE     =  "rawMode";

    // constants
    private static final String DEFAULT_ICON = "siemens/DirXjdiscover/api/resources/ldap/basenode";

    // instance data
    private String server;
    private String serverGroup;
    private String baseDN;
    private boolean rawMode;


    /**
     * Creates a new <code>LdapBaseNode</code> instance without an LdapServerSupport;
     * the LdapServerSupport is looked up on first use.
     */
    public LdapBaseNode() {
        this(null);
        // Only the no-argument constructor turns on DN-last display; the one-argument constructor
        // leaves that setting as inherited.
        setDNAsDISPLAYNAME_LAST(true);
    }

    /**
     * Creates a new <code>LdapBaseNode</code> instance with a specified
     * LdapServerSupport.
     */
    public LdapBaseNode(LdapServerSupport ldapServerSupport) {
        super(ldapServerSupport);
   }

    /**
     * Returns the help context for this node.
     */
    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(LdapBaseNode.class);
    }


    /**
     * Returns the name of the LDAP server.
     * @return the name of the LDAP server.
     * @see #setServer
     */
    public String getServer () {
        return server;
    }

    /**
     * Sets the name of the LDAP server
     * @param server to the LDAP server.
     * @see #getServer
     */
    public void setServer (String server) {
        String oldServer = this.server;
        this.server = server;
        firePropertyChange(PROP_SERVER, oldServer, server);
    }

    /**
     * Returns the name of the LDAP server group.
     * @return the name of the LDAP server group.
     * @see #setServerGroup
     */
    public String getServerGroup() {
        return serverGroup;
    }

    /**
     * Sets the name of the LDAP server group
     * @param serverGroup to the LDAP server.
     * @see #getServerGroup
     */
    public void setServerGroup (String serverGroup) {
        String oldServerGroup = this.serverGroup;
        this.serverGroup = serverGroup;
        firePropertyChange(PROP_SERVER_GROUP, oldServerGroup, serverGroup);
    }

    /**
     * Returns the base DN in the LDAP Directory.
     * @return the base DN.
     * @see #setBaseDN
     */
    public String getBaseDN () {
        return baseDN;
    }

    /**
     * Sets the base DN in the LDAP Directory.
     * @param baseDN for this base node.
     * @see #getBaseDN
     */
    public void setBaseDN (String baseDN) {
        String oldBaseDN = this.baseDN;
        this.baseDN = baseDN;
        firePropertyChange(PROP_BASE_DN, oldBaseDN, baseDN);
    }

    /**
     * Returns wether this LDAP base node is in raw mode.
     * @return "true" if this LDAP base node is in raw mode.
     * @see #setRawMode
     */
    public boolean isRawMode () {
        return rawMode;
    }

    /**
     * Sets the raw mode of this LDAP base node.
     * @param rawMode true causes the base node to behave like a normal LDAP entry node; false
     * causes the base node to present itself as an LDAP server base node. The default for this property is false.
     * @see #isRawMode
     */
    public void setRawMode (boolean rawMode) {
        boolean oldRawMode = this.rawMode;
        this.rawMode = rawMode;
        firePropertyChange(PROP_RAW_MODE, oldRawMode, rawMode);
    }


    /**
     * The four base-node properties are registered after the inherited ones.
     */
    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        super.initStaticPropertyDescriptors();
        addNewStaticPropertyDescriptor(PROP_SERVER);
        addNewStaticPropertyDescriptor(PROP_SERVER_GROUP);
        addNewStaticPropertyDescriptor(PROP_BASE_DN);
        addNewStaticPropertyDescriptor(PROP_RAW_MODE);
    }

    /**
     * The server support is looked up lazily. Lookup by node is tried only when no server name is
     * set. Otherwise, or if that lookup fails, the support is looked up by server name and group,
     * where the name may be null. The result is stored, which also registers this node as its
     * listener. A null result is stored as well, so the lookup repeats on the next call.
     */
    public LdapServerSupport getLdapServerSupport() {
        LdapServerSupport ldapServerSupport = super.getLdapServerSupport();
        if (ldapServerSupport == null) {
            // look up the server support, by node first if no server name is set
            final String serverName = getServer();
            if (serverName == null) {
                ldapServerSupport = LdapServerSupport.findLdapServerSupport(this);
            }
            if (ldapServerSupport == null) {
                ldapServerSupport = LdapServerSupport.getLdapServerSupport(serverName, serverGroup);
            }
            setLdapServerSupport(ldapServerSupport);
        }
        return ldapServerSupport;
    }

    /**
     * The listener moves from the old support to the new one before the new one is stored. This
     * way the node only reacts to events of its current server.
     */
    void setLdapServerSupport (LdapServerSupport ldapServerSupport) {
        final LdapServerSupport oldLdapServerSupport = super.getLdapServerSupport();
        if (oldLdapServerSupport != null) {
            oldLdapServerSupport.removeLdapServerListener(this);
        }
        if (ldapServerSupport != null) {
            ldapServerSupport.addLdapServerListener(this);
        }
        super.setLdapServerSupport(ldapServerSupport);
    }

    /**
     * Unless raw mode is on or a display name was set explicitly, the name is built from the
     * server's display name plus the DN. For example, server "Prod" and DN "o=x" give "Prod o=x".
     */
    @Override
    public String getDisplayName () {
        if (! isRawMode()) {
            if (!isDisplayNameSet()) {
                final LdapServerSupport lss = getLdapServerSupport();
                String displayName = lss.getDisplayName();
                String baseDN = getDN();
                if (baseDN != null) {
                    displayName += " " + baseDN;
                }
                return displayName;
            }
        }
        return super.getDisplayName();
    }

    /**
     * Outside raw mode, every display-name type gives the same text.
     */
    @Override
    public String getDisplayName (int type) {
        if (isRawMode()) {
            return super.getDisplayName(type);
        }
        return getDisplayName();
    }

    @Override
    public Icon getIcon (int iconKind) {
        if (isRawMode()) {
            return super.getIcon(iconKind);
        }
        return IconCache.getIcon(DEFAULT_ICON, iconKind);
    }

    /**
     * This is built the same way in raw mode as well: the server's extended display name, then a
     * space and the DN when there is one.
     */
    @Override
    public String getShortDescription() {
        final LdapServerSupport lss = getLdapServerSupport();
        String description = lss.getExtendedDisplayName();
        String baseDN = getDN();
        if (baseDN != null) {
            description += " " + baseDN;
        }
        return description;
    }

    @Override
    public String getDN() {
        // A base DN set on this node wins over the base DN of the server support.
        return baseDN != null ? baseDN : getLdapServerSupport().getBaseDN();
    }

    @Override
    public boolean canRename () {
        return false;
    }

    @Override
    public boolean canDestroy() {
        return false;
    }

    @Override
    public Node getRelatedNode (int type) {
        final LdapServerSupport lss = getLdapServerSupport();
        // No related node is returned unless connectIfNotCanceled reports true.
        if (! lss.connectIfNotCanceled()) {
            return null;
        }
        return super.getRelatedNode(type);
    }

    /**
     * Outside raw mode, the server, login, logout and change-password actions come before the
     * inherited actions.
     */
    protected SystemAction[] createActions () {
        if (isRawMode()) {
            return super.createActions();
        }
        return SystemAction.concatActions(
            new SystemAction[] {
                SystemAction.getSingleton(LdapServerAction.class),
                SystemAction.getSingleton(LdapLoginAction.class),
                SystemAction.getSingleton(LdapLogoutAction.class),
                SystemAction.getSingleton(LdapChangePasswordAction.class)
            },
            super.createActions(), true);
    }

    /**
     * Load all children of this node.
     */
    @Override
    protected void loadChildren () {
        // Loading proceeds only from NOT_LOADED. Switching to LOADING first makes any nested call
        // return at once.
        if (childrenState != ChildrenState.CHILDREN_NOT_LOADED) {
            return;
        }
        childrenState = ChildrenState.CHILDREN_LOADING;
        removeAllChildren();
        final LdapServerSupport lss = getLdapServerSupport();
        if (! lss.connectIfNotCanceled()) {
            // When the connection is not made, a single placeholder child is shown and the state
            // stays ERROR. The collapse is queued on the event thread instead of being fired from
            // inside loading.
            addChild(LdapUtil.createNotConnectedNode());
            childrenState = ChildrenState.CHILDREN_ERROR;
            EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        fireCollapseNode();
                    }
                });
        } else {
            // The state is reset to NOT_LOADED, the same state this method requires to proceed,
            // before the inherited loading runs.
            childrenState = ChildrenState.CHILDREN_NOT_LOADED;
            super.loadChildren();
        }
    }


    // implementation of LdapServerListener
    // --------------------------------------------------------------------------------------
    // default: do nothing
    public void ldapConnected(LdapServerEvent e) {
    }

    /**
     * A disconnect empties the node and resets it to NOT_LOADED, so the next expansion connects
     * and loads again.
     */
    public void ldapDisconnected(LdapServerEvent e) {
        fireDeselectNode();
        fireCollapseNode();
        stopAsyncLoadingChildren();
        removeAllChildren();
        childrenState = ChildrenState.CHILDREN_NOT_LOADED;
    }

    // default: do nothing
    public void ldapSchemaChanged(LdapServerEvent e) {
    }
}
