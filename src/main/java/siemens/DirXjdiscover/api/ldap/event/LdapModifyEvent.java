/*
 * Carries the connection, the DN and a private copy of the modifications applied to an entry.
 */
package siemens.DirXjdiscover.api.ldap.event;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPModification;

import siemens.DirXjdiscover.api.ldap.LdapConnection;

/**
 * Encapsulates an ldap modify event.
 */
public class LdapModifyEvent extends LdapEvent {
    private String DN;

    private LDAPModification mods[];

    public LdapModifyEvent(LdapConnection ldc, String DN, LDAPModification mods[]) {
        super(ldc);
        this.DN = DN;

        // Each modification is rebuilt from its operation and a new LDAPAttribute made from its
        // attribute, so the event does not share these objects with the caller; a null array
        // throws here.
        this.mods = new LDAPModification[mods.length];
        for (int i = 0; i < mods.length; i++)
            this.mods[i] = new LDAPModification(mods[i].getOp(), new LDAPAttribute(mods[i].getAttribute()));
    }

    public String getDN() {
        return DN;
    }

    /**
     * Returns the stored array itself, not a further copy.
     */
    public LDAPModification[] getLDAPModifications() {
        return mods;
    }
}
