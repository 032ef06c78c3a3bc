package siemens.DirXjdiscover.api.ldap.profiles;

/**
 * Null class implementation of the LdapServerProfileListener, 
 * to make life simple for custom listeners that only need
 * to handle some of the events.
 */
public class LdapServerProfileAdapter implements LdapServerProfileListener
{
	/**
	 * All bodies are empty; subclasses override only the events they need.
	 */
	@Override
	public void ldapServerProfileAdded(LdapServerProfileEvent e) {}

	@Override
	public void ldapServerProfileRemoved(LdapServerProfileEvent e) {}

	@Override
	public void ldapServerProfileChanged(LdapServerProfileEvent e) {}
}
