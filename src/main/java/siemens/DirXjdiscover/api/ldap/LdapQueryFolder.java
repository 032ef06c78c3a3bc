/*
 * Search node whose LDAP server support is resolved later from a server name and server group
 * rather than given at construction. Setting server, serverGroup or filterSettings fires a
 * property change with the old and new values. The three names are also registered as static
 * property descriptors next to the inherited ones. Saving reloads the children so they match the
 * stored query. saveState and restoreState copy display data and query fields to and from Settings
 * under a shared key prefix, and restoring goes through the setters.
 */
package siemens.DirXjdiscover.api.ldap;

import java.beans.IntrospectionException;

import siemens.DirXjdiscover.api.ldap.customizer.LdapQueryFolderPropertyPage;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.nodes.customizer.NodePropertyPageDescriptor;
import siemens.DirXjdiscover.api.settings.Settings;

public class LdapQueryFolder extends LdapSearchNode
{
    private static final String DEFAULT_ICON = "siemens/DirXjdiscover/api/resources/ldap/QueryFolder";

    public static final String PROP_SERVER = "server";
    public static final String PROP_SERVER_GROUP = "serverGroup";
    public static final String PROP_FILTER_SETTINGS = "filterSettings";

    // properties of LdapQueryFolder
    private String server;
    private String serverGroup;
    private String filterSettings;

	public LdapQueryFolder() 
	{
		// No server support is passed in; getLdapServerSupport resolves it on first use once a
		// server is set.
		super(null);
        setActionsDisabled(false);
		setIconBase(DEFAULT_ICON);
	}

	// overwritten to support delayed setting of LDAP server support
	public LdapServerSupport getLdapServerSupport() 
	{
        LdapServerSupport ldapServerSupport = super.getLdapServerSupport();
        // Resolved by server name and server group on first use and cached; stays null while no
        // server is set.
        if (ldapServerSupport == null && server != null)
        {
            ldapServerSupport = LdapServerSupport.getLdapServerSupport(this.server, this.serverGroup);
  			setLdapServerSupport(ldapServerSupport);
        }
        return ldapServerSupport;
	}

	/* ======== LdapQueryFolder specific properties ======= */

	// property: server
	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		String oldServer = this.server;
		this.server = server;
		// Re-resolves only when support was already resolved, using the serverGroup current at
		// that moment. Otherwise the lazy lookup in getLdapServerSupport picks up the new server.
		if (super.getLdapServerSupport() != null) {
			setLdapServerSupport(LdapServerSupport.getLdapServerSupport(server, serverGroup));
		}
		firePropertyChange(PROP_SERVER, oldServer, server);
	}

	// property: serverGroup
	public String getServerGroup() {
		return serverGroup;
	}

	public void setServerGroup(String serverGroup) {
		String oldServerGroup = this.serverGroup;
		this.serverGroup = serverGroup;
		firePropertyChange(PROP_SERVER_GROUP, oldServerGroup, serverGroup);
	}

	// property: filterSettings
	public String getFilterSettings() {
		return filterSettings;
	}

	public void setFilterSettings(String filterSettings) {
		String oldFilterSettings = this.filterSettings;
		this.filterSettings = filterSettings;
		firePropertyChange(PROP_FILTER_SETTINGS, oldFilterSettings, filterSettings);
	}

	/*
	 * Adds the property descriptors of the query folder specific properties
	 */
	protected void initStaticPropertyDescriptors()
		throws IntrospectionException 
	{
		super.initStaticPropertyDescriptors();
        
		// Registered after the inherited descriptors so the folder keeps every property of
		// LdapSearchNode.
		addNewStaticPropertyDescriptor(PROP_SERVER);
		addNewStaticPropertyDescriptor(PROP_SERVER_GROUP);
		addNewStaticPropertyDescriptor(PROP_FILTER_SETTINGS);
	}

	/* ======== Support for NodeSupport ======= */
    
    @Override
    public NodePropertyPageDescriptor[] getPropertyPageDescriptors()
    {
        // One property page, which shows the query folder settings.
        return new NodePropertyPageDescriptor[] {
            new NodePropertyPageDescriptor(LdapQueryFolderPropertyPage.class),
        };
    }

	// reloads the children after saving
	public void save()
		throws CancelException, SaveFailedException
	{
		super.save();
		// Runs only if super.save returns normally; a CancelException or SaveFailedException skips
		// the reload.
		reloadChildren();
	}

	public void reset()
		throws CancelException, ResetFailedException
	{
		super.reset();
	}
    
    private void saveState(Settings settings, String baseKey)
    {
        // save query persistency data
        settings.setString(baseKey + "displayName", getDisplayName());
        // Keys are the prefix plus a fixed name, so baseKey "q1." stores the server under
        // "q1.server".
        settings.setString(baseKey + "shortDescription", getShortDescription());
        settings.setString(baseKey + "server", getServer());
        settings.setString(baseKey + "searchBase", getSearchBase());
        settings.setString(baseKey + "searchFilter", getSearchFilter());
        settings.setString(baseKey + "filterSettings", getFilterSettings());
    }

    private void restoreState(Settings settings, String baseKey)
    {
        // restore query persistency data
        setDisplayName(settings.getString(baseKey + "displayName"));
		setShortDescription(settings.getString(baseKey + "shortDescription"));
        // Restoring through setServer fires a change event and re-resolves server support if it
        // was already resolved.
        setServer(settings.getString(baseKey + "server"));
        setSearchBase(settings.getString(baseKey + "searchBase"));
        setSearchFilter(settings.getString(baseKey + "searchFilter"));
        setFilterSettings(settings.getString(baseKey + "filterSettings"));
    }

    
    @SuppressWarnings("unchecked")
	public Class getCustomizerClass()
    {
        // No customizer class; editing goes through the property pages from
        // getPropertyPageDescriptors.
        return null;
    }
}
