package siemens.DirXjdiscover.api.ldap.profiles;

import java.io.IOException;

/**
 * A server profile provider stores and provides server profiles.
 */
public interface LdapServerProfileProvider
{
	/**
	 * Return the internal name. This name will be prepended to the fullName 
	 * of a server profile.
	 */
	public String getName();
	
	/**
	 * Return a user displayable name of this provider.
	 */
	public String getDisplayName();
	
	/**
	 * Returns a user friendly description of the provider
	 * (for example the directory used by the file provider).
	 */
	public String getDescription();

	/**
	 * Returns <code>true</code>, when the provider is read only,
	 * <code>false</code> otherwise.
	 */
	public boolean isReadOnly();
	
	/**
	 * Returns a list of all server profile infos that are provided
	 * by this provider.
	 */
	public LdapServerProfileInfo[] getServerProfileInfos();

	/**
	 * Returns the server profile info for a given server profile name.
	 */
	public LdapServerProfileInfo getServerProfileInfo(String profileName);
	
	/**
	 * Loads a server profile from the profile info.
	 */
	public LdapServerProfile loadServerProfile(LdapServerProfileInfo profileInfo) throws IOException;
	
	/**
	 * Stores a server profile. If the profile info is <code>null</code>, then the profile will be saved with a
	 * newly created profile name, otherwise it will be saved under the name specified by the profile info.
	 * 
	 * @return the profile info of the saved profile
	 */
	public LdapServerProfileInfo storeServerProfile(LdapServerProfileInfo profileInfo,
    	LdapServerProfile serverProfile) throws IOException;

	/**
	 * Deletes the server profile specified by its profile info.
	 */
	public void deleteServerProfile(LdapServerProfileInfo profileInfo) throws IOException;
}
