package siemens.DirXjdiscover.api.ldap.event;

import java.util.EventListener;

/**
 * Listener for LdapAddEvents, LdapModifyEvents, LdapDeleteEvent, and LdapRenameEvent.
 *
 * @see LdapAddEvent
 * @see LdapModifyEvent
 * @see LdapDeleteEvent
 * @see LdapRenameEvent
 */
public interface LdapListener extends EventListener {
    /**
     * Registered through LdapConnection.addLdapListener; one call per directory change.
     */
    public void ldapAdd(LdapAddEvent e);

    public void ldapModify(LdapModifyEvent e);

    public void ldapDelete(LdapDeleteEvent e);

    public void ldapRename(LdapRenameEvent e);
}
