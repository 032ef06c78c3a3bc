package siemens.DirXjdiscover.api.ldap.profiles;

import com.siemens.dirxcommon.crypto.Scrambler;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.xml.XmlMapping;
import siemens.DirXjdiscover.api.xml.XmlReader;
import siemens.DirXjdiscover.api.xml.XmlSerializable;
import siemens.DirXjdiscover.api.xml.XmlWriter;

/**
 * Represents a LDAP server profile. Usually an instance of the
 * <code>LdapServerProfile</code> class is obtained from a profile manager
 * ({@link LdapServerProfileManager}). This instance may then be modified
 * by your code.
 * 
 * @see LdapServerProfileManager
 * @see LdapServerProfileProvider
 */
public class LdapServerProfile implements XmlSerializable {

    private LdapServerProfileManager manager;
    private LdapServerProfileProvider provider;
    private LdapServerProfileInfo profileInfo;

    private String displayName;
    private String description;
    private String color;
    private String serverGroup;

    private Server server = new Server();
    private Bind bind = new Bind();
    private ConnOptions connOptions = new ConnOptions();
    private DisplayOptions displayOptions = new DisplayOptions();
    private PasswordManagementOptions passwordManagementOptions = new PasswordManagementOptions();
 
    private static HashMap extensionRegistry;
    private HashMap extensions;


    /**
     * Constructs a new LdapServerProfile.  The <code>profileManager</code>
     * is initialized to null.
     */
    public LdapServerProfile() {
        this((LdapServerProfileManager) null);
    }

    /**
     * Constructs a new LdapServerProfile
     * 
     * @param profileManager
     *            The profile manager
     */
    public LdapServerProfile(LdapServerProfileManager profileManager) {

        this.manager = profileManager;
    }

    /**
     * Constructs a new LdapServerProfile as a copy of another one.
     * 
     * @param other
     *            The object to copy
     */
    public LdapServerProfile(LdapServerProfile other) {
        // the copy constructor does not make a new profile file, it
        // just (shallow) copies the current internal state (provider,
        // profileInfo)

        this(other, false);
    }

    /**
     * Constructs a new LdapServerProfile as a copy of another one. If parameter
     * <code>newProfileFile</code> is set to true, the new instance represents a
     * new profile file. This means that the properties (<code>provider</code>
     * and <code>profileInfo</code>) are unassigned.
     * 
     * @param other
     *            The object to copy
     * @param newProfileFile
     *            Indicates whether to create a new profile info file or not.
     */
    public LdapServerProfile(LdapServerProfile other, boolean newProfileFile) {
        // copies the current internal state (provider, profileInfo) as well
        copy(other);

        // explicitly make a new profile info file by removing internal state
        if (newProfileFile) {
            this.provider = null;
            this.profileInfo = null;
        }
    }

    /**
     * Copies the content of the <code>other</code> LdapServerProfile to this
     * one. The nested option objects and extensions are copied by value, not
     * just by reference.
     * 
     * @param other
     *            The object to copy.
     */
    public void copy(LdapServerProfile other) {

        this.manager = other.manager;
        this.provider = other.provider;
        this.profileInfo = other.profileInfo;

        this.displayName = other.displayName;
        this.description = other.description;
        this.color = other.color;
        this.serverGroup = other.serverGroup;

        server.copy(other.server);
        bind.copy(other.bind);
        connOptions.copy(other.connOptions);
        displayOptions.copy(other.displayOptions);
        passwordManagementOptions.copy(other.passwordManagementOptions);

        // go through all extensions of other profile and invoke their copy
        // constructors
        if (other.extensions != null) {
            this.extensions = new HashMap();

            Object[] exts = other.extensions.entrySet().toArray();
            for (int i = 0; i < exts.length; i++) {
                String extName = (String) (((Map.Entry) exts[i]).getKey());
                Object ext = ((Map.Entry) exts[i]).getValue();
                try {
                    // call the copy constructor
                    Class extClass = ext.getClass();
                    Constructor copyConstructor = extClass.getConstructor(extClass);
                    Object clonedExt = copyConstructor.newInstance(ext);
                    this.extensions.put(extName, clonedExt);
                } catch (Exception ex) {
                    ErrorLogger.exception("Can't clone server profile \""
                            + (other.profileInfo != null ? other.profileInfo.getName() : null)
                            + "\" (provider \"" + (other.provider != null ? other.provider.getName() : null)
                            + "\").", ex);
                }
            }
        } else {
            extensions = null;
        }
    }

    /**
     * Returns the manager of this server profile.
     * 
     * @return The profile manager
     */
    public LdapServerProfileManager getManager() {
        return this.manager;
    }

    /**
     * Sets the manager for this server profile.
     * 
     * @param manager
     *            The profile manager
     */
    void setManager(LdapServerProfileManager manager) {
        this.manager = manager;
    }

    /**
     * Returns the provider of this server profile.
     * 
     * @return The profile provider
     */
    public LdapServerProfileProvider getProvider() {
        return this.provider;
    }

    /**
     * Sets the provider of this server profile.
     * 
     * @param provider
     *            The profile provider
     */
    void setProvider(LdapServerProfileProvider provider) {
        this.provider = provider;
    }

    /**
     * Returns the fully qualified name of this LdapServerProfile.
     * 
     * @return The name
     */
    public String getName() {
        return this.provider == null || this.profileInfo == null ?
                null :
                LdapServerProfileManager.buildFullName(this.provider.getName(), profileInfo.getName());
    }

    /**
     * Gets the profile info of this server profile.
     * 
     * @return The profile info
     */
    LdapServerProfileInfo getProfileInfo() {
        return this.profileInfo;
    }

    /**
     * Sets the profile info for this server profile.
     * 
     * @param profileInfo
     *            The profile info file
     */
    void setProfileInfo(LdapServerProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    /**
     * Returns the displayName of this LdapServerProfile. This name is meant to
     * be presented to a user. Return value is null if not set.
     * 
     * @return The display name
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Sets the displayName of this LdapServerProfile. This name is meant to be
     * presented to a user.
     * 
     * @param displayName
     *            The display name to be set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the extendedDisplayName of this LdapServerProfile. This is a
     * displayName extended with the host name and port, as in
     * "displayName (host:port)". If there is no displayName, the host name is
     * used in its place. If there is neither displayName nor host name,
     * null is returned.
     * 
     * @return The extended display named
     */
    public String getExtendedDisplayName() {

        String displayName = getDisplayName();
        String host = this.server.getHost();

        if (displayName == null && host == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer(50);

        buf.append(displayName != null ? displayName : host);

        if (host != null) {
            buf.append(" (");

            if (host.indexOf(' ') < 0 && host.indexOf(':') < 0) {
                // Only one host specified, no port -> append server host and
                // port
                buf.append(this.server.getHost());
                buf.append(':');
                buf.append(this.server.getSSL() ? this.server.getSSLPort() : this.server.getPort());
            } else {
                // several hosts or explicit ports: append the default port
                // to each host that has none
                boolean addSpace = false;
                StringTokenizer st = new StringTokenizer(host);
                while (st.hasMoreTokens()) {
                    String s = st.nextToken();
                    if (addSpace) {
                        buf.append(' ');
                    } else {
                        addSpace = true;
                    }
                    buf.append(s);
                    if (s.indexOf(':') <= 0) {
                        buf.append(':');
                        buf.append(this.server.getSSL() ? this.server.getSSLPort() : this.server.getPort());
                    }
                }
            }
            buf.append(')');

        }

        return buf.toString();
    }

    /**
     * Returns the description of this LdapServerProfile. Return value is null
     * if not set.
     * 
     * @return The description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the description of this LdapServerProfile.
     * 
     * @param description
     *            The description to be set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @return The color.
     */
    public String getColor() {
        return this.color;
    }

    /**
     * Sets the color.
     * 
     * @param color
     *            The color to be set
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns the name of the server group to which this server belongs.
     * 
     * @return The name of the server group
     */
    public String getServerGroup() {
        return this.serverGroup;
    }

    /**
     * Sets the server group for this server.
     * 
     * @param serverGroup
     *            The name of the server group
     */
    public void setServerGroup(String serverGroup) {
        this.serverGroup = serverGroup;
    }

    /**
     * Returns the server profile server.
     * 
     * @return The server
     */
    public Server getServer() {
        return this.server;
    }

    /**
     * Sets the server profile server.
     * 
     * @param server
     *            The server
     */
    public void setServer(Server server) {
        this.server = server;
    }

    /**
     * Returns the server binding.
     * 
     * @return The binding
     */
    public Bind getBind() {
        return this.bind;
    }

    /**
     * Sets the binding.
     * 
     * @param bind
     *            The binding
     */
    public void setBind(Bind bind) {
        this.bind = bind;
    }

    /**
     * Returns the connection options.
     * 
     * @return The connection options
     */
    public ConnOptions getConnOptions() {
        return this.connOptions;
    }

    /**
     * Sets the connection options.
     * 
     * @param connOptions
     *            The connection options to be set
     */
    public void setConnOptions(ConnOptions connOptions) {
        this.connOptions = connOptions;
    }

    /**
     * Returns the display options.
     * 
     * @return The display options
     */
    public DisplayOptions getDisplayOptions() {
        return this.displayOptions;
    }

    /**
     * Sets the display options.
     * 
     * @param displayOptions
     *            The display options
     */
    public void setDisplayOptions(DisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    /**
     * Returns the Password Management options.
     * 
     * @return The password management options
     */
    public PasswordManagementOptions getPasswordManagementOptions() {
        return this.passwordManagementOptions;
    }

    /**
     * Sets the Password Management options.
     * 
     * @param passwordManagementOptions
     *            The password management options
     */
    public void setPasswordManagementOptions(PasswordManagementOptions passwordManagementOptions) {
        this.passwordManagementOptions = passwordManagementOptions;
    }

    /**
     * Read-Only property
     * @return The read only property
     */
    public boolean isReadOnly() {
        return this.provider != null && this.provider.isReadOnly() || this.profileInfo != null
                && this.profileInfo.isReadOnly();
    }

    /**
     * Registers a class of extension information with a certain schema.
     * 
     * @param profilenodeName
     *            The name of the xml node used as identifier for this
     *            extension. The name should be used for storing/retrieving
     *            content into a ProfileInfo node.
     * @param profileExtensionClass
     *            The class to be used as implementation of the extension.
     * @throws IllegalArgumentException
     *             Thrown if the class does not meet the minimal requirements
     *             (implements <code>XmlSerializable</code>, has a public empty
     *             constructor and a public copy constructor).
     */
    public static void registerExtension(String profilenodeName, Class profileExtensionClass) {

        checkExtensionClass(profileExtensionClass);

        if (extensionRegistry == null) {
            extensionRegistry = new HashMap();
        }
        extensionRegistry.put(profilenodeName, profileExtensionClass);
    }

    /**
     * Checks the extension class.
     * 
     * @param cls
     *            The checked class
     * @throws IllegalArgumentException
     */
    private static void checkExtensionClass(Class cls) throws IllegalArgumentException {

        if (!XmlSerializable.class.isAssignableFrom(cls)) {
            throw (new IllegalArgumentException(cls.getName() + " must implement interface XmlSerializable"));
        }

        // look for public empty construction
        try {
            cls.getConstructor((Class[]) null);
        } catch (NoSuchMethodException ex) {
            throw (new IllegalArgumentException(cls.getName() + " must have a public empty constructor"));
        }

        try {
            cls.getConstructor(new Class[] {cls });
        } catch (NoSuchMethodException ex) {
            throw (new IllegalArgumentException(cls.getName() + " must have a public copy constructor"));
        }
    }

    /**
     * Retrieves the extension information stored under the specified
     * <code>profilnodeName</code>, or null if no extension is set with this
     * name.
     * 
     * @param profilnodeName
     *            The name of the profile extension used for storing the
     *            extension information. It should be the same as the one passed
     *            to {@link #registerExtension}.
     * 
     * @return The extension object (class must have been previously registered)
     * @see #registerExtension
     */
    public Object getExtension(String profilnodeName) {
        return this.extensions != null ? this.extensions.get(profilnodeName) : null;
    }

    /**
     * Sets the extension information for the specified - with previously
     * registered - <code>profileNodeName</code>. If the object is null, the
     * extension is removed in this profile.
     * 
     * @param profilenodeName
     *            The name of the profile extension used for storing the
     *            extension information. It should be the same as the one passed
     *            to {@link #registerExtension}.
     * @param extension
     *            The extension object (class must have been previously
     *            registered).
     * 
     * @see #registerExtension
     */
    public void setExtension(String profilenodeName, Object extension) {

        if (extension != null) {
            checkExtensionClass(extension.getClass());
        }

        if (this.extensions == null) {
            this.extensions = new java.util.HashMap();
        }

        if (extension != null) {
            this.extensions.put(profilenodeName, extension);
        } else {
            this.extensions.remove(profilenodeName);
        }
    }

    /**
     * Reads the object from the XmlReader.
     * 
     * @param reader
     *            The xml reader from which to read.
     */
    public void readObject(XmlReader reader) {

        reader.checkElementName("serverprofile");

        this.displayName = reader.getAttribute("displayName");
        this.description = reader.getAttribute("description");
        this.color = reader.getAttribute("color");
        this.serverGroup = reader.getAttribute("serverGroup");

        int buildInCount = 6; // number of subnode names listed in name2classMap below
        int extCount = extensionRegistry != null ? extensionRegistry.size() : 0;
        Object[][] name2classMap = new Object[buildInCount + extCount][];
        name2classMap[0] = new Object[] {"server", Server.class };
        name2classMap[1] = new Object[] {"bind", Bind.class };
        name2classMap[2] = new Object[] {"connectionoptions", ConnOptions.class };
        name2classMap[3] = new Object[] {"displayoptions", DisplayOptions.class };
        name2classMap[4] = new Object[] {"passwordmanagementoptions", PasswordManagementOptions.class };
        name2classMap[5] = new Object[] {"dirxrpc", DirXrpcProfileExtension.class };
        
        if (extensionRegistry != null) {
            Object[] exts = extensionRegistry.entrySet().toArray();
            for (int i = 0; i < exts.length; i++) {
                String extName = (String) (((Map.Entry) exts[i]).getKey());
                Class extClass = (Class) ((Map.Entry) exts[i]).getValue();
                name2classMap[i + buildInCount] = new Object[] {extName, extClass };
            }
        }

        reader.setChildElements(name2classMap);
    }

    /**
     * Writes the object to the XmlWriter.
     * 
     * @param writer
     *            The xml writer to use for writing the server profile.
     * @param objectName
     *            The object name to use for the serialization.
     */
    public void writeObject(XmlWriter writer, String objectName) {

        writer.openTag(objectName);
        writer.printAttribute("displayName", this.displayName);
        writer.printAttribute("description", this.description);
        writer.printAttribute("color", this.color);
        writer.printAttribute("serverGroup", this.serverGroup);
        writer.closeTag();

        this.server.writeObject(writer, "server");
        this.bind.writeObject(writer, "bind");
        this.connOptions.writeObject(writer, "connectionoptions");
        this.displayOptions.writeObject(writer, "displayoptions");
        this.passwordManagementOptions.writeObject(writer, "passwordmanagementoptions");
        
        if (this.extensions != null) {
            Object[] exts = this.extensions.entrySet().toArray();
            for (int i = 0; i < exts.length; i++) {
                String extName = (String) (((Map.Entry) exts[i]).getKey());
                Object ext = ((Map.Entry) exts[i]).getValue();
                ((XmlSerializable) ext).writeObject(writer, extName);
            }
        }

        writer.endTag(objectName);
    }

    // Nested classes

    public static class Server implements XmlSerializable {

        public static final int TYPE_OTHER = 0;
        public static final int TYPE_DIRX = 1;
        public static final int TYPE_DIRX_EE = 2;

        public static final int DEFAULT_PORT = 389;
        public static final int DEFAULT_SSL_PORT = 636;
        public static final boolean DEFAULT_SSL = false;
        public static final int DEFAULT_VERSION = 3;
        public static final int DEFAULT_TYPE = TYPE_OTHER;

        public static final XmlMapping.Int typeMap[] = {new XmlMapping.Int("other", TYPE_OTHER),
                new XmlMapping.Int("dirx", TYPE_DIRX),
                // keep "dirxee" as alias for "dirx"
                new XmlMapping.Int("dirxee", TYPE_DIRX),};

        private String host;
        private int port = DEFAULT_PORT;
        private int sslPort = DEFAULT_SSL_PORT;
        private boolean ssl = DEFAULT_SSL;
        private int version = DEFAULT_VERSION;
        private String baseDN;
        private int type = DEFAULT_TYPE;

        /**
         * Constructs a new, empty Server.
         */
        public Server() {
        }

        /**
         * Constructs a new Server as a copy of another one.
         * 
         * @param other
         *            The other server
         */
        public Server(Server other) {
            copy(other);
        }

        /**
         * Copies another Server.
         * 
         * @param other
         *            The server to copy
         */
        public void copy(Server other) {
            this.host = other.host;
            this.port = other.port;
            this.sslPort = other.sslPort;
            this.ssl = other.ssl;
            this.version = other.version;
            this.baseDN = other.baseDN;
            this.type = other.type;
        }

        /**
         * Gets the profile host.
         * 
         * @return the profile host
         */
        public String getHost() {
            return this.host;
        }

        /**
         * Sets the profile host.
         * 
         * @param host
         *            The host to be set
         */
        public void setHost(String host) {
            this.host = host;
        }

        /**
         * Gets the port number.
         * @return The port number
         */
        public int getPort() {
            return this.port;
        }

        /**
         * Sets the port number.
         * 
         * @param port
         *            The port number to be set
         */
        public void setPort(int port) {
            this.port = port;
        }

        /**
         * Gets the SSL port number.
         * 
         * @return The SSL port number
         */
        public int getSSLPort() {
            return this.sslPort;
        }

        /**
         * Sets the SSL port number.
         * 
         * @param sslPort
         *            The SSL port number to set
         */
        public void setSSLPort(int sslPort) {
            this.sslPort = sslPort;
        }

        /**
         * Indicates whether SSL connection is to be used.
         * 
         * @return True if SSL connections are to be used.
         */
        public boolean getSSL() {
            return this.ssl;
        }

        /**
         * Sets whether SSL connection is to be used.
         * 
         * @param ssl
         *            Indicates whether SSL connection is to be used
         */
        public void setSSL(boolean ssl) {
            this.ssl = ssl;
        }

        /**
         * Gets the protocol version.
         * 
         * @return The protocol version
         */
        public int getVersion() {
            return this.version;
        }

        /**
         * Sets the protocol version.
         * 
         * @param version
         *            The protocol version to set
         */
        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * Gets the base DN.
         */
        public String getBaseDN() {
            return this.baseDN;
        }

        /**
         * Sets the Base DN.
         * 
         * @param baseDN
         *            The base DN to set
         */
        public void setBaseDN(String baseDN) {
            this.baseDN = baseDN;
        }

        /**
         * Gets the server type.
         * 
         * @return The server type
         */
        public int getType() {
            return this.type;
        }

        /**
         * Sets the server type.
         * 
         * @param type
         *            The server type
         */
        public void setType(int type) {
            this.type = type;
        }

        /**
         * Reads the object from the XmlReader.
         * 
         * @param reader
         *            The xml reader to use for reading the object
         */
        public void readObject(XmlReader reader) {

            reader.checkParent(LdapServerProfile.class);
            reader.checkElementName("server");
            this.host = reader.getAttribute("host");
            this.port = reader.getAttribute("port", DEFAULT_PORT);
            this.sslPort = reader.getAttribute("sslPort", DEFAULT_SSL_PORT);
            this.ssl = reader.getAttribute("ssl", DEFAULT_SSL);
            this.version = reader.getAttribute("version", DEFAULT_VERSION);
            this.baseDN = reader.getAttribute("baseDN");
            this.type = reader.getAttribute("type", DEFAULT_TYPE, typeMap);

            // store this object in parent object
            Object parent = reader.getParent();
            ((LdapServerProfile) parent).setServer(this);
        }

        /**
         * Writes the object to the XmlWriter.
         * 
         * @param writer
         *            The xml writer to use for writing the server profile.
         * @param objectName
         *            The object name to use for the serialization.
         */
        public void writeObject(XmlWriter writer, String objectName) {

            writer.openTag(objectName);
            writer.printAttribute("host", this.host);
            writer.printAttribute("port", this.port, DEFAULT_PORT);
            writer.printAttribute("sslPort", this.sslPort, DEFAULT_SSL_PORT);
            writer.printAttribute("ssl", this.ssl, DEFAULT_SSL);
            writer.printAttribute("version", this.version, DEFAULT_VERSION);
            writer.printAttribute("baseDN", this.baseDN);
            writer.printAttribute("type", this.type, DEFAULT_TYPE, typeMap);
            writer.endTag();
        }
    }

    public static class Bind implements XmlSerializable {

        public static final int AUTH_UNKNOWN = 0;
        public static final int AUTH_ANONYMOUS = 1;
        public static final int AUTH_SIMPLE = 2;
        public static final int AUTH_SASL_EXTERNAL = 3;

        public static final int POLICY_AUTO = 0;
        public static final int POLICY_READ_ONLY = 1;
        public static final int POLICY_READ_WRITE = 2;

        public static final int DEFAULT_AUTHENTICATION = AUTH_UNKNOWN;
        public static final int DEFAULT_ACCESS_POLICY = POLICY_AUTO;
        public static final boolean DEFAULT_ANONYMOUS_ALLOWED = true;
        public static final boolean DEFAULT_SIMPLE_AUTH_ALLOWED = true;
        public static final boolean DEFAULT_SASL_EXTERNAL_AUTH_ALLOWED = true;

        public static final XmlMapping.Int authenticationMap[] = {
                new XmlMapping.Int("unknown", AUTH_UNKNOWN), new XmlMapping.Int("anonymous", AUTH_ANONYMOUS),
                new XmlMapping.Int("simple", AUTH_SIMPLE), new XmlMapping.Int("saslExternal", AUTH_SASL_EXTERNAL),};

        public static final XmlMapping.Int accessPolicyMap[] = {new XmlMapping.Int("auto", POLICY_AUTO),
                new XmlMapping.Int("readOnly", POLICY_READ_ONLY), new XmlMapping.Int("readWrite", POLICY_READ_WRITE),};

        private int authentication = DEFAULT_AUTHENTICATION;

        private String bindDN;
        private String bindPassword;
        private String clientKeystore;
        private int accessPolicy = DEFAULT_ACCESS_POLICY;
        private boolean anonymousAllowed = DEFAULT_ANONYMOUS_ALLOWED;
        private boolean simpleAuthAllowed = DEFAULT_SIMPLE_AUTH_ALLOWED;
        private boolean saslExternalAuthAllowed = DEFAULT_SASL_EXTERNAL_AUTH_ALLOWED;

        /**
         * Constructs a new, empty binding.
         */
        public Bind() {
        }

        /**
         * Constructs a new binding as a copy of another one.
         * 
         * @param other
         *            The object to copy
         */
        public Bind(Bind other) {
            copy(other);
        }

        /**
         * Copies another binding.
         * 
         * @param other
         *            The object to copy
         */
        public void copy(Bind other) {
            this.authentication = other.authentication;
            this.bindDN = other.bindDN;
            this.bindPassword = other.bindPassword;
            this.clientKeystore = other.clientKeystore;
            this.accessPolicy = other.accessPolicy;
            this.anonymousAllowed = other.anonymousAllowed;
            this.simpleAuthAllowed = other.simpleAuthAllowed;
            this.saslExternalAuthAllowed = other.saslExternalAuthAllowed;
        }

        /**
         * Gets the authentication method. One of {@link #AUTH_UNKNOWN},
         * {@link #AUTH_ANONYMOUS}, {@link #AUTH_SIMPLE},
         * {@link #AUTH_SASL_EXTERNAL}.
         * 
         * @return int value for authentication
         */
        public int getAuthentication() {
            return this.authentication;
        }

        /**
         * Sets the authentication method. Should be one of {@link #AUTH_UNKNOWN},
         * {@link #AUTH_ANONYMOUS}, {@link #AUTH_SIMPLE},
         * {@link #AUTH_SASL_EXTERNAL}.
         * 
         * @param authentication
         *            int authentication
         */
        public void setAuthentication(int authentication) {
            this.authentication = authentication;
        }

        /**
         * Gets the distinguished name (DN) for the bind.
         * 
         * @return The bind DN
         */
        public String getBindDN() {
            return this.bindDN;
        }

        /**
         * Sets the distinguished name (DN) for the bind.
         * 
         * @param bindDN
         *            The bind DN to set
         */
        public void setBindDN(String bindDN) {
            this.bindDN = bindDN;
        }

        /**
         * Gets the password for the bind.
         * 
         * @return The bind password
         */
        public String getBindPassword() {
            return this.bindPassword;
        }

        /**
         * Sets the password for the bind.
         * 
         * @param bindPassword
         *            Bind password
         */
        public void setBindPassword(String bindPassword) {
            this.bindPassword = bindPassword;
        }

        /**
         * Gets the client keystore path.
         * 
         * @return The client keystore
         */
        public String getClientKeystore() {
            return this.clientKeystore;
        }

        /**
         * Sets the client keystore path.
         * 
         * @param clientKeystore
         *            The client keystore
         */
        public void setClientKeystore(String clientKeystore) {
            this.clientKeystore = clientKeystore;
        }

        /**
         * Gets the access policy for the bind.
         * 
         * @return The access policy
         */
        public int getAccessPolicy() {
            return this.accessPolicy;
        }

        /**
         * Sets the access policy for the bind.
         * 
         * @param policy
         *            The access policy
         */
        public void setAccessPolicy(int policy) {
            this.accessPolicy = policy;
        }

        /**
         * Indicates whether anonymous binding is allowed.
         * 
         * @return True if anonymous bind is allowed
         */
        public boolean getAnonymousAllowed() {
            return this.anonymousAllowed;
        }

        /**
         * Sets whether anonymous binding is allowed.
         * 
         * @param anonymousAllowed
         *            Indicates whether anonymous binding is allowed
         */
        public void setAnonymousAllowed(boolean anonymousAllowed) {
            this.anonymousAllowed = anonymousAllowed;
        }

        /**
         * Indicates whether Simple Authentication is allowed.
         * 
         * @return True if simple authentication is allowed
         */
        public boolean getSimpleAuthAllowed() {
            return this.simpleAuthAllowed;
        }

        /**
         * Sets whether Simple Authentication is allowed.
         * 
         * @param simpleAuthAllowed
         *            Indicates whether simple authentication is allowed
         */
        public void setSimpleAuthAllowed(boolean simpleAuthAllowed) {
            this.simpleAuthAllowed = simpleAuthAllowed;
        }

        /**
         * Indicates whether SASL EXTERNAL authentication is allowed.
         * 
         * @return True if SASL EXTERNAL authentication is allowed
         */
        public boolean getSASLExternalAuthAllowed() {
            return this.saslExternalAuthAllowed;
        }

        /**
         * Sets whether SASL EXTERNAL authentication is allowed.
         * 
         * @param saslExternalAllowed
         *            True if SASL EXTERNAL authentication is allowed
         */
        public void setSASLExternalAuthAllowed(boolean saslExternalAllowed) {
            this.saslExternalAuthAllowed = saslExternalAllowed;
        }

        /**
         * Reads the object from the XmlReader.
         * 
         * @param reader
         *            The xml reader to use for reading the object.
         */
        public void readObject(XmlReader reader) {

            reader.checkParent(LdapServerProfile.class);
            reader.checkElementName("bind");

            this.authentication = reader.getAttribute("authentication", DEFAULT_AUTHENTICATION, authenticationMap);

            this.bindDN = reader.getAttribute("bindDN");
            this.bindPassword = reader.getAttribute("bindPassword");
            this.clientKeystore = reader.getAttribute("clientKeystore");

            this.accessPolicy = reader.getAttribute("accessPolicy", DEFAULT_ACCESS_POLICY, accessPolicyMap);

            this.anonymousAllowed = reader.getAttribute("anonymousAllowed", DEFAULT_ANONYMOUS_ALLOWED);

            this.simpleAuthAllowed = reader.getAttribute("simpleAuthAllowed", DEFAULT_SIMPLE_AUTH_ALLOWED);

            this.saslExternalAuthAllowed = reader.getAttribute("saslExternalAuthAllowed",
                    DEFAULT_SASL_EXTERNAL_AUTH_ALLOWED);

            // store this object in parent object
            Object parent = reader.getParent();
            ((LdapServerProfile) parent).setBind(this);
        }

        /**
         * Writes the object to the XmlWriter.
         * 
         * @param writer
         *            The xml writer to use for writing the server profile.
         * @param objectName
         *            The object name to use for the serialization.
         */
        public void writeObject(XmlWriter writer, String objectName) {

            writer.openTag(objectName);
            writer.printAttribute("authentication", this.authentication, DEFAULT_AUTHENTICATION, authenticationMap);

            writer.printAttribute("bindDN", this.bindDN);
            writer.printAttribute("bindPassword", this.bindPassword);
            writer.printAttribute("clientKeystore", this.clientKeystore);
            writer.printAttribute("accessPolicy", this.accessPolicy, DEFAULT_ACCESS_POLICY, accessPolicyMap);

            writer.printAttribute("anonymousAllowed", this.anonymousAllowed, DEFAULT_ANONYMOUS_ALLOWED);

            writer.printAttribute("simpleAuthAllowed", this.simpleAuthAllowed, DEFAULT_SIMPLE_AUTH_ALLOWED);

            writer.printAttribute("saslExternalAuthAllowed", this.saslExternalAuthAllowed,
                    DEFAULT_SASL_EXTERNAL_AUTH_ALLOWED);
            writer.endTag();
        }
    }

    public static class ConnOptions implements XmlSerializable {

        public static final int DEFAULT_SIZE_LIMIT = 2000;
        public static final int DEFAULT_PAGE_SIZE = 1000;
        public static final int DEFAULT_TIME_LIMIT = 0;
        public static final int DEFAULT_OPERATION_TIME_LIMIT = 0;
        public static final int DEFAULT_CONNECTION_IDLE_TIME = 300;
        public static final boolean DEFAULT_REFERRALS = false;

        public static final int DEFAULT_DEREF_ALIASES = 0;
        public static final XmlMapping.Int derefAliasesMap[] = {new XmlMapping.Int("never", 0),
                new XmlMapping.Int("searching", 1), new XmlMapping.Int("finding", 2),
                new XmlMapping.Int("always", 3),};

        private int sizeLimit = DEFAULT_SIZE_LIMIT;
        private int pageSize = DEFAULT_PAGE_SIZE;
        private int timeLimit = DEFAULT_TIME_LIMIT;
        private int operationTimeLimit = DEFAULT_OPERATION_TIME_LIMIT;
        private int connectionIdleTime = DEFAULT_CONNECTION_IDLE_TIME;
        private boolean referrals = DEFAULT_REFERRALS;
        private int derefAliases = DEFAULT_DEREF_ALIASES;
        
        private int bindmethodreferral = 0;
        private String userForReferralbind;
        private String passwordForReferralbind;

        
        
        /**
         * Constructs a new, empty connection options.
         */
        public ConnOptions() {
        }

        /**
         * Constructs a new connection options instance as a copy of another
         * one.
         * 
         * @param other
         *            The connection options to copy
         */
        public ConnOptions(ConnOptions other) {
            copy(other);
        }

        /**
         * Copies values from another connection options instance.
         * 
         * @param other
         *            The object to copy
         */
        public void copy(ConnOptions other) {
            this.sizeLimit = other.sizeLimit;
            this.pageSize = other.pageSize;
            this.timeLimit = other.timeLimit;
            this.operationTimeLimit = other.operationTimeLimit;
            this.connectionIdleTime = other.connectionIdleTime;
            this.referrals = other.referrals;
            this.derefAliases = other.derefAliases;
            this.userForReferralbind = other.userForReferralbind;
            this.passwordForReferralbind = other.passwordForReferralbind;
            this.bindmethodreferral=other.bindmethodreferral;
        }

        /**
         * Gets the size limit.
         * 
         * @return The size limit
         */
        public int getSizeLimit() {
            return this.sizeLimit;
        }

        /**
         * Sets the size limit.
         * 
         * @param limit
         *            The size limit to be set
         */
        public void setSizeLimit(int limit) {
            this.sizeLimit = limit;
        }

        /**
         * Gets the page size.
         * 
         * @return The page size
         */
        public int getPageSize() {
            return this.pageSize;
        }

        /**
         * Sets the page size.
         * 
         * @param pageSize
         *            The page size to be set
         */
        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /**
         * Returns the time limit.
         */
        public int getTimeLimit() {
            return this.timeLimit;
        }

        /**
         * Sets the time limit.
         * 
         * @param limit
         *            The time limit to be set
         */
        public void setTimeLimit(int limit) {
            this.timeLimit = limit;
        }

        /**
         * Gets the operation time limit.
         * @return The operation time limit
         */
        public int getOperationTimeLimit() {
            return this.operationTimeLimit;
        }

        /**
         * Sets the operation time limit.
         * 
         * @param operationTimeLimit
         *            The operation time limit to be set
         */
        public void setOperationTimeLimit(int operationTimeLimit) {
            this.operationTimeLimit = operationTimeLimit;
        }

        /**
         * Get the connection idle time.
         * 
         * @return The connection idle time
         */
        public int getConnectionIdleTime() {
            return this.connectionIdleTime;
        }

        /**
         * Sets the connection idle time.
         * 
         * @param connectionIdleTime
         *            The connection idle time to be set
         */
        public void setConnectionIdleTime(int connectionIdleTime) {
            this.connectionIdleTime = connectionIdleTime;
        }

        /**
         * Indicates whether referrals are enabled.
         * 
         * @return True if referral is enabled
         */
        public boolean getReferrals() {
            return this.referrals;
        }

        /**
         * Sets the referrals.
         * 
         * @param referrals
         *            True if referral is enabled
         */
        public void setReferrals(boolean referrals) {
            this.referrals = referrals;
        }

        /**
         * Gets the de-references.
         * @return the de-references
         */
        public int getDerefAliases() {
            return this.derefAliases;
        }
        /**
         * Sets the user name for the referral bind
         * @param userName username
         */
        public void setReferralUser(String userName) {
            this.userForReferralbind = userName;
        }
        
        /**
         * Gets the user name for the referral bind.
         * @return the user name for the referral bind
         */
        public String getReferralUser() {
            return this.userForReferralbind;
        }
        
        /**
         * Sets the de-references.
         * 
         * @param derefAliases
         *            The de-references to be set
         */
        public void setDerefAliases(int derefAliases) {
            this.derefAliases = derefAliases;
        }

        /**
         * Gets bind method for referral
         * @return bindmethodreferral
         */
        public int getBindmethodreferral() {
            return this.bindmethodreferral;
        }
        
        /**
         * Sets the bind method for referral
         * @param bindMethod
         */
        public void setBindmethodreferral(int bindMethod) {
            this.bindmethodreferral = bindMethod;
        }
        
        /**
         * Gets the referral password
         * @return password for referral
         */
        public String getReferralPassword() {
            return this.passwordForReferralbind;
        }
        
        /**
         * Sets the referral password
         * @param psw password
         */
        public void setReferralPassword(String psw) {
            this.passwordForReferralbind =psw;
        }
        
        /**
         * Reads the object from the XmlReader.
         * 
         * @param reader
         *            The xml reader to use for reading the object.
         */
        public void readObject(XmlReader reader) {

            reader.checkParent(LdapServerProfile.class);
            reader.checkElementName("connectionoptions");

            this.sizeLimit = reader.getAttribute("sizeLimit", DEFAULT_SIZE_LIMIT);
            this.pageSize = reader.getAttribute("pageSize", DEFAULT_PAGE_SIZE);
            this.timeLimit = reader.getAttribute("timeLimit", DEFAULT_TIME_LIMIT);
            this.operationTimeLimit = reader.getAttribute("operationTimeLimit", DEFAULT_OPERATION_TIME_LIMIT);
            this.connectionIdleTime = reader.getAttribute("connectionIdleTime", DEFAULT_CONNECTION_IDLE_TIME);
            this.referrals = reader.getAttribute("referrals", DEFAULT_REFERRALS);
            this.derefAliases = reader.getAttribute("derefAliases", DEFAULT_DEREF_ALIASES, derefAliasesMap);
            
            this.passwordForReferralbind = reader.getAttribute("referralid");
            this.userForReferralbind = reader.getAttribute("referralUser");
            this.bindmethodreferral = reader.getAttribute("referralBindMethod", 0);
            // store this object in parent object
            Object parent = reader.getParent();
            ((LdapServerProfile) parent).setConnOptions(this);
        }

        /**
         * Writes the object to the XmlWriter.
         * 
         * @param writer
         *            The xml writer to use for writing the server profile.
         * @param objectName
         *            The object name to use for the serialization.
         */
        public void writeObject(XmlWriter writer, String objectName) {

            writer.openTag(objectName);
            writer.printAttribute("sizeLimit", this.sizeLimit, DEFAULT_SIZE_LIMIT);
            writer.printAttribute("pageSize", this.pageSize, DEFAULT_PAGE_SIZE);
            writer.printAttribute("timeLimit", this.timeLimit, DEFAULT_TIME_LIMIT);
            writer.printAttribute("operationTimeLimit", this.operationTimeLimit, DEFAULT_OPERATION_TIME_LIMIT);
            writer.printAttribute("connectionIdleTime", this.connectionIdleTime, DEFAULT_CONNECTION_IDLE_TIME);
            writer.printAttribute("referrals", this.referrals, DEFAULT_REFERRALS);
            writer.printAttribute("derefAliases", this.derefAliases, DEFAULT_DEREF_ALIASES, derefAliasesMap);

            writer.printAttribute("referralBindMethod", this.bindmethodreferral, 0);

            if (this.userForReferralbind != null && this.userForReferralbind.length()>0)
                writer.printAttribute("referralUser", this.userForReferralbind);
            
            if (this.passwordForReferralbind != null &&  this.passwordForReferralbind.length()>0)
                writer.printAttribute("referralid", this.passwordForReferralbind);

            writer.endTag();
        }
    }

    /**
     * <code>DisplayOptions</code> hold the settings that restrict the
     * visibility of
     * 
     * <ul>
     * <li>naming contexts, </li> 
     * <li>object classes, </li>
     * <li>attributes.</li>
     * </ul>  
     * Since <code>DisplayOptions</code> belong to a given server profile,
     * they apply to everything displayed for that server profile.
     */
    public static class DisplayOptions implements XmlSerializable {

        private String hiddenNamingContexts;
        private String hiddenObjectClasses;
        private String hiddenAttributes;
        private String visibleObjectClasses;
        private String visibleAttributes;

        /**
         * Constructs a new, empty display options.
         */
        public DisplayOptions() {
        }

        /**
         * Constructs a new DisplayOptions as a copy of another one.
         * 
         * @param other
         *            The object to copy
         */
        public DisplayOptions(DisplayOptions other) {
            copy(other);
        }

        /**
         * Copies all values of <code>other</code> to this Display Options object.
         * 
         * @param other
         *            The object to copy
         */
        public void copy(DisplayOptions other) {
            this.hiddenNamingContexts = other.hiddenNamingContexts;
            this.hiddenObjectClasses = other.hiddenObjectClasses;
            this.hiddenAttributes = other.hiddenAttributes;
            this.visibleObjectClasses = other.visibleObjectClasses;
            this.visibleAttributes = other.visibleAttributes;
        }

        /**
        *
        * Gets the String that holds a list of hidden naming contexts.
        * @return List of hidden naming contexts
        */
        public String getHiddenNamingContexts() {
            return this.hiddenNamingContexts;
        }

        /**
         * Sets the string that holds a list of hidden naming contexts.
     * @param hiddenNamingContexts List
         */
        public void setHiddenNamingContexts(String hiddenNamingContexts) {
            this.hiddenNamingContexts = hiddenNamingContexts;
        }

        /**
         * Gets the String that holds a list of hidden object classes.
         * @return The list of hidden object classes
         */
        public String getHiddenObjectClasses() {
            return this.hiddenObjectClasses;
        }

        /**
         * Sets the String that holds a list of hidden object classes.
         * @param hiddenObjectClasses List 
         */
        public void setHiddenObjectClasses(String hiddenObjectClasses) {
            this.hiddenObjectClasses = hiddenObjectClasses;
        }

        /**
         * Gets the String that holds a list of hidden attributes.
     * @return The list of hidden attributes
         */
        public String getHiddenAttributes() {
            return this.hiddenAttributes;
        }

        /**
         * Sets the String that holds a list of hidden attributes.
         * @param hiddenAttributes List
         */
        public void setHiddenAttributes(String hiddenAttributes) {
            this.hiddenAttributes = hiddenAttributes;
        }

        /**
         * Gets the String that holds a list of visible object classes.
         * @return The list of visible object classes
         */
        public String getVisibleObjectClasses() {
            return this.visibleObjectClasses;
         }

        /**
         * Sets the String that holds a list of visible object classes.
         * @param visibleObjectClasses List
         */
        public void setVisibleObjectClasses(String visibleObjectClasses) {
            this.visibleObjectClasses = visibleObjectClasses;
          }

        /**
         * Gets the String that holds a list of visible attributes.
         * @return Returns the list of visible attributes 
         */
        public String getVisibleAttributes() {
           return this.visibleAttributes;
        }

         

        /**
         * Sets the String that holds a list of visible attributes.
         * @param visibleAttributes List
         */
        public void setVisibleAttributes(String visibleAttributes) {
            this.visibleAttributes = visibleAttributes;
         }
        
        /**
         * Reads the object from the XmlReader.
         * 
         * @param reader
         *            The Xml reader from which to read
         */
        public void readObject(XmlReader reader) {

            reader.checkParent(LdapServerProfile.class);
            reader.checkElementName("displayoptions");

            this.hiddenNamingContexts = reader.getAttribute("hiddenNamingContexts");
            this.hiddenObjectClasses = reader.getAttribute("hiddenObjectClasses");
            this.hiddenAttributes = reader.getAttribute("hiddenAttributes");
            this.visibleObjectClasses = reader.getAttribute("visibleObjectClasses");
            this.visibleAttributes = reader.getAttribute("visibleAttributes");

            // store this object in parent object
            Object parent = reader.getParent();
            ((LdapServerProfile) parent).setDisplayOptions(this);
        }

        /**
         * Writes the object.
         * 
         * @param writer
         *            The Writer to use.
         * @param objectName
         *            The name of the object.
         */
        public void writeObject(XmlWriter writer, String objectName) {

            writer.openTag(objectName);
            writer.printAttribute("hiddenNamingContexts", this.hiddenNamingContexts);
            writer.printAttribute("hiddenObjectClasses", this.hiddenObjectClasses);
            writer.printAttribute("hiddenAttributes", this.hiddenAttributes);
            writer.printAttribute("visibleObjectClasses", this.visibleObjectClasses);
            writer.printAttribute("visibleAttributes", this.visibleAttributes);
            writer.endTag();
        }
    }
     
    public static class PasswordManagementOptions implements XmlSerializable {
        private static final int DEFAULT_SMTP_PORT = 25;
        private String metaHubConfigServer;
        private int metaHubConfigPort;
        private int metaHubConfigSSLPort;
        private boolean metaHubConfigSSL;
        private String smtpServer;
        private int smtpPort = DEFAULT_SMTP_PORT;
        private String smtpAccount;
        private String smtpAccountPassword;
    
        public PasswordManagementOptions() {
        }
        
        public PasswordManagementOptions(PasswordManagementOptions other) {
            copy(other);
        }
        
        public void copy(PasswordManagementOptions other) {
            this.metaHubConfigServer = other.metaHubConfigServer;
            this.metaHubConfigPort = other.metaHubConfigPort;
            this.metaHubConfigSSLPort = other.metaHubConfigSSLPort;
            this.metaHubConfigSSL = other.metaHubConfigSSL;
            this.smtpServer = other.smtpServer;
            this.smtpPort = other.smtpPort;
            this.smtpAccount = other.smtpAccount;
            this.smtpAccountPassword = other.smtpAccountPassword;
        }
        
        public String getMetaHubConfigServer() {
            return this.metaHubConfigServer;
        }
        
        public void setMetaHubConfigServer(String metaHubConfigServer) {
            this.metaHubConfigServer = metaHubConfigServer;
        }
        
        public int getMetaHubConfigPort() {
            return this.metaHubConfigPort;
        }
        
        public void setMetaHubConfigPort(int metaHubConfigPort) {
            this.metaHubConfigPort = metaHubConfigPort;
        }
        
        public int getMetaHubConfigSSLPort() {
            return this.metaHubConfigSSLPort;
        }
        
        public void setMetaHubConfigSSLPort(int metaHubConfigSSLPort) {
            this.metaHubConfigSSLPort = metaHubConfigSSLPort;
        }
        
         public boolean isMetaHubConfigSSL() {
             return this.metaHubConfigSSL;
        }
        
        public void setMetaHubConfigSSL(boolean metaHubConfigSSL) {
            this.metaHubConfigSSL = metaHubConfigSSL;
        }
                
        public String getSmtpAccount() {
            return this.smtpAccount;
        }
        
        public void setSmtpAccount(String smtpAccount) {
            this.smtpAccount = smtpAccount;
        }
                
        public String getSmtpAccountPassword() {
            return this.smtpAccountPassword;
        }
        
        public void setSmtpAccountPassword(String smtpAccountPassword) {
            this.smtpAccountPassword = smtpAccountPassword;
        }
                        
        public int getSmtpPort() {
            return this.smtpPort;
        }
        
        public void setSmtpPort(int smtpPort) {
            this.smtpPort = smtpPort;
        }
                
        public String getSmtpServer() {
            return this.smtpServer;
        }
        
        public void setSmtpServer(String smtpServer) {
            this.smtpServer = smtpServer;
        }
        
        public void readObject(XmlReader reader) {
            reader.checkParent(LdapServerProfile.class);
            reader.checkElementName("passwordmanagementoptions");
            this.metaHubConfigServer = reader.getAttribute("metaHubConfigServer");
            this.metaHubConfigPort = reader.getAttribute("metaHubConfigPort", Server.DEFAULT_PORT);
            this.metaHubConfigSSLPort = reader.getAttribute("metaHubConfigSSLPort", Server.DEFAULT_SSL_PORT);
            this.metaHubConfigSSL = reader.getAttribute("metaHubConfigSSL", Server.DEFAULT_SSL);
            this.smtpServer = reader.getAttribute("smtpServer");
            this.smtpPort = reader.getAttribute("smtpPort", DEFAULT_SMTP_PORT);
            this.smtpAccount = reader.getAttribute("smtpAccount");
            final String rawValue = reader.getAttribute("smtpAccountPassword");
            if (null != rawValue && rawValue.length() > 0) {
                Scrambler scrambler = new Scrambler("SCRAMBLER_KEY_PLACEHOLDER");
                try {
                    this.smtpAccountPassword = scrambler.decrypt(rawValue);
                } catch (IOException e) {
                    ErrorLogger.exception("Error reading ServerProfile", e);
                }
            }
            
            // store this object in parent object
            Object parent = reader.getParent();
            ((LdapServerProfile) parent).setPasswordManagementOptions(this);
        }
        
        public void writeObject(XmlWriter writer, String objectName) {
            writer.openTag(objectName);
            writer.printAttribute("metaHubConfigServer", this.metaHubConfigServer);
            writer.printAttribute("metaHubConfigPort", this.metaHubConfigPort, Server.DEFAULT_PORT);
            writer.printAttribute("metaHubConfigSSLPort", this.metaHubConfigSSLPort, Server.DEFAULT_SSL_PORT);
            writer.printAttribute("metaHubConfigSSL", this.metaHubConfigSSL, Server.DEFAULT_SSL);
            writer.printAttribute("smtpServer", this.smtpServer);
            writer.printAttribute("smtpPort", this.smtpPort, DEFAULT_SMTP_PORT);
            writer.printAttribute("smtpAccount", this.smtpAccount);
            String chipher = this.smtpAccountPassword;
            if (null != this.smtpAccountPassword && this.smtpAccountPassword.length() > 0) {
                Scrambler scrambler = new Scrambler("SCRAMBLER_KEY_PLACEHOLDER");
                chipher = scrambler.encrypt(this.smtpAccountPassword);
            }
            writer.printAttribute("smtpAccountPassword", chipher);
            writer.endTag();
        }
        
    }
}
