/*
 * Describes a rename or move of an entry and derives the entry's resulting DN once, at
 * construction.
 */
package siemens.DirXjdiscover.api.ldap.event;

import siemens.DirXjdiscover.api.ldap.LdapConnection;
import siemens.DirXjdiscover.api.ldap.LdapDN;

/**
 * Encapsulates an ldap rename event.
 */
public class LdapRenameEvent extends LdapEvent {
    private String DN;

    private String newRDN;

    private String newParentDN;

    /**
     * Only stored for listeners; the derived new DN does not depend on it.
     */
    private boolean deleteOldRDN;

    private String newDN;

    public LdapRenameEvent(LdapConnection ldc, String DN, String newRDN, String newParentDN, boolean deleteOldRDN) {
        super(ldc);
        this.DN = DN;
        this.newRDN = newRDN;
        this.newParentDN = newParentDN;
        this.deleteOldRDN = deleteOldRDN;

        // Without a new parent, the entry stays under its current parent. Example: DN cn=a,o=x
        // with new RDN cn=b and no new parent gives parent o=x, and newDN is whatever
        // LdapDN.makeDN builds from cn=b and o=x.
        String parentDN = newParentDN != null ? newParentDN : LdapDN.getParentDN(DN);
        newDN = LdapDN.makeDN(newRDN, parentDN);
    }

    public String getDN() {
        return DN;
    }

    public String getNewRDN() {
        return newRDN;
    }

    public String getNewParentDN() {
        return newParentDN;
    }

    public boolean getDeleteOldRDN() {
        return deleteOldRDN;
    }

    public String getNewDN() {
        return newDN;
    }
}
