package siemens.DirXjdiscover.api.ldap.event;

import java.util.EventListener;

/**
 * Listener for LdapQueueEvents.
 *
 * @see LdapQueueEvent
 */
public interface LdapQueueListener extends EventListener {
    /**
     * Called on the Swing timer's thread, once for each grouped run of events.
     */
    void ldapProcessQueue(LdapQueueEvent e);
}
