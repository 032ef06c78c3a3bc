package siemens.DirXjdiscover.api.ldap;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

import javax.net.ssl.SSLException;
import javax.swing.Timer;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPConstraints;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPRebind;
import netscape.ldap.LDAPSchema;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.actions.RefreshAction;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapBindDialog;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapChangePasswordDialog;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapChooseSchemaDialog;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapServerDialog;
import siemens.DirXjdiscover.api.ldap.event.LdapServerEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapServerListener;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterObjectClass;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterProfileManager;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterServer;
import siemens.DirXjdiscover.api.ldap.filter.LdapSimpleFilterServer;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileProvider;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.profiles.Profile;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JClientKeyStore;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.PKCS11Utils;
import siemens.DirXjdiscover.api.util.TaskRunner;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.WeakEventListenerList;
import siemens.DirXjdiscover.api.util.actions.NotInterestedException;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.actions.TopComponentActionHook;
import siemens.DirXjdiscover.api.views.View;
import siemens.DirXjdiscover.api.views.ViewGroup;
import siemens.DirXjdiscover.api.views.Views;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.ldap.controls.LDAPPasswordPolicyControl;
import siemens.ldap.controls.LDAPSessionIdentifierControl;

/**
 * Manages one LDAP server connection with its profile, credentials, cached root DSE and schema,
 * and entry node classes. Static maps give access to the supports by server name, by profile or by
 * ID.
 */
public class LdapServerSupport
{
    /**
     * Property name for the server.
     */
    public static final String PROP_SERVER = "server";

    /**
     * Property name for the server group.
     */
    public static final String PROP_SERVER_GROUP = "serverGroup";

    private static final String DEFAULT_SERVER_NAME = "default";

    private static final String SETTINGS_NAME = "LdapServer";
    private static final String KEY_LAST_SERVER_PROFILE = ".lastServerProfile";
    private static final String KEY_LAST_SCHEMA_FILE = ".lastSchemaFile";

    /**
     * Every live instance is kept as a weak key, with null values. Access is synchronized on this
     * map.
     */
    private static WeakHashMap<LdapServerSupport, Object> ldapServerSupports =
        new WeakHashMap<LdapServerSupport, Object>();
    /**
     * Named supports are held strongly, one per server name.
     */
    private static HashMap<String, LdapServerSupport> ldapServers =
        new HashMap<String, LdapServerSupport>();
    /**
     * Profile supports are held weakly by profile name and recreated when collected.
     */
    private static HashMap<String, WeakReference<LdapServerSupport>> ldapProfileServers =
        new HashMap<String, WeakReference<LdapServerSupport>>();

    /**
     * Timer to cycle through all configured ldap connections and
     * disconnect idle connections.
     */
    private static Timer connectionIdleTimer;

    private static final int CONN_STATE_OK = 0;
    private static final int CONN_STATE_ERROR = 1;
    private static final int CONN_STATE_CANCELED = 2;
    private int connectionState = CONN_STATE_OK;

    public LdapServerSupport()
    {
        synchronized( ldapServerSupports )
        {
            ldapServerSupports.put( this, null );
        }

        // Untitled IDs embed the hash code in hex, e.g. "untitled:@1a2b".
        // getLdapServerSupportByID() reverses this.
        serverId = "untitled:@" + Integer.toHexString( hashCode() );
        serverName = DEFAULT_SERVER_NAME;
        ldapServerProfile = new LdapServerProfile();

        //--- Create status bar updater, but only when the top manager is available
        if( TopManager.isTopManagerAvailable() )
        {
            LdapStatusBarUpdater.initialize();
        }
    }

    private LdapServerSupport( String serverName )
    {
        this();
        this.serverId = "name:" + serverName;
        this.serverName = serverName;

        String serverProfileName =
            getSettings().getString( serverName + KEY_LAST_SERVER_PROFILE );

        // Without a stored profile name, prefer a server profile named like the
        // server, else use the global profile of that name.
        if( serverProfileName == null )
        {
            if( LdapServerProfileManager.isValidServerProfileName( serverName ))
            {
                serverProfileName = serverName;
            }
            else
            {
                // Example: server "hostA" without a matching server profile looks up
                // "global.hostA".
                serverProfileName = "global." + serverName;
            }
        }

        // The profile name might be null, in this case use the default connection
        if( serverProfileName != null )
        {
            LdapServerProfile serverProfile = LdapServerProfileManager
                .getDefault().getServerProfile( serverProfileName );

            if( serverProfile != null )
            {
                // If no profile of that name exists, the empty profile created by this() is kept.
                this.ldapServerProfile = serverProfile;
                this.lastServerProfileName = serverProfile.getName();
            }
        }
    }

    private LdapServerSupport( String serverName, String serverGroup )
    {
        this( serverName );

        this.serverGroup = serverGroup;
    }

    /**
     * Creates a server support with a named server profile. The server
     * profile of such a server support is locked.
     *
     * @param serverProfile
     *            a named server profile
     */
    private LdapServerSupport( LdapServerProfile serverProfile )
    {
        this();
        // The ID is completed with the profile name in getID().
        this.serverId = "profile:";
        this.serverName = serverProfile.getName();

        this.ldapServerProfile = serverProfile;
        this.serverProfileLocked = true;
        // Holds the profile name, since serverName was just set to it.
        this.lastServerProfileName = serverName;
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Removes this instance from the name and profile maps, comparing by identity.
        for( Iterator<Map.Entry<String, LdapServerSupport>> it = ldapServers.entrySet()
            .iterator(); it.hasNext(); )
        {
            Map.Entry<String, LdapServerSupport> entry = it.next();

            if( entry.getValue() == this )
            {
                it.remove();
                break;
            }
        }
        for( Iterator<Map.Entry<String, WeakReference<LdapServerSupport>>> it = ldapProfileServers.entrySet()
            .iterator(); it.hasNext(); )
        {
            Map.Entry<String, WeakReference<LdapServerSupport>> entry = it.next();

            if( entry.getValue().get() == this )
            {
                it.remove();
                break;
            }
        }
    }

    /**
     * @param serverName
     * @return the LdapServerSupport
     */
    public static LdapServerSupport getLdapServerSupport( String serverName )
    {
        return getLdapServerSupport( serverName, null );
    }

    public static LdapServerSupport getLdapServerSupportFirstProfileThenServer( String serverName )
    {
        // Profile supports take precedence. Otherwise a named support is returned, and it is
        // created if missing.
        WeakReference<LdapServerSupport> weakLss = ldapProfileServers.get( serverName );
        LdapServerSupport lss = weakLss != null ? weakLss.get() : null;
        if( lss != null )
        {
            return lss;
        }
        return getLdapServerSupport( serverName, null );
    }

    /**
     * Get ldap server support for server selected by the user. Unnamed values
     * refer to the default server.
     *
     * @param serverName
     *            name of the server
     * @param serverGroup
     * @return the LdapServerSupport of the named server
     */
    public static LdapServerSupport getLdapServerSupport( String serverName,
        String serverGroup )
    {
        LdapServerSupport lss;

        if( serverName == null )
        {
            serverName = DEFAULT_SERVER_NAME;
        }
        // The group is used only when the support is created. Later calls return the existing
        // support with its original group.
        lss = ldapServers.get( serverName );
        if( lss == null )
        {
            lss = new LdapServerSupport( serverName, serverGroup );
            ldapServers.put( serverName, lss );
        }
        return lss;
    }

    /**
     * Get ldap server support for a server profile selected by the user.
     *
     * @param serverProfile
     *            a named server profile
     * @return the LdapServerSupport belonging to the serverprofile
     */
    public static LdapServerSupport getLdapServerSupport( LdapServerProfile serverProfile )
    {
        String serverName = serverProfile.getName();

        // A cleared weak reference leads to a new support for the same profile.
        WeakReference<LdapServerSupport> weakLss = ldapProfileServers.get( serverName );
        LdapServerSupport lss = weakLss != null ? weakLss.get() : null;

        if( lss == null )
        {
            lss = new LdapServerSupport( serverProfile );
            ldapProfileServers.put( serverName, new WeakReference<LdapServerSupport>( lss ));
        }
        return lss;
    }

    /**
     * Test, if ldap server support for server selected by the user is available.
     *
     * @param serverProfile
     *            a named server profile
     * @return true if LdapServerSupport is available
     */
    public static boolean isLdapServerSupportAvailable( LdapServerProfile serverProfile )
    {
        String serverName = serverProfile.getName();

        WeakReference<LdapServerSupport> weakLss = ldapProfileServers.get( serverName );
        LdapServerSupport lss = weakLss != null ? weakLss.get() : null;

        return ( lss != null );
    }

    /**
     * Remove LdapServerSupport for specified serverProfile
     *
     * @param serverProfile
     *            a named server profile
     */
    public static void removeLdapServerSupport( LdapServerProfile serverProfile )
    {
        String serverName = serverProfile.getName();

        // Only the map entry is removed. Holders of the support keep using it.
        ldapProfileServers.remove( serverName );
    }

    public static LdapServerSupport getLdapServerSupport( LdapConnection ldapConnection )
    {
        synchronized( ldapServerSupports )
        {
            // Compares by identity with each live instance's connection, or returns null when none
            // matches.
            for( Iterator it = ldapServerSupports.keySet().iterator(); it.hasNext(); )
            {
                LdapServerSupport lss = (LdapServerSupport)it.next();
                if( lss.getLdapConnection() == ldapConnection )
                {
                    return lss;
                }
            }
        }
        return null;
    }

    public static LdapServerSupport getLdapServerSupportByID( String id )
    {
        // The ID prefix selects the lookup: a name ID gets or creates a named support; a profile
        // ID uses the profile map, then the profile manager. An untitled ID only matches an
        // instance that is still alive.
        if( id.startsWith( ID_NAME ))
        {
            return getLdapServerSupport( id.substring( ID_NAME.length() ));
        }
        else if( id.startsWith( ID_PROFILE ))
        {
            String name = id.substring( ID_PROFILE.length() );

            WeakReference<LdapServerSupport> weakLss = ldapProfileServers.get( name );
            LdapServerSupport lss = weakLss != null ? weakLss.get() : null;
            if( lss != null )
            {
                return lss;
            }

            LdapServerProfile serverProfile = LdapServerProfileManager.getDefault()
                .getServerProfile( name );
            if( serverProfile != null )
            {
                return getLdapServerSupport( serverProfile );
            }
        }
        else if( id.startsWith( ID_UNTITLED ))
        {
            // The ID has the form "untitled:@hex", so the extra character skips the '@'. For
            // example, "untitled:@1a2b" parses to 6699, which is compared with each live
            // instance's hashCode().
            int hash = Integer.parseInt( id.substring( ID_UNTITLED.length() + 1 ),
                16 );
            synchronized( ldapServerSupports )
            {
                for( Iterator it = ldapServerSupports.keySet().iterator(); it.hasNext(); )
                {
                    LdapServerSupport lss = (LdapServerSupport)it.next();
                    if( lss.hashCode() == hash )
                    {
                        return lss;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Find the server support of the nearest parent node that provides one.
     *
     * @param node
     * @return the LdapServerSupport or null
     */
    public static LdapServerSupport findLdapServerSupport( Node node )
    {
        //-- find the parent node backwards
        while((node = node.getParent() ) != null )
        {
            // The search starts at the parent, so the given node itself is never checked.
            if( node instanceof ILdapServerSupportNode )
            {
                return ((ILdapServerSupportNode)node).getLdapServerSupport();
            }
        }
        return null;
    }

    //-- main --------------------------------------------------------------------

    private static final String ID_NAME = "name:";
    private static final String ID_PROFILE = "profile:";
    private static final String ID_UNTITLED = "untitled:";

    private String serverId;
    private String serverName;
    private String serverGroup;

    /**
     * active server profile. May be a global, named profile, when serverProfileLocked.
     */
    private LdapServerProfile ldapServerProfile;

    //-- true, if served named profile cannot be changed
    private boolean serverProfileLocked = false;

    //-- name of last server profile that has been used/ name of current server.
    private String lastServerProfileName;

    //-- last authentication type (bind type)
    private int lastAuthentication = LdapServerProfile.Bind.AUTH_UNKNOWN;
    //-- bindDN, may be dn of user, group, etc
    private String lastBindDN;
    //-- bindpassword of user, group, etc
    private String lastBindPassword;
    //-- Authentication X.509 certificate for client authentication. Used only by SSL connections.
    private String lastClientKeystore;

    /**
     * A connection with state info
     */
    private final LdapConnection ldapConnection = new LdapConnection();

    /**
     * The LDAP root entry containing the server capabilities
     */
    private LDAPEntry rootDSE;
    /**
     * The LDAP schema
     */
    private LDAPSchema schema;
    private boolean bRootDSELoaded = false;
    private boolean bSchemaFetched = false;

    /**
     * -1: not yet determined, 0: not supported, 1: supported
     */
    private int virtualListViewSupported = -1;
    private int simplePagedResultsSupported = -1;

    private boolean connected = false;
    private boolean inConnect = false;
    private boolean inConnect2 = false;
    private boolean inEventFiring = false;
    /**
     * Serializes the connect and bind performed on the task thread.
     */
    private Object CONNECT_LOCK = new Object();
    private WeakEventListenerList listenerList = new WeakEventListenerList();

    private LdapSchemaSupport ldapSchemaSupport;
    private HashMap<String, LdapFilterServer> ldapFilterServerMap;

    /**
     * Entry node classes need a public constructor with exactly these parameter types.
     */
    private static final Class<?> entryNodeConstructorParameterTypes[] = { LdapServerSupport.class,
        LDAPEntry.class };

    /**
     * The global entry node class is a subclass of LdapEntryNode
     */
    private static Class<? extends LdapEntryNode> globalEntryNodeClass = null;
    private static Constructor< ? extends LdapEntryNode> globalEntryNodeConstructor;

    /**
     * The entry node class of this server support is a subclass of LdapEntryNode
     */
    private Class<? extends LdapEntryNode> entryNodeClass = null;
    private Constructor<? extends LdapEntryNode> entryNodeConstructor;

    private HashMap<String, EntryClassInfo> objectClass2entryNodeClassMap;

    private Class<? extends LdapBindDialog> bindDialogClass = null;

    public static final String CHANGE_POLICY_SERVER = "server";
    public static final String CHANGE_POLICY_BIND = "bind";
    public static final String CHANGE_POLICY_CONN_OPTIONS = "connOptions";
    /**
     * Change policy specifies the parts, that the user can change. The map
     * contains the part as key (CHANGE_POLICY_???) and a Boolean, defining
     * if the part can be changed.
     */
    private HashMap<String, Boolean> changePolicyMap;

    /**
     * User defined properties by using setClientProperty().
     */
    private HashMap<Object, Object> clientProperties;

    private HashSet<String> hiddenNamingContexts;

    private static String sessionSourceName;
    private static boolean identitySessionTracking = false;

    /**
     * The Swing timer fires every 1000 ms on the event dispatch thread, the same thread the
     * connect code requires.
     */
    static
    {
        // The timer handler examines the connectionIdleTime on every cycle
        // and disconnects any idle connection.
        connectionIdleTimer = new Timer( 1000, new ConnectionIdleHandler() );
        connectionIdleTimer.start();

        // Delete the CANCELED state of the connection, therefore the user can
        // retry the connect with RefreshAction
        RefreshAction refreshAction =
            (RefreshAction)SystemAction.getSingleton( RefreshAction.class );
        // After Refresh, canceled connects are reset so the user can retry.
        refreshAction.addTopComponentActionHook( new RefreshActionHook() );

        // Make sure, the filter profile manager is instantiated.
        LdapFilterProfileManager.getDefault();
    }

    //-- getter

    public String getID()
    {
        // For profile supports the stored ID is only the prefix; the profile name is appended
        // here, e.g. "profile:corp".
        if( serverId.equals( ID_PROFILE ))
            return serverId + ldapServerProfile.getName();
        return serverId;
    }

    /**
     * Get the server name
     *
     * @return name of server
     */
    public String getName()
    {
        return serverName;
    }

    /**
     * Get the name of the designated server group
     * @return name of group or null
     */
    public String getServerGroup()
    {
        return serverGroup;
    }

    /**
     * Get name of server to be displayed
     *
     * @return display name of the profile or name of host
     */
    public String getDisplayName()
    {
        // Falls back to the host when the profile has no display name.
        return ldapServerProfile.getDisplayName() != null
        ? ldapServerProfile.getDisplayName()
        : ldapServerProfile.getServer().getHost();
    }

    /**
     * Get extended name of server to be displayed
     *
     * @return extended display name
     */
    public String getExtendedDisplayName()
    {
        return ldapServerProfile.getExtendedDisplayName();
    }

    /**
     * Get the ldap connection
     *
     * @return the {@link LdapConnection}
     */
    public LdapConnection getLdapConnection()
    {
        return ldapConnection;
    }

    /**
     * Get the ldap server profile
     *
     * @return the LdapServerProfile
     */
    public LdapServerProfile getLdapServerProfile()
    {
        return ldapServerProfile;
    }

    /**
     * Get name of host
     * @return name of host
     */
    public String getHost()
    {
        return ldapConnection.getHost();
    }

    /**
     * Get port to connect
     * @return port to connect
     */
    public int getPort()
    {
        return ldapConnection.getPort();
    }

    /**
     * Test, if SSL is requested
     *
     * @return Boolean value
     */
    public boolean getSSL()
    {
        return ldapServerProfile.getServer().getSSL();
    }

    /**
     * Get LDAP protocol version
     *
     * @return version as int
     */
    public int getVersion()
    {
        return ldapServerProfile.getServer().getVersion();
    }

    /**
     * Get base DN for searches
     *
     * @return base DN
     */
    public String getBaseDN()
    {
        return ldapServerProfile.getServer().getBaseDN();
    }

    /**
     * Get the last selected authentication type
     *
     * @return the authentication type
     */
    public int getAuthentication()
    {
        return lastAuthentication;
    }

    /**
     * Get the value of anonymous mode from profile
     *
     * @return the anonymous property
     */
    public boolean getAnonymousAllowed()
    {
        return ldapServerProfile.getBind().getAnonymousAllowed();
    }

    /**
     * Get the value of simpleauth from profile.
     *
     * @return the simple auth. property.
     */
    public boolean getSimpleAuthAllowed()
    {
        return ldapServerProfile.getBind().getSimpleAuthAllowed();
    }

    /**
     * Get the last selected bind distinguished name
     *
     * @return a distinguished name
     */
    public String getBindDN()
    {
        return lastBindDN;
    }

    /**
     * Get the last bind password
     *
     * @return the bind password
     */
    public String getBindPassword()
    {
        return lastBindPassword;
    }

    /**
     * Set the value of {@link #getBindDN}
     *
     * @param bindDN  the bindDN
     */
    public void setLastBindDN( String bindDN )
    {
        lastBindDN = bindDN;
    }

    /**
     * Set the value of {@link #getBindPassword}
     *
     * @param bindPassword  the bindPassword
     */
    public void setLastBindPassword( String bindPassword )
    {
        lastBindPassword = bindPassword;
    }

    /**
     * Test, if this server support is connected
     *
     * @return true, when connected, else false
     */
    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Set the connected state and notify the listeners on a change
     *
     * @param connected new connected status
     */
    private void setConnected( boolean connected )
    {
        // No event is fired when the state does not change.
        if( this.connected == connected )
        {
            return;
        }
        this.connected = connected;

        // While listeners run, connect() refuses to start. The previous value is restored so
        // nested firing keeps the flag set.
        boolean oldInEventFiring = inEventFiring;
        inEventFiring = true;
        if( connected )
        {
            fireLdapConnected();
        }
        else
        {
            fireLdapDisconnected();
        }
        inEventFiring = oldInEventFiring;
    }

//-- LdapServerListener ----------------------------------------------------

    /**
     * Adds a LdapServerListener
     *
     * @param l add this LdapServerListener
     */
    public void addLdapServerListener( LdapServerListener l )
    {
        listenerList.add( LdapServerListener.class, l );
    }

    /**
     * Remove a LdapServerListener
     *
     * @param l remove this LdapServerListener
     */
    public void removeLdapServerListener( LdapServerListener l )
    {
        listenerList.remove( LdapServerListener.class, l );
    }

    /**
     * Call every registered LdapServerListener when it is connected
     */
    private void fireLdapConnected()
    {
        fireLdapServerEvent( 0 );
    }

    /**
     * Call every registered LdapServerListener when it's disconnected
     */
    private void fireLdapDisconnected()
    {
        fireLdapServerEvent( 1 );
    }

    /**
     * Call every registered LdapServerListener when it's schema changed
     */
    private void fireLdapSchemaChanged()
    {
        fireLdapServerEvent( 2 );
    }

    /**
     * Fires an {@link LdapServerEvent} to all registered listeners.
     *
     * @param what 0 - connected, 1 - disconnected, 2 - schema changed
     */
    private void fireLdapServerEvent( int what )
    {
        LdapServerEvent ev = null;
        Object listeners[] = listenerList.getListenerList();
        // The list holds pairs of class and listener, so it steps by two. Listeners are called
        // last-added first.
        for( int i = listeners.length - 2; i >= 0; i -= 2 )
        {
            if( listeners[i] == LdapServerListener.class )
            {
                // A single event object is created lazily and shared by all listeners.
                if( ev == null )
                {
                    ev = new LdapServerEvent( this );
                }
                switch( what )
                {
                    case 0:
                        //--- Server connected
                        ((LdapServerListener)listeners[i + 1]).ldapConnected( ev );
                        break;
                    case 1:
                        //--- Ldap server connection disconnected.
                        ((LdapServerListener)listeners[i + 1]).ldapDisconnected( ev );
                        break;
                    case 2:
                        //--- Ldap schema changed.
                        ((LdapServerListener)listeners[i + 1]).ldapSchemaChanged( ev );
                        break;
                }
            }
        }
    }

//-- connection --------------------------------------------------------------------

    /**
     * Connects to the server using last auth. settings and ev. requests missing
     * parameters via a bind dialog. If the server is already connected, this
     * method returns immediately with success.
     *
     * @return true, if connected, else false
     *
     * @see #getAuthentication()
     * @see #showBindDialog
     */
    public boolean connect()
    {
        return connect( 0, null );
    }

    /**
     * Connects to the server using last auth. settings and ev. requests missing
     * parameters via a bind dialog. If the server is already connected, this
     * method returns immediately with success.
     *
     * @param schemaBind
     *          0 - Normal connect.
     *          1 - Fast connect. If the profile bind fails, try anonymous.
     *          2 - Only bind, but no anonymous.
     * @param schemaAnonymBound
     *          if not null, the first element is set to true, when
     *          bound anonymously by the fast connect
     * @return true, if connected, else false
     *
     * @see #showBindDialog
     */
    private boolean connect( int schemaBind, boolean schemaAnonymBound[] )
    {
        // All connect paths require the event dispatch thread. They show modal dialogs and fire
        // listener events from it.
        if( !EventQueue.isDispatchThread() )
        {
            throw new IllegalStateException( "Not called from the event dispatcher thread." );
        }
        if( schemaAnonymBound != null )
        {
            schemaAnonymBound[0] = false;
        }

        if( isConnected() )
        {
            return true;
        }
        // Re-entry from a running connect, or from a listener that is being notified, is rejected
        // and logged.
        if( inConnect || inConnect2 || inEventFiring )
        {
            ErrorLogger.error( "LdapServerSupport.connect() called recursivly." );
            return false;
        }
        try
        {
            inConnect = true;

            Window owner = TopManager.getDialogOwner();

            // A locked profile ignores any stored profile name; the locked profile is always
            // tried.
            if( !serverProfileLocked )
            {
                if( lastServerProfileName == null )
                {
                    lastServerProfileName =
                        getSettings().getString( serverName + KEY_LAST_SERVER_PROFILE );
                }

                // Without a stored profile name, use a server profile named
                // like the server.
                if( lastServerProfileName == null &&
                    LdapServerProfileManager.isValidServerProfileName( serverName ))
                {
                    lastServerProfileName = serverName;
                }
            }
            if( lastServerProfileName != null || serverProfileLocked )
            {
                LdapServerProfile serverProfile = serverProfileLocked
                    ? ldapServerProfile
                    : LdapServerProfileManager.getDefault()
                        .getServerProfile( lastServerProfileName );
                // An automatic connect needs a host and a stored authentication type other than 0.
                // Otherwise the bind dialog is shown.
                if( serverProfile != null && serverProfile.getServer().getHost() != null &&
                    serverProfile.getBind().getAuthentication() != LdapServerProfile.Bind.AUTH_UNKNOWN )
                {
                    // Mode 2 never binds anonymously, so an anonymous profile makes it fail at
                    // once without showing a dialog.
                    if( schemaBind == 2 && serverProfile.getBind()
                        .getAuthentication() == LdapServerProfile.Bind.AUTH_ANONYMOUS )
                    {
                        return false;
                    }

                    // The result stays 0 when the stored credentials are incomplete. That falls
                    // through to the bind dialog, or to the anonymous retry in fast-connect mode.
                    int result = 0;
                    switch( serverProfile.getBind().getAuthentication() )
                    {
                        case LdapServerProfile.Bind.AUTH_ANONYMOUS:
                            // anonymous
                            result = connect( owner, serverProfile,
                                LdapServerProfile.Bind.AUTH_ANONYMOUS, null, null, null );
                            break;
                        case LdapServerProfile.Bind.AUTH_SIMPLE:
                            // simple bind with stored credentials
                            if( serverProfile.getBind().getBindDN() != null &&
                                serverProfile.getBind().getBindPassword() != null )
                            {
                                result = connect( owner, serverProfile,
                                    LdapServerProfile.Bind.AUTH_SIMPLE, serverProfile
                                        .getBind().getBindDN(), serverProfile
                                        .getBind().getBindPassword(), null );
                            }
                            break;
                        case LdapServerProfile.Bind.AUTH_SASL_EXTERNAL:
                            // client authentication
                            if( serverProfile.getBind().getClientKeystore() != null &&
                                serverProfile.getBind().getBindPassword() != null )
                            {
                                result = connect(
                                    owner,
                                    serverProfile,
                                    LdapServerProfile.Bind.AUTH_SASL_EXTERNAL,
                                    null,
                                    serverProfile.getBind().getBindPassword(),
                                    serverProfile.getBind().getClientKeystore());
                            }
                            break;
                    }
                    // Fast connect: after a failed, non-canceled bind with a non-anonymous
                    // profile, retry anonymously and report this through schemaAnonymBound so the
                    // caller can disconnect again.
                    if( schemaBind == 1 && result == 0 &&
                        serverProfile.getBind().getAuthentication() != LdapServerProfile.Bind.AUTH_ANONYMOUS )
                    {
                        result = connect( owner, serverProfile,
                            LdapServerProfile.Bind.AUTH_ANONYMOUS, null, null, null );
                        if( result > 0 && schemaAnonymBound != null )
                        {
                            schemaAnonymBound[0] = true;
                        }
                    }

                    if( result < 0 )
                    {
                        return false; // Connect canceled
                    }
                    if( result > 0 )
                    {
                        return true; // Connect successful
                    }
                }
            }
            // Reached when there is no usable profile or the automatic bind returned 0.
            return showBindDialog( owner );
        }
        finally
        {
            inConnect = false;
        }
    }

    /**
     * Connects to the LDAP server if the connection was not canceled before.
     * This is used to disable error message when accessing the LDAP after canceling
     * the connection.
     *
     * @return  true, when connected, else false
     */
    public boolean connectIfNotCanceled()
    {
        if( !EventQueue.isDispatchThread() )
        {
            throw new IllegalStateException( "Not called from the event dispatcher thread." );
        }

        if( isConnected())
        {
            return true;
        }
        // A canceled or failed earlier connect returns false without prompting again.
        if( connectionState != CONN_STATE_OK )
        {
            return false;
        }
        return connect();
    }

    /**
     * Test whether connection was canceled.
     *
     * @return  true, when connection was canceled
     */
    public boolean isConnectCanceled()
    {
        return connectionState == CONN_STATE_CANCELED;
    }

    /**
     * Reset canceled state of connection
     */
    public void resetCanceledState()
    {
        // Only the canceled state is reset; an error state stays.
        if( connectionState == CONN_STATE_CANCELED )
        {
            connectionState = CONN_STATE_OK;
        }
    }

    private static void resetCanceledStates()
    {
        synchronized( ldapServerSupports )
        {
            // Iterates under the lock of the instance map, like every other walk over it.
            for( LdapServerSupport lss : ldapServerSupports.keySet() )
            {
                lss.resetCanceledState();
            }
        }
    }

    /**
     * Show a dialog to build up an ldap connection. When the server profile
     * is locked, the dialog uses this server profile.
     *
     * @param owner the owner of the dialog
     * @return true, if connected, else false (cancel, not connected)
     * @see #connect()
     */
    public boolean showBindDialog( Window owner )
    {
        return showBindDialog( owner,
            serverProfileLocked ? ldapServerProfile : null, true );
    }

    /**
     * Show a dialog to build up an ldap connection.
     *
     * @param   owner the owner of the dialog to be created
     * @param   lockedServerProfile a LdapServerProfile that is locked, or null
     * @param   showServerButtons true to show any buttons to create, select and edit
     *          server profiles
     * @return true, if connected, false, if canceled
     * @see LdapBindDialog#getReturnStatus()
     * @see LdapBindDialog#setLockedServerProfile(LdapServerProfile, boolean)
     */
    private boolean showBindDialog( Window owner,
        LdapServerProfile lockedServerProfile, boolean showServerButtons )
    {
        // Uses the custom bind dialog class when one is set, else the default dialog.
        LdapBindDialog dlg = createBindDialog( owner );

        dlg.setLdapServerSupport( this );
        if( lockedServerProfile != null )
        {
            dlg.setLockedServerProfile( lockedServerProfile, showServerButtons );
        }
        else if( lastServerProfileName != null )
        {
            dlg.setDefaultServerProfile( lastServerProfileName );
        }

        dlg.show();

        // Test, if not canceled
        if( dlg.getReturnStatus() != 1 &&
            dlg.getReturnStatus() != 2 )
        {
            // Remember the cancel, when not connected
            if( connectionState == CONN_STATE_OK && !isConnected() )
            {
                connectionState = CONN_STATE_CANCELED;
            }
            return false;
        }
        return true;
    }

    public int connect( Window owner, LdapServerProfile serverProfile, int authentication,
        String bindDN, String bindPassword, String clientKeystore )
    {
        LdapServerProfile oldLdapServerProfile = ldapServerProfile;
        // The new profile is made current before connecting because authentication reads the
        // protocol version and server type from the current profile. If the connect fails or is
        // canceled, the old profile is restored below.
        ldapServerProfile = serverProfile;

        LdapServerProfile.Server server = serverProfile.getServer();
        // SSL selects the SSL port from the profile; otherwise the plain port is used.
        int port = server.getSSL() ? server.getSSLPort() : server.getPort();
        int result;

        result = connect( owner, server.getHost(), port, server.getSSL(),
            server.getVersion(), authentication, bindDN, bindPassword, clientKeystore );

        // Canceling the schema dialog turns a successful connect into -1 and drops the connection
        // again.
        if( result > 0 && !initSchema( owner, serverProfile ))
        {
            result = -1;
            disconnect();
        }
        if( result > 0 )
        {
            if( !serverProfileLocked )
            {
                // Store last used profile name only for unlocked profiles
                lastServerProfileName = serverProfile.getName();
                // If the profile name equals the server name, null is stored and the key cleared.
                // For example, server "hostA" with profile "hostA" stores null, while profile
                // "other" stores "other".
                Settings settings = getSettings();
                // Store only differences from serverName
                settings.setString( serverName + KEY_LAST_SERVER_PROFILE,
                    Utilities.safeEquals( lastServerProfileName, serverName )
                        ? null
                        : lastServerProfileName );
                settings.flush();
            }
            // Connection options are applied only after success. The referral rebind in
            // updateConnectionOptions() then picks up the bind DN and password that the lower
            // connect has just stored.
            updateConnectionOptions();
        }
        else
        {
            ldapServerProfile = oldLdapServerProfile;
        }

        return result;
    }

    public int reconnectSASL( Window owner, String host, int port,
        String bindDN, String bindPassword, int version, String clientKeystore )
    {
        if( !EventQueue.isDispatchThread() )
        {
            throw new IllegalStateException( "Not called from the event dispatcher thread." );
        }

        int authentication;
        authentication = LdapServerProfile.Bind.AUTH_SASL_EXTERNAL;

        // Guards against re-entry from a dialog shown during a connect. The flag is cleared in the
        // finally block.
        if( inConnect2 )
        {
            ErrorLogger.error( "LdapServerSupport.connect(...) called recursivly." );
            return 0;
        }

        ResourceBundle bundle = BundleUtil.getBundle( LdapServerSupport.class );

        try
        {
            synchronized( CONNECT_LOCK )
            {
                inConnect2 = true;
            }

            LdapSSLSocketFactory socketFactory = null;

            try
            {
                try
                {
                    // If the factory cannot be built, the message is shown, the error state is
                    // set and 0 is returned.
                    socketFactory = createSaslSocketFactory( clientKeystore, bindPassword );
                }
                catch( Exception ex )
                {
                    JMessageBox.showInformationDialog( owner, ex.getMessage() );
                    connectionState = CONN_STATE_ERROR;
                    return 0;
                }

                socketFactory.setClientAuth( false );
                ldapConnection.setSocketFactory( socketFactory );
            }
            catch( NoClassDefFoundError error )
            {
                JMessageBox.showInformationDialog( owner, bundle.getString( "LdapServerSupport.sslError" ));
                connectionState = CONN_STATE_ERROR;
                return 0;
            }

            String hostport = host + ":" + port;

            boolean passwordPolicy = version >= 3;
            final String bindPassword2 = bindPassword;
            final String bindDN2 = bindDN;

            final LDAPPasswordPolicyControl[] retControl = new LDAPPasswordPolicyControl[]
                { null };

            TaskRunner connectTask = new TaskRunner( owner, bundle.getString( "LdapServerSupport.connect.title" ))
            {
                @Override
                public Object run() throws Exception
                {
                    // The connect and the bind run on the task thread while holding CONNECT_LOCK.
                    // The interrupt flag is checked after each step, and a half-open connection is
                    // dropped; the caller then reports -1.
                    synchronized( CONNECT_LOCK )
                    {
                        ldapConnection.connect( host, port );

                        if( isInterrupted() )
                        {
                            ldapConnection.disconnect();
                            return null;
                        }

                        try
                        {
                            try
                            {
                                //-- first try binding with session tracking on
                                authenticate( LdapServerProfile.Bind.AUTH_SASL_EXTERNAL,
                                    version, bindDN2, bindPassword2, passwordPolicy, true );
                            }
                            catch( LDAPException lex )
                            {
                                if( lex.getLDAPResultCode() == LDAPException.INVALID_CREDENTIALS )
                                {
                                    // Don't retry to bind with invalid credentials. If we
                                    // retry the bind, the server counts invalid logins too much.
                                    throw lex;
                                }
                                // For any other error, try bind with SessionTracking off
                                authenticate( LdapServerProfile.Bind.AUTH_SASL_EXTERNAL,
                                    version, bindDN2, bindPassword2, passwordPolicy, false );
                            }
                        }
                        catch( LDAPException lex )
                        {
                            if( passwordPolicy )
                            {
                                retControl[0] = (LDAPPasswordPolicyControl)LdapUtil
                                    .getResponseControl( ldapConnection, "1.3.6.1.4.1.42.2.27.8.5.1" );
                            }
                            throw lex;
                        }

                        if( isInterrupted() )
                        {
                            ldapConnection.disconnect();
                            return null;
                        }
                    }
                    if( passwordPolicy )
                    {
                        retControl[0] = (LDAPPasswordPolicyControl)LdapUtil
                            .getResponseControl( ldapConnection, "1.3.6.1.4.1.42.2.27.8.5.1" );
                    }
                    return null;
                }
            };

            connectTask.setInterruptPolicy( false );
            connectTask.setWaitUntilInteruptedTaskFinished( false );
            connectTask.setProgressBarVisible( false );
            connectTask.setProgressText( BundleUtil.getFormatedString( bundle,
                "LdapServerSupport.connect.message",
                new Object[]
                    { hostport } ));

            try
            {
                connectTask.execute();
            }
            catch( Exception ex )
            {
                if( TopManager.isTopManagerAvailable() )
                {
                    TopManager.getDefault().setStatusText( MessageFormat.format(
                        bundle.getString( "LdapServerSupport.connectFailed" ), hostport ));
                }

                String msg;
                if( ex instanceof LDAPException )
                {
                    LDAPException lex = (LDAPException)ex;
                    switch( lex.getLDAPResultCode() )
                    {
                        case LDAPException.CONNECT_ERROR:
                            // connect error
                            msg = MessageFormat.format(
                                bundle.getString( "LdapServerSupport.connect.error" ), hostport );
                            break;

                        default:
                            if( passwordPolicy )
                            {
                                msg = LdapUtil.buildErrorMessage( (LDAPException)ex, retControl[0], false );
                            }
                            else
                            {
                                msg = LdapUtil.buildErrorMessage( (LDAPException)ex );
                            }
                            break;
                    }
                }
                else
                {
                    msg = ex.getLocalizedMessage();
                }

                try
                {
                    ldapConnection.disconnect();
                }
                catch( LDAPException ex1 )
                {}
                JMessageBox.showInformationDialog( owner, msg );

                connectionState = CONN_STATE_ERROR;
                setConnected( false );
                return 0;
            }

            if( connectTask.isInterrupted() )
            {
                connectionState = CONN_STATE_CANCELED;
                setConnected( false );
                return -1;
            }

            hostport = ldapConnection.getHost() + ":" + ldapConnection.getPort();

            if( TopManager.isTopManagerAvailable() )
            {
                TopManager.getDefault().setStatusText( MessageFormat.format(
                    bundle.getString( "LdapServerSupport.connected" ), hostport ));
            }
        }
        finally
        {
            inConnect2 = false;
        }

        // These are stored only on success. Failure paths return earlier.
        lastAuthentication = authentication;
        lastBindDN = bindDN;
        lastBindPassword = bindPassword;
        lastClientKeystore = clientKeystore;

        connectionState = CONN_STATE_OK;
        setConnected( true );
        return 1;
    }

    /**
    * Attempts connect to the specified host and port. Then it authenticates
    * with the specified authentication type.
    *
    * @param owner the owner of the dialog to be created
    * @param host name of the server
    * @param port port to connect
    * @param useSSL true if server using SSL
    * @param version protocol version
    * @param authentication what kind of authentication
    * @param bindDN the bind DN
    * @param bindPassword the bind or keystore password
    * @param clientKeystore the client keystore
    *
    * @return 1, if connected
    *         0, if not connected,
    *        -1, if canceled (user abort)
    *        -2, if canceled (bad password change)
    */
    private int connect( Window owner, String host, int port, boolean useSSL, int version,
        int authentication, String bindDN, String bindPassword, String clientKeystore )
    {
        if( !EventQueue.isDispatchThread() )
        {
            throw new IllegalStateException(
                "Not called from the event dispatcher thread." );
        }

        // Guards against re-entry from a dialog shown during a connect. The flag is cleared in the
        // finally block.
        if( inConnect2 )
        {
            ErrorLogger.error( "LdapServerSupport.connect(...) called recursivly." );
            return 0;
        }

        // Any existing connection is dropped first. This also clears the last bind settings, so
        // callers that need them back after a failed connect must copy them before calling.
        disconnect();

        ResourceBundle bundle = BundleUtil.getBundle( LdapServerSupport.class );

        // Only types 1 (anonymous), 2 (simple) and 3 (client authentication) are accepted, the
        // same cases authenticate() handles.
        if( authentication != LdapServerProfile.Bind.AUTH_ANONYMOUS &&
            authentication != LdapServerProfile.Bind.AUTH_SIMPLE &&
            authentication != LdapServerProfile.Bind.AUTH_SASL_EXTERNAL )
        {
            String msg =
                bundle.getString( "LdapServerSupport.unknownAuthenticationType" );

            JMessageBox.showInformationDialog( owner, msg );
            connectionState = CONN_STATE_ERROR;
            return 0;
        }

        try
        {
            synchronized( CONNECT_LOCK )
            {
                inConnect2 = true;
            }

            // Client authentication (type 3) always uses the keystore socket factory, even when
            // the profile does not request SSL. Only anonymous and simple binds without SSL use no
            // socket factory.
            if( !useSSL && authentication != LdapServerProfile.Bind.AUTH_SASL_EXTERNAL )
            {
                ldapConnection.setSocketFactory( null );
            }
            else
            {
                try
                {
                    LdapSSLSocketFactory socketFactory = null;
                    if( authentication == LdapServerProfile.Bind.AUTH_SASL_EXTERNAL )
                    {
                        try
                        {
                            socketFactory = createSaslSocketFactory( clientKeystore,
                                bindPassword );
                        }
                        catch( Exception ex )
                        {
                            JMessageBox.showInformationDialog( owner, ex.getMessage() );
                            connectionState = CONN_STATE_ERROR;
                            return 0;
                        }
                    }
                    else
                    {
                        socketFactory = new LdapSSLSocketFactory();
                    }
                    // Client authentication stays off while connecting. authenticate() switches it
                    // on only after the EXTERNAL bind has succeeded.
                    socketFactory.setClientAuth( false );
                    ldapConnection.setSocketFactory( socketFactory );
                }
                catch( NoClassDefFoundError error )
                {
                    String msg = bundle.getString( "LdapServerSupport.sslError" );
                    JMessageBox.showInformationDialog( owner, msg );
                    connectionState = CONN_STATE_ERROR;
                    return 0;
                }
            }

            String hostport = host + ":" + port;

            // Password policy controls are requested and evaluated only for protocol version 3 and
            // higher.
            boolean passwordPolicy = version >= 3;
            final String bindPassword2 = bindPassword;
            final String bindDN2 = bindDN;
            final int authentication2 = authentication;

            final LDAPPasswordPolicyControl[] retControl = new LDAPPasswordPolicyControl[]
                { null };

            TaskRunner connectTask = new TaskRunner( owner, bundle.getString( "LdapServerSupport.connect.title" ))
            {
                @Override
                public Object run() throws Exception
                {
                    // The connect and the bind run on the task thread while holding CONNECT_LOCK.
                    // The interrupt flag is checked after each step, and a half-open connection is
                    // dropped; the caller then reports -1.
                    synchronized( CONNECT_LOCK )
                    {
                        ldapConnection.connect( host, port );

                        if( isInterrupted() )
                        {
                            ldapConnection.disconnect();
                            return null;
                        }

                        try
                        {
                            try
                            {
                                //-- first try binding with session tracking on
                                authenticate( authentication2, version, bindDN2, bindPassword2,
                                    passwordPolicy, true );
                            }
                            catch( LDAPException lex )
                            {
                                if( lex.getLDAPResultCode() == LDAPException.INVALID_CREDENTIALS )
                                {
                                    // Don't retry to bind with invalid credentials. If we
                                    // retry the bind, the server counts invalid logins too much.
                                    throw lex;
                                }
                                // For any other error, try bind with SessionTracking off
                                authenticate( authentication2, version, bindDN2, bindPassword2,
                                    passwordPolicy, false );
                            }
                        }
                        catch( LDAPException lex )
                        {
                            if( passwordPolicy )
                            {
                                retControl[0] = (LDAPPasswordPolicyControl)LdapUtil
                                    .getResponseControl( ldapConnection, "1.3.6.1.4.1.42.2.27.8.5.1" );
                            }
                            throw lex;
                        }

                        if( isInterrupted() )
                        {
                            ldapConnection.disconnect();
                            return null;
                        }
                    }
                    if( passwordPolicy )
                    {
                        retControl[0] = (LDAPPasswordPolicyControl)LdapUtil
                            .getResponseControl( ldapConnection, "1.3.6.1.4.1.42.2.27.8.5.1" );
                    }
                    return null;
                }
            };

            connectTask.setInterruptPolicy( false );
            connectTask.setWaitUntilInteruptedTaskFinished( false );
            connectTask.setProgressBarVisible( false );
            connectTask.setProgressText( BundleUtil.getFormatedString( bundle,
                "LdapServerSupport.connect.message",
                new Object[]
                    { hostport } ));

            try
            {
                connectTask.execute();

                if( passwordPolicy )
                {
                    LDAPPasswordPolicyControl response = retControl[0];
                    if( response != null )
                    {
                        String msg = LdapUtil.buildPasswordPolicyMessage( response );

                        // The password must be changed after a reset
                        if( response.getError() == 2 )
                        {
                            LdapChangePasswordDialog dlg = LdapChangePasswordDialog.newDialog( owner );
                            dlg.setChangeAfterReset( true );
                            dlg.setMessage( msg );
                            dlg.hideOldPassword();
                            dlg.setLdapConnection( ldapConnection );
                            dlg.setBindDN( bindDN );
                            dlg.setBindPassword( bindPassword );
                            dlg.show();
                            if( dlg.getReturnStatus() != 1 )
                            {
                                // Declining the forced password change returns -2. The support is
                                // not marked connected, and the credentials are not stored.
                                return -2;
                            }
                            // The new password replaces bindPassword, so the password stored below
                            // as the last bind password is the changed one.
                            bindPassword = dlg.getNewPassword();

                            if( passwordPolicy )
                            {
                                LDAPConstraints cons = ldapConnection.getConstraints();

                                LdapUtil.appendServerControl( cons, new LDAPPasswordPolicyControl() );

                                ldapConnection.authenticate( version, bindDN, bindPassword, cons );
                            }
                            else
                            {
                                ldapConnection.authenticate( version, bindDN, bindPassword );
                            }
                        }
                        else if( msg != null )
                        {
                            msg = msg + BundleUtil.getString( bundle, "LdapServerSupport.changePasswordNow" );
                            // Option 0 means the user wants to change the password now. Otherwise
                            // the connection is kept with the old password.
                            if( JMessageBox.showOptionDialog( owner, msg, null, JMessageBox.YES_NO_OPTION, JMessageBox.INFORMATION_MESSAGE ) == JMessageBox.YES_OPTION )
                            {
                                LdapChangePasswordDialog dlg = LdapChangePasswordDialog.newDialog( owner );
                                dlg.hideOldPassword();
                                dlg.setLdapConnection( ldapConnection );
                                dlg.setBindDN( bindDN );
                                dlg.setBindPassword( bindPassword );
                                dlg.show();
                                if( dlg.getReturnStatus() == 1 )
                                {
                                    bindPassword = dlg.getNewPassword();
                                }
                            }
                        }
                    }
                }
            }
            catch( Exception ex )
            {
                if( TopManager.isTopManagerAvailable() )
                {
                    TopManager.getDefault().setStatusText( MessageFormat.format(
                        bundle.getString( "LdapServerSupport.connectFailed" ), hostport ));
                }

                String msg;
                if( ex instanceof LDAPException )
                {
                    LDAPException lex = (LDAPException)ex;
                    switch( lex.getLDAPResultCode() )
                    {
                        case LDAPException.CONNECT_ERROR:
                            // connect error
                            msg = MessageFormat.format(
                                bundle.getString( "LdapServerSupport.connect.error" ), hostport );
                            break;

                        default:
                            if( passwordPolicy )
                            {
                                msg = LdapUtil.buildErrorMessage( (LDAPException)ex, retControl[0], false );
                            }
                            else
                            {
                                msg = LdapUtil.buildErrorMessage( (LDAPException)ex );
                            }
                            break;
                    }
                }
                else
                {
                    msg = ex.getLocalizedMessage();
                }

                try
                {
                    ldapConnection.disconnect();
                }
                catch( LDAPException ex1 )
                {}
                JMessageBox.showInformationDialog( owner, msg );

                // The ERROR state makes connectIfNotCanceled() return false without prompting.
                // Only a later successful connect, or a failed reconnect from the server dialog,
                // resets it; resetCanceledState() leaves it as it is.
                connectionState = CONN_STATE_ERROR;
                setConnected( false );
                return 0;
            }

            if( connectTask.isInterrupted() )
            {
                connectionState = CONN_STATE_CANCELED;
                setConnected( false );
                return -1;
            }

            hostport = ldapConnection.getHost() + ":" + ldapConnection.getPort();

            if( TopManager.isTopManagerAvailable() )
            {
                TopManager.getDefault().setStatusText( MessageFormat.format(
                    bundle.getString( "LdapServerSupport.connected" ), hostport ));
            }
        }
        finally
        {
            inConnect2 = false;
        }

        // Credentials are stored only on success, because every failure and cancel path above
        // returns earlier.
        lastAuthentication = authentication;
        lastBindDN = bindDN;
        lastBindPassword = bindPassword;
        lastClientKeystore = clientKeystore;

        connectionState = CONN_STATE_OK;
        setConnected( true );
        return 1;
    }

    /**
     * Create SASL socket factory with key store.
     *
     * @param clientKeystore  client key store file name
     * @param password        password to access keys
     * @return the socket factory
     * @throws Exception      on error accessing ssl factory
     */
    private static LdapSSLSocketFactory createSaslSocketFactory( String clientKeystore, String password )
        throws Exception
    {
        // Maps checked keystore and SSL setup exceptions to a plain Exception with a localized
        // message.
        try
        {
            LdapSSLSocketFactory socketFactory;
            socketFactory = new LdapSSLSocketFactory( clientKeystore, password );
            return socketFactory;
        }
        catch( KeyStoreException ex )
        {
            throw newSaslException( "LdapServerSupport.saslKeyStoreException", clientKeystore, ex );
        }
        catch( UnrecoverableKeyException ex )
        {
            throw newSaslException(
                "LdapServerSupport.saslUnrecoverableKeyException2", clientKeystore, ex );
        }
        catch( NoSuchAlgorithmException ex )
        {
            throw newSaslException(
                "LdapServerSupport.saslNoSuchAlgorithmException", clientKeystore, ex );
        }
        catch( CertificateException ex )
        {
            throw newSaslException( "LdapServerSupport.saslCertificateException", clientKeystore, ex );
        }
        catch( KeyManagementException ex )
        {
            throw newSaslException(
                "LdapServerSupport.saslKeyManagementException", clientKeystore, ex );
        }
        catch( FileNotFoundException ex )
        {
            // FileNotFoundException must be caught before IOException because it is a subclass.
            // The reverse order would not compile.
            throw newSaslException( "LdapServerSupport.saslFileNotFoundException", clientKeystore, ex );
        }
        catch( IOException ex )
        {
            // A keystore IOException caused by an UnrecoverableKeyException gets its own message
            // key. Other IOExceptions are reported as keystore errors.
            Throwable cause = ex.getCause();
            if( cause instanceof UnrecoverableKeyException )
            {
                throw newSaslException(
                    "LdapServerSupport.saslUnrecoverableKeyException", clientKeystore, cause );
            }
            throw newSaslException( "LdapServerSupport.saslKeyStoreException", clientKeystore, ex );
        }
        catch( PKCS11Utils.PKCS11Exception ex )
        {
            // PKCS#11 and provider exceptions are rethrown unchanged. Callers show their own
            // message text.
            throw ex;
        }
        catch( ProviderException ex )
        {
            throw ex;
        }
    }

    private static Exception newSaslException( String key, String clientKeystore, Throwable cause )
    {
        ResourceBundle bundle = BundleUtil.getBundle( LdapServerSupport.class );

        // Message arguments: {0} is the keystore shown as a display string, {1} is the message of
        // the cause.
        return new Exception( MessageFormat.format(
            bundle.getString( key ), JClientKeyStore.toDisplayString( clientKeystore ), cause
                .getMessage() ));

    }

    private void authenticate( int authentication, int version, String bindDN, String bindPassword,
        boolean passwordPolicy, boolean sessionIdCtrl )
        throws LDAPException
    {
        switch( authentication )
        {
            // The session identifier is "(anonymous)" for anonymous binds and the bind DN for
            // simple binds. Passing null removes the control unless identity tracking is on.
            case LdapServerProfile.Bind.AUTH_ANONYMOUS:
                // anonymous
                updateSessionIdentifierControl( sessionIdCtrl ? "(anonymous)" : null );
                ldapConnection.authenticate( version, null, null );
                break;
            case LdapServerProfile.Bind.AUTH_SIMPLE:
                // simple
                updateSessionIdentifierControl( sessionIdCtrl ? bindDN : null );
                if( passwordPolicy )
                {
                    LDAPConstraints cons = ldapConnection.getConstraints();

                    LdapUtil.appendServerControl( cons, new LDAPPasswordPolicyControl() );

                    ldapConnection.authenticate( version, bindDN, bindPassword, cons );
                }
                else
                {
                    ldapConnection.authenticate( version, bindDN, bindPassword );
                }
                break;
            case LdapServerProfile.Bind.AUTH_SASL_EXTERNAL:
                // client authentication
                String dn = getConnectionAuthenticationDN();
                // When neither the connection nor the client certificate yields a DN, "(external)"
                // is used as the session identifier.
                if( dn == null )
                {
                    dn = "(external)";
                }
                updateSessionIdentifierControl( sessionIdCtrl ? dn : null );

                ldapConnection.authenticate( null, new String[]
                    { "EXTERNAL" }, null, null );

                // Type 3 connects always install an LdapSSLSocketFactory, which is what this cast
                // relies on.
                LdapSSLSocketFactory socketFactory = (LdapSSLSocketFactory)ldapConnection
                    .getSocketFactory();
                socketFactory.setClientAuth( true );
                break;
        }
    }

    /**
     * Returns true when the server schema can be read. Otherwise it asks for a schema file,
     * remembered per server name. The default is "Standard.ldif" in the "schemes" folder below the
     * dirxjdiscover.home system property, e.g. "/opt/dx/schemes/Standard.ldif".
     */
    private synchronized boolean initSchema( Window owner, LdapServerProfile serverProfile )
    {
        // Immediately return, if the schema is read
        if( getLDAPSchema() != null )
        {
            return true;
        }

        String schemesDir = System.getProperty( "dirxjdiscover.home" ) +
            File.separator + "schemes" +
            File.separator;
        String schemaFile = getSettings().getString( serverName + KEY_LAST_SCHEMA_FILE );
        if( schemaFile == null )
        {
            schemaFile = schemesDir + "Standard.ldif";
        }

        LdapChooseSchemaDialog dlg
           = LdapChooseSchemaDialog.newDialog( owner, serverProfile.getServer().getHost() );
        dlg.setFileName( schemaFile );

        dlg.show();
        if( dlg.getReturnStatus() != 1 )
        {
            return false;
        }

        schemaFile = dlg.getFileName();
        getSettings().setString( serverName + KEY_LAST_SCHEMA_FILE, schemaFile );
        // The fetched flag was already set by the getLDAPSchema() call at the top, so the schema
        // chosen in the dialog is kept and not read again from the server.
        schema = dlg.getSchema();
        return true;
    }

    private void updateConnectionOptions()
    {
        LdapServerProfile.ConnOptions connOptions =
            ldapServerProfile.getConnOptions();

        setConnectionOption( LDAPConnection.SIZELIMIT,
            connOptions.getSizeLimit() );

        setConnectionOption( LDAPConnection.SERVER_TIMELIMIT,
            connOptions.getTimeLimit() );

        // The profile value is multiplied by 1000, so 30 becomes 30000.
        setConnectionOption( LDAPConnection.TIMELIMIT,
            connOptions.getOperationTimeLimit() * 1000 );

        setConnectionOption( LDAPConnection.REFERRALS, connOptions.getReferrals() );

        // A rebind handler is set only while referrals are enabled. Bind methods other than 1 and
        // 2 set none.
        if( Boolean.valueOf( connOptions.getReferrals() ).booleanValue())
        {
            int bindtype = connOptions.getBindmethodreferral();
            switch( bindtype )
            {
                // Uses the credentials current at this moment. They are copied into the handler
                // and are not updated on a later bind.
                case 1:
                    // rebind with the last used bind
                    LDAPRebind myRebind = new ReferralRebind();

                    ((ReferralRebind)myRebind).setLastBindDN( lastBindDN );
                    ((ReferralRebind)myRebind).setLastBindPassword( lastBindPassword );
                    ((ReferralRebind)myRebind).setUseLastBind( true );

                    setConnectionOption( LDAPConnection.REFERRALS_REBIND_PROC,
                        myRebind );
                    break;

                case 2:
                    // rebind with the user defined referral bind
                    LDAPRebind myRebindo = new ReferralRebind();

                    ((ReferralRebind)myRebindo).setLastBindDN(
                       connOptions.getReferralUser() );

                    ((ReferralRebind)myRebindo).setLastBindPassword(
                       connOptions.getReferralPassword() );

                    ((ReferralRebind)myRebindo).setUseLastBind( true );

                    setConnectionOption( LDAPConnection.REFERRALS_REBIND_PROC,
                        myRebindo );
                    break;
            }
        }

        setConnectionOption( LDAPConnection.DEREF,
            connOptions.getDerefAliases() );
    }

    private void setConnectionOption( int option, Object value )
    {
        try
        {
            ldapConnection.setOption( option, value );
        }
        catch( LDAPException ex )
        {
            ErrorLogger.exception(
                "LdapServerSupport.setConnectionOption()", ex );
        }
    }

    /**
     * Prefers the DN the connection is bound with. For SSL factories without a bound DN, it falls
     * back to the subject of the local client certificate.
     */
    String getConnectionAuthenticationDN()
    {
        String dn = ldapConnection.getAuthenticationDN();
        if( dn == null &&
            ldapConnection.getSocketFactory() instanceof LdapSSLSocketFactory )
        {
            LdapSSLSocketFactory socketFactory = (LdapSSLSocketFactory)ldapConnection
                .getSocketFactory();
            // Try to get DN from clientkeystore, when connect with sasl
            X509Certificate cert = socketFactory.getSSLLocalCertificate();
            if( cert != null )
            {
                dn = Utilities.nullString( cert.getSubjectX500Principal().toString() );
            }
        }
        return dn;
    }

    public static void enableSessionTracking( String sessionSourceName )
    {
        // These settings are static and apply to every server support.
        LdapServerSupport.sessionSourceName = sessionSourceName;
    }

    public static void enableSessionTrackingForIdentity( String sessionSourceName )
    {
        // No method in this class clears identity tracking once it is enabled.
        LdapServerSupport.identitySessionTracking = true;
        LdapServerSupport.sessionSourceName = sessionSourceName;
    }

    private void updateSessionIdentifierControl( String sessionTrackingIdentifier )
    {
        // Java binds the && chain before ||, so identity tracking on its own installs the control,
        // even for protocol version 2, a null identifier or another server type. Without it, all
        // four conditions must hold.
        if( identitySessionTracking ||
            sessionSourceName != null &&
                getVersion() != 2 &&
                sessionTrackingIdentifier != null &&
                getLdapServerProfile().getServer().getType() == LdapServerProfile.Server.TYPE_DIRX )
        {
            String sessionSourceIp;
            try
            {
                // If the local host cannot be resolved, the control is built with a null source
                // IP.
                sessionSourceIp = InetAddress.getLocalHost().getHostAddress();
            }
            catch( UnknownHostException ex )
            {
                sessionSourceIp = null;
            }

            String formatOid = "1.3.6.1.4.1.21008.108.63.1.3";

            LDAPSessionIdentifierControl sessionControl;
            sessionControl = new LDAPSessionIdentifierControl( sessionSourceIp, sessionSourceName,
                formatOid, sessionTrackingIdentifier );

            try
            {
                // The option read here is handled as the array of server controls. A null array
                // gets the single session control set directly.
                LDAPControl[] serverControls = (LDAPControl[])ldapConnection.getOption( LDAPConnection.SERVERCONTROLS );
                if( serverControls != null )
                {
                    LDAPControl[] newControls = null;
                    for( int i = 0; i < serverControls.length; i++ )
                    {
                        // A control with this ID is replaced in a copy of the array. For example,
                        // controls [A, S, B] become [A, new S, B].
                        if( serverControls[i].getID().equals( "1.3.6.1.4.1.21008.108.63.1" ))
                        {
                            // Replace this control
                            newControls = new LDAPControl[serverControls.length];
                            System.arraycopy( serverControls, 0, newControls, 0,
                                serverControls.length );
                            newControls[i] = sessionControl;
                            break;
                        }
                    }
                    // Append this control
                    if( newControls == null )
                    {
                        // Without a match the session control is appended. For example, [A, B]
                        // becomes [A, B, new S].
                        newControls = new LDAPControl[serverControls.length + 1];
                        System.arraycopy( serverControls, 0,
                            newControls, 0, serverControls.length );
                        newControls[serverControls.length] = sessionControl;
                    }
                    ldapConnection.setOption( LDAPConnection.SERVERCONTROLS, newControls );
                }
                else
                {
                    ldapConnection.setOption( LDAPConnection.SERVERCONTROLS, sessionControl );
                }
            }
            catch( LDAPException ex )
            {
                ErrorLogger.exception(
                    "LdapServerSupport.updateSessionIdentifierControl()", ex );
            }
        }
        else
        {
            // Remove previously setup server control
            try
            {
                LDAPControl[] serverControls = (LDAPControl[])ldapConnection.getOption( LDAPConnection.SERVERCONTROLS );
                if( serverControls != null )
                {
                    for( int i = 0; i < serverControls.length; i++ )
                    {
                        if( serverControls[i].getID().equals( "1.3.6.1.4.1.21008.108.63.1" ))
                        {
                            LDAPControl[] newControls = null;
                            // Removes the matching control. For example, [A, S, B] with the match
                            // at index 1 becomes [A, B]. If it was the only control, the option is
                            // set to null.
                            if( serverControls.length > 1 )
                            {
                                newControls = new LDAPControl[serverControls.length - 1];
                                System.arraycopy( serverControls, 0, newControls, 0, i );
                                System.arraycopy( serverControls, i + 1, newControls, i, serverControls.length - i - 1 );
                            }
                            ldapConnection.setOption( LDAPConnection.SERVERCONTROLS, newControls );
                            break;
                        }
                    }
                }
            }
            catch( LDAPException ex )
            {
                ErrorLogger.exception(
                    "LdapServerSupport.updateSessionIdentifierControl()", ex );
            }
        }
    }

    public void showServerDialog( final Window owner )
    {
        // The connection state is captured before the dialog opens. The OK handler reconnects only
        // if it was connected then.
        final boolean wasConnected = isConnected();
        final LdapServerDialog dlg = LdapServerDialog.newDialog( owner );

        dlg.setLdapServerProfile( ldapServerProfile );

        if( changePolicyMap != null )
        {
            for( Iterator<Map.Entry<String,Boolean>> it = changePolicyMap.entrySet()
                .iterator(); it.hasNext(); )
            {
                Map.Entry<String, Boolean> e = it.next();

                boolean b = e.getValue().booleanValue();

                // Only entries set to false have an effect. A true entry leaves the fields
                // enabled.
                if( !b && CHANGE_POLICY_SERVER.equals( e.getKey() ))
                {
                    dlg.disableServerFields();
                }
                else if( !b && CHANGE_POLICY_BIND.equals( e.getKey() ))
                {
                    dlg.disableBindFields();
                }
                else if( !b && CHANGE_POLICY_CONN_OPTIONS.equals( e.getKey() ))
                {
                    dlg.disableConnOptionsFields();
                }
            }
        }

        dlg.setOKActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                //--- Compare host, port, ssl, version and base DN for changes
                LdapServerProfile newServerProfile = dlg.getLdapServerProfile();
                LdapServerProfileProvider provider = dlg.getProvider();

                LdapServerProfile.Server oldServer = ldapServerProfile.getServer();
                LdapServerProfile.Server newServer = newServerProfile.getServer();

                // A reconnect is needed only when the support was connected and host, port, SSL
                // port, SSL flag, version or base DN differ.
                if( wasConnected &&
                    (!Utilities.safeEquals( newServer.getHost(), oldServer.getHost() ) ||
                        newServer.getPort() != oldServer.getPort() ||
                        newServer.getSSLPort() != oldServer.getSSLPort() ||
                        newServer.getSSL() != oldServer.getSSL() ||
                        newServer.getVersion() != oldServer.getVersion() ||
                        !LdapDN.equals( newServer.getBaseDN(), oldServer.getBaseDN() )))
                {
                    // Reconnect with new settings
                    int lastAuthentication = LdapServerSupport.this.lastAuthentication;
                    String lastBindDN = LdapServerSupport.this.lastBindDN;
                    String lastBindPassword = LdapServerSupport.this.lastBindPassword;
                    String lastClientKeystore = LdapServerSupport.this.lastClientKeystore;
                    LdapServerProfile oldLdapServerProfile = LdapServerSupport.this.ldapServerProfile;

                    if( connect( dlg, newServerProfile,
                        LdapServerSupport.this.lastAuthentication,
                        LdapServerSupport.this.lastBindDN,
                        LdapServerSupport.this.lastBindPassword,
                        LdapServerSupport.this.lastClientKeystore ) <= 0 )
                    {
                        // If connect canceled or failed, restore the last bind settings
                        LdapServerSupport.this.lastAuthentication = lastAuthentication;
                        LdapServerSupport.this.lastBindDN = lastBindDN;
                        LdapServerSupport.this.lastBindPassword = lastBindPassword;
                        LdapServerSupport.this.lastClientKeystore = lastClientKeystore;
                        // The state is reset so that later accesses may try to connect again after
                        // this failure.
                        LdapServerSupport.this.connectionState = CONN_STATE_OK;

                        String message = BundleUtil.getString( LdapServerSupport.class,
                            "LdapServerSupport.continueServerProfileSave" );

                        // A confirm result of 1 abandons the save. The dialog stays open because
                        // doClose() is not called.
                        if( JMessageBox.showConfirmDialog( dlg, message, null,
                            JMessageBox.YES_NO_OPTION ) == JMessageBox.NO_OPTION )
                        {
                            return;
                        }
                    }

                    // Keep the previous server profile object
                    LdapServerSupport.this.ldapServerProfile = oldLdapServerProfile;
                }

                try
                {
                    if( ldapSchemaSupport != null )
                    {
                        ldapSchemaSupport.serverProfileChanged( newServerProfile );
                    }
                    LdapServerProfileManager.getDefault().storeServerProfile(
                        provider, newServerProfile );

                    updateConnectionOptions();
                    // Forces the hidden naming contexts to be rebuilt from the saved display
                    // options.
                    hiddenNamingContexts = null;
                    dlg.doClose( 1 );
                }
                catch( IOException ex )
                {
                    String message = LdapServerProfileManager.buildSaveFailedMessage(
                        newServerProfile, ex );
                    JMessageBox.showInformationDialog( dlg, message );
                    // If the profile cannot be saved, the connection is dropped.
                    disconnect();
                }
            }
        });
        dlg.show();
    }

    public void disconnect()
    {
        disconnect( true );
    }

    /**
     * Does nothing when not connected. Passing false keeps the cached root DSE, schema and control
     * support flags for the fast-connect path.
     */
    private void disconnect( boolean freeSchema )
    {
        if( !isConnected()) return;

        if( !EventQueue.isDispatchThread() )
        {
            throw new IllegalStateException( "Not called from the event dispatcher thread." );
        }

        // The last bind settings are cleared, so a connect after disconnect needs the profile or
        // the bind dialog again.
        lastAuthentication = LdapServerProfile.Bind.AUTH_UNKNOWN;
        lastBindDN = null;
        lastBindPassword = null;
        lastClientKeystore = null;

        if( freeSchema )
        {
            synchronized( this )
            {
                rootDSE = null;
                schema = null;

                ldapSchemaSupport = null;

                bRootDSELoaded = false;
                bSchemaFetched = false;

                virtualListViewSupported = -1;
                simplePagedResultsSupported = -1;
            }
        }

        // Filter servers are recreated on next use, which also drops any set through
        // setFilterServer().
        ldapFilterServerMap = null;
        try
        {
            // The idle handler may have dropped the socket already (breakConnection); 4.1 refuses
            // to disconnect a dropped connection.
            if( ldapConnection.isConnected() )
                ldapConnection.disconnect();
        }
        catch( LDAPException ex )
        {
            JMessageBox.showInformationDialog( null, ex.errorCodeToString( Locale.ENGLISH ));
        }
        // Clears a cancel or error state so the next access may connect again.
        connectionState = CONN_STATE_OK;
        setConnected( false );
    }

    public boolean isReadOnly()
    {
        int accessPolicy = ldapServerProfile.getBind().getAccessPolicy();
        // Policies other than 1 and 2 make access read-only only after an anonymous bind.
        switch( accessPolicy )
        {
            case LdapServerProfile.Bind.POLICY_READ_ONLY:
                // read only
                return true;
            case LdapServerProfile.Bind.POLICY_READ_WRITE:
                // read write
                return false;
            default:
                // read only, when bound anonymously
                return lastAuthentication == LdapServerProfile.Bind.AUTH_ANONYMOUS;
        }
    }

    public static boolean isSSLSupported()
    {
        try
        {
            // Creating an SSLException only checks that the SSL classes can be loaded.
            new SSLException( "dummy" );
            return true;
        }
        catch( NoClassDefFoundError ex )
        {
            return false;
        }
    }

    /**
     * Show a modal dialog to allow the user to change a password.
     *
     * @param owner component, that is used to determine the dialogs parent
     * @return true, when the password was changed, else false
     */
    public boolean showChangePasswordDialog( Window owner )
    {
        if( !connect() )
        {
            return false;
        }

        //--- Only for simple authentication
        if( getAuthentication() != LdapServerProfile.Bind.AUTH_SIMPLE )
        {
            return false;
        }

        LdapChangePasswordDialog dlg = LdapChangePasswordDialog.newDialog( owner );

        dlg.setLdapConnection( ldapConnection );
        dlg.setBindDN( lastBindDN );
        dlg.setBindPassword( lastBindPassword );
        dlg.show();
        if( dlg.getReturnStatus() == 1 )
        {
            lastBindPassword = dlg.getNewPassword();

            // Apply the changed password to the LDAPConnection too
            LDAPConnection conn = ldapConnection.getLDAPConnection();
            ldapConnection.authenticationPasswordChanged( lastBindPassword );
            return true;
        }
        return false;
    }

    /**
     * Get the server naming contexts from the root DSE.
     *
     * @return  the list of naming contexts or null
     */
    public String[] getServerNamingContexts()
    {
        return LdapUtil.getAttributeValues( getRootDSE(), "namingContexts" );
    }

    /**
     * Get the server supported controls from the root DSE.
     *
     * @return  the list of supported control OIDs or null
     */
    public String[] getServerSupportedControls()
    {
        return LdapUtil.getAttributeValues( getRootDSE(), "supportedControl" );
    }

    /**
     * Test if the server supports a control.
     *
     * @param control OID of the control to test for
     * @return true, if the server supports this control
     */
    public boolean isServerControlSupported( String control )
    {
        String supportedControls[] = getServerSupportedControls();
        if( supportedControls == null )
        {
            return false;
        }

        for( int i = 0; i < supportedControls.length; i++ )
        {
            if( control.equals( supportedControls[i] ))
            {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isVirtualListViewSupported()
    {
        // Caches -1, 0 or 1. The cache is reset by reloadRootDSE() and by a disconnect that frees
        // the schema. Reading the root DSE may trigger a connect.
        if( virtualListViewSupported < 0 )
        {
            // VLV request and response controls
            virtualListViewSupported =
                (isServerControlSupported( "2.16.840.1.113730.3.4.9" ) &&
                    isServerControlSupported( "2.16.840.1.113730.3.4.10" ))
                    ? 1 : 0;
        }
        return virtualListViewSupported != 0;
    }

    public synchronized boolean isSimplePagedResultsSupported()
    {
        // Caches -1, 0 or 1. The cache is reset by reloadRootDSE() and by a disconnect that frees
        // the schema.
        if( simplePagedResultsSupported < 0 )
        {
            simplePagedResultsSupported =
                isServerControlSupported(
                    "1.2.840.113556.1.4.319" ) ? 1 : 0;
        }
        return simplePagedResultsSupported != 0;
    }


    /**
     * Get the server supported ldap versions.
     *
     * @return  the versions (-1 for unparsable values) or null
     */
    public int[] getServerSupportedLDAPVersions()
    {
        String arr[] = LdapUtil.getAttributeValues( getRootDSE(), "supportedLDAPVersion" );
        if( arr == null )
        {
            return null;
        }

        // Unparsable values become -1. For example, ["2", "3", "v4"] becomes [2, 3, -1].
        int versions[] = new int[arr.length];
        for( int i = 0; i < arr.length; i++ )
        {
            try
            {
                versions[i] = Integer.parseInt( arr[i] );
            }
            catch( NumberFormatException ex )
            {
                versions[i] = -1;
            }
        }
        return versions;
    }

    /**
     * Get the root directory service entry
     *
     * @return  the root directory server entry
     */
    public synchronized LDAPEntry getRootDSE()
    {
        if( !bRootDSELoaded )
        {
            boolean schemaAnonymBound[] = new boolean[1];

            // Uses fast connect, which may bind anonymously just to read the root DSE and then
            // disconnect again.
            if( !isConnected() && !connect( 1, schemaAnonymBound ))
            {
                return null;
            }

            rootDSE = LdapUtil.readRootDSE( getLdapConnection() );

            bRootDSELoaded = true;

            if( schemaAnonymBound[0] )
            {
                // Disconnecting without freeing keeps the root DSE and schema just read from the
                // anonymous connection.
                disconnect( false );
            }
        }
        return rootDSE;
    }

    /**
     * Get the ldap schema.
     *
     * @return the ldap schema or null, when the schema could not be read
     */
    public synchronized LDAPSchema getLDAPSchema()
    {
        // This method is synchronized and may call connect(), which throws unless it runs on the
        // event dispatch thread. When not connected, it must be called from that thread.
        if( !bSchemaFetched )
        {
            boolean schemaAnonymBound[] = new boolean[1];

            if( !isConnected() && !connect( 1, schemaAnonymBound ))
            {
                return null;
            }

            LDAPEntry rootDSE = getRootDSE();

            schema = LdapUtil.readSchema( getLdapConnection(), rootDSE );
            if( schema == null && schemaAnonymBound[0] )
            {
                // The schema could not be read with the anonymous fast connect.
                // So we disconnect and reconnect with bind and try the read schema again.

                disconnect( false );

                if( !connect( 2, null ))
                {
                    return null;
                }
                schemaAnonymBound[0] = false;

                schema = LdapUtil.readSchema( getLdapConnection(), rootDSE );
            }
            // The fetched flag is set even when the schema is still null. Later calls then return
            // null without retrying, until reloadSchema() or a disconnect that frees the schema
            // resets the flag.
            bSchemaFetched = true;

            if( schemaAnonymBound[0] )
            {
                disconnect( false );
            }
        }
        return schema;
    }

    /**
     * Get an NodePropertyDescriptor for the property
     *
     * @param  propName  the property name
     * @return the NodePropertyDescriptor object or null
     */
    public NodePropertyDescriptor getSharedPropertyDescriptor( String propName )
    {
        return getSharedPropertyDescriptor( propName, false );
    }

    /**
     * Get an NodePropertyDescriptor for the property
     *
     * @param  propName  the property name
     * @param mandatory  mandatory flag passed to the schema support
     * @return the NodePropertyDescriptor object or null
     */
    public synchronized NodePropertyDescriptor getSharedPropertyDescriptor( String propName, boolean mandatory )
    {
        return getSchemaSupport().getSharedPropertyDescriptor( propName, mandatory );
    }

    /**
     * Get all NodePropertyDescriptors
     *
     * @return an array of  NodePropertyDescriptors
     */
    public synchronized NodePropertyDescriptor[] getSharedPropertyDescriptors()
    {
        return getSchemaSupport().getSharedPropertyDescriptors();
    }

    /**
     * Get the NodePropertyDescriptors for the specified object classes.
     *
     * @param     objectClasses  the object classes
     * @return a hash map of property descriptors
     */
    public synchronized HashMap<String,NodePropertyDescriptor>
    getSharedPropertyDescriptors( String[] objectClasses )
    {
        return getSchemaSupport().getSharedPropertyDescriptors( objectClasses );
    }

    private LdapSchemaSupport getSchemaSupport()
    {
        // Created on first use with the current profile. Reset by reloadSchema() and by a
        // disconnect that frees the schema.
        if( ldapSchemaSupport == null )
        {
            ldapSchemaSupport = new LdapSchemaSupport( getLDAPSchema() );
            ldapSchemaSupport.serverProfileChanged( ldapServerProfile );
        }
        return ldapSchemaSupport;
    }

    /**
     * Reload rootDSE
     */
    public void reloadRootDSE()
    {
        // Reloads only when connected. Otherwise the data is read on next access.
        if( !isConnected()) return;

        synchronized( this )
        {
            rootDSE = null;

            bRootDSELoaded = false;

            virtualListViewSupported = -1;
            simplePagedResultsSupported = -1;
        }

        getRootDSE();
    }

    /**
     * Reload ldap schema
     */
    public void reloadSchema()
    {
        if( !isConnected()) return;

        synchronized( this )
        {
            schema = null;

            ldapSchemaSupport = null;

            bSchemaFetched = false;
        }

        // Listeners are notified after the new schema is read, also when the read failed.
        getLDAPSchema();

        //--- Notify all ldap schema listeners
        fireLdapSchemaChanged();
    }

    private Settings getSettings()
    {
        try
        {
            // If the settings cannot be opened with true, they are opened again with false.
            return SettingsManager.getUserSettings( SETTINGS_NAME, true );
        }
        catch( IllegalStateException ex )
        {
            return SettingsManager.getUserSettings( SETTINGS_NAME, false );
        }
    }

    /**
     * Get the global entry node class
     *
     * @return the entry node class
     */
    public static Class<? extends LdapEntryNode> getGlobalEntryNodeClass()
    {
        return globalEntryNodeClass;
    }

    /**
     * Set the global entry node class used by entry nodes.
     *
     * @param cls entry node class: Is a subclass of {@link LdapEntryNode}
     */
    public static void setGlobalEntryNodeClass( Class<? extends LdapEntryNode> cls )
    {
        globalEntryNodeConstructor = checkEntryNodeClass( cls );
        globalEntryNodeClass = cls;
    }

    /**
     * Get the entry node class used by this server support
     *
     * @return the entry node class
     */
    public Class<? extends LdapEntryNode> getEntryNodeClass()
    {
        return entryNodeClass;
    }

    /**
     * Set the entry node class used by entry nodes of this server support.
     *
     * @param cls entry node class: Is a subclass of {@link LdapEntryNode}
     */
    public void setEntryNodeClass( Class<? extends LdapEntryNode> cls )
    {
        entryNodeConstructor = checkEntryNodeClass( cls );
        entryNodeClass = cls;
    }

    /**
     * Returns a constructor for an entry node class. If the class is not
     * suitable, it throws an exception.
     *
     * @param cls The entry node class
     * @return A constructor object
     */
    private static Constructor< ? extends LdapEntryNode> checkEntryNodeClass(
        Class< ? extends LdapEntryNode> cls )
    {
        if( !LdapEntryNode.class.isAssignableFrom( cls ))
        {
            throw new IllegalArgumentException(
                cls.getName() + " is not derived from LdapEntryNode" );
        }
        try
        {
            // getConstructor() finds public constructors only, so the (LdapServerSupport,
            // LDAPEntry) constructor must be public.
            return cls.getConstructor( entryNodeConstructorParameterTypes );
        }
        catch( NoSuchMethodException ex )
        {
            throw new IllegalArgumentException(
                cls.getName() + "( LdapServerSupport, LDAPEntry ) constructor needed" );
        }
    }

    /**
     * Create an entry node for specified entry.
     *
     * @param  entry  the {@link LDAPEntry}
     * @return entry node
     */
    public LdapEntryNode createEntryNode( LDAPEntry entry )
    {
        Class<? extends LdapEntryNode> cls = null;
        Constructor< ? extends LdapEntryNode> constructor = null;

        // Try to find a special node for this entry
        if( objectClass2entryNodeClassMap != null && entry != null )
        {
            String objectClasses[] = LdapUtil.getAttributeValues( entry, "objectclass" );
            if( objectClasses != null )
            {
                // The highest registered level wins, and ties keep the first object class found.
                // For example, "top" at level 0 and "person" at level 1 select the class
                // registered for "person".
                int highestLevel = -1;
                for( int i = 0; i < objectClasses.length; i++ )
                {
                    EntryClassInfo eci = objectClass2entryNodeClassMap.get(
                        objectClasses[i].toLowerCase() );
                    if( eci != null && eci.level > highestLevel )
                    {
                        highestLevel = eci.level;
                        cls = eci.cls;
                        constructor = eci.constructor;
                    }
                }
            }

            // If the entry has no DN, we may use the node registered for ""
            if( cls == null && entry.getDN() == null )
            {
                // The key "" is used only for entries without a DN.
                EntryClassInfo eci = objectClass2entryNodeClassMap.get( "" );
                if( eci != null )
                {
                    cls = eci.cls;
                    constructor = eci.constructor;
                }
            }
        }

        // If there is no entry node for such an object, use the default
        if( cls == null )
        {
            // Fallback order: the per-support class, then the global class, then plain
            // LdapEntryNode.
            if( entryNodeClass != null )
            {
                cls = entryNodeClass;
                constructor = entryNodeConstructor;
            }
            else if( globalEntryNodeClass != null )
            {
                cls = globalEntryNodeClass;
                constructor = globalEntryNodeConstructor;
            }
        }

        if( cls != null )
        {
            try
            {
                if( constructor == null )
                {
                    constructor = cls.getConstructor( entryNodeConstructorParameterTypes );
                }
                return constructor.newInstance( new Object[] { this, entry } );
            }
            catch( Exception ex )
            {
                ErrorLogger.exception( "Can't create entry node of class \"" +
                    cls.getName() + "\".", ex );
            }
        }

        return new LdapEntryNode( this, entry );
    }

    /**
     * Register an entry node class for an object class.
     *
     * @param  objectClass    the object class
     * @param  level          the level of the object class (inheritance)
     * @param  entryNodeClass the entry node class
     */
    public void registerEntryNodeClass( String objectClass, int level, Class<? extends LdapEntryNode> entryNodeClass )
    {
        if( objectClass2entryNodeClassMap == null )
        {
            objectClass2entryNodeClassMap = new HashMap<String, EntryClassInfo>();
        }
        EntryClassInfo eci = new EntryClassInfo();
        eci.level = level;
        eci.cls = entryNodeClass;
        eci.constructor = checkEntryNodeClass( entryNodeClass );
        // Keys are lower-cased, so lookups ignore case. Registering the same object class again
        // replaces the previous entry.
        objectClass2entryNodeClassMap.put( objectClass.toLowerCase(), eci );
    }

    /**
     * Unregister an entry node class for an object class.
     *
     * @param  objectClass    the object class
     */
    public void unregisterEntryNodeClass( String objectClass )
    {
        if( objectClass2entryNodeClassMap == null )
        {
            return;
        }
        objectClass2entryNodeClassMap.remove( objectClass.toLowerCase() );
    }

    /**
     * Returns the bind dialog class used to create a bind dialog. The default
     * class returned is <code>null</code>, indicating that no special class is
     * used.
     *
     * @return The bind dialog class.
     */
    public Class<? extends LdapBindDialog> getBindDialogClass()
    {
        return bindDialogClass;
    }

    /**
     * Sets the bind dialog class used to create a bind dialog. The class must
     * be derived from LdapBindDialog and needs constructors with Dialog and
     * Frame arguments.
     *
     * @param cls The bind dialog class.
     */
    public void setBindDialogClass( Class<? extends LdapBindDialog> cls )
    {
        // Both constructors are required because createBindDialog() chooses one by the type of the
        // owner window.
        if( !LdapBindDialog.class.isAssignableFrom( cls ))
        {
            throw new IllegalArgumentException(
                cls.getName() + " is not derived from LdapBindDialog" );
        }
        try
        {
            cls.getConstructor( new Class<?>[] { Dialog.class } );
        }
        catch( NoSuchMethodException ex )
        {
            throw new IllegalArgumentException(
                cls.getName() + "( Dialog ) constructor needed" );
        }
        try
        {
            cls.getConstructor( new Class<?>[] { Frame.class } );
        }
        catch( NoSuchMethodException ex )
        {
            throw new IllegalArgumentException(
                cls.getName() + "( Frame ) constructor needed" );
        }
        bindDialogClass = cls;
    }

    /**
     * Create a bind dialog. This may be the default dialog or the dialog set
     * via setBindDialogClass().
     *
     * @param owner the dialog owner
     * @return the new bind dialog
     */
    private LdapBindDialog createBindDialog( Window owner )
    {
        if( bindDialogClass != null )
        {
            owner = JBaseDialog.ownerWindowForComponent( owner );
            try
            {
                // A Dialog owner uses the Dialog constructor; any other owner uses the Frame
                // constructor.
                Constructor< ? extends LdapBindDialog> constructor =
                    bindDialogClass.getConstructor(
                    new Class[] { owner instanceof Dialog ? Dialog.class : Frame.class } );
                return constructor.newInstance( new Object[] { owner } );
            }
            catch( Exception ex )
            {
                // On failure the default dialog is created instead.
                ErrorLogger.exception( "Can't create bind dialog of class \"" +
                    bindDialogClass.getName() + "\".", ex );
            }
        }
        // Create default dialog
        return LdapBindDialog.newDialog( owner );
    }

    /**
     * Sets the change policy for a dialog field or area of fields.
     *
     * @param policy  The policy could be one of:
     *                CHANGE_POLICY_SERVER
     *                CHANGE_POLICY_BIND
     *                CHANGE_POLICY_CONN_OPTIONS
     * @param enable  If true, the area or field can be changed by the user,
     *                when false it cannot.
     */
    public void setChangePolicy( String policy, boolean enable )
    {
        if( changePolicyMap == null )
        {
            changePolicyMap = new HashMap<String,Boolean>();
        }
        changePolicyMap.put( policy, enable );
    }

    /**
     * Get an user defined client property with the specified key.
     *
     * @param key The key to search for.
     * @return The associated value or null, if no value found.
     */
    public Object getClientProperty( Object key )
    {
        if( clientProperties == null )
        {
            return null;
        }
        return clientProperties.get( key );
    }

    /**
     * Set an user defined client property. A null value removes the key.
     *
     * @param key The key to associate
     * @param value The value of the associated key
     */
    public void setClientProperty( Object key, Object value )
    {
        if( clientProperties == null )
        {
            clientProperties = new HashMap<Object,Object>();
        }
        if( value != null )
        {
            clientProperties.put( key, value );
        }
        else
        {
            clientProperties.remove( key );
        }
    }

    /**
     * Tests if the specified attribute is available in the current
     * schema of the server or it is a "*" or "+". This method does not test, if
     * the object class, that contains the attribute is available.
     *
     * @param  ldapAttribute  name of the attribute to test
     * @return true, when the attribute is available, false, when not
     */
    public boolean isAttributeAvailable( String ldapAttribute )
    {
        if( ldapAttribute.equals( "*" ) || ldapAttribute.equals( "+" ))
        {
            return true;
        }

        LDAPSchema ldapSchema = getLDAPSchema();

        // Without a schema no attribute is available
        if( ldapSchema == null )
        {
            return false;
        }
        return ldapSchema.getAttribute( ldapAttribute ) != null;
    }

    /**
     * Removes all attributes from an array, which are not known as attribute
     * types in the ldap schema.
     *
     * @param attrs array of attribute names
     * @return the array itself, when all are available, else a new array
     */
    public String[] stripUnavailableAttrs( String[] attrs )
    {
        // "*" and "+" are always kept, and without a schema everything else is dropped. For
        // example, ["cn", "foo", "*"] with "foo" unknown becomes ["cn", "*"].
        if( null == attrs ) return attrs;
        int availCount = 0;

        for( int i = 0; i < attrs.length; i++ )
        {
            if( isAttributeAvailable( attrs[i] ))
            {
                availCount++;
            }
        }
        // All have been found
        if( availCount == attrs.length )
        {
            return attrs;
        }

        // Each attribute is checked a second time here to fill the smaller array.
        String attrs2[] = new String[availCount];
        int j = 0;
        for( int i = 0; i < attrs.length; i++ )
        {
            if( isAttributeAvailable( attrs[i] ))
            {
                attrs2[j++] = attrs[i];
            }
        }
        return attrs2;
    }

    /**
     * Check if the naming context is hidden by server profile definitions.
     *
     * @param namingContext The naming context to test for hiding.
     * @return true, when this naming context should be hidden.
     */
    public boolean isNamingContextHidden( String namingContext )
    {
        // The list is built once from the ';'-separated profile value, normalized and lower-cased,
        // e.g. "o=a;o=b" gives two entries. It is rebuilt after the server dialog saves.
        if( hiddenNamingContexts == null )
        {
            hiddenNamingContexts = new HashSet<String>();

            String value = ldapServerProfile.getDisplayOptions().getHiddenNamingContexts();

            String values[] = Utilities.string2array( value, ";" );
            if( values != null )
            {
                for( String string : values )
                {
                    hiddenNamingContexts.add( LdapDN.normalize(string )
                        .toLowerCase());
                }
            }
        }

        // Shortcut for calls when we have no hidden naming contexts
        if( hiddenNamingContexts.isEmpty() )
        {
            return false;
        }

        return hiddenNamingContexts.contains( LdapDN.normalize(namingContext )
            .toLowerCase());
    }

    /**
     * Tests, if the specified object class is hidden.
     *
     * @param ldapObjectClass name of the ldap object class to be tested
     * @return true, when ldapObjectClass must be hidden, else false
     */
    public boolean isObjectClassHidden( String ldapObjectClass )
    {
        return getSchemaSupport().isObjectClassHidden( ldapObjectClass );
    }

    /**
     * Tests, if the specified attribute is hidden.
     *
     * @param  ldapAttribute  name of the attribute to be tested
     * @return true, when the attribute is hidden.
     */
    public boolean isAttributeHidden( String ldapAttribute )
    {
        return getSchemaSupport().isAttributeHidden( ldapAttribute );
    }

    /**
     * Get an LdapFilterServer for the current view.
     *
     * @return LdapFilterServer
     */
    public LdapFilterServer getFilterServer()
    {
        initFilterServers();
        String filterID = getFilterServerID();
        LdapFilterServer ldapFilterServer = ldapFilterServerMap.get( filterID );
        if( ldapFilterServer == null )
        {
            // An unknown filter ID falls back to the "raw" filter server.
            ldapFilterServer = ldapFilterServerMap.get( "raw" );
        }
        return ldapFilterServer;
    }

    /**
     * Set the filter server for views without an assigned filter.
     *
     * @param ldapFilterServer the filter
     */
    public void setFilterServer( LdapFilterServer ldapFilterServer )
    {
        setFilterServer( null, ldapFilterServer );
    }

    public LdapFilterServer getFilterServer( String filterID )
    {
        initFilterServers();
        return ldapFilterServerMap.get( filterID );
    }

    /**
     * Set the filter server for this ldap server support. If the ID is null,
     * the filter is used as filter for views without an assigned filter.
     *
     * @param filterID         the filter ID
     * @param ldapFilterServer the filter
     */
    public void setFilterServer( String filterID, LdapFilterServer ldapFilterServer )
    {
        // "raw" is reserved, so the fallback filter server cannot be replaced.
        if( "raw".equals( filterID ))
        {
            throw new IllegalArgumentException();
        }

        initFilterServers();
        ldapFilterServerMap.put( filterID, ldapFilterServer );
    }

    /**
     * Get the filter object class array.
     *
     * @return array of LdapFilterObjectClasses
     */
    public LdapFilterObjectClass[] getFilterObjectClasses()
    {
        return getSchemaSupport().getFilterObjectClasses();
    }

    private void initFilterServers()
    {
        // If the map exists, we have initialized already
        if( ldapFilterServerMap != null )
        {
            return;
        }

        // The default (null) key and "raw" share one simple filter server.
        ldapFilterServerMap = new HashMap<String, LdapFilterServer>();
        LdapSimpleFilterServer simpleFilterServer = new LdapSimpleFilterServer( this );
        // Connect this filter server with the default filter
        ldapFilterServerMap.put( null, simpleFilterServer );
        // Connect this filter server with the "raw" named filter
        ldapFilterServerMap.put( "raw", simpleFilterServer );
    }


    /**
     * Get a filterID depending on the active view and view group.
     * This may return null for the default filter.
     *
     * @return filterID
     */
    private String getFilterServerID()
    {
        Profile profile = TopManager.getDefault().getProfileManager().getActiveProfile();
        if( profile == null )
        {
            return null;
        }

        Views views = profile.getViews();
        if( views == null )
        {
            return null;
        }

        // A filter set on the active view takes precedence over the one on the active view group.
        View activeView = views.getActiveView();
        if( activeView != null )
        {
            String filterName = activeView.getPropertyString( "filterServer" );
            if( filterName != null )
            {
                return filterName;
            }
        }

        ViewGroup activeViewGroup = views.getActiveViewGroup();
        if( activeViewGroup != null )
        {
            String filterName = activeViewGroup.getPropertyString( "filterServer" );
            if( filterName != null )
            {
                return filterName;
            }
        }

        return null;
    }

    private static class EntryClassInfo
    {
        int level;
        Class<? extends LdapEntryNode> cls;
        Constructor< ? extends LdapEntryNode> constructor;
    }

    /**
     * Cyclically checks all existing connections and disconnect them,
     * if they have been idle for the specified amount of time. The idle
     * time may be configured for each connection in the connection options.
     */
    private static class ConnectionIdleHandler implements ActionListener
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            // This quick empty check runs without the lock; the loop below takes it.
            if( ldapServerSupports.isEmpty())
            {
                return;
            }

            long now = System.currentTimeMillis();

            synchronized( ldapServerSupports )
            {
                for( Iterator it = ldapServerSupports.keySet().iterator(); it.hasNext(); )
                {
                    LdapServerSupport lss = (LdapServerSupport)it.next();

                    int connectionIdleTime = lss.getLdapServerProfile()
                        .getConnOptions().getConnectionIdleTime();
                    // An idle time of 0 disables the idle check for that connection.
                    if( connectionIdleTime == 0 )
                    {
                        continue;
                    }
                    LdapConnection ldc = lss.getLdapConnection();
                    long lastOpTime = ldc.getLastOpTime();
                    // A lastOpTime of 0 is skipped. The profile value is multiplied by 1000, so
                    // 300 means 300000 after the last operation.
                    if( lastOpTime != 0 && lastOpTime + connectionIdleTime * 1000 < now )
                    {
                        if( ldc.isConnected())
                        {
                            LdapTrace.disconnect( ldc.getLDAPConnection() );
                            // Break the connection now; the next operation connects again
                            ldc.breakConnection();
                        }
                    }
                }
            }
        }
    }

    /**
     * After the user selects the Refresh action, we reset any canceled
     * state. This makes it easy to retry a canceled connect.
     */
    private static class RefreshActionHook implements TopComponentActionHook
    {
        @Override
        public boolean isInterested( TopComponent activated )
        {
            // We are always interested
            return true;
        }

        @Override
        public boolean enable( TopComponent activated ) throws NotInterestedException
        {
            // Always declines, so this hook does not influence whether the action is enabled.
            throw new NotInterestedException();
        }

        @Override
        public void performAction( ActionEvent e, TopComponent activated )
            throws NotInterestedException
        {
            resetCanceledStates();

            // Resets the canceled states, then declines like enable() does.
            throw new NotInterestedException();
        }

    }
}
