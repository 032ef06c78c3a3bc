/*
 * Callbacks that receive an LdapFilterProfileEvent when a filter profile is added, removed or
 * changed.
 */
package siemens.DirXjdiscover.api.ldap.filter;

import java.util.EventListener;

public interface LdapFilterProfileListener extends EventListener
{

	public void ldapFilterProfileAdded(LdapFilterProfileEvent event);

	public void ldapFilterProfileRemoved(LdapFilterProfileEvent event);

	public void ldapFilterProfileChanged(LdapFilterProfileEvent event);

}
