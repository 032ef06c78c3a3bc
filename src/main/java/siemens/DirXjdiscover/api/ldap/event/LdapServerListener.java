package siemens.DirXjdiscover.api.ldap.event;

import java.util.EventListener;

/**
 * Listener for LdapServerEvents e.g. connect or disconnect to an LDAP server.
 *
 * @see LdapServerEvent
 */
public interface LdapServerListener extends EventListener {
    /** Called after a reconnect to a server. */
    void ldapConnected(LdapServerEvent e);

    /** Called after a disconnect from a server. */
    void ldapDisconnected(LdapServerEvent e);

    /** Called after the schema has been changed. */
    void ldapSchemaChanged(LdapServerEvent e);
}
