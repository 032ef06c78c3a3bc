package siemens.DirXjdiscover.api.ldap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.event.EventListenerList;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPCache;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPConstraints;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPExtendedOperation;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPResponseListener;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchListener;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPSocketFactory;
import netscape.ldap.LDAPTraceWriter;
import netscape.ldap.LDAPUrl;

import siemens.DirXjdiscover.api.ldap.event.LdapAddEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapDeleteEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapListener;
import siemens.DirXjdiscover.api.ldap.event.LdapModifyEvent;
import siemens.DirXjdiscover.api.ldap.event.LdapRenameEvent;
import siemens.DirXjdiscover.api.util.Trace;
import siemens.ldap.controls.LDAPPagedResultsControl;
import siemens.ldap.controls.LDAPSessionIdentifierControl;

/**
 * <p>
 * Title: LdapConnection
 * </p>
 * <p>
 * Description: To access a Ldap Server.
 * </p>
 */
public class LdapConnection {

    /**
     * This keyword switches the library's own protocol trace for every LdapConnection. It is
     * separate from the "ldap.*" keywords used for the operation traces, so the two can be enabled
     * independently. Changes to it take effect at run time through TraceChangeListener.
     */
    public static final String TRACE_KEYWORD = "ldapconnection";

    /**
     * The LdapListner are registered.
     */
    private static EventListenerList listenerList = new EventListenerList();

    /**
     * The netscape LdapConnection.
     */
    private LDAPConnection ldapConnection = null;

    /**
     * This change listener changes the netscape ldap connection trace.
     */
    private TraceChangeListener traceChangeListener;

    /**
     * The search constraints property: trace and session id control.
     */
    private LDAPSearchConstraints searchConstraints = null;

    /**
     * The time (System.currentTimeMillis) at which the last operation was started through this
     * wrapper, 0 before the first one.
     */
    private volatile long lastOpTime = 0;

    /**
     * The password given to authenticationPasswordChanged, and the bind password it replaces.
     */
    private String changedPassword = null;
    private String replacedPassword = null;

    /**
     * Creates an unconnected connection object.
     */
    public LdapConnection() {
        this(new LDAPConnection());
    }

    /**
     * Creates an LdapConnection with a given Netscape LDAP connection.
     * 
     * @param netscapeConn a Netscape LDAP connection object.
     */
    public LdapConnection(LDAPConnection netscapeConn) {
        // No null check is made; every method uses netscapeConn as given.
        ldapConnection = netscapeConn;

        // The trace writer is attached only if the keyword is already enabled at construction;
        // later changes arrive through the listener registered below.
        if (Trace.isEnabled(TRACE_KEYWORD)) {
            initTrace(true);
        }

        // install the change listener
        traceChangeListener = new TraceChangeListener(this);
        // Registered once per instance and removed only in finalize. The listener holds this
        // connection through a weak reference, so the registration alone does not keep the
        // connection from being collected and finalized.
        Trace.addPropertyChangeListener(traceChangeListener);
    }

    /**
     * Creates an unconnected connection object with the specified socket factory.
     * 
     * @param factory the socket factory for creating sockets.
     */
    public LdapConnection(LDAPSocketFactory factory) {
        // this() sets up the trace writer and the trace listener before the socket factory is set.
        this();
        ldapConnection.setSocketFactory(factory);
    }

    /**
     * @return the Netscape LdapConnection.
     */
    public LDAPConnection getLDAPConnection() {
        startOperation();
        return ldapConnection;
    }

    /**
     * Abandons the LDAP operation specified by a given message ID.
     * 
     * @param id The message ID of the operation to abandon.
     */
    public void abandon(int id) throws LDAPException {
        // LdapTrace.abandon is called with no isEnabled check, unlike the other traced operations.
        LdapTrace.abandon(ldapConnection);
        ldapConnection.abandon(id);
    }

    /**
     * Abandons the LDAP operation represented by a given
     * LDAPSearchListener object.
     * 
     * @param searchlistener LDAPSearchListener object representing the
     *            messages in the operation.
     */
    public void abandon(LDAPSearchListener searchlistener) throws LDAPException {
        LdapTrace.abandon(ldapConnection);
        ldapConnection.abandon(searchlistener);
    }

    /**
     * Abandons the LDAP operation represented by a given LDAPSearchResults
     * object.
     * 
     * @param searchResults LDAPSearchResults object representing the messages in
     *            the operation.
     */
    public void abandon(LDAPSearchResults searchResults) throws LDAPException {
        LdapTrace.abandon(ldapConnection);
        ldapConnection.abandon(searchResults);
    }

    /**
     * Synchronously adds an entry to a directory.
     * 
     * @param entry the entry to add to the directory.
     */
    public void add(LDAPEntry entry) throws LDAPException {
        startOperation();
        // With ldap.add off, the call is direct. Otherwise the request is traced before the call
        // and "ok" only after it returns, and a failure is traced and rethrown unchanged, so
        // callers see the same exception either way. In both paths the add event follows only a
        // successful add.
        if (!Trace.isEnabled("ldap.add")) {
            ldapConnection.add(entry);
            fireLdapAddEvent(entry);
        }
        else {
            try {
                LdapTrace.add(ldapConnection, entry);
                ldapConnection.add(entry);
                LdapTrace.ok("ldap.add");
                fireLdapAddEvent(entry);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.add", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously adds an entry to a directory.
     * 
     * @param entry the entry to add to the directory.
     * @param cons The constraints specific to the add.
     */
    public void add(LDAPEntry entry, LDAPConstraints cons) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.add")) {
            ldapConnection.add(entry, cons);
            fireLdapAddEvent(entry);
        }
        else {
            try {
                LdapTrace.add(ldapConnection, entry);
                ldapConnection.add(entry, cons);
                LdapTrace.ok("ldap.add");
                fireLdapAddEvent(entry);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.add", e);
                throw e;
            }
        }
    }

    /**
     * Adds an entry to a directory. The caller can retrieve the result of the
     * operation synchronously or asynchronously.
     * 
     * @param entry the entry to add to the directory.
     * @param listener Object for retrieving the result.
     * @return Listener specified by the caller or an internal listener created by
     *         the API.
     */
    public LDAPResponseListener add(LDAPEntry entry, LDAPResponseListener listener)
                    throws LDAPException {
        startOperation();
        // The asynchronous add sends no add event, since the outcome is not known when the call
        // returns. Here "ok" only means the request call itself returned.
        if (!Trace.isEnabled("ldap.add")) {
            return ldapConnection.add(entry, listener);
        }
        else {
            try {
                LdapTrace.add(ldapConnection, entry);
                LDAPResponseListener l = ldapConnection.add(entry, listener);
                LdapTrace.ok("ldap.add");
                return l;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.add", e);
                throw e;
            }
        }
    }

    /**
     * Performs the add operation with constraints specified for the operation.
     * 
     * @param entry the entry to add to the directory.
     * @param listener Object for retrieving the result.
     * @param cons Constraints specific to the operation.
     * @return Listener specified by the caller or an internal listener created by
     *         the API.
     */
    public LDAPResponseListener add(LDAPEntry entry, LDAPResponseListener listener,
                    LDAPConstraints cons) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.add")) {
            return ldapConnection.add(entry, listener, cons);
        }
        else {
            try {
                LdapTrace.add(ldapConnection, entry);
                LDAPResponseListener l = ldapConnection.add(entry, listener, cons);
                LdapTrace.ok("ldap.add");
                return l;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.add", e);
                throw e;
            }
        }
    }

    /**
     * Authenticates to the LDAP server (that the object is currently connected
     * to) using the specified name, password, and LDAP version, and waits for the
     * results.
     * 
     * @param version The LDAP protocol version, use the constant LDAPv3
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with passwd as
     *            password.
     */
    public void authenticate(int version, String dn, String passwd) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.authenticate")) {
            ldapConnection.authenticate(version, dn, passwd);
        }
        else {
            try {
                // The trace receives the version and DN but not the password.
                LdapTrace.authenticate(ldapConnection, version, dn);
                ldapConnection.authenticate(version, dn, passwd);
                LdapTrace.ok("ldap.authenticate");
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.authenticate", e);
                throw e;
            }
        }
    }

    /**
     * Authenticates to the LDAP server (that the object is currently connected
     * to) using the specified name, password, LDAP version, and constraints, and
     * waits for results.
     * 
     * @param version The LDAP protocol version, use the constant LDAPv3
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with passwd as
     *            password.
     * @param cons Constraints specific to the operation.
     */
    public void authenticate(int version, String dn, String passwd, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.authenticate")) {
            ldapConnection.authenticate(version, dn, passwd, cons);
        }
        else {
            try {
                LdapTrace.authenticate(ldapConnection, version, dn);
                ldapConnection.authenticate(version, dn, passwd, cons);
                LdapTrace.ok("ldap.authenticate");
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.authenticate", e);
                throw e;
            }
        }
    }

    /**
     * Authenticates to the LDAP server (that the object is currently connected
     * to) using the specified name, password, and LDAP version, does not wait
     * for results.
     * 
     * @param version The LDAP protocol version, use the constant LDAPv3
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with passwd as
     *            password.
     * @return Listener specified by the caller or an internal listener created by
     *         the API.
     */
    public LDAPResponseListener authenticate(int version, String dn, String passwd,
                    LDAPResponseListener listener) throws LDAPException {
        startOperation();
        // This and the remaining authenticate and bind overloads go straight to the wrapped
        // connection: no trace is written and no event is sent.
        return ldapConnection.authenticate(version, dn, passwd, listener);
    }

    /**
     * Authenticates to the LDAP server (that the object is currently connected
     * to) using the specified name, password, LDAP version, and constraints,
     * does not wait for results. 
     * 
     * @param version The LDAP protocol version, use the constant LDAPv3
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with passwd as
     *            password.
     * @param cons Constraints specific to the operation.
     * @return Listener specified by the caller or an internal listener created by
     *         the API.
     */
    public LDAPResponseListener authenticate(int version, String dn, String passwd,
                    LDAPResponseListener listener, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        return ldapConnection.authenticate(version, dn, passwd, listener, cons);
    }

    /**
     * Authenticates to the directory using a set of authentication properties.
     * This method waits for the server to return a response before continuing.
     * 
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param props A Hashtable of properties that can be used by the SASL
     *            authentication handlers.
     * @param cbh Optional javax.security.auth.callback.CallbackHandler used for
     *            passing responses to challenges to the authentication handlers.
     */
    public void authenticate(String dn, Hashtable props, Object cbh)
                    throws LDAPException {
        startOperation();
        ldapConnection.authenticate(dn, props, cbh);
    }

    /**
     * Authenticates to the LDAP server (that the object is currently connected
     * to) using the specified name and password. It is synonymous with:
     * authenticate(authenticationDN, authenticationPasswd, false, cons) The
     * default constraints are used.
     * 
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with passwd as
     *            password.
     */
    public void authenticate(String dn, String passwd) throws LDAPException {
        startOperation();
        ldapConnection.authenticate(dn, passwd);
    }

    /**
     * Authenticates to the LDAP server (that the object is currently connected
     * to) using the specified name and password using the specified mechanisms
     * list.
     * 
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param mechanisms lists the SASL mechanisms to be used.
     * @param props A Hashtable describing the SASL authentication properties to
     *            be used.
     * @param cbh Optional javax.security.auth.callback.CallbackHandler used for
     *            passing responses to challenges to the authentication handlers.
     */
    public void authenticate(String dn, String[] mechanisms, Hashtable props, Object cbh)
                    throws LDAPException {
        startOperation();
        ldapConnection.authenticate(dn, mechanisms, props, cbh);
    }

    /**
     * Authenticates to the LDAP server (that the object is currently connected
     * to) using the specified name, password, LDAP version, and constraints. It
     * is equivalent to: authenticate(version, DN, passwd, cons) The DN and
     * password set in cons will be ignored.
     * 
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with passwd as
     *            password.
     * @param cons Constraints specific to the operation.
     */
    public void authenticate(String dn, String passwd, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        ldapConnection.authenticate(dn, passwd, cons);
    }

    /**
     * Synchronously authenticates to the LDAP server (that the object is
     * currently connected to) using the specified name, password, and LDAP
     * version. It is equivalent to: bind(version, DN, passwd, cons) The default
     * constraints will be used.
     * 
     * @param version The LDAP protocol version, use the constant LDAPv3.
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with this
     *            password.
     */
    public void bind(int version, String dn, String passwd) throws LDAPException {
        startOperation();
        ldapConnection.bind(version, dn, passwd);
    }

    /**
     * Synchronously authenticates to the LDAP server (that the object is
     * currently connected to) using the specified name, password, LDAP version,
     * and constraints.
     * 
     * @param version The LDAP protocol version, use the constant LDAPv3
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with this
     *            password.
     * @param cons Constraints specific to the operation.
     */
    public void bind(int version, String dn, String passwd, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        ldapConnection.bind(version, dn, passwd, cons);
    }

    /**
     * Authenticates to the LDAP server (that the object is currently connected
     * to) using the specified name, password, and LDAP version, and returns
     * without waiting for results.
     * 
     * @param version The LDAP protocol version, use the constant LDAPv3.
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with this
     *            password.
     * @return Listener specified by the caller or an internal listener created by
     *         the API.
     */
    public LDAPResponseListener bind(int version, String dn, String passwd,
                    LDAPResponseListener listener) throws LDAPException {
        startOperation();
        return ldapConnection.bind(version, dn, passwd, listener);
    }

    /**
     * Authenticates to the LDAP server (that the object is currently connected
     * to) using the simple bind method and using the specified name, password,
     * LDAP version, and constraints. It does not wait for a response.
     * 
     * @param version The LDAP protocol version, use the constant LDAPv3
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with this
     *            password.
     * @return Listener specified by the caller or an internal listener created by
     *         the API.
     */
    public LDAPResponseListener bind(int version, String dn, String passwd,
                    LDAPResponseListener listener, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        return ldapConnection.bind(version, dn, passwd, listener, cons);
    }

    /**
     * Authenticates to the directory using a set of authentication properties.
     * This method waits for a server response before continuing.
     * 
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param props A Hashtable describing the SASL bind properties to be used.
     * @param cbh Optional javax.security.auth.callback.CallbackHandler used for
     *            passing responses to challenges to the authentication handlers.
     */
    public void bind(String dn, Hashtable props, Object cbh) throws LDAPException {
        startOperation();
        ldapConnection.bind(dn, props, cbh);
    }

    /**
     * Synchronously authenticates to the LDAP server (that the object is
     * currently connected to) using simple authentication and the specified
     * name, password and the default version and the default authentication
     * constraints. It is equivalent to: bind(DN, passwd, cons) When using the
     * default constraints of the object, care should be taken to ensure that
     * there are more than one host listed for referrals, otherwise an authen
     * tication failure will be returned to the client. This is because failed
     * authentication is a normal occurrence when following referrals.
     * 
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with this
     *            password.
     */
    public void bind(String dn, String passwd) throws LDAPException {
        startOperation();
        ldapConnection.bind(dn, passwd);
    }

    /**
     * Authenticates to the directory specifying a set of SASL mechanisms to be
     * considered and a set of authentication properties. This method waits for a
     * server response before continuing.
     * 
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param mechanisms lists the SASL mechanisms to be used.
     * @param props A Hashtable describing the SASL bind properties to be used.
     * @param cbh Optional javax.security.auth.callback.CallbackHandler used for
     *            passing responses to challenges to the authentication handlers.
     */
    public void bind(String dn, String[] mechanisms, Hashtable props, Object cbh)
                    throws LDAPException {
        startOperation();
        ldapConnection.bind(dn, mechanisms, props, cbh);
    }

    /**
     * Synchronously authenticates to the LDAP server (that the object is
     * currently connected to) using the simple bind method and using the
     * specified name, password, LDAP version, and constraints.
     * 
     * @param dn Specifies that the connection and all operations through it
     *            should be authenticated with dn as the distinguished name.
     * @param passwd Specifies that the connection and all operations through it
     *            should be authenticated with this password.
     * @param cons The constraints specific to the operation.
     */
    public void bind(String dn, String passwd, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        ldapConnection.bind(dn, passwd, cons);
    }

    /**
     * Authenticates to the LDAP server (that the object is currently connected
     * to) and using the specified name, password, and default LDAP version, and
     * returns without waiting for results.
     * 
     * @param dn Specifies that the connection and all operations through it
     *            should be authenticated with dn as the distinguished name.
     * @param passwd Specifies that the connection and all operations through it
     *            should be authenticated with dn as this password.
     */
    public LDAPResponseListener bind(String dn, String passwd,
                    LDAPResponseListener listener) throws LDAPException {
        startOperation();
        return ldapConnection.bind(dn, passwd, listener);
    }

    /**
     * Asynchronously authenticates to the LDAP server (that the object is
     * currently connected to) using the specified name, password, default LDAP
     * version, and constraints, and returns without waiting for results.
     * 
     * @param dn Specifies that the connection and all operations through it
     *            should be authenticated with dn as the distinguished name.
     * @param passwd Specifies that the connection and all operations through it
     *            should be authenticated with dn as this password.
     * @param cons The constraints specific to the operation.
     */
    public LDAPResponseListener bind(String dn, String passwd,
                    LDAPResponseListener listener, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        return ldapConnection.bind(dn, passwd, listener, cons);
    }

    /**
     * Compares an attribute value with one in the directory. The compare method
     * compares one attribute value with the value of the same type found in the
     * directory entry. 
     * 
     * @param DN The distinguishedname of the entry to use in the comparison.
     * @param attr An attribute containing one value to be compared.
     * @return true if value of the LDAPAttribute specified as a parameter equals
     *         a value of the same type in the specified directory neentry.
     */
    public boolean compare(String DN, LDAPAttribute attr) throws LDAPException {
        startOperation();
        return ldapConnection.compare(DN, attr);
    }

    /**
     * Compares an attribute value with one in the directory. The compare method
     * compares one attribute value with the value of the same type found in the
     * directory entry.
     * 
     * @param DN The distinguishedname of the entry to use in the comparison.
     * @param attr An attribute containing one value to be compared.
     * @param cons Constraints specific to the operation.
     * @return true if value of the LDAPAttribute specified as a parameter equals
     *         a value of the same type in the specified directory entry.
     * 
     * @see netscape.ldap.LDAPAttribute
     */
    public boolean compare(String DN, LDAPAttribute attr, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        return ldapConnection.compare(DN, attr, cons);
    }

    /**
     * Compares an attribute value with one in the directory and returns
     * immediately. The compare method compares one attribute value with the
     * value of the same type found in the directory entry.
     * 
     * @param dn The distinguishedname of the entry to use in the comparison.
     * @param attr An attribute containing one value to be compared.
     * @param listener Object for retrieving the result.
     * @return Listener specified by the caller or an internal listener created by
     *         the API.
     */
    public LDAPResponseListener compare(String dn, LDAPAttribute attr,
                    LDAPResponseListener listener) throws LDAPException {
        startOperation();
        return ldapConnection.compare(dn, attr, listener);
    }

    /**
     * Compares an attribute value with one in the directory and returns
     * immediately. The compare method compares one attribute value with the
     * value of the same type found in the directory entry.
     * 
     * @param dn The distinguishedname of the entry to use in the comparison.
     * @param attr An attribute containing one value to be compared.
     * @param listener Object for retrieving the result.
     * @param cons The constraints specific to the operation.
     * @return Listener specified by the caller or an internal listener created
     *         by the API.
     * 
     * @see netscape.ldap.LDAPAttribute
     * @see netscape.ldap.LDAPResponseListener
     */
    public LDAPResponseListener compare(String dn, LDAPAttribute attr,
                    LDAPResponseListener listener, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        return ldapConnection.compare(dn, attr, listener, cons);
    }

    /**
     * Connects to the specified host and port, using the specified distinguished
     * name, password, and LDAP version.
     * 
     * @param version The LDAP protocol version, use the constant LDAPv3.
     * @param host The name or dotted string representation of the host name.
     * @param port The port number of the LDAP server. Use the default LDAP port
     *            389 if there is no reason to use another value.
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with dn as
     *            this password.
     */
    public void connect(int version, String host, int port, String dn, String passwd)
                    throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.connect")) {
            ldapConnection.connect(version, host, port, dn, passwd);
        }
        else {
            try {
                // The trace receives host, port and DN but not the password.
                LdapTrace.connect(ldapConnection, version, host, port, dn);
                ldapConnection.connect(version, host, port, dn, passwd);
                LdapTrace.ok("ldap.connect");
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.connect", e);
                throw e;
            }
        }
    }

    /**
     * Connects to the specified host and port, using the specified distinguished
     * name, password, LDAP version, and constraints.
     * 
     * @param version The LDAP protocol version, use the constant LDAPv3.
     * @param host The name or dotted string representation of the host name.
     * @param port The port number of the LDAP server. Use the default LDAP port
     *            389 if there is no reason to use another value.
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with dn as
     *            this password.
     * @param cons The constraints specific to the operation.
     */
    public void connect(int version, String host, int port, String dn, String passwd,
                    LDAPConstraints cons) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.connect")) {
            ldapConnection.connect(version, host, port, dn, passwd, cons);
        }
        else {
            try {
                LdapTrace.connect(ldapConnection, version, host, port, dn);
                ldapConnection.connect(version, host, port, dn, passwd, cons);
                LdapTrace.ok("ldap.connect");
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.connect", e);
                throw e;
            }
        }
    }

    /**
     * Connects to the specified host and port with the default LDAP server
     * version DEFAULT_LDAP_VERSION. Note that there is not yet any distinguished
     * name or password associated with this connection, which means that all
     * operations on this connection will be performed with the default
     * permissions of an unauthenticated client. To authenticate to the
     * directory, use one of the authenticate or bind methods.
     * 
     * @param host The name or dotted string representation of the host name.
     * @param port The port number of the LDAP server. Use the default LDAP port
     *            389 if there is no reason to use another value.
     */
    public void connect(String host, int port) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.connect")) {
            ldapConnection.connect(host, port);
        }
        else {
            try {
                LdapTrace.connect(ldapConnection, -1, host, port, null);
                ldapConnection.connect(host, port);
                LdapTrace.ok("ldap.connect");
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.connect", e);
                throw e;
            }
        }
    }

    /**
     * Connects to the specified host and port, using the specified name, and
     * password with the default LDAP server version DEFAULT_LDAP_VERSION.
     * 
     * @param host The name or dotted string representation of the host name.
     * @param port The port number of the LDAP server. Use the default LDAP port
     *            389 if there is no reason to use another value.
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with dn as
     *            this password.
     */
    public void connect(String host, int port, String dn, String passwd)
                    throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.connect")) {
            ldapConnection.connect(host, port, dn, passwd);
        }
        else {
            try {
                LdapTrace.connect(ldapConnection, -2, host, port, dn);
                ldapConnection.connect(host, port, dn, passwd);
                LdapTrace.ok("ldap.connect");
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.connect", e);
                throw e;
            }
        }
    }

    /**
     * Connects to the specified host and port, using the specified name,
     * password and constraints with the default LDAP server version
     * DEFAULT_LDAP_VERSION.
     * 
     * @param host The name or dotted string representation of the host name.
     * @param port The port number of the LDAP server. Use the default LDAP port
     *            389 if there is no reason to use another value.
     * @param dn If non-null and non-empty, specifies that the connection and all
     *            operations through it should be authenticated with dn as the
     *            distinguished name.
     * @param passwd If non-null and non-empty, specifies that the connection and
     *            all operations through it should be authenticated with dn as
     *            this password.
     * @param cons The constraints specific to the operation.
     */
    public void connect(String host, int port, String dn, String passwd,
                    LDAPConstraints cons) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.connect")) {
            ldapConnection.connect(host, port, dn, passwd, cons);
        }
        else {
            try {
                LdapTrace.connect(ldapConnection, -2, host, port, dn);
                ldapConnection.connect(host, port, dn, passwd, cons);
                LdapTrace.ok("ldap.connect");
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.connect", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously deletes the entry with the specified distinguished name from
     * the directory.
     * 
     * @param DN The distinguished name of the entry to delete from the directory.
     */
    public void delete(String DN) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.delete")) {
            ldapConnection.delete(DN);
            // The delete event follows only a successful delete; a failure throws before it is
            // sent.
            fireLdapDeleteEvent(DN);
        }
        else {
            try {
                LdapTrace.delete(ldapConnection, DN);
                ldapConnection.delete(DN);
                LdapTrace.ok("ldap.delete");
                fireLdapDeleteEvent(DN);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.delete", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously deletes the entry with the specified distinguished name from
     * the directory
     * 
     * @param DN The distinguished name of the entry to delete from the directory.
     * @param cons Constraints specific to the operation.
     */
    public void delete(String DN, LDAPConstraints cons) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.delete")) {
            ldapConnection.delete(DN, cons);
            fireLdapDeleteEvent(DN);
        }
        else {
            try {
                LdapTrace.delete(ldapConnection, DN);
                ldapConnection.delete(DN, cons);
                LdapTrace.ok("ldap.delete");
                fireLdapDeleteEvent(DN);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.delete", e);
                throw e;
            }
        }
    }

    /**
     * Deletes the specified directory entry and uses the specified listener to
     * retrieve the result. The delete method asynchronously deletes the entry
     * with the specified distinguished name from the directory.
     * 
     * @param dn The distinguished name of the entry to delete from the directory.
     * @param listener Object for retrieving the result.
     * @return Listener specified by the caller or an internal listener created by
     *         the API.
     */
    public LDAPResponseListener delete(String dn, LDAPResponseListener listener)
                    throws LDAPException {
        startOperation();
        // The asynchronous delete sends no delete event.
        if (!Trace.isEnabled("ldap.delete")) {
            return ldapConnection.delete(dn, listener);
        }
        else {
            try {
                LdapTrace.delete(ldapConnection, dn);
                LDAPResponseListener l = ldapConnection.delete(dn, listener);
                LdapTrace.ok("ldap.delete");
                return l;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.delete", e);
                throw e;
            }
        }
    }

    /**
     * Deletes the specified LDAP entry and uses the specified listener to
     * retrieve the result. The delete method asynchronously deletes the entry
     * with the specified distinguished name from the directory
     * 
     * @param dn The distinguished name of the entry to delete from the directory.
     * @param listener Object for retrieving the result.
     * @param cons Constraints specific to the operation.
     * @return Listener specified by the caller or an internal listener created by
     *         the API.
     */
    public LDAPResponseListener delete(String dn, LDAPResponseListener listener,
                    LDAPConstraints cons) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.delete")) {
            return ldapConnection.delete(dn, listener, cons);
        }
        else {
            try {
                LdapTrace.delete(ldapConnection, dn);
                LDAPResponseListener l = ldapConnection.delete(dn, listener, cons);
                LdapTrace.ok("ldap.delete");
                return l;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.delete", e);
                throw e;
            }
        }
    }

    /**
     * Disconnects from the directory and resets all the connection settings back
     * to their defaults.
     */
    public synchronized void disconnect() throws LDAPException {
        // Synchronized like clone. The disconnect is handed to the trace before the library call,
        // whether or not tracing of other operations is enabled.
        LdapTrace.disconnect(ldapConnection);
        ldapConnection.disconnect();
    }

    /**
     * Performs an extended operation on the directory. This method waits for the
     * completion of the operation; it cannot be abandoned.
     * 
     * @param op An object specifying the operation to be executed on the server.
     * @return An object representing the result of the extended operation.
     */
    public LDAPExtendedOperation extendedOperation(LDAPExtendedOperation op)
                    throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.extendedoperation")) {
            return ldapConnection.extendedOperation(op);
        }
        else {
            try {
                // The request ID and value are traced before the call, and the result's ID and
                // value after it. The overload with constraints below is not traced.
                LdapTrace.extendedOperation(ldapConnection, op.getID(), op.getValue());
                LDAPExtendedOperation result = ldapConnection.extendedOperation(op);
                LdapTrace
                                .extendedOperationResult(ldapConnection, result.getID(), result
                                                .getValue());
                return result;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.extendedoperation", e);
                throw e;
            }
        }
    }

    /**
     * performs an extended operation on the directory. This method waits for the
     * completion of the operation; it cannot be abandoned.
     * 
     * @param op An object specifying the operation to be executed on the server.
     * @param cons Constraints specific to the operation.
     * @return An object representing the result of the extended operation.
     */
    public LDAPExtendedOperation extendedOperation(LDAPExtendedOperation op,
                    LDAPConstraints cons) throws LDAPException {
        startOperation();
        // Goes straight to the wrapped connection without trace.
        return ldapConnection.extendedOperation(op, cons);
    }

    /**
     * Should the connection finalizer execute (disconnect and finalize on
     * ldapConnection)?
     */
    private boolean finalizeConnection = true;

    /**
     * Disables the finalizer of this connection that would otherwise disconnect
     * and finalize the wrapped ldapConnection.
     */
    public void disableConnectionFinalizer() {
        // After this call finalize leaves ldapConnection untouched. No method here sets the flag
        // back.
        finalizeConnection = false;
    }

    /**
     * finalize method
     * 
     * @throws LDAPException
     */
    @Override
    protected void finalize() throws LDAPException {
        // With the flag cleared, the wrapped connection is neither disconnected nor finalized
        // here, so whoever else holds it must close it. The trace listener is removed in either
        // case.
        try {
            if (finalizeConnection) {
                if (isConnected()) {
                    // Disconnects only a live connection, so a finalize on an already closed
                    // connection does not go through disconnect and its trace.
                    disconnect();
                }
                // Runs whether or not a disconnect happened just before.
                ldapConnection.finalize();
            }
        }
        finally {
            // remove the change listener
            Trace.removePropertyChangeListener(traceChangeListener);
        }
    }

    /**
     * @return the distinguished name used for authentication
     */
    public String getAuthenticationDN() {
        return ldapConnection.getAuthenticationDN();
    }

    /**
     * Gets the authentication method used to authenticate this object.
     * 
     * @return the authentication method.
     */
    public String getAuthenticationMethod() {
        return ldapConnection.getAuthenticationMethod();
    }

    /**
     * Gets the password associated with this connection.
     * 
     * @return The password associated with this connection.
     */
    public String getAuthenticationPassword() {
        String password = ldapConnection.getAuthenticationPassword();
        return changedPassword != null && password != null && password.equals(replacedPassword) ? changedPassword : password;
    }

    /**
     * Remembers the new password of the bound user for later re-binds through this wrapper; it
     * holds until the next bind.
     * 
     * @param newPassword the new password.
     */
    public void authenticationPasswordChanged(String newPassword) {
        replacedPassword = ldapConnection.getAuthenticationPassword();
        changedPassword = newPassword;
    }

    /**
     * @return the time (System.currentTimeMillis) of the last operation started through this
     *         wrapper, 0 if there was none.
     */
    public long getLastOpTime() {
        return lastOpTime;
    }

    /**
     * Set by breakConnection: the next operation connects again with the same host, port and
     * credentials.
     */
    private volatile boolean broken = false;

    /**
     * Closes the connection without reporting errors; the next operation through this wrapper
     * connects again.
     */
    public void breakConnection() {
        try {
            ldapConnection.disconnect();
        }
        catch (LDAPException e) {
            // the connection is dropped anyway
        }
        broken = true;
    }

    /**
     * Called before each operation: records its time for the idle check and connects a broken
     * connection again, binding as before (4.1 binds a SASL binder again by itself); a failure is
     * left to the operation that follows.
     */
    private void startOperation() {
        if (broken) {
            broken = false;
            try {
                if (!ldapConnection.isConnected()) {
                    ldapConnection.connect(ldapConnection.getHost(), ldapConnection.getPort());
                    if ("simple".equals(ldapConnection.getAuthenticationMethod())) {
                        ldapConnection.authenticate(getAuthenticationDN(), getAuthenticationPassword());
                    }
                }
            }
            catch (LDAPException e) {
                // the operation reports the connection error
            }
        }
        lastOpTime = System.currentTimeMillis();
    }

    /**
     * @return the address of the server the connection is established to, or null when not
     *         connected.
     */
    public SocketAddress getRemoteSocketAddress() {
        return ldapConnection.isConnected() ? new InetSocketAddress(ldapConnection.getHost(), ldapConnection.getPort()) : null;
    }

    /**
     * @return the client cache object containing cached information from the server.
     */
    public LDAPCache getCache() {
        return ldapConnection.getCache();
    }

    /**
     * @see LDAPConnection#setConnectTimeout
     */
    public int getConnectTimeout() {
        return ldapConnection.getConnectTimeout();
    }

    /**
     * @return the number of milliseconds that this connection will wait before
     *         establishing a new connection with the LDAP server.
     */
    public int getConnSetupDelay() {
        return ldapConnection.getConnSetupDelay();
    }

    /**
     * @return The constraints associated with this connection.
     */
    public LDAPConstraints getConstraints() {
        return ldapConnection.getConstraints();
    }

    /**
     * @return the name of the host to which the connection is established.
     */
    public String getHost() {
        return ldapConnection.getHost();
    }

    /**
     * Gets option settings for the connection.
     * 
     * @param option One of the options defined in netscape.ldap.LDAPConnection
     * @return the value of the option. The return value is one of: Boolean,
     *         Integer, String, or Object.
     * 
     * @see netscape.ldap.LDAPConnection
     */
    public Object getOption(int option) throws LDAPException {
        return ldapConnection.getOption(option);
    }

    /**
     * @return the port number on which the connection is established.
     */
    public int getPort() {
        return ldapConnection.getPort();
    }

    /**
     * Gets a property associated with the connection.
     * 
     * @exception LDAPException if the property is not supported.
     */
    public Object getProperty(String name) throws LDAPException {
        return ldapConnection.getProperty(name);
    }

    /**
     * @return the current set of controls to be returned with the next response
     *         from the server, as an array of LDAPControl objects.
     */
    public LDAPControl[] getResponseControls() {
        return ldapConnection.getResponseControls();
    }

    /**
     * @return the search constraints for this connection.
     */
    public LDAPSearchConstraints getSearchConstraints() {
        // Returns the object stored by setSearchConstraints itself, not the filtered copy the
        // searches send, so changes to it affect later searches. Falls back to the wrapped
        // connection's search constraints when none were set here.
        if (searchConstraints != null) {
            return searchConstraints;
        }
        // May differ from what searches send, since those get a filtered copy with the session
        // control added.
        return ldapConnection.getSearchConstraints();
    }

    /**
     * @return indicates whether the connection has been authenticated.
     */
    public boolean isAuthenticated() {
        return ldapConnection.isAuthenticated();
    }

    /**
     * @return the connection status.
     */
    public boolean isConnected() {
        return ldapConnection.isConnected();
    }

    /**
     * Synchronously modifies the attributes or distinguished name of the entry
     * in the LDAP directory specified by the distinguished name parameter. The
     * connection must be authenticated.
     * 
     * @param DN the distinguished name of the entry to modify in the directory.
     * @param mod details of the modification to be made.
     */
    public void modify(String DN, LDAPModification mod) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.modify")) {
            ldapConnection.modify(DN, mod);
            // The event is sent only after the modification succeeded, and the single modification
            // reaches listeners as a one-element array.
            fireLdapModifyEvent(DN, mod);
        }
        else {
            try {
                LdapTrace.modify(ldapConnection, DN, mod);
                ldapConnection.modify(DN, mod);
                LdapTrace.ok("ldap.modify");
                fireLdapModifyEvent(DN, mod);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.modify", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously modifies the attributes or distinguished name of the entry
     * in the LDAP directory specified by the distinguished name parameter. The
     * connection must be authenticated.
     * 
     * @param DN the distinguished name of the entry to modify in the directory.
     * @param mods an array representing the details of the modifications to be
     *            made.
     */
    public void modify(String DN, LDAPModification[] mods) throws LDAPException {
        startOperation();
        // Listeners receive the same array passed to the library, not a copy.
        if (!Trace.isEnabled("ldap.modify")) {
            ldapConnection.modify(DN, mods);
            fireLdapModifyEvent(DN, mods);
        }
        else {
            try {
                LdapTrace.modify(ldapConnection, DN, mods);
                ldapConnection.modify(DN, mods);
                LdapTrace.ok("ldap.modify");
                fireLdapModifyEvent(DN, mods);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.modify", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously modifies the attributes or distinguished name of the entry
     * in the LDAP directory specified by the distinguished name parameter. The
     * connection must be authenticated.
     * 
     * @param DN the distinguished name of the entry to modify in the directory.
     * @param mods an array representing the details of the modifications to be
     *            made.
     * @param cons the constraints specific to the operation.
     */
    public void modify(String DN, LDAPModification[] mods, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.modify")) {
            ldapConnection.modify(DN, mods, cons);
            fireLdapModifyEvent(DN, mods);
        }
        else {
            try {
                LdapTrace.modify(ldapConnection, DN, mods);
                ldapConnection.modify(DN, mods, cons);
                LdapTrace.ok("ldap.modify");
                fireLdapModifyEvent(DN, mods);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.modify", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously modifies the attributes or distinguished name of the entry
     * in the LDAP directory specified by the distinguished name parameter. The
     * connection must be authenticated.
     * 
     * @param DN the distinguished name of the entry to modify in the directory.
     * @param mod details of the modification to be made.
     * @param cons the constraints specific to the operation.
     */
    public void modify(String DN, LDAPModification mod, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.modify")) {
            ldapConnection.modify(DN, mod, cons);
            fireLdapModifyEvent(DN, mod);
        }
        else {
            try {
                LdapTrace.modify(ldapConnection, DN, mod);
                ldapConnection.modify(DN, mod, cons);
                LdapTrace.ok("ldap.modify");
                fireLdapModifyEvent(DN, mod);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.modify", e);
                throw e;
            }
        }
    }

    /**
     * Asynchronously modifies a single attribute in an existing entry in the
     * directory.
     * 
     * @param dn the distinguished name of the entry to modify in the directory.
     * @param mod details of the modification to be made.
     * @param listener listener specified by the caller or an internal listener
     *            created by the API.
     */
    public LDAPResponseListener modify(String dn, LDAPModification mod,
                    LDAPResponseListener listener) throws LDAPException {
        startOperation();
        // The asynchronous modify sends no modify event.
        if (!Trace.isEnabled("ldap.modify")) {
            return ldapConnection.modify(dn, mod, listener);
        }
        else {
            try {
                LdapTrace.modify(ldapConnection, dn, mod);
                LDAPResponseListener l = ldapConnection.modify(dn, mod, listener);
                LdapTrace.ok("ldap.modify");
                return l;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.modify", e);
                throw e;
            }
        }
    }

    /**
     * Asynchronously modifies a single attribute in an existing entry in the
     * directory.
     * 
     * @param dn The distinguished name of the entry to modify in the directory.
     * @param mod Details of the modification to be made.
     * @param listener Object for retrieving the result.
     * @param cons Constraints specific to the operation.
     * @return Listener specified by the caller or an internal listener created
     *         by the API.
     */
    public LDAPResponseListener modify(String dn, LDAPModification mod,
                    LDAPResponseListener listener, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.modify")) {
            return ldapConnection.modify(dn, mod, listener, cons);
        }
        else {
            try {
                LdapTrace.modify(ldapConnection, dn, mod);
                LDAPResponseListener l = ldapConnection.modify(dn, mod, listener, cons);
                LdapTrace.ok("ldap.modify");
                return l;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.modify", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously modifies the attributes or distinguished name of the entry
     * in the LDAP directory specified by the distinguished name parameter. The
     * connection must be authenticated
     * 
     * @param DN the distinguished name of the entry to modify in the directory.
     * @param mods details of the modifications to be made.
     */
    public void modify(String DN, LDAPModificationSet mods) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.modify")) {
            ldapConnection.modify(DN, mods);
            // The set is converted to an array only for the event, after the modification
            // succeeded.
            fireLdapModifyEvent(DN, mods);
        }
        else {
            try {
                LdapTrace.modify(ldapConnection, DN, mods);
                ldapConnection.modify(DN, mods);
                LdapTrace.ok("ldap.modify");
                fireLdapModifyEvent(DN, mods);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.modify", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously modifies the attributes or distinguished name of the entry
     * in the LDAP directory specified by the distinguished name parameter. The
     * connection must be authenticated
     * 
     * @param DN the distinguished name of the entry to modify in the directory.
     * @param mods details of the modifications to be made.
     * @param cons constraints specific to the operation.
     */
    public void modify(String DN, LDAPModificationSet mods, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.modify")) {
            ldapConnection.modify(DN, mods, cons);
            fireLdapModifyEvent(DN, mods);
        }
        else {
            try {
                LdapTrace.modify(ldapConnection, DN, mods);
                ldapConnection.modify(DN, mods, cons);
                LdapTrace.ok("ldap.modify");
                fireLdapModifyEvent(DN, mods);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.modify", e);
                throw e;
            }
        }
    }

    /**
     * Asynchronously modifies the attributes or distinguished name of the entry
     * in the LDAP directory specified by the distinguished name parameter. The
     * connection must be authenticated.
     * 
     * @param dn The distinguished name of the entry to modify in the directory.
     * @param mods Details of the modifications to be made.
     * @param listener Object for retrieving the result.
     * @return Listener specified by the caller or an internal listener created
     *         by the API.
     */
    public LDAPResponseListener modify(String dn, LDAPModificationSet mods,
                    LDAPResponseListener listener) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.modify")) {
            return ldapConnection.modify(dn, mods, listener);
        }
        else {
            try {
                LdapTrace.modify(ldapConnection, dn, mods);
                LDAPResponseListener l = ldapConnection.modify(dn, mods, listener);
                LdapTrace.ok("ldap.modify");
                return l;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.modify", e);
                throw e;
            }
        }
    }

    /**
     * Asynchronously modifies the attributes or distinguished name of the entry
     * in the LDAP directory specified by the distinguished name parameter. The
     * connection must be authenticated.
     * 
     * @param dn The distinguished name of the entry to modify in the directory.
     * @param mods Details of the modifications to be made.
     * @param listener Object for retrieving the result.
     * @param cons Constraints specific to the operation.
     * @return Listener specified by the caller or an internal listener created
     *         by the API.
     */
    public LDAPResponseListener modify(String dn, LDAPModificationSet mods,
                    LDAPResponseListener listener, LDAPConstraints cons)
                    throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.modify")) {
            return ldapConnection.modify(dn, mods, listener, cons);
        }
        else {
            try {
                LdapTrace.modify(ldapConnection, dn, mods);
                LDAPResponseListener l = ldapConnection.modify(dn, mods, listener, cons);
                LdapTrace.ok("ldap.modify");
                return l;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.modify", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously reads the entry specified by a given LDAP URL. The
     * attributesreturned by the server are those indicated in the URL, or all
     * attributes for the object if the URL does not explicitly name attributes.
     * 
     * @param toGet LDAP URL specifying the attributes to retrieve.
     * @return LDAP entry containing the retrieved attributes.
     */
    public LDAPEntry read(LDAPUrl toGet) throws LDAPException {
        // Static library call that does not go through ldapConnection. Nothing of this
        // connection's state or trace setup is applied, and no ldap.read trace is written.
        return LDAPConnection.read(toGet);
    }

    /**
     * Synchronously retrieves a single LDAP directory entry from the server.
     * 
     * @param DN Distinguished name of the directory entry to retrieve.
     * @return Object containing the requested attributes.
     */
    public LDAPEntry read(String DN) throws LDAPException {
        // The cast selects read(String, String[]); a bare null would be ambiguous with
        // read(String, LDAPSearchConstraints).
        return read(DN, (String[]) null);
    }

    /**
     * Synchronously retrieves a single LDAP directory entry from the server.
     * 
     * @param DN The distinguished name of the directory entry to retrieve.
     * @param cons The search constraints specific to the operation.
     * @return The object containing the requested attributes.
     */
    public LDAPEntry read(String DN, LDAPSearchConstraints cons) throws LDAPException {
        // Delegates to the three-argument read, so trace handling and constraints follow one path.
        return read(DN, null, cons);
    }

    /**
     * Synchronously retrieves a single LDAP directory entry from the server.
     * 
     * @param DN The distinguished name of the directory entry to retrieve.
     * @param attrs The names of the attributes to retrieve.
     * @return The object containing the requested attributes.
     */
    public LDAPEntry read(String DN, String[] attrs) throws LDAPException {
        startOperation();
        // Either keyword switches to the traced path. A failure is traced under the result keyword
        // even though the request keyword may be the one enabled.
        if (!Trace.isEnabled("ldap.read.request")
                        && !Trace.isEnabled("ldap.read.result")) {
            return ldapConnection.read(DN, attrs);
        }
        else {
            try {
                LdapTrace.read(ldapConnection, DN, attrs, null);
                LDAPEntry entry = ldapConnection.read(DN, attrs);
                LdapTrace.readResult(ldapConnection, entry);
                return entry;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.read.result", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously retrieves a single LDAP directory entry from the server.
     * 
     * @param DN The distinguished name of the directory entry to retrieve.
     * @param attrs The names of the attributes to retrieve.
     * @param cons The search constraints specific to the operation.
     * @return The object containing the requested attributes.
     */
    public LDAPEntry read(String DN, String[] attrs, LDAPSearchConstraints cons)
                    throws LDAPException {
        startOperation();
        // Same rule as the two-argument read, but the constraints are also handed to the trace.
        if (!Trace.isEnabled("ldap.read.request")
                        && !Trace.isEnabled("ldap.read.result")) {
            return ldapConnection.read(DN, attrs, cons);
        }
        else {
            try {
                LdapTrace.read(ldapConnection, DN, attrs, cons);
                LDAPEntry entry = ldapConnection.read(DN, attrs, cons);
                LdapTrace.readResult(ldapConnection, entry);
                return entry;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.read.result", e);
                throw e;
            }
        }
    }

    /**
     * Reconnects to the server with the same credentials specified in the last
     * call to connect(), authenticate(), or bind().
     */
    public void reconnect() throws LDAPException {
        startOperation();
        ldapConnection.reconnect();
    }

    /**
     * Modifies the name of the entry in the LDAP directory specified by the
     * distinguished name parameter.
     * 
     * @param DN distinguished name of the entry to rename.
     * @param newRDN new relative distinguished name for the entry.
     * @param deleteOldRDN if true, the old RDN is removed from the entry's
     *            distinguished name.
     */
    public void rename(String DN, String newRDN, boolean deleteOldRDN)
                    throws LDAPException {
        // Passes a null new parent, so the rename event from the four-argument overload also
        // carries a null parent.
        rename(DN, newRDN, null, deleteOldRDN);
    }

    /**
     * Modifies the name of the entry in the LDAP directory specified by the
     * distinguished name parameter.
     * 
     * @param DN distinguished name of the entry to rename.
     * @param newRDN new relative distinguished name for the entry.
     * @param deleteOldRDN if true, the old RDN is removed from the entry's
     *            distinguished name; if false, the old RDN is retained in the
     *            entry's distinguished name.
     * @param cons the constraints specific to the operation.
     */
    public void rename(String DN, String newRDN, boolean deleteOldRDN,
                    LDAPConstraints cons) throws LDAPException {
        // Same as the overload above, with the constraints handed through to the parent-taking
        // rename.
        rename(DN, newRDN, null, deleteOldRDN, cons);
    }

    /**
     * Asynchronously modifies the name of the entry in the LDAP directory
     * specified by the distinguished name parameter. The operation is the same as
     * the synchronous rename() method except that the method returns
     * immediately.
     * 
     * @param dn distinguished name of the entry to rename.
     * @param newRdn new relative distinguished name for the entry.
     * @param deleteOldRdn if true, the old RDN is removed from the entry's
     *            distinguished name; if false, the old RDN is retained in the
     *            entry's distinguished name.
     * @param listener Object for retrieving the result.
     * @return listener specified by the caller or an internal listener created
     *         by the API.
     */
    public LDAPResponseListener rename(String dn, String newRdn,
                    boolean deleteOldRdn, LDAPResponseListener listener)
                    throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.rename")) {
            return ldapConnection.rename(dn, newRdn, deleteOldRdn, listener);
        }
        else {
            try {
                // The asynchronous rename is traced with a null parent and sends no rename event.
                LdapTrace.rename(ldapConnection, dn, newRdn, null, deleteOldRdn);
                LDAPResponseListener l = ldapConnection.rename(dn, newRdn,
                                deleteOldRdn, listener);
                LdapTrace.ok("ldap.rename");
                return l;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.rename", e);
                throw e;
            }
        }
    }

    /**
     * Asynchronously modifies the name of the entry in the LDAP directory
     * specified by the distinguished name parameter. The operation is the same
     * as the synchronous rename() method except that the method returns
     * immediately.
     * 
     * @param dn distinguished name of the entry to rename.
     * @param newRdn new relative distinguished name for the entry.
     * @param deleteOldRdn if true, the old RDN is removed from the entry's
     *            distinguished name; if false, the old RDN is retained in the
     *            entry's distinguished name.
     * @param listener Object for retrieving the result.
     * @param cons Constraints specific to the operation.
     * @return listener specified by the caller or an internal listener created
     *         by the API.
     */
    public LDAPResponseListener rename(String dn, String newRdn,
                    boolean deleteOldRdn, LDAPResponseListener listener,
                    LDAPConstraints cons) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.rename")) {
            return ldapConnection.rename(dn, newRdn, deleteOldRdn, listener, cons);
        }
        else {
            try {
                LdapTrace.rename(ldapConnection, dn, newRdn, null, deleteOldRdn);
                LDAPResponseListener l = ldapConnection.rename(dn, newRdn,
                                deleteOldRdn, listener, cons);
                LdapTrace.ok("ldap.rename");
                return l;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.rename", e);
                throw e;
            }
        }
    }

    /**
     * Modifies the name and location of the entry in the LDAP directory
     * specified by the distinguished name parameter. The new entry is specified
     * by the newRDN and newParentDN parameters.
     * 
     * @param DN distinguished name of the entry to modify in the directory.
     * @param newRDN new relative distinguished name for the entry.
     * @param newParentDN distinguished name of the new parent (superior) of an
     *            existing entry.
     * @param deleteOldRDN if true, the old RDN is removed from the entry's
     *            distinguished name; if false, the old RDN is retained in the
     *            entry's distinguished name.
     */
    public void rename(String DN, String newRDN, String newParentDN,
                    boolean deleteOldRDN) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.rename")) {
            ldapConnection.rename(DN, newRDN, newParentDN, deleteOldRDN);
            // The rename event follows only a successful rename, with the arguments exactly as
            // passed in.
            fireLdapRenameEvent(DN, newRDN, newParentDN, deleteOldRDN);
        }
        else {
            try {
                LdapTrace.rename(ldapConnection, DN, newRDN, newParentDN, deleteOldRDN);
                ldapConnection.rename(DN, newRDN, newParentDN, deleteOldRDN);
                LdapTrace.ok("ldap.rename");
                fireLdapRenameEvent(DN, newRDN, newParentDN, deleteOldRDN);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.rename", e);
                throw e;
            }
        }
    }

    /**
     * Modifies the name and location of the entry in the LDAP directory
     * specified by the distinguished name parameter. The new entry is specified
     * by the newRDN and newParentDN parameters.
     * 
     * @param DN distinguished name of the entry to modify in the directory.
     * @param newRDN new relative distinguished name for the entry.
     * @param newParentDN distinguished name of the new parent (superior) of an
     *            existing entry.
     * @param deleteOldRDN if true, the old RDN is removed from the entry's
     *            distinguished name.
     * @param cons the constraints specific to the operation.
     */
    public void rename(String DN, String newRDN, String newParentDN,
                    boolean deleteOldRDN, LDAPConstraints cons) throws LDAPException {
        startOperation();
        if (!Trace.isEnabled("ldap.rename")) {
            ldapConnection.rename(DN, newRDN, newParentDN, deleteOldRDN, cons);
            fireLdapRenameEvent(DN, newRDN, newParentDN, deleteOldRDN);
        }
        else {
            try {
                LdapTrace.rename(ldapConnection, DN, newRDN, newParentDN, deleteOldRDN);
                ldapConnection.rename(DN, newRDN, newParentDN, deleteOldRDN, cons);
                LdapTrace.ok("ldap.rename");
                fireLdapRenameEvent(DN, newRDN, newParentDN, deleteOldRDN);
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.rename", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously searches the directory for all entries that match the search
     * criteria specified by an LDAP URL, and returns a set of search results.
     * 
     * @param toGet The LDAP URL specifying the search criteria.
     * @return Set of entries found that meet the search criteria.
     */
    public LDAPSearchResults search(LDAPUrl toGet) throws LDAPException {

        // add the session id control when parsing the LDAPUrl string
        LDAPSearchConstraints cons = updateSearchConstraints(searchConstraints, toGet
                        .getScope());

        // searchConstraints is the only source of constraints here. When it is null the URL is
        // searched through the static library call with no constraints from this wrapper. The
        // non-null branch goes through search(LDAPUrl, cons), which runs updateSearchConstraints
        // again on the already filtered copy; that second pass changes nothing.
        if (searchConstraints != null) {
            return search(toGet, cons);
        }
        else {
            // The static search is used only when no wrapper constraints are set, so no session
            // identifier control is added on this path.
            return LDAPConnection.search(toGet);
        }
    }

    /**
     * Synchronously searches the directory for all entries that match the search
     * criteria specified by an LDAP URL, and returns a set of search results.
     * 
     * @param toGet The LDAP URL specifying the search criteria.
     * @param cons The constraints specific to the operation.
     * @return Set of entries found that meet the search criteria.
     */
    public LDAPSearchResults search(LDAPUrl toGet, LDAPSearchConstraints cons)
                    throws LDAPException {
        // add the session id control, if available, to the input constraints 
        LDAPSearchConstraints consTmp = updateSearchConstraints(cons, toGet.getScope());

        // LDAPConnection.search(LDAPUrl, ...) is static and does not go through ldapConnection.
        // This wrapper's connection, trace writer and ldap.search traces play no part, and only
        // the filtered constraints are applied.
        return LDAPConnection.search(toGet, consTmp);
    }

    /**
     * Synchronously searches the directory for all entries that match the search
     * criteria.
     * 
     * @param base The distinguished name of the entry at which to start the
     *            search.
     * @param scope The scope of the entries to search. The following are valid
     *            values: SCOPE_BASE SCOPE_ONE SCOPE_SUB.
     * @param filter The search filter specifying the search criteria.
     * @param attrs The names of attributes to retrieve.
     * @param attrsOnly If true, returns the names but not the values of the
     *            attributes found. If false, returns the names and values for
     *            attributes found.
     * @return Entries meeting the search criteria or an exception if the
     *         connection is not authenticated.
     */
    public LDAPSearchResults search(String base, int scope, String filter,
                    String[] attrs, boolean attrsOnly) throws LDAPException {
        startOperation();
        // add the session id control, if available, to the constraints particular setting
        // for the current connection
        LDAPSearchConstraints cons = updateSearchConstraints(searchConstraints, scope);

        // No search or read sends an LdapListener event; only the synchronous add, modify, delete
        // and rename do.
        if (!Trace.isEnabled("ldap.search.request")
                        && !Trace.isEnabled("ldap.search.result")) {
            // cons is null exactly when searchConstraints is null. The overload without
            // constraints is then used, so the wrapped connection applies its own search defaults.
            if ( searchConstraints != null ) {
                return ldapConnection.search(base, scope, filter, attrs, attrsOnly, cons);
            }
            else {
                return ldapConnection.search(base, scope, filter, attrs, attrsOnly);
            }
        }
        else {
            try {
                // Set in exactly one of the two branches below before it is returned.
                LDAPSearchResults results = null;
                // The trace receives the constraints actually sent, which is the filtered copy or
                // null when the connection defaults apply.
                if (searchConstraints != null) {
                    LdapTrace
                                    .search(ldapConnection, base, scope, filter, attrs, attrsOnly,
                                                    cons);
                    results = ldapConnection.search(base, scope, filter, attrs, attrsOnly,
                                    cons);
                } else {
                    LdapTrace
                    .search(ldapConnection, base, scope, filter, attrs, attrsOnly,
                                    null);
                    results = ldapConnection.search(base, scope, filter, attrs, attrsOnly);
                }

                // Success is traced under the request keyword and failure under the result
                // keyword. The returned entries are not traced here.
                LdapTrace.ok("ldap.search.request");
                return results;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.search.result", e);
                throw e;
            }
        }
    }

    /**
     * Synchronously searches the directory for all entries that match the search
     * criteria.
     * 
     * @param base The distinguished name of the entry at which to start the
     *            search.
     * @param scope The scope of the entries to search. The following are valid
     *            values: SCOPE_BASE SCOPE_ONE SCOPE_SUB.
     * @param filter The search filter specifying the search criteria.
     * @param attrs The names of attributes to retrieve.
     * @param attrsOnly If true, returns the names but not the values of the
     *            attributes found. If false, returns the names and values for
     *            attributes found.
     * @param cons The search constraints specific to the operation.
     * @return Entries meeting the search criteria or an exception if the
     *         connection is not authenticated.
     */
    public LDAPSearchResults search(String base, int scope, String filter,
                    String[] attrs, boolean attrsOnly, LDAPSearchConstraints cons)
                    throws LDAPException {
        startOperation();
        // add the session id control, if available, to the input constraints 
        LDAPSearchConstraints consTmp = updateSearchConstraints(cons, scope);

        if (!Trace.isEnabled("ldap.search.request")
                        && !Trace.isEnabled("ldap.search.result")) {
            // consTmp is null when cons is null and is passed on unchanged in that case.
            return ldapConnection.search(base, scope, filter, attrs, attrsOnly, consTmp);
        }
        else {
            try {
                LdapTrace
                                .search(ldapConnection, base, scope, filter, attrs, attrsOnly, consTmp);
                LDAPSearchResults results = ldapConnection.search(base, scope, filter,
                                attrs, attrsOnly, consTmp);
                LdapTrace.ok("ldap.search.request");
                return results;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.search.result", e);
                throw e;
            }
        }
    }

    /**
     * Asynchronously searches the directory for all entries that match the search
     * criteria.
     * 
     * @param base the distinguished name of the entry at which to start the
     *            search.
     * @param scope the scope of the entries to search.
     * @param filter the search filter specifying the search criteria.
     * @param attrs the names of the attributes to retrieve.
     * @param typesOnly If true, returns the names but not the values of the
     *            attributes found. If false, returns the names and values for
     *            attributes found.
     * @param listener the search listener specified by the caller to retrieve
     *            results.
     * @return Listener specified by the caller or an internal listener created
     *         by the API.
     */
    public LDAPSearchListener search(String base, int scope, String filter,
                    String[] attrs, boolean typesOnly, LDAPSearchListener listener)
                    throws LDAPException {
        startOperation();
        // add the session id control, if available, to the constraints particular setting
        // for the current connection
        LDAPSearchConstraints cons = updateSearchConstraints(searchConstraints, scope);

        if (!Trace.isEnabled("ldap.search.request")
                        && !Trace.isEnabled("ldap.search.result")) {
            // Same choice as in the synchronous search. The listener is handed through, and the
            // call returns before the server has sent results.
            if (searchConstraints != null) {
                return ldapConnection.search(base, scope, filter, attrs, typesOnly,
                                listener, cons);
            }
            else {
                return ldapConnection.search(base, scope, filter, attrs, typesOnly,
                                listener);
            }
        }
        else {
            try {
                // Same branches as the untraced path; only the trace calls are added around them.
                LDAPSearchListener result = null;
                if (searchConstraints != null) {
                    LdapTrace
                                    .search(ldapConnection, base, scope, filter, attrs, typesOnly,
                                                    cons);
                    result = ldapConnection.search(base, scope, filter, attrs, typesOnly,
                                    listener, cons);
                } else {
                    LdapTrace
                    .search(ldapConnection, base, scope, filter, attrs, typesOnly,
                                    null);
                    result = ldapConnection.search(base, scope, filter, attrs, typesOnly,
                                    listener);
                }
                LdapTrace.ok("ldap.search.request");
                return result;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.search.result", e);
                throw e;
            }
        }
    }

    /**
     * Asynchronously searches the directory for all entries that match the search
     * criteria.
     * 
     * @param base The distinguished name of the entry at which to start the
     *            search.
     * @param scope The scope of the entries to search. The following are valid
     *            values: SCOPE_BASE SCOPE_ONE SCOPE_SUB.
     * @param filter The search filter specifying the search criteria.
     * @param attrs The names of attributes to retrieve.
     * @param typesOnly If true, returns the names but not the values of the
     *            attributes found. If false, returns the names and values for
     *            attributes found.
     * @param listener The object for retrieving the result.
     * @param cons The constraints specific to the operation.
     * @return Listener specified by the caller or an internal listener created
     *         by the API.
     */
    public LDAPSearchListener search(String base, int scope, String filter,
                    String[] attrs, boolean typesOnly, LDAPSearchListener listener,
                    LDAPSearchConstraints cons) throws LDAPException {
        startOperation();
        // add the session id control, if available, to the input constraints 
        LDAPSearchConstraints consTmp = updateSearchConstraints(cons, scope);

        if (!Trace.isEnabled("ldap.search.request")
                        && !Trace.isEnabled("ldap.search.result")) {
            return ldapConnection.search(base, scope, filter, attrs, typesOnly, listener,
                            consTmp);
        }
        else {
            // Unlike the overloads without constraints, this one always traces the filtered copy,
            // which is null only when cons was null.
            try {
                LdapTrace.search(ldapConnection, base, scope, filter, attrs, typesOnly,
                                consTmp);
                LDAPSearchListener result = ldapConnection.search(base, scope, filter,
                                attrs, typesOnly, listener, consTmp);
                LdapTrace.ok("ldap.search.request");
                return result;
            }
            catch (LDAPException e) {
                LdapTrace.exception("ldap.search.result", e);
                throw e;
            }
        }
    }

    /**
     * Sets the client cache object (LDAPCache).
     * 
     * @param cache Client cache object.
     */
    public void setCache(LDAPCache cache) {
        ldapConnection.setCache(cache);
    }

    /**
     * @see LDAPConnection#setConnectTimeout
     */
    public void setConnectTimeout(int timeout) {
        ldapConnection.setConnectTimeout(timeout);
    }

    /**
     * @see LDAPConnection#setConnSetupDelay(int)
     */
    public void setConnSetupDelay(int delay) {
        ldapConnection.setConnSetupDelay(delay);
    }

    /**
     * Sets constraints for this connection, which specify the default constraints
     * for all operations performed on this connection.
     * 
     * @param cons constraints specifying defaults for all operations associated
     *            with this connection.
     */
    public void setConstraints(LDAPConstraints cons) {
        ldapConnection.setConstraints(cons);
    }

    /**
     * Adds the session control identifier, if available, to a copy of the search
     * constraints and drops paging controls for base scope searches.
     * 
     * @param cons the search constraints, may be null
     * @param scope the search scope
     * @return the updated search constraints, or null if cons is null
     */
    private LDAPSearchConstraints updateSearchConstraints(LDAPSearchConstraints cons,
                    int scope) {
        // Works on a clone of cons and never changes cons itself, so the caller's constraints and
        // the stored searchConstraints keep their original controls. A null cons returns null, and
        // then no session identifier control is added by this method at all.
        LDAPSearchConstraints consTmp = null; 

        if (cons != null) {
            LDAPSessionIdentifierControl sessionControl = null;

            // The clone is taken first so that setServerControls below replaces the controls only
            // on the copy.
            consTmp = (LDAPSearchConstraints) cons.clone();
            // The list is rebuilt and set on the copy in one step at the end. Kept controls stay
            // in their original order, and a session control taken from the options is appended
            // last. Example: controls [session S, paged P, other X] give [S, X] with SCOPE_BASE
            // and stay [S, P, X] with SCOPE_SUB.
            List controlList = new ArrayList();

            // get the list of server controls
            LDAPControl[] serverControls = cons.getServerControls();
            if (serverControls != null) {
                // A null control array leaves the list empty, so only a session control from the
                // options can end up in the copy.
                for (LDAPControl serverControl : serverControls) {
                    // session identifier control found
                    if (serverControl instanceof LDAPSessionIdentifierControl) {
                        sessionControl = (LDAPSessionIdentifierControl) serverControl;
                        controlList.add(sessionControl);
                    }
                    else {
                        // A paged results control is kept only for SCOPE_SUB and SCOPE_ONE. Any
                        // other scope value, SCOPE_BASE included, drops it, since a base search
                        // returns at most one entry.
                        if (serverControl instanceof LDAPPagedResultsControl) {
                            // remove paging controls for base search scope
                            if (scope == LDAPConnection.SCOPE_SUB
                                            || scope == LDAPConnection.SCOPE_ONE) {
                                controlList.add(serverControl);
                            }
                        }
                        else {
                            controlList.add(serverControl);
                        }
                    }
                }
            }

            // The option lookup runs only when cons carried no session control. A control given
            // with the constraints therefore wins over one set as a connection option, and the two
            // are never both added. Running this method again on its own result adds nothing: the
            // session control is then found in cons and the paging controls are already gone.
            if (sessionControl == null) {
                // maybe we have it in the options
                sessionControl = getSessionControlFromOptions();
                // Added only when the options hold one; otherwise the copy carries just the
                // filtered controls from cons.
                if (sessionControl != null) {
                    controlList.add(sessionControl);
                }
            }

            // An empty list gives a zero-length array, not null, so the copy always carries an
            // explicit control set. Example: cons holding only a paged control, SCOPE_BASE and no
            // session control in the options gives an empty array.
            consTmp.setServerControls((LDAPControl[]) controlList
                            .toArray(new LDAPControl[controlList.size()]));
        }
        else { // cons == null
            // Kept explicit: a null cons must give null so callers can tell that no constraints
            // were supplied.
            consTmp = null;
        }

        return consTmp;
    }

    /**
     * Gets the session id control, if available, from the option list.
     * 
     * @return the first session id control found, or null
     */
    private LDAPSessionIdentifierControl getSessionControlFromOptions() {
        LDAPSessionIdentifierControl sessionControl = null;
        LDAPControl[] serverControls = null;

        // The SERVER_CONTROLS option may hold one LDAPControl or an array of them. Any other
        // value, null included, leaves serverControls null, and no session control is found.
        try {
            // get the control list from the option list
            Object controls = ldapConnection
                            .getOption(LDAPConnection.SERVERCONTROLS);
            // A single control is wrapped into a one-element array so the same loop handles both
            // shapes.
            if (controls instanceof LDAPControl) {
                serverControls = new LDAPControl[1];
                serverControls[0] = (LDAPControl) controls;
            }
            else if (controls instanceof LDAPControl[]) {
                serverControls = (LDAPControl[]) controls;
            }

            if (serverControls != null) {
                // Only the first session identifier control counts; later ones in the option list
                // are ignored.
                for (LDAPControl serverControl : serverControls) {
                    // first instance of LDAPSessionIdentifierControl found
                    if (serverControl instanceof LDAPSessionIdentifierControl) {
                        sessionControl = (LDAPSessionIdentifierControl) serverControl;
                        break;
                    }
                }
            }

        }
        catch (LDAPException e) {
            // can't do much with this exception
            sessionControl = null;
        }

        // Null when the option is unset, holds no session identifier control, or could not be
        // read. In every such case the search goes ahead without one.
        return sessionControl;
    }
    
    /**
     * Sets a protocol option or socket factory for the connection.
     * 
     * @param option One of the options defined in netscape.ldap.LDAPConnection
     * 
     * @throws LDAPException if the option or value is not supported.
     */
    public void setOption(int option, Object value) throws LDAPException {
        // Options set here, among them SERVER_CONTROLS, are what getSessionControlFromOptions
        // reads when the search constraints carry no session identifier control.
        ldapConnection.setOption(option, value);
    }

    /**
     * Sets a property associated with the connection.
     * 
     * @param name the name of the property to set.
     * @param val the value of the property.
     * 
     * @throws LDAPException if the property is not supported.
     */
    public void setProperty(String name, Object val) throws LDAPException {
        ldapConnection.setProperty(name, val);
    }

    /**
     * Sets constraints for search operations performed with this connection.
     * 
     * @param cons constraints specifying default constraints for all search
     *            operations associated with this connection.
     */
    public void setSearchConstraints(LDAPSearchConstraints cons) {
        // Stored only in this wrapper; the wrapped connection's own search constraints stay as
        // they are. Only the search overloads without a constraints argument use this value, and
        // read does not. Null makes those searches use the wrapped connection's defaults again.
        searchConstraints = cons;
    }

    /**
     * 
     * @return the LDAPSocketFactory associated with this connection
     */
    public LDAPSocketFactory getSocketFactory() {
        return ldapConnection.getSocketFactory();
    }

    /**
     * Sets the socket factory to use for connecting to the host.
     * 
     * @param factory LDAPSocketFactory to use for establishing a connection.
     */
    public void setSocketFactory(LDAPSocketFactory factory) {
        ldapConnection.setSocketFactory(factory);
    }

    /**
     * Returns a clone of this LdapConnection which can be used by other threads.
     * 
     * @return clone of this LdapConnection.
     */
    @Override
    public synchronized Object clone() {
        // Synchronized like disconnect, so through this object the wrapped connection is not
        // cloned while it is being disconnected.
        startOperation();
        LDAPConnection newLdc = (LDAPConnection) ldapConnection.clone();
        // The library clone may return null, and the caller then gets null instead of a wrapper.
        if (newLdc == null) {
            return null;
        }
        else {
            // The new wrapper builds its own LDAPConnection and trace listener. The inner
            // connection is replaced right away, so that listener then acts on newLdc.
            // searchConstraints is not carried over, and the clone's finalizer flag is on whatever
            // this object's flag is.
            LdapConnection ldc = new LdapConnection();
            ldc.ldapConnection = newLdc;
            // Records in the trace which wrapped connection the clone came from.
            LdapTrace.clone(ldapConnection, ldc.ldapConnection);
            return ldc;
        }
    }

    /**
     * Re-authenticates with the current credentials.
     * 
     * @return the LDAPException thrown by the authentication, or null.
     */
    public LDAPException getCloneException() {
        try {
            // Uses the DN and password stored on the wrapped connection. This two-argument
            // authenticate goes untraced. A failure is returned rather than thrown, and null means
            // the authentication succeeded.
            authenticate(getAuthenticationDN(), getAuthenticationPassword());
            return null;
        }
        catch (LDAPException ex) {
            return ex;
        }
    }

    /**
     * This method can be used to register LdapListener implementations for
     * receiving events from this LdapConnection.
     * 
     * @param l a generic LdapListener implementation.
     */
    public static void addLdapListener(LdapListener l) {
        // listenerList is static, so a listener added here receives events from every
        // LdapConnection, clones included; the event source tells them apart. EventListenerList
        // ignores a null listener. Adding the same listener twice makes it notified twice.
        listenerList.add(LdapListener.class, l);
    }

    /**
     * This method can be used to remove LdapListener implementations from
     * receiving events from this LdapConnection.
     * 
     * @param l a generic LdapListener implementation.
     */
    public static void removeLdapListener(LdapListener l) {
        // Removes one registration of l. Nothing happens when l is null or was not registered.
        listenerList.remove(LdapListener.class, l);
    }

    /**
     * LdapAddEvent is send.
     * 
     * @param entry the Ldap LDAPEntry that is added
     */
    public void fireLdapAddEvent(LDAPEntry entry) {
        // Called only by the synchronous add overloads, after the library call has returned
        // without an exception. The asynchronous overloads return before the server answer and
        // send no event. If a listener throws, the remaining listeners are skipped and the
        // exception reaches the caller of add, although the entry was already added.
        LdapAddEvent ldapAddEvent = null;
        // Guaranteed to return a non-null array.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those that are
        // "interested" in this event.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // getListenerList returns pairs of (class, listener): index i holds the class and i +
            // 1 its listener. Starting at length - 2 and stepping back by two visits the newest
            // registration first. An empty list has length 0, so the loop does not run and no
            // event object is built. add and remove replace the array instead of changing it, so a
            // registration made while this loop runs does not disturb it.
            if (listeners[i] == LdapListener.class) {
                // Lazy creation of LdapAddEvent.
                if (ldapAddEvent == null) {
                    ldapAddEvent = new LdapAddEvent(this, entry);
                }
                ((LdapListener) listeners[i + 1]).ldapAdd(ldapAddEvent);
            }
        }
    }

    /**
     * LdapModifyEvent is send.
     * 
     * @param DN
     * @param mods
     */
    public void fireLdapModifyEvent(String DN, LDAPModification[] mods) {
        LdapModifyEvent ldapModifyEvent = null;
        // Guaranteed to return a non-null array.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those that are
        // "interested" in this event.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Same pair walk as in fireLdapAddEvent. One event object is built on first need and
            // shared by all listeners.
            if (listeners[i] == LdapListener.class) {
                // Lazy creation of LdapModifyEvent.
                if (ldapModifyEvent == null) {
                    ldapModifyEvent = new LdapModifyEvent(this, DN, mods);
                }
                ((LdapListener) listeners[i + 1]).ldapModify(ldapModifyEvent);
            }
        }
    }

    /**
     * LdapModifyEvent is send.
     * 
     * @param DN
     * @param mod
     */
    public void fireLdapModifyEvent(String DN, LDAPModification mod) {
        // Wraps the single modification so listeners always receive an array.
        LDAPModification[] mods = { mod };
        fireLdapModifyEvent(DN, mods);
    }

    /**
     * LdapModifyEvent is send.
     * 
     * @param DN
     * @param mods
     */
    public void fireLdapModifyEvent(String DN, LDAPModificationSet mods) {
        // Copies the set into an array in the set's own order. An empty set gives a zero-length
        // array and still sends an event.
        LDAPModification[] modList = new LDAPModification[mods.size()];
        for (int i = 0; i < mods.size(); i++) {
            modList[i] = mods.elementAt(i);
        }
        fireLdapModifyEvent(DN, modList);
    }

    /**
     * LdapDeleteEvent is send.
     * 
     * @param DN
     */
    public void fireLdapDeleteEvent(String DN) {
        LdapDeleteEvent ldapDeleteEvent = null;
        // Guaranteed to return a non-null array.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those that are
        // "interested" in this event.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // The delete event carries only the distinguished name passed in, as given by the
            // caller.
            if (listeners[i] == LdapListener.class) {
                // Lazy creation of LdapDeleteEvent.
                if (ldapDeleteEvent == null) {
                    ldapDeleteEvent = new LdapDeleteEvent(this, DN);
                }
                ((LdapListener) listeners[i + 1]).ldapDelete(ldapDeleteEvent);
            }
        }
    }

    /**
     * LdapRenameEvent is sended.
     * 
     * @param DN
     * @param newRDN
     * @param newParentDN
     * @param deleteOldRDN
     */
    public void fireLdapRenameEvent(String DN, String newRDN, String newParentDN,
                    boolean deleteOldRDN) {
        LdapRenameEvent ldapRenameEvent = null;
        // Guaranteed to return a non-null array.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those that are
        // "interested" in this event.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // newParentDN is null when one of the rename overloads without a parent was used, and
            // listeners then see a null parent.
            if (listeners[i] == LdapListener.class) {
                // Lazy creation of LdapRenameEvent.
                if (ldapRenameEvent == null) {
                    ldapRenameEvent = new LdapRenameEvent(this, DN, newRDN,
                                    newParentDN, deleteOldRDN);
                }
                ((LdapListener) listeners[i + 1]).ldapRename(ldapRenameEvent);
            }
        }
    }

    /**
     * Initialize the netscape ldap trace writer.
     * 
     * @param enable <code>true</code> to enable the traces, <code>false</code>
     *            to disable them.
     */
    private void initTrace(boolean enable) {
        // An LDAPException from getProperty or setProperty is swallowed. Tracing then stays as it
        // was, and the constructor or listener carries on.
        try {
            LDAPTraceWriter traceWriter = null;

            // With enable false, traceWriter stays null and the property is cleared. This removes
            // any trace writer on the wrapped connection, including one that other code installed.
            if (enable) {
                // An existing writer is kept, so enabling twice does not replace a writer, whether
                // it is ours or one set elsewhere.
                if (ldapConnection.getProperty(LDAPConnection.TRACE_PROPERTY) != null) {
                    // the trace writer has been already set: don't overwrite it!
                    return;
                }

                traceWriter = new LDAPTraceWriter() {
                    public void write(String msg) {
                        // Every library trace message is routed to Trace under TRACE_KEYWORD, so
                        // it appears only while that keyword is printed.
                        Trace.println(TRACE_KEYWORD, msg);
                    }
                };
            }

            ldapConnection.setProperty(LDAPConnection.TRACE_PROPERTY, traceWriter);
        }
        catch (LDAPException e) {
            // nothing to do
        }
    }

    //
    // inner classes
    //

    /**
     * Trace change listener
     */
    private static class TraceChangeListener implements PropertyChangeListener {

        /**
         * A weak reference, so that Trace's listener list, which outlives any connection, does not
         * keep the LdapConnection reachable. A strong reference would stop finalize from ever
         * running, and the listener would then never be removed.
         */
        private WeakReference wldc;

        public TraceChangeListener(LdapConnection ldc) {
            wldc = new WeakReference(ldc);
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String propName = e.getPropertyName();

            // Reacts to any "enabled" change. A "keyword" change counts only when TRACE_KEYWORD is
            // its old or new value; changes to other keywords are ignored.
            if ("enabled".equals(propName)
                            || ("keyword".equals(propName) && (TRACE_KEYWORD
                                            .equals(e.getOldValue()) || TRACE_KEYWORD.equals(e
                                            .getNewValue())))) {

                // Null once the connection has been collected. The listener then does nothing
                // until finalize removes it.
                LdapConnection ldc = (LdapConnection) wldc.get();
                if (ldc != null) {
                    // Passes the current state from Trace rather than the event value, so repeated
                    // or out-of-order events still leave the writer matching Trace.
                    ldc.initTrace(Trace.isEnabled(TRACE_KEYWORD));
                }
            }
        }
    }

}
