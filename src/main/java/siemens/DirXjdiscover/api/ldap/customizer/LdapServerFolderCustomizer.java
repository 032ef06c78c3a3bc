/*
 * Lets the user choose which LDAP server profiles belong to a server folder, using a two-list item
 * selector whose available side lists the profiles from the default profile manager and whose
 * selected side mirrors the folder's servers. setNodes attaches a property listener to the folder
 * so later changes to its "servers" property refresh the selector; save writes the selection back,
 * reset reloads it, and dispose detaches the listener. setNodes must run before save, reset or
 * dispose, since all three use the folder it stores.
 */
package siemens.DirXjdiscover.api.ldap.customizer;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.ldap.LdapServerFolder;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.nodes.customizer.AbstractNodeCustomizer;
import siemens.DirXjdiscover.api.swing.DisplayNameComparator;
import siemens.DirXjdiscover.api.swing.DisplayNameListCellRenderer;
import siemens.DirXjdiscover.api.swing.JItemSelector;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Customizer component for a LDAP server folder.
 */
public class LdapServerFolderCustomizer extends AbstractNodeCustomizer
{
    /**
     * Comparator that compares server profiles based on their extended display name.
     */
    private DisplayNameComparator serverProfileComparator =
        new DisplayNameComparator()
        {
            // Profiles sort and show by their extended display name; any other object falls back
            // to toString, and null stays null.
            public String getDisplayName(Object obj)
            {
                return obj instanceof LdapServerProfile ? ((LdapServerProfile)obj).getExtendedDisplayName() :
                    obj != null ? obj.toString() : null;
            }
        };

    /**
     * Selects the LDAP server profiles.
     */
    private JItemSelector serverProfileSelector;

    /**
     * Node that is customized.
     */
    private LdapServerFolder serverFolder;

    /**
     * Listener that listens for changes of the node properties.
     */
    private PropertyChangeListener listener;


    public LdapServerFolderCustomizer()
    {
        super(new BorderLayout());

        ResourceBundle bundle = BundleUtil.getBundle(LdapServerFolderCustomizer.class);

        serverProfileSelector = new JItemSelector(serverProfileComparator, true);
        serverProfileSelector.setVisibleRowCount(16);
        serverProfileSelector.setListCellRenderer(new DisplayNameListCellRenderer(serverProfileComparator));
        serverProfileSelector.setAvailableItemsLabel(
            bundle.getString("LdapServerFolderCustomizer.availableServerProfilesLabel.text"));
        serverProfileSelector.setSelectedItemsLabel(
            bundle.getString("LdapServerFolderCustomizer.selectedServerProfilesLabel.text"));
        add(serverProfileSelector, BorderLayout.CENTER);

        // Created once and kept in a field so the same instance can later be removed in setNodes
        // and dispose.
        listener = new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent e)
                {
                    // Other property changes are ignored; the new value must be an
                    // LdapServerProfile array, or the cast throws.
                    if ("servers".equals(e.getPropertyName())) {
                        updateSelector((LdapServerProfile[])e.getNewValue());
                    }
                }
            };
    }


    public int getFlags()
    {
        return 1;
    }


    protected void enabledChanged(boolean enabled)
    {
        serverProfileSelector.setEnabled(enabled);
    }


    /**
     * Only the first node is used and it must be an LdapServerFolder. The listener is removed from
     * any previous folder first so that folder stops refreshing this selector.
     */
    public void setNodes(Node[] nodes)
    {
        if (serverFolder != null) {
            serverFolder.removePropertyChangeListener(listener);
        }

        serverFolder = (LdapServerFolder)nodes[0];
        serverFolder.addPropertyChangeListener(listener);

        updateSelector(serverFolder.getServers());
    }


    private void updateSelector(LdapServerProfile[] serverProfiles)
    {
        // Available items are fetched from the manager on every call, so profiles created since
        // the last refresh show up as well.
        LdapServerProfileManager manager = LdapServerProfileManager.getDefault();

        LdapServerProfile[] availServerProfiles = manager.getServerProfiles();
        serverProfileSelector.setAvailableItems(availServerProfiles);
        serverProfileSelector.setSelectedItems(serverProfiles);
    }


    public void save()
        throws SaveFailedException, CancelException
    {
        // The base save runs first; if it throws, the folder's servers stay unchanged.
        super.save();

        Object[] selItems = serverProfileSelector.getSelectedItems();
        // The selector returns plain objects, so they are copied one by one into a typed array; a
        // null selection saves an empty array.
        LdapServerProfile[] serverProfiles = new LdapServerProfile[selItems != null ? selItems.length : 0];
        if (selItems != null) {
            for (int i = 0; i < selItems.length; i++) {
                serverProfiles[i] = (LdapServerProfile)selItems[i];
            }
        }
        serverFolder.setServers(serverProfiles);
    }


    public void reset()
        throws ResetFailedException, CancelException
    {
        super.reset();

        updateSelector(serverFolder.getServers());
    }


    public void dispose()
    {
        // Afterwards the folder reference is null, so setNodes has to be called again before save
        // or reset.
        serverFolder.removePropertyChangeListener(listener);
        serverFolder = null;
    }
}
