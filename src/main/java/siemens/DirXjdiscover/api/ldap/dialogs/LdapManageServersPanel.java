/*
 * Shows the LDAP server profiles of one profile manager in a node table and lets the user create,
 * delete, edit and copy them. The constructor builds the column config, then the widgets, and only
 * then calls setServerProfileManager, because updateProfiles needs both. setServerProfileManager
 * and setServerGroup rebuild the whole table. The listener then patches single nodes when the
 * manager reports an added, removed or changed profile. Each selection change enables or disables
 * the four shared actions and fires PROP_SELECTED_SERVER_PROFILES. removeNotify and addNotify
 * unhook the listener while the panel is not displayed, then hook it back and reload.
 */
package siemens.DirXjdiscover.api.ldap.dialogs;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileEvent;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileListener;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileManager;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfileProvider;
import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionEvent;
import siemens.DirXjdiscover.api.nodes.views.NodeSelectionListener;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JClientKeyStore;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.swing.table.TableColumnModelEx;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.xml.XmlMapping;

/**
 * This panel allows to display and manage available LDAP server profiles. Deals with multiple LDAP server profile providers.
 * <p>
 * To specify the profile provider to use, call {@link #setServerProfileManager} (default: {@link LdapServerProfileManager#getDefault}).
 */
public class LdapManageServersPanel extends JPanel {
  /**
   * Property fired by selectionChanged(Node[]); the new value is an array of the selected
   * profiles. The old value is null, so listeners get every firing, even when the selection has
   * not changed.
   */
  public static final String PROP_SELECTED_SERVER_PROFILES = "selectedServerProfiles";

  /**
   * A constant used as second parameter to {@link #addButton}.
   */
  public static final int TOP = 0;

  /*
   * Column identifiers and display names of the profiles table.
   */
  private static final String[] availableColumns = new String[] { "displayName", "description", "hostPort", "baseDN", "authentication", "bindDN", "clientKeystore", "location" };
  /**
   * Kept parallel to availableColumns by index. A new column needs an entry in both arrays and a
   * matching name in ServerProfileNode.getProperty.
   */
  private static final String[] availableColumnDisplayNames = new String[] { "Name", "Description", "Host:Port", "Base DN", "Authentication", "Default User DN", "Client Keystore", "Location" };

  /**
   * The name column can never be hidden.
   */
  private static final String[] mandatoryColumns = new String[] { "displayName" };

  /*
   * columns that are only available for DirXmanager
   */
  private static final String[] availableDirXColumns = new String[] { "serverType" };
  /**
   * Parallel to availableDirXColumns; both are appended to the normal arrays only when running
   * inside DirXmanager.
   */
  private static final String[] availableDirXColumnDisplayNames = new String[] { "Server type" };

  /** the server profile manager */
  private LdapServerProfileManager manager;

  /** the server group of the directories to be shown. */
  private String serverGroup;

  private JxLabel profilesLabel;
  private siemens.DirXjdiscover.api.nodes.views.NodeTableView profilesTable;
  private JxButton newButton;
  private JxButton deleteButton;
  private JxButton propertiesButton;
  private JxButton copyButton;

  /**
   * These single instances are shared by the buttons, the table's default action and the context
   * actions of each node (createActions). Enabling them in selectionChanged therefore affects all
   * of these places at once.
   */
  private NewAction newAction = new NewAction();
  private DeleteAction deleteAction = new DeleteAction();
  private PropertiesAction propertiesAction = new PropertiesAction();
  private CopyAction copyAction = new CopyAction();

  /*
   * The column config.
   */
  private TableColumnConfig columnConfig = new TableColumnConfig();
  /*
   * The server profile listener
   */
  private LdapServerProfileListener serverProfileListener;
  /*
   * Whether the listener was removed because the panel was detached
   */
  private boolean listenerDetached;
  /*
   * The bundle
   */
  private ResourceBundle bundle;

  /**
   * Creates a panel for managing LDAP server profiles.
   */
  public LdapManageServersPanel() {
    // The GridBagConstraints in initComponents and addButton depend on this layout.
    super(new java.awt.GridBagLayout());

    // Inside DirXmanager the extra serverType column is offered; otherwise only the eight base
    // columns are.
    if (TopManager.isTopManagerAvailable() && TopManager.getDefault().isDirXmanager()) {
      columnConfig.setAvailableIdentifiers((String[]) Utilities.concatArray(availableColumns, availableDirXColumns));
      columnConfig.setAvailableDisplayNames((String[]) Utilities.concatArray(availableColumnDisplayNames, availableDirXColumnDisplayNames));
    } else {
      columnConfig.setAvailableIdentifiers(availableColumns);
      columnConfig.setAvailableDisplayNames(availableColumnDisplayNames);
    }
    // Every available column is also a primary one.
    columnConfig.setPrimaryIdentifiers(columnConfig.getAvailableIdentifiers());
    columnConfig.setMandatoryIdentifiers(mandatoryColumns);

    // Default layout: name, description, host:port and base DN, plus server type under
    // DirXmanager. The other available columns are not in this model.
    TableColumnModelEx model = new TableColumnModelEx();
    model.addColumn(columnConfig.createColumn("displayName"));
    model.addColumn(columnConfig.createColumn("description"));
    model.addColumn(columnConfig.createColumn("hostPort"));
    model.addColumn(columnConfig.createColumn("baseDN"));
    if (TopManager.isTopManagerAvailable() && TopManager.getDefault().isDirXmanager()) model.addColumn(columnConfig.createColumn("serverType"));
    columnConfig.setDefaultColumnModel(model);

    // Must exist before setServerProfileManager registers it at the end of the constructor.
    serverProfileListener = new ServerProfileListener();

    // init GUI elements.
    initComponents();

    // set attributes
    setServerProfileManager(LdapServerProfileManager.getDefault());
  }

  /**
   * Returns the server profile manager
   */
  public LdapServerProfileManager getServerProfileManager() {
    return manager;
  }

  /**
   * Sets the server profile manager to obtain directory server information from.
   */
  public void setServerProfileManager(LdapServerProfileManager manager) {
    // A null argument falls back to the default manager, so manager is never null once the
    // constructor has run.
    if (manager == null) manager = LdapServerProfileManager.getDefault();

    // Passing the manager already in use does not register the listener twice or reload the table.
    if (this.manager == manager) return;

    // Null only on the first call, from the constructor.
    if (this.manager != null) {
      this.manager.removeLdapServerProfileListener(serverProfileListener);
    }

    this.manager = manager;
    // Registered before the reload, so profile events arriving after this point update the freshly
    // built table.
    this.manager.addLdapServerProfileListener(serverProfileListener);

    updateProfiles();
  }

  /**
   * @return The server group. This is used to constrain the LDAP directory servers to be displayed. A value of <code>null</code>
   *         means any server profile.
   */
  public String getServerGroup() {
    return serverGroup;
  }

  /**
   * @param serverGroup
   *          The server group. This is used to constrain the LDAP directory servers to be displayed. A value of <code>null</code>
   *          means any server profile.
   */
  public void setServerGroup(String serverGroup) {
    // An unchanged group skips the costly table rebuild.
    if (Utilities.safeEquals(this.serverGroup, serverGroup)) return;

    this.serverGroup = serverGroup;
    updateProfiles();
  }

  /**
   * Returns the current default action.
   * 
   * @see #setDefaultAction
   */
  public SystemAction getDefaultAction() {
    return profilesTable.getDefaultAction();
  }

  /**
   * Sets the default action of the list.
   * 
   * @param defaultAction
   *          The new default action. May be <code>null</code>. If <code>null</code> is passed, the properties action will become
   *          the default action.
   */
  public void setDefaultAction(SystemAction defaultAction) {
    // Null restores the properties action, which initComponents also installs at start.
    profilesTable.setDefaultAction(defaultAction != null ? defaultAction : propertiesAction);
  }

  /**
   * Updates the table of profiles.
   */
  private void updateProfiles() {
    // A null serverGroup is passed through unchanged; per the getter's contract it means any
    // profile.
    LdapServerProfile[] profiles = manager.getServerProfiles(serverGroup);

    // The anonymous root exists only to hand the table the panel's column config.
    Node rootNode = new AbstractNode() {
      public TableColumnConfig getTableColumnConfig() {
        return columnConfig;
      }
    };

    // One ServerProfileNode per profile, in the order the manager returns them.
    for (int i = 0; i < profiles.length; i++)
      rootNode.addChild(new ServerProfileNode(profiles[i]));

    // Replacing the root drops every old node, including the selected ones.
    profilesTable.setRoot(rootNode);
    // Re-syncs the action states and fires the selection property for whatever the new root leaves
    // selected.
    selectionChanged(profilesTable.getSelectedNodes());
  }

  private void initComponents() {
    // Loaded here because the label text below, the actions' messages and getProperty all read it.
    bundle = BundleUtil.getBundle(LdapManageServersPanel.class);

    profilesLabel = new JxLabel();
    profilesTable = new siemens.DirXjdiscover.api.nodes.views.NodeTableView();
    newButton = new JxButton();
    deleteButton = new JxButton();
    propertiesButton = new JxButton();
    copyButton = new JxButton();

    profilesLabel.setTextWithMnemonic(bundle.getString("LdapManageServersPanel.profilesLabel.text"));
    profilesLabel.setLabelFor(profilesTable);

    profilesTable.setSettings(SettingsManager.getUserGeneralSettings());
    profilesTable.setSettingsKeyPrefix("LdapManageServersPanel");
    profilesTable.setDefaultAction(propertiesAction);
    // Every table selection change goes through selectionChanged(Node[]).
    profilesTable.addNodeSelectionListener(new NodeSelectionListener() {
      public void valueChanged(NodeSelectionEvent e) {
        selectionChanged(e.getNodes());
      }
    });

    newButton.setAction(newAction);
    deleteButton.setAction(deleteAction);
    propertiesButton.setAction(propertiesAction);
    copyButton.setAction(copyAction);

    // Grid: label at row 0 and the table spanning rows 1 to 10 in column 0. Buttons sit at rows 5
    // to 8 of column 1, leaving rows 1 to 4 for buttons added through addButton.
    add(profilesLabel, new java.awt.GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, JBaseDialog.DEFAULT_INSETS, 0, 0));
    add(profilesTable, new java.awt.GridBagConstraints(0, 1, 1, 10, 1.0, 1.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH, JBaseDialog.DEFAULT_INSETS, 0, 0));
    add(newButton, new java.awt.GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
    add(deleteButton, new java.awt.GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
    add(propertiesButton, new java.awt.GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
    // Anchored to the north, unlike the other buttons.
    add(copyButton, new java.awt.GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.NORTH, java.awt.GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
  }

  /**
   * Adds a button to the panel. The button is placed at the top of the button column.
   * 
   * @param button
   *          The button to add.
   * @param where
   *          Specifies where to place the button: {@link #TOP}.
   */
  public void addButton(javax.swing.JButton button, int where) {
    // Only TOP is handled; any other value adds nothing. The button goes in row 1 of the button
    // column, above the built-in buttons.
    if (where == TOP) add(button, new java.awt.GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.HORIZONTAL, JBaseDialog.DEFAULT_INSETS, 0, 0));
  }

  /**
   * Called when selection changes.
   */
  private void selectionChanged(Node[] selectedNodes) {
    // Delete works on any non-empty selection; properties and copy need exactly one. For example,
    // with two rows selected only delete stays enabled, and with none all three are disabled.
    deleteAction.setEnabled(selectedNodes.length > 0);
    propertiesAction.setEnabled(selectedNodes.length == 1);
    copyAction.setEnabled(selectedNodes.length == 1);

    LdapServerProfile[] selectedServerProfiles = new LdapServerProfile[selectedNodes.length];
    for (int i = 0; i < selectedNodes.length; i++)
      selectedServerProfiles[i] = ((ServerProfileNode) selectedNodes[i]).getLdapServerProfile();

    // Gives subclasses the profiles before property listeners are notified.
    selectionChanged(selectedServerProfiles);
    firePropertyChange(PROP_SELECTED_SERVER_PROFILES, null, selectedServerProfiles);
  }

  /**
   * Called when the selection changes. Subclasses may override this method to respond to selection changes.
   * 
   * @param selectedServerProfiles
   *          The set of currently selected server profiles.
   */
  protected void selectionChanged(LdapServerProfile[] selectedServerProfiles) {
  }

  /**
   * Finds the server profile node object for the given LDAP server profile.
   */
  private ServerProfileNode findServerProfileNode(LdapServerProfile serverProfile) {
    // Matches by identity (==), not equals. The profile must be the same instance the node was
    // built from, as handed out by the manager or its events.
    Node[] nodes = profilesTable.getRoot().getChildren();
    for (int i = 0; i < nodes.length; i++)
      if (((ServerProfileNode) nodes[i]).getLdapServerProfile() == serverProfile) return (ServerProfileNode) nodes[i];
    return null;
  }

  /**
   * Returns the node of the selected server profile.
   */
  private ServerProfileNode getSelectedProfileNode() {
    Node[] selectedNodes = profilesTable.getSelectedNodes();
    // With several rows selected, only the first is used; null when none is selected.
    return selectedNodes.length > 0 ? (ServerProfileNode) selectedNodes[0] : null;
  }

  /**
   * Returns the selected server profile. If more than one server profile is selected, the first one is returned.
   * 
   * @return The selected server profile. <code>null</code> if no server profile is selected.
   */
  public LdapServerProfile getSelectedServerProfile() {
    // Null-safe wrapper around the node lookup.
    ServerProfileNode profileNode = getSelectedProfileNode();
    return profileNode != null ? profileNode.getLdapServerProfile() : null;
  }

  /**
   * Requests focus to the profiles table.
   */
  public void requestFocus() {
    // Sends focus to the table instead of the panel.
    profilesTable.requestFocus();
  }

  /**
   * On the first display the constructor has already registered the listener, so nothing is done
   * then.
   */
  public void addNotify() {
    super.addNotify();
    // Profile events were missed while detached, so after the listener is hooked back the table is
    // rebuilt in full.
    if (listenerDetached) {
      listenerDetached = false;
      manager.addLdapServerProfileListener(serverProfileListener);
      updateProfiles();
    }
  }

  public void removeNotify() {
    // Unhooks the listener so the manager does not keep notifying a panel that is not displayed.
    manager.removeLdapServerProfileListener(serverProfileListener);
    listenerDetached = true;
    super.removeNotify();
  }

  /**
   * Rereads all server profiles and updates the table.
   */
  public void refresh() {
    // Public entry to the same full rebuild used when the manager or group changes.
    updateProfiles();
  }

  /*
   * The LDAP server profile node
   */
  private class ServerProfileNode extends Node {
    /**
     * Table row wrapping one profile; the columns are read through getProperty.
     */
    private LdapServerProfile serverProfile;

    public ServerProfileNode(LdapServerProfile serverProfile) {
      setLdapServerProfile(serverProfile);
    }

    public LdapServerProfile getLdapServerProfile() {
      return serverProfile;
    }

    public void setLdapServerProfile(LdapServerProfile serverProfile) {
      this.serverProfile = serverProfile;
      // A null property name tells listeners that every property of the node may have changed.
      firePropertyChange(null, null, null);
    }

    /**
     * Called by the listener when the manager reports an in-place change of the wrapped profile.
     */
    public void firePropertyChangeAll() {
      firePropertyChange(null, null, null);
    }

    /**
     * Maps each column identifier in availableColumns and availableDirXColumns, plus "n", to a
     * value computed from the profile at the time of the call.
     */
    public Object getProperty(String propName) {
      if (propName.equals("n")) return serverProfile.getName();
      // Falls back to the host when no display name is set.
      if (propName.equals("displayName")) return serverProfile.getDisplayName() != null ? serverProfile.getDisplayName() : serverProfile.getServer().getHost();
      if (propName.equals("description")) return serverProfile.getDescription();
      // The port follows the SSL flag. For example, a profile with SSL on and SSL port 636 shows
      // "host:636"; with SSL off, the plain port is shown instead.
      if (propName.equals("hostPort")) return serverProfile.getServer().getHost() + ":" + (serverProfile.getServer().getSSL() ? serverProfile.getServer().getSSLPort() : serverProfile.getServer().getPort());
      if (propName.equals("baseDN")) return serverProfile.getServer().getBaseDN();
      if (propName.equals("serverType")) {
        // Both DirX types share one label; unknown types give null.
        switch (serverProfile.getServer().getType()) {
          case LdapServerProfile.Server.TYPE_OTHER:
            return bundle.getString("LdapServerDialog.serverType.other");
          case LdapServerProfile.Server.TYPE_DIRX:
          case LdapServerProfile.Server.TYPE_DIRX_EE:
            return bundle.getString("LdapServerDialog.serverType.dirx");
          default:
            return null;
        }
      }
      if (propName.equals("authentication")) {
        // Anonymous, simple and SASL external get bundle labels; any other mode gives null.
        switch (serverProfile.getBind().getAuthentication()) {
          case LdapServerProfile.Bind.AUTH_ANONYMOUS:
            return bundle.getString("LdapServerDialog.authentication.anonymous");
          case LdapServerProfile.Bind.AUTH_SIMPLE:
            return bundle.getString("LdapServerDialog.authentication.simple");
          case LdapServerProfile.Bind.AUTH_SASL_EXTERNAL:
            return bundle.getString("LdapServerDialog.authentication.saslExternal");
          default:
            return null;
        }
      }
      if (propName.equals("bindDN")) return serverProfile.getBind().getBindDN();
      // JClientKeyStore decides how the keystore value is rendered.
      if (propName.equals("clientKeystore")) return JClientKeyStore.toDisplayString(serverProfile.getBind().getClientKeystore());
      // The location column is the display name of the provider that holds the profile.
      if (propName.equals("location")) return serverProfile.getProvider().getDisplayName();
      // Unknown names go to the Node base class.
      return super.getProperty(propName);
    }

    public javax.swing.Icon getIcon(int iconKind) {
      // Only SSL profiles get an icon; the others use NO_ICON.
      return serverProfile.getServer().getSSL() ? IconCache.getIcon("siemens/DirXjdiscover/api/resources/ldap/ssl", iconKind) : NO_ICON;
    }

    protected SystemAction[] createActions() {
      // Hands out the panel's own action instances, so each row's actions share the panel's
      // enabled state.
      return new SystemAction[] { LdapManageServersPanel.this.newAction, LdapManageServersPanel.this.deleteAction, LdapManageServersPanel.this.propertiesAction,
          LdapManageServersPanel.this.copyAction, };
    }
  }

  /*
   * The new action
   */
  private class NewAction extends SystemAction {
    public NewAction() {
      // Text and other attributes come from the bundle under this key prefix.
      initFromBundle("LdapManageServersPanel.NewAction");
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
      // The dialog is created with the panel as its parent.
      LdapServerDialog dlg = LdapServerDialog.newDialog(LdapManageServersPanel.this);

      // create new server profile and set initial attributes
      LdapServerProfile newServerProfile = new LdapServerProfile();

      if (TopManager.isTopManagerAvailable() && TopManager.getDefault().isDirXmanager()) {
        // Server type 1 is the start value. If a servertype system setting exists, it is
        // lowercased and mapped through typeMap, with 1 passed as the fallback.
        int serverType = 1;
        Settings settings = SettingsManager.getSystemSettings("DirXjdiscover", false);
        String serverTypeStr = settings.getString("servertype", null);
        if (serverTypeStr != null) serverType = XmlMapping.string2int(serverTypeStr.toLowerCase(), serverType, LdapServerProfile.Server.typeMap);
        newServerProfile.getServer().setType(serverType);
      }

      // New profiles join the panel's group, so the added-event filter in the listener keeps them
      // visible.
      if (LdapManageServersPanel.this.serverGroup != null) newServerProfile.setServerGroup(LdapManageServersPanel.this.serverGroup);

      dlg.setLdapServerProfile(newServerProfile);
      dlg.setOKActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The profile and provider are read back from the dialog after the user's edits; the
          // provider chosen there decides where the profile is stored.
          LdapServerProfile serverProfile = dlg.getLdapServerProfile();
          LdapServerProfileProvider provider = dlg.getProvider();

          try {
            // After this call the lookup below finds a node only if the manager's added
            // notification has already put one in the table; otherwise nothing is selected.
            manager.storeNewServerProfile(provider, serverProfile);

            // tricky way to select the new LDAP server profile in the profiles table, too
            ServerProfileNode node = findServerProfileNode(serverProfile);
            if (node != null) profilesTable.setSelectedNodes(new Node[] { node });
            // Closes only on success. After an IOException the message box is shown and the dialog
            // stays open, so the user can correct the entries and press OK again.
            dlg.doClose(1);
          } catch (IOException ex) {
            String message = LdapServerProfileManager.buildSaveFailedMessage(serverProfile, ex);
            JMessageBox.showInformationDialog(dlg, message);
          }
        }
      });
      // show is called after the OK listener has been set.
      dlg.show();
    }
  }

  /*
   * The delete action
   */
  private class DeleteAction extends SystemAction {
    public DeleteAction() {
      initFromBundle("LdapManageServersPanel.DeleteAction");
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
      Node[] selectedNodes = profilesTable.getSelectedNodes();
      // Also reachable from the table or a node's menu, so an empty selection is checked again
      // here.
      if (selectedNodes.length == 0) return;

      // Owner of the confirmation and error dialogs.
      Window owner = SystemAction.getSourceWindow(e);

      // One confirmation covers the whole selection.
      int result = JMessageBox.showConfirmDialog(owner, bundle.getString("LdapManageServersPanel.deleteProfile"), null, JMessageBox.YES_NO_OPTION | JMessageBox.DEFAULT_OPTION_2);
      if (result == JMessageBox.YES_OPTION) {
        // Deletes one profile at a time in selection order; rows are not removed here. A failure
        // on the last profile is only reported. A failure earlier asks whether to go on. For
        // example, with three selected and the second failing, Cancel leaves the third profile in
        // place.
        for (int i = 0; i < selectedNodes.length; i++) {
          LdapServerProfile serverProfile = ((ServerProfileNode) selectedNodes[i]).getLdapServerProfile();

          try {
            // The table row goes away only through the listener's removed event.
            manager.deleteServerProfile(serverProfile);
          } catch (IOException ex) {
            String message = MessageFormat.format(bundle.getString("LdapManageServersPanel.deleteFailed"), serverProfile.getDisplayName(), ex.getLocalizedMessage());
            String title = bundle.getString("LdapManageServersPanel.deleteFailed.title");

            if (i == selectedNodes.length - 1) {
              JMessageBox.showInformationDialog(owner, message, title);
            } else {
              message += bundle.getString("LdapManageServersPanel.deleteFailedContinue");
              if (JMessageBox.showOptionDialog(owner, message, title, JMessageBox.OK_CANCEL_OPTION, JMessageBox.ERROR_MESSAGE) != JMessageBox.OK_OPTION) return;
            }
          }
        }
      }
    }
  }

  /*
   * The properties action
   */
  private class PropertiesAction extends SystemAction {
    public PropertiesAction() {
      initFromBundle("LdapManageServersPanel.PropertiesAction");
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
      ServerProfileNode profileNode = getSelectedProfileNode();
      // Null when nothing is selected.
      if (profileNode == null) return;

      LdapServerProfile serverProfile = profileNode.getLdapServerProfile();

      // Profiles with server-specific support show that dialog instead of the generic one, and the
      // method returns.
      if (LdapServerSupport.isLdapServerSupportAvailable(serverProfile)) {
        LdapServerSupport lss = LdapServerSupport.getLdapServerSupport(serverProfile);
        if (lss != null) {
          lss.showServerDialog(SwingUtilities.windowForComponent(LdapManageServersPanel.this));
          return;
        }
      }

      LdapServerDialog dlg = LdapServerDialog.newDialog(LdapManageServersPanel.this);
      // The dialog gets the live profile instance; the OK handler stores whatever instance the
      // dialog returns.
      dlg.setLdapServerProfile(serverProfile);
      dlg.setOKActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          LdapServerProfile newServerProfile = dlg.getLdapServerProfile();
          LdapServerProfileProvider provider = dlg.getProvider();

          try {
            // Existing profile: storeServerProfile, not storeNewServerProfile. A changed profile
            // refreshes its row through the listener's changed event.
            manager.storeServerProfile(provider, newServerProfile);
            // As with a new profile, the dialog closes only when storing succeeds.
            dlg.doClose(1);
          } catch (IOException ex) {
            String message = LdapServerProfileManager.buildSaveFailedMessage(newServerProfile, ex);
            JMessageBox.showInformationDialog(dlg, message);
          }
        }
      });
      dlg.show();
    }
  }

  /*
   * The copy action
   */
  private class CopyAction extends SystemAction {
    public CopyAction() {
      initFromBundle("LdapManageServersPanel.CopyAction");
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
      LdapServerProfile serverProfile = getSelectedServerProfile();
      if (serverProfile == null) return;

      // build initial name of server profile copy
      String newDisplayName = bundle.getString("LdapManageServersPanel.copyOf") + " " + serverProfile.getDisplayName();
      // Captured before serverProfile is reassigned to the copy; it is passed on to
      // storeNewServerProfile below.
      final String oldServerProfileName = serverProfile.getName();

      // make a copy and set that name
      serverProfile = new LdapServerProfile(serverProfile, true);
      // Only the display name is changed on the copy before the dialog opens.
      serverProfile.setDisplayName(newDisplayName);

      LdapServerDialog dlg = LdapServerDialog.newDialog(LdapManageServersPanel.this);
      dlg.setLdapServerProfile(serverProfile);
      dlg.setOKActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Shadows the outer variable and reads the edited copy back from the dialog.
          LdapServerProfile serverProfile = dlg.getLdapServerProfile();
          LdapServerProfileProvider provider = dlg.getProvider();

          try {
            // Same selection lookup and error handling as for a new profile, but the original
            // profile's name is passed along.
            manager.storeNewServerProfile(provider, serverProfile, oldServerProfileName);

            // tricky way to select the new LDAP server profile in the profiles table, too
            ServerProfileNode node = findServerProfileNode(serverProfile);
            if (node != null) profilesTable.setSelectedNodes(new Node[] { node });
            dlg.doClose(1);
          } catch (IOException ex) {
            String message = LdapServerProfileManager.buildSaveFailedMessage(serverProfile, ex);
            JMessageBox.showInformationDialog(dlg, message);
          }
        }
      });
      dlg.show();
    }
  }

  /*
   * Listens to profile change events from the LDAP server profile manager.
   */
  private class ServerProfileListener implements LdapServerProfileListener {
    public void ldapServerProfileAdded(LdapServerProfileEvent e) {
      // With a group set, profiles outside the group are ignored, checked against the manager's
      // current list for that group. Without a group every added profile gets a row.
      if (serverGroup != null && !Arrays.asList(manager.getServerProfiles(serverGroup)).contains(e.getLdapServerProfile())) return;
      ServerProfileNode node = new ServerProfileNode(e.getLdapServerProfile());
      profilesTable.getRoot().addChild(node);
    }

    public void ldapServerProfileRemoved(LdapServerProfileEvent e) {
      ServerProfileNode node = findServerProfileNode(e.getLdapServerProfile());
      // Nodes without a parent are skipped.
      if (node != null && node.getParent() != null) node.getParent().removeChild(node);
    }

    public void ldapServerProfileChanged(LdapServerProfileEvent e) {
      ServerProfileNode node = findServerProfileNode(e.getLdapServerProfile());
      // Rows are refreshed in place without a rebuild, so the selection is kept.
      if (node != null) node.firePropertyChangeAll();
    }
  }
}
