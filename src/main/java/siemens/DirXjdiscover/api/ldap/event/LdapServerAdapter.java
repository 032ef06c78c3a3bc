package siemens.DirXjdiscover.api.ldap.event;

/**
 * Adapter class for events from LDAP server, doesn't do anything with events.
 *
 * @see LdapServerListener
 */
public class LdapServerAdapter implements LdapServerListener {
    /** Called after a reconnect to the server. */
    public void ldapConnected(LdapServerEvent e) {}

    /** Called after a disconnect from the server. */
    public void ldapDisconnected(LdapServerEvent e) {}

    /** Called after the schema has been changed. */
    public void ldapSchemaChanged(LdapServerEvent e) {}

}
