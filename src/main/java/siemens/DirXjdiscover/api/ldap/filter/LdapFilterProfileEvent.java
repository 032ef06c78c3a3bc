/*
 * Carries a filter profile as the event source, together with a server profile name, for
 * LdapFilterProfileListener callbacks.
 */
package siemens.DirXjdiscover.api.ldap.filter;

import java.util.EventObject;

public class LdapFilterProfileEvent extends EventObject
{
	private final String serverProfileName;

	public LdapFilterProfileEvent(String serverProfileName, LdapFilterProfile filterProfile)
	{
		super(filterProfile);
		this.serverProfileName = serverProfileName;
	}

	public String getServerProfileName()
	{
		return serverProfileName;
	}

	public LdapFilterProfile getLdapFilterProfile()
	{
		return (LdapFilterProfile) getSource();
	}
}
