package siemens.DirXjdiscover.api.ldap.profiles;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.WeakEventListenerList;

/**
 * Manages the server profiles of the registered providers.
 *
 * @see LdapServerProfile
 */
public class LdapServerProfileManager
{
	/**
	 * Separates provider and profile name in a full name. Provider names contain letters only, so
	 * the first delimiter always ends the provider part.
	 */
	private static final String PROVIDER_PROFILE_DELIM = ".";
	
	/** Singleton instance.*/
	private static LdapServerProfileManager defaultProfileManager;
	
	/** List of providers.*/
	private final ArrayList<LdapServerProfileProvider> providers = new ArrayList<LdapServerProfileProvider>();
	
	/** The provider used creating a new server profile.*/
	private LdapServerProfileProvider defaultProvider;
	
	/** Listener list.*/
	private final WeakEventListenerList listenerList = new WeakEventListenerList();
	
	/** Server profile cache: ProviderName.ProfileName --> {ProfileInfo, ServerProfile} */
	private final HashMap<String, CacheInfo> serverProfilesCache = new HashMap<String, CacheInfo>();
	
	// ======== static methods ============================================= //
	
	/**
	 * Returns the default profile manager.
	 */
	public static LdapServerProfileManager getDefault()
	{
		if (defaultProfileManager == null) {
			// Global is registered before user, so getServerProfiles lists global profiles first.
			// New profiles go to the user provider.
			defaultProfileManager = new LdapServerProfileManager();
			
			LdapServerProfileProvider globalProvider = FileLdapServerProfileProvider.createGlobalProvider();
			defaultProfileManager.addProvider(globalProvider);
			
			LdapServerProfileProvider userProvider = FileLdapServerProfileProvider.createUserProvider();
			defaultProfileManager.addProvider(userProvider);
			defaultProfileManager.setDefaultProvider(userProvider);
		}
		
		return defaultProfileManager;
	}
	
	/**
	 * Returns <code>true</code> when the given name corresponds to a valid server 
	 * profile name using the syntax <code>providerName</code>.<code>profileName</code>.
	 */
	public static boolean isValidServerProfileName(String serverProfileName)
	{
		int delimIndex = serverProfileName.indexOf(PROVIDER_PROFILE_DELIM);
		// "user.ldap1" is valid; "user", ".ldap1" and "user." are not. A null name throws
		// NullPointerException.
		return (delimIndex > 0) && (delimIndex < serverProfileName.length()-1);
	}
	
	// ======== server profiles ============================================ //
	
	/**
	 * Returns the server profile associated with the given full name
	 * using the syntax:<code>providerName</code>.<code>profileName</code>.
	 */
	public LdapServerProfile getServerProfile(String serverProfileName)
	{
		// params
		int delimIndex = serverProfileName.indexOf(PROVIDER_PROFILE_DELIM);
		// Same syntax rule as isValidServerProfileName.
		if ((delimIndex <= 0) || (delimIndex == serverProfileName.length()-1)) {
			throw new IllegalArgumentException("Invalid profile name. Expected syntax: <provider>" +
				PROVIDER_PROFILE_DELIM + "<profile>");
		}
		
		// check cache
		CacheInfo   cacheInfo      = serverProfilesCache.get(serverProfileName);
		// The cache holds weak references; a collected profile reads as null here and is reloaded
		// below.
		LdapServerProfile serverProfile = (cacheInfo != null) ? cacheInfo.getServerProfile() : null;
		if (serverProfile != null) {
			return serverProfile;
		}
		
		// get provider and info
		String providerName = serverProfileName.substring(0, delimIndex);
		String profileName  = serverProfileName.substring(delimIndex+1);
		
		LdapServerProfileProvider provider = getProvider(providerName);
		if (provider == null) {
			ErrorLogger.config("Unknown server profile provider \"" + providerName + "\".");
			return null;
		}
		
		// An unknown profile gives a null info, which loadServerProfile turns into a null result
		// without an exception.
		LdapServerProfileInfo profileInfo = provider.getServerProfileInfo(profileName);
		try {
	        return loadServerProfile(provider, profileInfo);
        } catch (IOException ex) {
    		ErrorLogger.config("Can't read server profile \"" + profileInfo.getName() +
    			"\" from provider \"" + provider.getName() + "\".", ex);
	        return null;
        }
	}
	
	public LdapServerProfile[] getServerProfiles()
	{
		return getServerProfiles(null);
	}
	
	public LdapServerProfile[] getServerProfiles(String serverGroup)
	{
		ArrayList<LdapServerProfile> serverProfiles = new ArrayList<LdapServerProfile>();
		
		// iterate over providers
		for (int i=0; i<providers.size(); i++) {
			LdapServerProfileProvider provider = providers.get(i);
			LdapServerProfileInfo[]   profileInfos = provider.getServerProfileInfos();
			for (int j=0; j<profileInfos.length; j++) {
				try {
	                LdapServerProfile serverProfile = loadServerProfile(provider, profileInfos[j]);
	                // A null serverGroup matches every profile.
	                if ((serverProfile != null) && ((serverGroup == null) || serverGroup.equals(serverProfile.getServerGroup()))) {
	                	serverProfiles.add(serverProfile);
	                }
                } catch (IOException ex) {
            		// One unreadable profile is logged and skipped, so the rest of the list is
            		// still returned.
            		ErrorLogger.config("Can't read server profile \"" + profileInfos[j].getName() +
            			"\" from provider \"" + provider.getName() +
            			"\". (" + ex.getMessage() + ")", ex);
                }
			}
		}
		
		return serverProfiles.toArray(new LdapServerProfile[serverProfiles.size()]);
	}

	private LdapServerProfile loadServerProfile(LdapServerProfileProvider provider,
	    LdapServerProfileInfo profileInfo) throws IOException
    {
	    // check params
		if ((provider == null) || (profileInfo == null)) {
			// A missing provider or info means "no such profile" and yields null.
			return null;
		}
		
		//
		// check if profile is already in cache
		//
		String          fullProfileName = buildFullName(provider.getName(), profileInfo.getName());
		CacheInfo       cacheInfo     = serverProfilesCache.get(fullProfileName);
		LdapServerProfile serverProfile = (cacheInfo != null) ? cacheInfo.getServerProfile() : null;
		
		//
		// not in cache -> load new entry
		//
		if (serverProfile == null) {
			// The provider is expected to return a non-null profile or throw.
			serverProfile = provider.loadServerProfile(profileInfo);
			// Attaching manager, provider and info lets storeServerProfile and deleteServerProfile
			// later find where the profile is stored.
			serverProfile.setManager(this);
			serverProfile.setProvider(provider);
			serverProfile.setProfileInfo(profileInfo);
			
			// put it cache (a weak reference)
			serverProfilesCache.put(fullProfileName, new CacheInfo(profileInfo, serverProfile));
		}
		
		return serverProfile;
    }
	
	public void storeNewServerProfile(LdapServerProfileProvider provider,
		LdapServerProfile serverProfile) throws IOException
	{
		storeNewServerProfile(provider, serverProfile, null);
	}

	public void storeNewServerProfile(LdapServerProfileProvider provider,
		LdapServerProfile serverProfile, String oldServerProfileName) throws IOException
	{
		// store new profile
		LdapServerProfileInfo profileInfo = provider.storeServerProfile(null, serverProfile);
		
		// update data
		serverProfile.setManager(this);
		serverProfile.setProvider(provider);
		serverProfile.setProfileInfo(profileInfo);
		
		// put it in cache
		String fullProfileName = buildFullName(provider.getName(), profileInfo.getName());
		// Cache keys are full names, provider.profile.
		serverProfilesCache.put(fullProfileName, new CacheInfo(profileInfo, serverProfile));
		
		// fire event
		fireLdapServerProfileAdded(serverProfile, oldServerProfileName);
	}
	
	public void storeServerProfile(LdapServerProfileProvider provider,
		LdapServerProfile serverProfile) throws IOException
    {
		// check if server profile is valid and the original server profile is still in the cache
		CacheInfo cacheInfo = serverProfilesCache.get(serverProfile.getName());
		LdapServerProfile origServerProfile = (cacheInfo != null)
			? cacheInfo.getServerProfile()
			: null;
		// The profile must have been loaded or stored before (provider and info set). If the
		// original is still cached, the copy must share its info instance; this is an identity
		// check, not equals.
		if (   (serverProfile.getProvider() == null) 
		    || (serverProfile.getProfileInfo() == null)
		    || ((origServerProfile != null) && (origServerProfile.getProfileInfo() != serverProfile.getProfileInfo()))) 
		{
			throw new IllegalArgumentException("Server profile is not a copy of a existing server profile.");
		}
		
		// store/move server profile
		String oldServerProfileName = null;
		// Providers are compared by identity.
		boolean providerChanged = (provider != serverProfile.getProvider());
		LdapServerProfileInfo profileInfo;
		if (!providerChanged) {
			// store server profile to same provider
			profileInfo = provider.storeServerProfile(serverProfile.getProfileInfo(), serverProfile);
		} else {
			// save server profile with new name to new provider and delete it from old provider
			LdapServerProfileProvider oldProvider    = serverProfile.getProvider();
			LdapServerProfileInfo     oldProfileInfo = serverProfile.getProfileInfo();
			// Read before the provider and info are replaced below.
			oldServerProfileName = serverProfile.getName();
			
			// store new profile entry
			profileInfo = provider.storeServerProfile(null, serverProfile);
			
			// update server profile data
			serverProfile.setManager(this);
			serverProfile.setProvider(provider);
			serverProfile.setProfileInfo(profileInfo);
			
			// delete old entry
			oldProvider.deleteServerProfile(oldProfileInfo);
			
			// remove entry from cache
			serverProfilesCache.remove(oldServerProfileName);
		}
		
		// merge copy back into orig server profile
		if (origServerProfile != null) {
			// copy data of the stored server profile into the orig server profile
			if (origServerProfile != serverProfile) {
				// Holders of the original instance keep their reference and see the stored values;
				// listeners receive the original, not the copy.
				origServerProfile.copy(serverProfile);
			}
			
			// put orig server profile into cache under its new name
			if (providerChanged) {
				// After a move, the original is re-keyed; the old key was removed above.
				serverProfilesCache.put(origServerProfile.getName(),
					new CacheInfo(profileInfo, origServerProfile));
			}
			
			// fire event
			fireLdapServerProfileChanged(origServerProfile, oldServerProfileName);
		} else {
			// store server profile in cache and update profile info
			serverProfilesCache.put(serverProfile.getName(),
				new CacheInfo(profileInfo, serverProfile));
			fireLdapServerProfileChanged(serverProfile, oldServerProfileName);
		}
    }
	
	/**
	 * Deletes a server profile from from its provider.
	 */
	public void deleteServerProfile(LdapServerProfile serverProfile) throws IOException
	{
		LdapServerProfileProvider provider    = serverProfile.getProvider();
		LdapServerProfileInfo     profileInfo = serverProfile.getProfileInfo();

		// nothing to do
		if ((provider == null) || (profileInfo == null)) {
			return;
		}
		
		// Deleted from the provider before listeners are told.
		provider.deleteServerProfile(profileInfo);
		
		// remove entry from cache
		serverProfilesCache.remove(buildFullName(provider.getName(), profileInfo.getName()));
		
		// fire event
		fireLdapServerProfileRemoved(serverProfile);
	}

	/**
	 * Builds a message for a failed save operation.
	 */
	public static String buildSaveFailedMessage(LdapServerProfile serverProfile,
		IOException ex)
	{
		return BundleUtil.getFormatedString(LdapServerProfileManager.class,
			"LdapServerProfileManager.saveFailed",
			new Object[] {serverProfile.getDisplayName(), ex.getLocalizedMessage()});
	}
	
	static String buildFullName(String providerName, String profileName)
    {
		// E.g. "user" and "ldap1" give "user.ldap1".
		return providerName + PROVIDER_PROFILE_DELIM + profileName;
    }

	
	// ======== listener =================================================== //
	
	/**
	 * Add a LdapServerProfileListener to the table.
	 */
	public void addLdapServerProfileListener(LdapServerProfileListener l)
	{
		listenerList.add(LdapServerProfileListener.class, l);
	}
	
	/**
	 * Removes a LdapServerProfileListener from the table.
	 */
	public void removeLdapServerProfileListener(LdapServerProfileListener l)
	{
		listenerList.remove(LdapServerProfileListener.class, l);
	}
	
	//------------------------------------------------------------------------
	
	private void fireLdapServerProfileAdded(LdapServerProfile serverProfile,
		String oldServerProfileName)
	{
		// Codes 0, 1 and 2 must match the switch in fireLdapServerProfileEvent.
		fireLdapServerProfileEvent(0, serverProfile, oldServerProfileName);
	}

	private void fireLdapServerProfileRemoved(LdapServerProfile serverProfile)
	{
		fireLdapServerProfileEvent(1, serverProfile, null);
	}

	private void fireLdapServerProfileChanged(LdapServerProfile serverProfile,
		String oldServerProfileName)
	{
		fireLdapServerProfileEvent(2, serverProfile, oldServerProfileName);
	}

	/**
	 * Notify all listeners that have registered interest in the given LDAP server profile event.
	 * 
	 * @param what                 the event identifier:
	 *                             <li> 0 an server profile was added,
	 *                             <li> 1 an server profile was removed,
	 *                             <li> 2 an server profile was changed 
	 * @param serverProfile        the affected server profile
	 * @param oldServerProfileName the old server profile or <code>null</code> 
	 */
	private void fireLdapServerProfileEvent(int what, LdapServerProfile serverProfile,
		String oldServerProfileName)
	{
		LdapServerProfileEvent ev = null;
		
		// iterate over all listeners (pairs of class and listener), last to first
		Object[] listeners = listenerList.getListenerList();
		// The list is flat [class, listener] pairs, walked from the end, so the most recently
		// added listener is notified first. One event instance is shared, and it is created only
		// if a listener matches.
		for (int i = listeners.length-2; i >= 0; i -= 2) {
			if (listeners[i] == LdapServerProfileListener.class) {
				// lazy event creation
				if (ev == null) {
					ev = new LdapServerProfileEvent(serverProfile, oldServerProfileName);
				}
				
				// notify
				switch(what) {
					case 0: ((LdapServerProfileListener)listeners[i+1]).ldapServerProfileAdded(ev); break;
					case 1: ((LdapServerProfileListener)listeners[i+1]).ldapServerProfileRemoved(ev); break;
					case 2: ((LdapServerProfileListener)listeners[i+1]).ldapServerProfileChanged(ev); break;
				}
			}
		}      
	}
	
	
	// ======== provider ==================================================== //
	
	public LdapServerProfileProvider getProvider(String name)
	{
		for (int i=0; i<providers.size(); i++) {
			LdapServerProfileProvider provider = providers.get(i);
			if (name.equals(provider.getName())) {
				return provider;
			}
		}
		return null;
	}

	public LdapServerProfileProvider[] getProviders()
	{
		return providers.toArray(new LdapServerProfileProvider[providers.size()]);
	}
	
	/**
	 * Returns the provider used for creating a new
	 * server profile.
	 */
	public LdapServerProfileProvider getDefaultProvider()
	{
		// Without an explicit default, the first registered provider is used; null if none is
		// registered.
		return defaultProvider != null ? defaultProvider :
			providers.isEmpty()        ? null
			                           : providers.get(0);
	}
	
	/**
	 * Sets the provider used for creating a new server profile.
	 */
	public void setDefaultProvider(LdapServerProfileProvider defaultProvider)
	{
		// A provider must be added before it can become the default.
		if (!providers.contains(defaultProvider)) {
			throw new IllegalArgumentException("Provider is not registered.");
		}
		
		this.defaultProvider = defaultProvider;
	}
	
	public void addProvider(LdapServerProfileProvider provider)
	{
		if (provider == null) {
			return;
		}
		
		// check for valid name (chars only)
		String name = provider.getName();
		int    length = name.length();
		// Letters only, so the delimiter can never appear inside a provider name.
		for (int i=0; i<length; i++) {
			if (!Character.isLetter(name.charAt(i))) {
				throw new IllegalArgumentException("Illegal provider name (only letters allowed).");
			}
		}
		
		// check if provider is already registered
		if (providers.contains(provider)) {
			return;
		}
		
		// check for duplicate names
		if (getProvider(provider.getName()) != null) {
			throw new IllegalArgumentException("Duplicate provider name.");
		}
		
		providers.add(provider);
	}
	
	public void removeProvider(LdapServerProfileProvider provider)
	{
		if (!providers.remove(provider)) {
			return;
		}
		
		// reset default provider if the provider was removed
		if (provider == defaultProvider) {
			// getDefaultProvider then falls back to the first remaining provider.
			defaultProvider = null;
		}
	}
	

	// ======== Cache class ================================================ //
	
	private static class CacheInfo
	{
		/**
		 * The info is held strongly and the profile only weakly. A profile nobody else references
		 * can be collected while its map entry stays.
		 */
		final LdapServerProfileInfo             profileInfo;
		final WeakReference<LdapServerProfile>  serverProfileRef;
		
		CacheInfo(LdapServerProfileInfo profileInfo, LdapServerProfile serverProfile)
        {
	        this.profileInfo     = profileInfo;
	        serverProfileRef = new WeakReference<LdapServerProfile>(serverProfile);
        }
		
		LdapServerProfile getServerProfile()
		{
			return serverProfileRef.get();
		}
	}
}
