/*
 * Keeps a folder of LDAP server profiles whose membership is saved in user settings as an array of
 * profile names, keyed by the folder's name. Until loadChildren runs, getServers and setServers
 * read and write that settings array directly. Once children are loaded, the child nodes hold the
 * list, and each change rewrites the settings from them. Each child wraps one profile in a private
 * node subclass that serves the "server.*" table columns. The NewServer type runs a dialog that
 * stores a new profile, adds its node and saves the list.
 */
package siemens.DirXjdiscover.api.ldap;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import siemens.DirXjdiscover.api.actions.NewAction;
import siemens.DirXjdiscover.api.actions.PropertiesAction;
import siemens.DirXjdiscover.api.ldap.customizer.LdapServerFolderCustomizer;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapServerDialog;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileProvider;
import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.DestroyFailedException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeChildrenArray;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.swing.table.TableColumnModelEx;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.datatransfer.NewType;

public class LdapServerFolder
    extends AbstractNode
{
  public final static String PROP_SERVERS = "servers";

  private final static String DEFAULT_ICON = "siemens/DirXjdiscover/api/resources/ldap/ldapServerFolder";
  private final static String SETTINGS_NAME = "LdapServerFolder";

  /**
   * Column identifiers, matched by index to the display names below, so both arrays must keep the
   * same order and length.
   */
  private final static String[] availableColumnProperties =
      {"server.displayName", "server.description", "server.hostPort", "server.baseDN", "server.bindDN", "server.location"};
  private final static String[] availableColumnDisplayNamess =
      {"Name", "Description", "Host:Port", "Base DN", "Default User DN", "Location"};
  /**
   * The display name column is the only identifier passed as mandatory.
   */
  private final static String[] mandatoryColumnProperties = { "server.displayName" };

  private TableColumnConfig columnConfig;
  /**
   * True from loadChildren until unloadChildren. It decides whether getServers and setServers work
   * on child nodes or on the settings array.
   */
  private boolean bLoaded = false;

  public LdapServerFolder()
  {
    super(new NodeChildrenArray());
    setName("default");
    setDisplayName(BundleUtil.getString(LdapServerFolder.class, "LdapServerFolder.displayName"));
    setIconBase(DEFAULT_ICON);
  }

  @Override
  public TableColumnConfig getTableColumnConfig()
  {
    // Built once on first call. The default model shows four of the six available columns; bind DN
    // and location are available but not shown by default.
    if (columnConfig == null)
    {
      columnConfig = new TableColumnConfig();
      
      columnConfig.setAvailableIdentifiers(availableColumnProperties);
      columnConfig.setAvailableDisplayNames(availableColumnDisplayNamess);
      // Every available identifier is also marked primary.
      columnConfig.setPrimaryIdentifiers(columnConfig.getAvailableIdentifiers());
      columnConfig.setMandatoryIdentifiers(mandatoryColumnProperties);

      columnConfig.setSettingsContext(SETTINGS_NAME);

      TableColumnModelEx model = new TableColumnModelEx();
      model.addColumn(columnConfig.createColumn("server.displayName"));
      model.addColumn(columnConfig.createColumn("server.description"));
      model.addColumn(columnConfig.createColumn("server.hostPort"));
      model.addColumn(columnConfig.createColumn("server.baseDN"));
      columnConfig.setDefaultColumnModel(model);
    }

    return columnConfig;
  }
  
  /**
   * When loaded, maps each child node to its profile in child order; otherwise re-reads the
   * settings. The cast holds because this class only adds MyLdapBaseNode children.
   */
  public LdapServerProfile[] getServers()
  {
    if (bLoaded)
    {
      Node[] nodes = getChildren();
      LdapServerProfile[] serverProfiles = new LdapServerProfile[nodes != null ? nodes.length : 0];
      if (nodes != null)
        for (int i = 0; i < nodes.length; i++)
        {
          MyLdapBaseNode node = (MyLdapBaseNode)nodes[i];
          serverProfiles[i] = node.getLdapServerSupport().getLdapServerProfile();
        }
      
      return serverProfiles;
    }
    else
    {
      return loadServers();
    }
  }
  
  public void setServers(LdapServerProfile[] serverProfiles)
  {
    // Read before any change so the fired event carries the previous list.
    LdapServerProfile[] oldServerProfiles = getServers();

    if (bLoaded)
    {
      Node[] oldNodes = getChildren();

      Node[] newNodes = new Node[serverProfiles.length];
      for (int i = 0; i < serverProfiles.length; i++)
      {
        // reuse an existing node that already shows the same profile instance
        MyLdapBaseNode node = null;
        if (oldNodes != null)
          for (int j = 0; j < oldNodes.length; j++)
          {
            MyLdapBaseNode node2 = (MyLdapBaseNode)oldNodes[j];
            // Matches by identity, not equality, so only the same profile instance keeps its node;
            // passing back the array from getServers keeps every existing node.
            if (serverProfiles[i] == node2.getLdapServerSupport().getLdapServerProfile())
            {
              node = node2;
              break;
            }
          }

        if (node != null)
        {
          newNodes[i] = node;
        }
        else
        {
          LdapServerSupport lss = LdapServerSupport.getLdapServerSupport(serverProfiles[i]);
          newNodes[i] = new MyLdapBaseNode(lss);
        }
      }

      // saveServers() reads getServers after the swap, so the saved names follow the order of
      // serverProfiles.
      removeAllChildren();
      addChildren(newNodes);
      saveServers();
    }
    else
    {
      // Not loaded: only the names are written, no nodes are built; the next loadChildren reads
      // them back.
      saveServers(serverProfiles);
    }

    firePropertyChange(PROP_SERVERS, oldServerProfiles, serverProfiles);
  }

  @Override
  public boolean isLeaf()
  {
    return false;
  }

  @Override
  protected void loadChildren()
  {
    if (bLoaded)
      return;
    // Set before loading so a repeated call returns at once.
    bLoaded = true;

    // Names that are invalid or unknown to the manager produce no node, and the next save from the
    // children drops them from settings.
    LdapServerProfile[] serverProfiles = loadServers();
    Node[] nodes = new Node[serverProfiles.length];
    for (int i = 0; i < serverProfiles.length; i++)
    {
      LdapServerSupport lss = LdapServerSupport.getLdapServerSupport(serverProfiles[i]);
      nodes[i] = new MyLdapBaseNode(lss);
    }
    addChildren(nodes);
  }

  @Override
  protected void unloadChildren()
  {
    removeAllChildren();
    // Cleared so getServers falls back to reading settings.
    bLoaded = false;
  }

  @Override
  protected SystemAction[] createActions()
  {
    return new SystemAction[] {
        SystemAction.getSingleton(NewAction.class),
        null,
        SystemAction.getSingleton(PropertiesAction.class)
    };
  }

  @Override
  public NewType[] getNewTypes()
  {
    return new NewType[]
        {
          new NewServer()
        };
  }

  @Override
  public Class getCustomizerClass()
  {
    return LdapServerFolderCustomizer.class;
  }

  private Settings getSettings()
  {
    return SettingsManager.getUserSettings(SETTINGS_NAME, true);
  }

  private LdapServerProfile[] loadServers()
  {
    Settings settings = getSettings();
    // The key is the folder name, "default" from the constructor; nothing stored yields an empty
    // array rather than null.
    String[] serverNames = settings.getStringArray(getName());
    if (serverNames == null)
      return new LdapServerProfile[0];

    LdapServerProfileManager manager = LdapServerProfileManager.getDefault();
    ArrayList serverProfilesArray = new ArrayList(serverNames.length);
    for (int i = 0; i < serverNames.length; i++)
    {
      if (LdapServerProfileManager.isValidServerProfileName(serverNames[i]))
      {
        LdapServerProfile serverProfile = manager.getServerProfile(serverNames[i]);
        if (serverProfile != null)
          serverProfilesArray.add(serverProfile);
      }
    }

    return (LdapServerProfile[])serverProfilesArray.toArray(new LdapServerProfile[serverProfilesArray.size()]);
  }

  private void saveServers()
  {
    saveServers(getServers());
  }

  /**
   * Names are stored in array order and flushed at once so the list persists immediately.
   */
  private void saveServers(LdapServerProfile[] serverProfiles)
  {
    String[] serverNames = new String[serverProfiles.length];
    for (int i = 0; i < serverProfiles.length; i++)
      serverNames[i] = serverProfiles[i].getName();

    Settings settings = getSettings();
    settings.setStringArray(getName(), serverNames);
    settings.flush();
  }

  private class MyLdapBaseNode
      extends LdapBaseNode
  {
    public MyLdapBaseNode(LdapServerSupport ldapServerSupport)
    {
      super(ldapServerSupport);
    }

    @Override
    public String getDisplayName()
    {
      // Prefixes the support's display name, e.g. "Support: Node".
      return getLdapServerSupport().getDisplayName() + ": " + super.getDisplayName();
    }

    @Override
    public boolean canDestroy()
    {
      return true;
    }

    @Override
    public void destroy()
      throws DestroyFailedException, CancelException
    {
      // Removal must come first, because saveServers rebuilds the saved list from the remaining
      // children.
      getParent().removeChild(this);
      saveServers();
    }

    @Override
    public Object getProperty(final String propName)
    {
      // Only the six column identifiers are answered from the profile; other "server." names and
      // all other properties fall through to the base node. Host and port are joined as
      // "host:389".
      if (propName.startsWith("server."))
      {
        LdapServerProfile serverProfile = getLdapServerSupport().getLdapServerProfile();

        if (propName.equals("server.displayName"))
          return serverProfile.getDisplayName();
        else if (propName.equals("server.description"))
          return serverProfile.getDescription();
        else if (propName.equals("server.hostPort"))
          return serverProfile.getServer().getHost() + ":" + serverProfile.getServer().getPort();
        else if (propName.equals("server.baseDN"))
          return serverProfile.getServer().getBaseDN();
        else if (propName.equals("server.bindDN"))
          return serverProfile.getBind().getBindDN();
        else if (propName.equals("server.location"))
          return serverProfile.getProvider().getDisplayName();
      }
      return super.getProperty(propName);
    }
  }

  private class NewServer
      extends NewType
  {
    public NewServer()
    {
    }

    @Override
    public String getDisplayName()
    {
      return BundleUtil.getString(LdapServerFolder.class,
        "LdapServerFolder.newServer");
    }

    @Override
    public String getShortDescription()
    {
      return BundleUtil.getString(LdapServerFolder.class,
          "LdapServerFolder.newServer.description");
    }

    @Override
    public void create(ActionEvent e)
      throws Exception
    {
      // The dialog is owned by the window the triggering event came from.
      Window owner = SystemAction.getSourceWindow(e);
      final LdapServerDialog dlg = LdapServerDialog.newDialog(owner);
      dlg.setOKActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          LdapServerProfile serverProfile = dlg.getLdapServerProfile();
          LdapServerProfileProvider provider = dlg.getProvider();

          try
          {
            LdapServerProfileManager manager = LdapServerProfileManager.getDefault();
            // The profile is stored before any node is added; if storing throws IOException,
            // nothing is added and the dialog stays open showing the failure message.
            manager.storeNewServerProfile(provider, serverProfile);

            LdapServerSupport lss = LdapServerSupport.getLdapServerSupport(serverProfile);
            MyLdapBaseNode node = new MyLdapBaseNode(lss);
            addChild(node);
            fireExpandNode();
            saveServers();

            // Closes the dialog only after the profile, node and settings were all saved.
            dlg.doClose(1);
          }
          catch (IOException ex)
          {
            String message = LdapServerProfileManager.buildSaveFailedMessage(serverProfile, ex);
            JMessageBox.showInformationDialog(dlg, message);
          }
        }
      });
      dlg.show();
    }
  }
}
