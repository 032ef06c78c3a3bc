/*
 * Groups consecutive LDAP events of one kind for an LdapQueueListener, as built by LdapEventQueue.
 */
package siemens.DirXjdiscover.api.ldap.event;

import siemens.DirXjdiscover.api.ldap.LdapConnection;

/**
 * Encapsulates an ldap queue event.
 *
 * @see LdapEventQueue
 */
public class LdapQueueEvent extends LdapEvent {
    /**
     * Type codes; LdapEventQueue passes -1 for an event it does not recognise.
     */
    public static final int ADD = 1;

    public static final int MODIFY = 2;

    public static final int DELETE = 3;

    public static final int RENAME = 4;

    private int type;

    /**
     * As LdapEventQueue fills it: the shared parent of grouped adds ("" when none), the shared
     * target parent of renames or null, and null for modifies and deletes.
     */
    private String parentDN;

    private LdapEvent events[];

    public LdapQueueEvent(LdapConnection ldc, int type, String parentDN, LdapEvent events[]) {
        super(ldc);
        this.type = type;
        this.parentDN = parentDN;
        // The array is stored as given; LdapEventQueue passes a fresh array in arrival order.
        this.events = events;
    }

    public int getType() {
        return type;
    }

    public String getParentDN() {
        return parentDN;
    }

    public LdapEvent[] getEvents() {
        return events;
    }
}
