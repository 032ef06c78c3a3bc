/*
 * Base for the LDAP change events, with the LdapConnection as the EventObject source.
 */
package siemens.DirXjdiscover.api.ldap.event;

import java.util.EventObject;

import siemens.DirXjdiscover.api.ldap.LdapConnection;

/**
 * Base class for other LdapEvents.
 */
public class LdapEvent extends EventObject {

    public LdapEvent(LdapConnection ldc) {
        super(ldc);
    }

    public LdapConnection getLdapConnection() {
        // The cast holds because the constructor accepts only an LdapConnection as source.
        return (LdapConnection)getSource();
    }
}
