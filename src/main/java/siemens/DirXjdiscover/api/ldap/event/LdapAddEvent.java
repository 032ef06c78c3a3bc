/*
 * Carries the connection and a private copy of an added entry to LdapListener handlers.
 */
package siemens.DirXjdiscover.api.ldap.event;

import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;

import siemens.DirXjdiscover.api.ldap.LdapConnection;

/**
 * Encapsulates an ldap add event.
 */
public class LdapAddEvent extends LdapEvent {

    private LDAPEntry entry;

    public LdapAddEvent(LdapConnection ldc, LDAPEntry entry) {
        super(ldc);
        // A new LDAPEntry around a clone of the attribute set keeps the event from holding the
        // caller's entry object; a null entry throws NullPointerException here.
        this.entry = new LDAPEntry(entry.getDN(), (LDAPAttributeSet)entry.getAttributeSet().clone());
    }

    public String getDN() {
        return entry.getDN();
    }

    public LDAPEntry getLDAPEntry() {
        return entry;
    }
}
