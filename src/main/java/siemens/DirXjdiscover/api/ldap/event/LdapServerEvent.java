/*
 * Event passed to LdapServerListener callbacks, with the LdapServerSupport as its source.
 */
package siemens.DirXjdiscover.api.ldap.event;

import java.util.EventObject;

import siemens.DirXjdiscover.api.ldap.LdapServerSupport;

/**
 * Encapsulates an ldap server event.
 */
public class LdapServerEvent extends EventObject {
    public LdapServerEvent(LdapServerSupport lss) {
        super(lss);
    }

    public LdapServerSupport getLdapServerSupport() {
        // The cast holds because the constructor accepts only an LdapServerSupport as source.
        return (LdapServerSupport)getSource();
    }
}
