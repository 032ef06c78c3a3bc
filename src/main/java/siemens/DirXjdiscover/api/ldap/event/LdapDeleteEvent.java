/*
 * Carries the connection and the DN of a deleted entry; no entry data is kept.
 */
package siemens.DirXjdiscover.api.ldap.event;

import siemens.DirXjdiscover.api.ldap.LdapConnection;

/**
 * Encapsulates an ldap delete event.
 */
public class LdapDeleteEvent extends LdapEvent {

    private String DN;

    public LdapDeleteEvent(LdapConnection ldc, String DN) {
        super(ldc);
        this.DN = DN;
    }

    public String getDN() {
        return DN;
    }
}
