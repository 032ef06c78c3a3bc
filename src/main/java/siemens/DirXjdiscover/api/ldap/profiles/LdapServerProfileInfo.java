package siemens.DirXjdiscover.api.ldap.profiles;

/**
 * The base class for informations returned by a provider
 * to identify a server profile instance.
 * 
 * @see LdapServerProfile
 * @see LdapServerProfileManager
 */
public abstract class LdapServerProfileInfo
{
	/**
	 * Return the internal name of the profile. 
	 */
	public abstract String getName();

	/**
	 * Whether this single profile can be written, as opposed to the provider as a whole.
	 */
	public abstract boolean isReadOnly();
	
	// ======== object methods ============================================= //
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		
		if (obj instanceof LdapServerProfileInfo) {
			// Infos are equal by internal name only, so infos with the same name from different
			// providers compare equal.
			return getName().equals(((LdapServerProfileInfo)obj).getName());
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		return getName().hashCode();
	}
}
