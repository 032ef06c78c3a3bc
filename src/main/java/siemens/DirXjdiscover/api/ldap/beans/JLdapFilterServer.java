package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterServer;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.swing.DisplayNameComparator;
import siemens.DirXjdiscover.api.swing.DisplayNameListCellRenderer;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.swing.SortedComboBoxModel;

/**
 * Beanbox component for editing a LdapFilterServer
 *
 */
public class JLdapFilterServer extends JButtonContainer {

    /** Property name. */
    public static final String PROP_SELECTED_FILTER_SERVER = "selectedFilterServer";   //NON-NLS 

    // True iff show server properties button
    private boolean showPropertiesButton = true;


    private JxComboBox serverCombo;
    private JBeanButton propertiesButton;

    /**
     * Objects that are not filter servers are shown via toString(). Null stays null.
     */
    private DisplayNameComparator serverComparator = new DisplayNameComparator()
    {
        @Override
        public String getDisplayName(Object obj) {
            return (obj instanceof LdapFilterServer)
                        ? ((LdapFilterServer) obj).getDisplayName()
                        : (obj != null) ? obj.toString() : null;
        }
    };


    ///////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////

    /**
     * Create a new JLdapFilterServer GUI component
     */
    public JLdapFilterServer() {
        createUIComponents();
    }

    ///////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////

    /**
     * Sets the servername of the selected Server in
     *          the reference class if existing
     * If LDAPFilterServer is not found in the bean box
     * the selelction doesn't change.
     * @param serverName The selected filter server
     */
    public void setSelectedFilterServer( final String serverName )
    {
        Object newValue = null;

        int nItems = serverCombo.getItemCount();
        for( int i = 0; i<nItems; i++ )  {
            // Every item must be an LdapFilterServer for this cast. Names match
            // case-insensitively, the first match wins, and a null name never matches.
            if( ((LdapFilterServer)serverCombo.getItemAt(i)).getName().equalsIgnoreCase( serverName) ) {
                newValue = serverCombo.getItemAt(i);
                break;
            }
        }
        // When no name matches, the current selection is kept.
        if( null != newValue ) {
            serverCombo.setSelectedItem( newValue );
        }
    }

    /**
     * Set the selected server in combo box.
     *
     * @param filterServer The selected filter server.
     */
    public void setSelectedServer(LdapFilterServer filterServer) {
        serverCombo.setSelectedItem(filterServer);
    }

    /**
     * Get the selected LDAP filter server.
     *
     * @return The selected LDAP filter server.
     */
    public LdapFilterServer getSelectedFilterServer() {
        return (LdapFilterServer) serverCombo.getSelectedItem();
    }

    /**
     * Show or hide the directory properties button.
     *
     * @param showPropertiesButton true iff the button should be shown.
     */
    public void setShowPropertiesButton(boolean showPropertiesButton) {
        this.showPropertiesButton = showPropertiesButton;
        propertiesButton.setVisible(showPropertiesButton);
        // Needed so the layout reclaims or gives back the space of the hidden or shown button.
        revalidate();
    }

    /**
     * Show or hide the directory properties button.
     *
     * @return true iff the button is shown.
     */
    public boolean isShowPropertiesButton() {
        return showPropertiesButton;
    }


    @Override
    public void setEnabled(boolean enabled) {
        serverCombo.setEnabled(enabled);
        propertiesButton.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Sets the filter servers of all known server profiles.
     * <p>
     * The existing filter servers will be removed before new ones are added. 
     */
    public void addAllServerProfiles() {
        setServerProfiles( LdapServerProfileManager.getDefault().getServerProfiles() );
    }

    /**
     * Sets the filter servers of the given server profiles as the list of filter servers.
     *
     * @param serverProfiles An Array of LdapServerProfile
     */
    public void setServerProfiles( LdapServerProfile[] serverProfiles ) {
        // Profiles without a filter server are skipped. The result replaces the whole list and
        // leaves nothing selected.
        ArrayList filterServers = new ArrayList();

        for( int i=0; i<serverProfiles.length; i++ ) {
            LdapServerSupport ldapServerSupport = LdapServerSupport.getLdapServerSupport(serverProfiles[i]);

            LdapFilterServer filterServer = ldapServerSupport.getFilterServer();
            if (filterServer != null) {
                filterServers.add(filterServer);
            }
        }

        LdapFilterServer[] filterServersArray = (LdapFilterServer[]) filterServers.toArray(
            new LdapFilterServer[filterServers.size()]);
        setFilterServers(filterServersArray);
    }


    /**
     * Adds an array of filter servers to the list of filter servers.
     *
     * @param filterServers The array of filter servers to use.
     */
    public void addFilterServers(LdapFilterServer[] filterServers) {
        for (int i = 0; i < filterServers.length; i++)
            addFilterServer(filterServers[i]);
    }

    /**
     * Adds a filter server to the list of filter servers.
     *
     * @param filterServer The filter server to use.
     */
    public void addFilterServer(LdapFilterServer filterServer) {
        serverCombo.addItem(filterServer);
    }

    /**
     * Remove a filter server from the list of filter servers.
     *
     * @param filterServer The filter server to remove.
     */
    public void removeFilterServer(LdapFilterServer filterServer) {
        serverCombo.removeItem(filterServer);
    }

    /**
     * Remove a filter server from the list of filter servers.
     *
     * @param serverName The serverName of the filter server to remove.
     */
    public void removeFilterServer(String serverName) {
        int nItems = serverCombo.getItemCount();
        for( int i = 0; i<nItems; i++ ) {
            if( ((LdapFilterServer)serverCombo.getItemAt(i)).getName().equalsIgnoreCase( serverName) ) {
                // Removes only the first case-insensitive match.
                serverCombo.removeItemAt(i);
                break;
            }
        }
    }

    /**
     * Removes all the filter servers.
     */
    public void removeAllFilterServers() {
        serverCombo.removeAllItems();
    }


    /**
     * Gets an Array for all attached Filterservers.
     *
     * @return An Array of all attached filter servers.
     */
    public LdapFilterServer[] getFilterServers() {
        ArrayList serverArray = new ArrayList();
        for (int i = 0; i < serverCombo.getItemCount(); i++) {
            serverArray.add(serverCombo.getItemAt(i));
        }
        return (LdapFilterServer[]) serverArray.toArray(new LdapFilterServer[serverArray.size()]);
    }

    /**
     * Sets the attached Filterservers, with no selection.
     *
     * @param filterServers An Array of all attached filter servers.
     */
    public void setFilterServers(LdapFilterServer[] filterServers) {
        // A fresh sorted model replaces the old one entirely. The selection is cleared so that no
        // server is preselected.
        ComboBoxModel model = new SortedComboBoxModel(filterServers, serverComparator);
        model.setSelectedItem(null);
        serverCombo.setModel(model);
    }


    ///////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////

    /**
     * Initialize GUI components.
     */
    private void createUIComponents()
    {
        serverCombo = new JxComboBox();
        propertiesButton = new JBeanButton();

        serverCombo.setEnableMinimumWidth(true);
        serverCombo.setModel(new SortedComboBoxModel(serverComparator));
        serverCombo.setRenderer(new DisplayNameListCellRenderer(serverComparator));
        // Each combo action refires the property and updates the enabled state of the properties
        // button.
        serverCombo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            { firePropSelectedFilterServer(); }

        });
        add(serverCombo);

        propertiesButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/beans/properties.gif"));
        propertiesButton.setVisible(showPropertiesButton);
        // Starts disabled because nothing is selected yet. Only a non-null selection enables it
        // later.
        propertiesButton.setEnabled(false);
        propertiesButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            { showServerProperties(); }

        });
        addButton(propertiesButton);
    }

    /**
     * Show server properties dialog.
     */
    private void showServerProperties()
    {
        LdapFilterServer filterServer = getSelectedFilterServer();
        // Nothing happens without a selected server.
        if (filterServer == null) {
            return;
        }
        filterServer.showServerDialog(SwingUtilities.windowForComponent(this));
        // Refired after the dialog call returns, so listeners can pick up any changed server
        // settings.
        firePropSelectedFilterServer();
    }


    /**
     * Fire a selectedFilterServer property event.
     */
    private void firePropSelectedFilterServer()
    {
        LdapFilterServer filterServer = getSelectedFilterServer();
        propertiesButton.setEnabled((filterServer != null));
        // With a null old value the event always fires, even when the selection is unchanged or
        // empty.
        firePropertyChange(PROP_SELECTED_FILTER_SERVER, null, filterServer);
    }
}
