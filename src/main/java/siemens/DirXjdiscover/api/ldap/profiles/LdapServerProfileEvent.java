package siemens.DirXjdiscover.api.ldap.profiles;

import java.util.EventObject;

/**
 * An event that is fired when a LDAP server profile has changed.
 * 
 * @see LdapServerProfileListener
 */
public class LdapServerProfileEvent extends EventObject
{
	/**
	 * Non-null only when the profile's full name changed, e.g. after a move to another provider;
	 * otherwise null.
	 */
	private final String oldServerProfileName;
	
	public LdapServerProfileEvent(LdapServerProfile serverProfile)
	{
		this(serverProfile, null);
	}
	
	public LdapServerProfileEvent(LdapServerProfile serverProfile,
		String oldServerProfileName)
    {
	    // The profile is the event source; getLdapServerProfile casts it back, so the source is
	    // always a LdapServerProfile.
	    super(serverProfile);
	    this.oldServerProfileName = oldServerProfileName;
    }

	/**
	 * Returns the affected LDAP server profile.
	 */
	public LdapServerProfile getLdapServerProfile()
	{
		return (LdapServerProfile)getSource();
	}

	/**
	 * Returns the old server profile name or <code>null</code>.
	 */
	public String getOldServerProfileName()
	{
		return oldServerProfileName;
	}
}
