package siemens.DirXjdiscover.api.ldap.profiles;

import java.util.EventListener;

/**
 * Listener that is notified when a LDAP server profile has changed.
 * 
 * @see LdapServerProfileEvent
 */
public interface LdapServerProfileListener extends EventListener
{
	/**
	 * Called when a new server profile was added.
	 */
	public void ldapServerProfileAdded(LdapServerProfileEvent e);
	
	/**
	 * Called when a server profile was deleted.
	 */
	public void ldapServerProfileRemoved(LdapServerProfileEvent e);
	
	/**
	 * Called when a server profile was changed.
	 * This is also called, when the provider of a server profile 
	 * has changed.
	 */
	public void ldapServerProfileChanged(LdapServerProfileEvent e);
}
