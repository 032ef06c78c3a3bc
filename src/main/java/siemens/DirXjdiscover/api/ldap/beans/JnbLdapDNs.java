/*
 * Edits a multi-valued LDAP DN property of a bound node as a one-column table with insert, delete
 * and properties buttons. The current values live in the inner RootNode, both as a String array
 * and as child rows. setValue and setLdapValue replace the values, newValue appends DNs picked in
 * a chooser dialog, and deleteValue drops the selected rows; after each user edit, callUpdateNode
 * writes getValue back to the node through DNsNodeBoundBeanSupport. When a server support is
 * known, each row is a DNNode whose entry is read lazily: painting its icon or asking for an
 * "ldap." property queues it on AsyncEntryReader. That reader batches rows sharing a parent DN
 * into one search and applies the results on the event thread.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import netscape.ldap.LDAPAttributeSchema;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPInterruptedException;
import netscape.ldap.LDAPSchema;

import siemens.DirXjdiscover.api.beans.BeanActions;
import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.ldap.ILdapDNNode;
import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.LdapConnection;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapChooserDialog;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapFilterPanel;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterServer;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterUtil;
import siemens.DirXjdiscover.api.nodes.AbstractNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeChildren;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.views.NodeTableColumn;
import siemens.DirXjdiscover.api.nodes.views.NodeTableListConfig;
import siemens.DirXjdiscover.api.nodes.views.NodeTableView;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.actions.BooleanStateAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/** Beanadapter for multiple LDAP-DN's */
public class JnbLdapDNs
  extends JButtonContainer
  implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing
{
  public static final String PROP_MANDATORY = "mandatory";

  /**
   * One action instance is shared by every bean and row, and its state is stored in user settings,
   * so toggling it anywhere changes icon display and icon-triggered reads in all beans.
   */
  private static final ShowIconsAction SHOW_ICONS_ACTION = new ShowIconsAction();

  private final NodeTableView table;
  /**
   * Created once and kept for the bean's lifetime; its children are the rows the table shows and
   * its dns array is the bean's value.
   */
  private final RootNode root;

  /** All enablement and appearance rules are managed by this struct, see {@link NodeBoundBeanSupport} */
  private final DNsNodeBoundBeanSupport nodeBoundBeanSupport;

  // actions and buttons
  private final JBeanButton insertButton = new JBeanButton();
  private final JBeanButton deleteButton = new JBeanButton();
  private final JBeanButton propertiesButton = new JBeanButton();

  private final BeanActions.NewValueAction newValueAction;  // -> insert-Button
  private final BeanActions.DeleteValueAction deleteAction; // -> delete-Button
  private final BeanActions.PropertiesAction propertiesAction;

  /**
   * One reader per bean; it is cleared whenever the values are replaced or the bean leaves the
   * hierarchy, so queued reads for rows no longer shown are dropped.
   */
  private final AsyncEntryReader asyncEntryReader = new AsyncEntryReader();

  /**
   * Kept in a field so the same listener instance can be removed again in addNotify and
   * removeNotify.
   */
  private final PropertyChangeListener showIconsListener;

  // config
  private boolean showInsertButton = true;
  private boolean showDeleteButton = true;
  private boolean showPropertiesButton = true;

  private String objectClass;  // all values must have this property set
  private String disallowedObjectClass; // all values must NOT have this property set
  private String preselectedObjectClass; // pre-selection for dialog

  private boolean disableWhenNotEditing = true;

  public JnbLdapDNs()
  {
    // Built through an overridable factory so a subclass can supply its own support; it must exist
    // before any values are set, because RootNode calls updateMandatory on it.
    nodeBoundBeanSupport = createNodeBoundBeanSupport();

    newValueAction = new BeanActions.NewValueAction(this);
    deleteAction = new BeanActions.DeleteValueAction(this);
    propertiesAction = new BeanActions.PropertiesAction(this);

    table = new NodeTableView();
    // Each selection change re-evaluates the actions, because delete and properties depend on the
    // number of selected rows.
    table.addNodeSelectionListener(e -> updateActions());

    add(table);

    root = new RootNode();
    table.setRoot(root);
    // The properties action is also the table's default action.
    table.setDefaultAction(propertiesAction);

    insertButton.setAction(newValueAction);
    deleteButton.setAction(deleteAction);
    propertiesButton.setAction(propertiesAction);

    setButtonAutoOrientation(true);
    addButton(insertButton);
    addButton(deleteButton);
    addButton(propertiesButton);

    // Sets the initial enablement: with no selection, delete and properties start disabled.
    updateActions();

    JScrollPane tableScrollPane = table.getScrollPane();
    // setup popup to set "show icons"-option
    tableScrollPane.getViewport().addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseReleased(MouseEvent e)
      {
        // Only a single right-button release opens the popup; other buttons and multi-clicks are
        // ignored.
        if (!SwingUtilities.isRightMouseButton(e)) return;

        if (e.getClickCount() != 1) return;
        JPopupMenu popup = SystemAction.createPopupMenu(new SystemAction[]{
          SHOW_ICONS_ACTION
        });
        // createPopupMenu may yield null, in which case nothing is shown.
        if (popup != null)
        {
          PopupUtilities.showPopupOnScreen(popup, e.getComponent(), e.getX(), e.getY());
        }
      }
    });

    // A change of the shared toggle repaints the table so rows are redrawn with or without icons;
    // DNNode.getIcon reads the toggle at paint time.
    showIconsListener = e -> {
      if ("booleanState".equals(e.getPropertyName()))
      {
        table.repaint();
      }
    };
    //It is registered in addNotify() and removed automatically in removeNotify()
  }

  protected DNsNodeBoundBeanSupport createNodeBoundBeanSupport()
  {
    return new DNsNodeBoundBeanSupport();
  }

  protected DNsNodeBoundBeanSupport getNodeBoundBeanSupport()
  {
    return nodeBoundBeanSupport;
  }

  public void setLdapServerSupport(LdapServerSupport ldapServerSupport)
  {
    // Sets the field directly without rebuilding rows, so rows already present keep the node type
    // they were created with until the values are set again.
    root.ldapServerSupport = ldapServerSupport;
  }

  public String[] getLdapValue()
  {
    // Returns the root's own array, not a copy; it is null when no values were set or every row
    // was deleted.
    return root.getDNs();
  }

  public void setLdapValue(String[] ldapValue)
  {
    // Pending reads are dropped before the rows are replaced, so the reader does not load entries
    // for discarded nodes.
    asyncEntryReader.clear();
    root.setDNs(ldapValue);
  }

  @Override
  public void setNodePropertyName(String nodePropName)
  {
    nodeBoundBeanSupport.setNodePropertyName(nodePropName);
  }

  /** Indicates if the edito UI should be enabled or disabled when no node is set, see {@link DisableWhenNotEditing} */
  @Override
  public void disableForNotEditing(boolean disable)
  {
    // the bean stays disabled if it is always readonly!
    setEnabled(!disable && !nodeBoundBeanSupport.isDescReadOnly());
  }

  @Override
  public boolean getDisableWhenNotEditing()
  {
    return disableWhenNotEditing;
  }

  @Override
  public void setDisableWhenNotEditing(boolean disableWhenNotEditing)
  {
    this.disableWhenNotEditing = disableWhenNotEditing;
  }

  @Override
  public String getNodePropertyName()
  {
    return nodeBoundBeanSupport.getNodePropertyName();
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    // Order matters: the mandatory check depends on isEnabled, and the actions and colors are
    // refreshed only after the new state and a cleared selection are in place.
    super.setEnabled(enabled);
    table.clearSelection();
    nodeBoundBeanSupport.updateMandatory();
    updateActions();
    updateColors();
  }

  @Override
  public void addNotify()
  {
    super.addNotify();

    // The error manager is looked up once the bean is attached, and released again in
    // removeNotify.
    nodeBoundBeanSupport.setErrorManager(ErrorManager.findErrorManager(this));

    // Removing before adding keeps exactly one registration if addNotify runs twice without
    // removeNotify in between.
    SHOW_ICONS_ACTION.removePropertyChangeListener(showIconsListener);
    SHOW_ICONS_ACTION.addPropertyChangeListener(showIconsListener);
  }

  @Override
  public void removeNotify()
  {
    super.removeNotify();

    nodeBoundBeanSupport.setErrorManager(null);
    // Stops queued reads and interrupts the worker, because the rows are no longer displayed.
    asyncEntryReader.clear();

    SHOW_ICONS_ACTION.removePropertyChangeListener(showIconsListener);
  }

  @Override
  public void setNode(Node node)
  {
    nodeBoundBeanSupport.setNode(node);
  }

  public boolean isShowButtons()
  {
    // True only when all three buttons are shown.
    return showInsertButton && showDeleteButton && showPropertiesButton;
  }

  public void setShowButtons(boolean showButtons)
  {
    setShowInsertButton(showButtons);
    setShowDeleteButton(showButtons);
    setShowPropertiesButton(showButtons);
  }

  public boolean isShowInsertButton()
  {
    return showInsertButton;
  }

  @Override
  public Node getNode()
  {
    return nodeBoundBeanSupport.getNode();
  }

  public void setShowInsertButton(boolean showInsertButton)
  {
    this.showInsertButton = showInsertButton;
    insertButton.setVisible(showInsertButton);
    // Revalidation makes the container lay out the buttons again after the visibility change.
    revalidate();
  }

  public boolean isShowPropertiesButton()
  {
    return showPropertiesButton;
  }

  public void setShowPropertiesButton(boolean showPropertiesButton)
  {
    this.showPropertiesButton = showPropertiesButton;
    propertiesButton.setVisible(showPropertiesButton);
    revalidate();
  }

  @Override
  public void setPropertyDescriptor(NodePropertyDescriptor pd)
  {
    nodeBoundBeanSupport.setPropertyDescriptor(pd);
  }

  public boolean isShowDeleteButton()
  {
    return showDeleteButton;
  }

  public void setShowDeleteButton(boolean showDeleteButton)
  {
    this.showDeleteButton = showDeleteButton;
    deleteButton.setVisible(showDeleteButton);
    revalidate();
  }

  public String getObjectClass()
  {
    return objectClass;
  }

  @Override
  public NodePropertyDescriptor getPropertyDescriptor()
  {
    return nodeBoundBeanSupport.getPropertyDescriptor();
  }

  public void setObjectClass(String objectClass)
  {
    this.objectClass = objectClass;
  }

  public String getDisallowedObjectClass()
  {
    return disallowedObjectClass;
  }

  public void setDisallowedObjectClass(String objectClass)
  {
    this.disallowedObjectClass = objectClass;
  }

  public String getPreselectedObjectClass()
  {
    return preselectedObjectClass;
  }

  @Override
  public Object getValue()
  {
    return getLdapValue();
  }

  public void setPreselectedObjectClass(String objectClass)
  {
    this.preselectedObjectClass = objectClass;
  }

  // called after insert-button was pressed
  public void newValue()
  {
    if (!isEnabled()) return;

    final LdapServerSupport lss = root.getLdapServerSupport();
    // Without a server support, or when connect returns false, the insert silently does nothing.
    if (lss == null || !lss.connect()) return;

    LdapChooserDialog ldapChooserDialog = LdapChooserDialog.newDialog(this);
    LdapFilterServer ldapFilterServer = lss.getFilterServer();
    LdapFilterPanel ldapFilterComponent = ldapChooserDialog.getLdapSearchPanel().getSearchFilterComponent();
    // With a filter server, the dialog is bound to that server and the object-class restrictions
    // are applied to its filter; otherwise all server profiles are offered with the current one
    // selected, and the object-class lists are left unchanged.
    if (ldapFilterServer != null)
    {
      ldapFilterComponent.getLdapServerComponent().addFilterServer(ldapFilterServer);
      ldapFilterComponent.getLdapServerComponent().setSelectedServer(ldapFilterServer);

      if (disallowedObjectClass != null)
      {
        ldapFilterComponent.getLdapFilterObjectClassComponent().removeFilterObjectClass(disallowedObjectClass);
      }
      if (preselectedObjectClass != null)
      {
        ldapFilterComponent.getLdapFilterObjectClassComponent().setSelectedFilterObjectClass(preselectedObjectClass);
      }
      // objectClass is applied after preselectedObjectClass, so it overrides the preselection, and
      // the object-class selector is locked to it.
      if (objectClass != null)
      {
        ldapFilterComponent.getLdapFilterObjectClassComponent().setSelectedFilterObjectClass(objectClass);
        ldapFilterComponent.getLdapFilterObjectClassComponent().setEnabled(false);
      }
    }
    else
    {
      ldapFilterComponent.getLdapServerComponent().addAllServerProfiles();
      ldapFilterComponent.setSelectedServer(lss.getLdapServerProfile().getName());
    }

    Node rootNode = createChooseRootNode(lss, lss.getBaseDN());
    ldapChooserDialog.getNodeTreeChooserPanel().setRootNode(rootNode);
    ldapChooserDialog.show();
    // Only a return status of 1 leads to adding the selected nodes.
    if (ldapChooserDialog.getReturnStatus() == 1)
    {
      Node[] nodes = ldapChooserDialog.getSelectedNodes();
      if (nodes != null)
      {
        // Records whether any chosen node was dropped by the object-class rules, so the user can
        // be told afterwards.
        boolean ocLimited = false;
        String[] dns = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++)
        {
          Node n = nodes[i];
          // Both checks look at the entry of LdapEntryNode selections only; other node types pass
          // unchecked.
          if (disallowedObjectClass != null && (n instanceof LdapEntryNode))
          {
            LdapEntryNode ldapEntryNode = (LdapEntryNode)n;
            LDAPEntry entry = ldapEntryNode.getEntry();
            if (LdapUtil.hasObjectClass(entry, disallowedObjectClass))
            {
              ocLimited = true;
              // A skipped node leaves a null slot in dns; addDNs treats null slots like duplicates
              // and removes them. For example, three selections with a disallowed middle one give
              // {a, null, c}, and only a and c are appended.
              continue;
            }
          }
          if (objectClass != null && (n instanceof LdapEntryNode))
          {
            LdapEntryNode ldapEntryNode = (LdapEntryNode)n;
            LDAPEntry entry = ldapEntryNode.getEntry();
            if (!LdapUtil.hasObjectClass(entry, objectClass))
            {
              ocLimited = true;
              continue;
            }
          }
          // DN-aware nodes contribute their DN; any other node contributes its name.
          dns[i] = (n instanceof ILdapDNNode) ? ((ILdapDNNode)n).getDN() : n.getName();
        }
        root.addDNs(dns);
        // Writes the enlarged value back to the bound node.
        nodeBoundBeanSupport.callUpdateNode();
        if (ocLimited)
        {
          // If both rules are configured, only the objectClass message is shown, even when a node
          // was dropped for the disallowed class.
          if (objectClass != null)
          {
            JMessageBox.showInformationDialog(this, BundleUtil.getFormatedString(JnbLdapDNs.class, "JnbLdapDNs.objectClassWarning", new Object[]
            {
              LdapUtil.getObjectClassDisplayName(objectClass)
            }));
          }
          else if (disallowedObjectClass != null)
          {
            JMessageBox.showInformationDialog(this, BundleUtil.getFormatedString(JnbLdapDNs.class, "JnbLdapDNs.disallowedObjectClassWarning", new Object[]
            {
              LdapUtil.getObjectClassDisplayName(disallowedObjectClass)
            }));
          }

        }
      }
    }
  }

  /**
   * Overridable hook that builds the chooser's starting node: an entry node positioned at the
   * server's base DN.
   */
  protected Node createChooseRootNode(LdapServerSupport lss, String rootDN)
  {
    LdapEntryNode rootNode = lss.createEntryNode(null);
    rootNode.setDN(lss.getBaseDN());
    return rootNode;
  }

  @Override
  public void setValue(Object value)
  {
    // Normalizes the value: a String becomes a one-element array, a String[] is used as is, any
    // other non-null object becomes its toString, and null clears the table.
    String[] dns = null;
    if (value instanceof String)
    {
      dns = new String[]{(String)value};
    }
    else if (value instanceof String[])
    {
      dns = (String[])value;
    }
    else if (value != null)
    {
      dns = new String[]{value.toString()};
    }

    // nothing to do when the value hasn't changed
    if (Arrays.equals(dns, root.getDNs())) return;

    // Arrays.equals compares element by element and treats two nulls as equal, so re-setting equal
    // content keeps the existing rows and their loaded entries.
    setLdapValue(dns);
  }

  // called after delete-button was pressed
  public void deleteValue()
  {
    if (!isEnabled()) return;

    Node[] nodes = table.getSelectedNodes();
    // Nothing selected means nothing to remove and no node update.
    if (nodes.length == 0) return;
    root.removeDNNodes(nodes);
    // Propagates the shortened value to the bound node.
    nodeBoundBeanSupport.callUpdateNode();
  }

  private void updateActions()
  {
    boolean enabled = isEnabled();
    int selCount = table.getSelectedNodeCount();

    newValueAction.setEnabled(enabled);
    // Deletion needs an enabled bean and at least one selected row, while properties ignores
    // isEnabled, so a disabled bean can still show one row's properties.
    deleteAction.setEnabled(enabled && selCount > 0);

    // properties-button is only enabled if one node is selected
    propertiesAction.setEnabled(selCount == 1);
  }

  // setTableBackground/Forground of NodeTableView needs to be called after:
  // - the bean enablement changes
  // - the ErrorManager status changes
  private void updateColors()
  {
    updateTableColors();
    updateViewportColors();
  }

  /**
   * When disabled, the look-and-feel inactive colors are used, falling back to "control" and the
   * normal table foreground if they are absent.
   */
  private void updateTableColors()
  {
    Color background = UIManager.getColor("Table.background");
    Color foreground = UIManager.getColor("Table.foreground");

    if (!isEnabled())
    {
      background = UIManager.getColor("Table.inactiveBackground");
      foreground = UIManager.getColor("Table.inactiveForeground");
      if (background == null) background = UIManager.getColor("control");
      if (foreground == null) foreground = UIManager.getColor("Table.foreground");
    }
    table.setTableBackground(background);
    table.setTableForeground(foreground);
  }

  private void updateViewportColors()
  {
    // Viewport.background/Foreground are changed when the bean has errors!
    Color background = UIManager.getColor("Viewport.background");
    Color foreground = UIManager.getColor("Viewport.foreground");

    // The error colors come from UIManager keys, with the NodeBoundBeanSupport defaults when the
    // look and feel defines none.
    if (nodeBoundBeanSupport != null && nodeBoundBeanSupport.hasErrors())
    {
      background = UIManager.getColor("Viewport.errorBackground");
      foreground = UIManager.getColor("Viewport.errorForeground");
      if (background == null) background = NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND;
      if (foreground == null) foreground = NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND;
    }

    table.setViewportBackground(background);
    table.setViewportForeground(foreground);
  }

  // =================================================
  // inner classes
  // =================================================

  private static class ShowIconsAction extends BooleanStateAction
  {
    /**
     * Key of the flag in the user's general settings.
     */
    private static final String KEY_SHOW_ICONS = "JnbLdapDNs.showIcons";
    private static final boolean DEF_SHOW_ICONS = true;  //default

    ShowIconsAction()
    {
      super("Show Icons");
      Settings settings = SettingsManager.getUserGeneralSettings();
      // Because setBooleanState is overridden, this initial call also writes the loaded value back
      // to the settings.
      setBooleanState(settings.getBoolean(KEY_SHOW_ICONS, DEF_SHOW_ICONS)); //default true
    }

    @Override
    public void setBooleanState(boolean state)
    {
      super.setBooleanState(state);
      Settings settings = SettingsManager.getUserGeneralSettings();
      // Every state change is stored in the user's general settings, so all beans read the same
      // value.
      settings.setBoolean(KEY_SHOW_ICONS, state, true);
    }
  }

  protected class DNsNodeBoundBeanSupport extends NodeBoundBeanSupport
  {
    @Override
    protected void propertyDescriptorChanged(NodePropertyDescriptor pd)
    {
      // A read-only descriptor disables the bean; disableForNotEditing also rechecks
      // isDescReadOnly, so it cannot be re-enabled while the descriptor stays read-only.
      if (isDescReadOnly()) JnbLdapDNs.this.disableForNotEditing(true);

    }

    @Override
    protected boolean isEmpty()
    {
      // Zero rows count as empty only while enabled, so a disabled empty bean is not flagged for a
      // missing mandatory value.
      return JnbLdapDNs.this.isEnabled() && JnbLdapDNs.this.table.getNodeCount() == 0;
    }

    @Override
    protected void resetComponent()
    {
      // Reset drops queued reads and removes all rows.
      asyncEntryReader.clear();
      root.setDNs(null);
    }

    @Override
    protected void updateComponent(Node node, String nodePropName)
      throws Exception
    {
      LdapServerSupport lss = null;
      if (node instanceof ILdapServerSupportNode)
      {
        ILdapServerSupportNode ldapServerSupportNode = (ILdapServerSupportNode)node;
        lss = ldapServerSupportNode.getLdapServerSupport();
      }
      // When the node's server support differs from the current one, the old rows are cleared and
      // the support is swapped first. The new rows are then built as DNNode with the new support,
      // or as DNNode2 when it is null, and the cleared value makes setValue rebuild.
      if (lss != root.getLdapServerSupport())
      {
        root.setDNs(null);
        root.setLdapServerSupport(lss);
      }
      // Recomputed on each update; it stays false unless the schema is available and the
      // attribute's syntax matches.
      asyncEntryReader.hasUIDs = false;
      if (lss != null)
      {
        LDAPSchema schema = lss.getLDAPSchema();
        if (schema != null)
        {
          // The property name must start with the "ldap." prefix; for example "ldap.member" looks
          // up the schema attribute "member".
          LDAPAttributeSchema attr = schema.getAttribute(super.getNodePropertyName().substring("ldap.".length()));
          if (attr != null)
          {
            // When the attribute's syntax string equals this OID, DN values are treated as
            // carrying a trailing UID part that the reader strips for lookups and reattaches
            // afterwards.
            if ("1.3.6.1.4.1.1466.115.121.1.34".equals(attr.getSyntaxString()))
            {
              asyncEntryReader.hasUIDs = true;
            }
          }
        }
      }
      Object value = node.getProperty(nodePropName);
      JnbLdapDNs.this.setValue(value);
    }

    @Override
    protected void updateNode(Node node, String nodePropName)
      throws Exception
    {
      Object value = JnbLdapDNs.this.getValue();
      // The node receives the root's own array, which can be null when no values are left.
      node.setProperty(nodePropName, value);
    }

    @Override
    protected void errorStateChanged(boolean hasErrors)
    {
      // Both the colors and the tooltip follow the error state; the tooltip shows the current
      // error descriptions.
      JnbLdapDNs.this.updateColors();
      String errorDescriptions = getErrorDescriptions();
      JnbLdapDNs.this.setToolTipText(errorDescriptions);
    }
  }

  private class RootNode extends AbstractNode
  {
    private final NodeTableListConfig listConfig = new NodeTableListConfig();

    private String[] dns;
    /**
     * Lookup set for duplicate detection in addDNs, built lazily from dns; it is reset to null
     * whenever dns is replaced wholesale.
     */
    private Set<String> dnsSet;
    private LdapServerSupport ldapServerSupport;

    public RootNode()
    {
      listConfig.addColumn(new NodeTableColumn("DN", "DN"));

      try
      {
        // The table reads its column layout from this property; a failure to set it is ignored.
        setProperty("listConfig", listConfig);
      }
      catch (Exception e)
      {
        //ignore
      }
    }

    public LdapServerSupport getLdapServerSupport()
    {
      return ldapServerSupport;
    }

    public void setLdapServerSupport(LdapServerSupport ldapServerSupport)
    {
      this.ldapServerSupport = ldapServerSupport;
    }

    public String[] getDNs()
    {
      return dns;
    }

    public void setDNs(String[] newDNs)
    {
      // Keeps the caller's array itself as the value.
      dns = newDNs;
      dnsSet = null;
      removeAllChildren();
      // A null or empty array leaves the table without rows.
      if (newDNs != null && newDNs.length > 0)
      {
        // detach the root from the table while the children are added
        table.setRoot(null);
        addDNNodes(newDNs);
        table.setRoot(this);
      }
      // The mandatory state is refreshed after every change to the values.
      nodeBoundBeanSupport.updateMandatory();
    }

    public void addDNs(String[] newDNs)
    {
      if (newDNs == null || newDNs.length == 0) return;

      if (dnsSet == null)
      {
        // Capacity covers the existing and the new DNs.
        dnsSet = new HashSet<>(newDNs.length + (dns != null ? dns.length : 0));
        if (dns != null)
        {
          dnsSet.addAll(Arrays.asList(dns));
        }
      }

      int duplicateCount = 0;
      for (int i = 0; i < newDNs.length; i++)
      {
        // Null entries and DNs already present (exact, case-sensitive string match) are nulled in
        // the caller's array in place. Example: dns={a} and newDNs={a,b,b} give {null,b,null} with
        // duplicateCount 2.
        if (newDNs[i] == null || !dnsSet.add(newDNs[i]))
        {
          newDNs[i] = null;
          duplicateCount++;
        }
      }

      // When every entry was dropped, the value and the rows stay unchanged.
      if (duplicateCount == newDNs.length)
      {
        return;
      }
      if (duplicateCount > 0)
      {
        // Compacts the remaining entries; the example above becomes {b}.
        String[] newDNs2 = new String[newDNs.length - duplicateCount];
        int j = 0;
        for (String newDN : newDNs)
        {
          if (newDN != null)
          {
            newDNs2[j++] = newDN;
          }
        }
        newDNs = newDNs2;
      }

      // New DNs are appended after the old ones; the example gives dns={a,b}.
      if (dns != null)
      {
        String[] oldDNs = dns;
        dns = new String[oldDNs.length + newDNs.length];
        System.arraycopy(oldDNs, 0, dns, 0, oldDNs.length);
        System.arraycopy(newDNs, 0, dns, oldDNs.length, newDNs.length);
      }
      else
      {
        dns = newDNs;
      }

      // Only the new rows are appended; existing rows and their loaded entries remain.
      addDNNodes(newDNs);

      nodeBoundBeanSupport.updateMandatory();
    }

    private void addDNNodes(String[] newDNs)
    {
      Node nodes[] = new Node[newDNs.length];
      // The row type depends on the support present at add time: DNNode can load entries, while
      // DNNode2 only shows the text.
      if (ldapServerSupport != null)
      {
        for (int i = 0; i < newDNs.length; i++)
        {
          nodes[i] = new DNNode(ldapServerSupport, newDNs[i]);
        }
      }
      else
      {
        for (int i = 0; i < newDNs.length; i++)
        {
          nodes[i] = new DNNode2(newDNs[i]);
        }
      }
      addChildren(nodes);
    }

    public void removeDNNodes(Node[] nodes)
    {
      // The value is rebuilt from the remaining children in their order, and the duplicate set is
      // discarded so addDNs rebuilds it.
      removeChildren(nodes);

      dns = null;
      dnsSet = null;
      // With no rows left, dns stays null, so getLdapValue returns null rather than an empty
      // array.
      int count = getChildCount();
      if (count > 0)
      {
        dns = new String[count];
        for (int i = 0; i < count; i++)
        {
          if (getChildAt(i) instanceof DNNode)
          {
            DNNode dnNode = (DNNode)getChildAt(i);
            // getDN can differ from the string originally added once the entry is loaded, because
            // the loader sets the DN the server returned.
            dns[i] = dnNode.getDN();
          }
          else if (getChildAt(i) instanceof DNNode2)
          {
            DNNode2 dnNode2 = (DNNode2)getChildAt(i);
            dns[i] = dnNode2.getName();
          }
        }
      }
      nodeBoundBeanSupport.updateMandatory();
    }

  }

  private class DNNode extends LdapEntryNode
  {
    /**
     * Load states; a node is queued only from NOT_LOADED, and ERROR is final for the node.
     */
    private static final int STATE_NOT_LOADED = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_ERROR = 3;

    /**
     * Set to LOADING under the reader's lock when queued, then to LOADED on the event thread or to
     * ERROR by the worker.
     */
    private int state = STATE_NOT_LOADED;

    public DNNode(LdapServerSupport ldapServerSupport, String dn)
    {
      super(ldapServerSupport, true, true);
      setDN(dn);
    }

    @Override
    public Icon getIcon(int iconKind)
    {
      // allow the user to disable this feature - showing the icon enforces
      // an entry-read, which occurs asynchronously
      if (!SHOW_ICONS_ACTION.getBooleanState())
      {
        return NO_ICON;
      }

      // The first icon request queues a read and returns the superclass icon at once; the entry is
      // applied later by the reader.
      if (state == STATE_NOT_LOADED)
      {
        asyncEntryReader.read(this);
      }
      return super.getIcon(iconKind);
    }

    @Override
    public boolean canRename()
    {
      return false;
    }

    @Override
    public Object getProperty(String propName)
    {
      // notify the reader, if an attribute was requested
      if (state == STATE_NOT_LOADED)
      {
        // Only "ldap." properties trigger a read, and they return null until the entry is loaded;
        // other properties are served immediately.
        if (propName.startsWith("ldap."))
        {
          asyncEntryReader.read(this);
          return null;
        }
      }
      return super.getProperty(propName);
    }

    @Override
    protected SystemAction[] createActions()
    {
      return new SystemAction[]{
        SHOW_ICONS_ACTION
      };
    }

    @Override
    protected String[] getAttrs()
    {
      // Each read requests only the objectclass attribute.
      return new String[]{"objectclass"};
    }
  }

  private static class AsyncEntryReader implements Runnable
  {
    /**
     * Queue shared between the event thread and the worker; it and the thread field are accessed
     * only while holding its monitor.
     */
    private final LinkedList<DNNode> dnNodes = new LinkedList<>();
    /**
     * Written by updateComponent and read by the worker when stripping and reattaching UIDs.
     */
    boolean hasUIDs;

    private Thread thread;

    public void read(DNNode dnNode)
    {
      synchronized (dnNodes)
      {
        // Nodes already queued, loaded or failed are ignored, so each node is queued at most once.
        if (dnNode.state != DNNode.STATE_NOT_LOADED)
        {
          return;
        }
        dnNode.state = DNNode.STATE_LOADING;
        dnNodes.addLast(dnNode);
        // A single worker is started lazily; if one is running, notify wakes it from its idle
        // wait.
        if (thread == null)
        {
          thread = new Thread(this);
          thread.setName("JnbLdapDNs-AsyncEntryReader");
          thread.setDaemon(true);
          try
          {
            // The worker runs one step below the caller's priority; a failure to lower it is
            // ignored.
            thread.setPriority(thread.getPriority() - 1);
          }
          catch (Exception e)
          {
            //ignore
          }
          thread.start();
        }
        else
        {
          dnNodes.notify();
        }
      }
    }

    @Override
    public void run()
    {
      try
      {
        // The short pause lets several rows painted together queue up, so the first pass can batch
        // them.
        Thread.sleep(50);
      }
      catch (InterruptedException ex)
      {
        // continue; the loop below resets the thread field when the queue stays empty
      }

      while (true)
      {
        if (readObjects()) continue;

        synchronized (dnNodes)
        {
          try
          {
            // Waits up to five seconds for work; clearing the thread field under the same lock
            // read uses means a request made after this point starts a new worker.
            dnNodes.wait(5000); // wait for new data
          }
          catch (InterruptedException e)
          {
            // continue
          }
          if (!dnNodes.isEmpty()) continue;
          thread = null;
        }
        return;
      }    // while
    }

    private boolean readObjects()
    {
      // if there is no data - return false
      List<DNNode> readArray = new ArrayList<>(20);
      LdapServerSupport lss;
      String baseDN;
      synchronized (dnNodes)
      {
        if (dnNodes.isEmpty()) return false;
        // The newest request is served first, and its server support and parent DN define the
        // batch.
        DNNode dnNode0 = dnNodes.removeLast();
        readArray.add(dnNode0);

        lss = dnNode0.getLdapServerSupport();
        baseDN = LdapDN.getParentDN(stripUID(dnNode0.getDN()));

        // collect other nodes with the same server and parent DN
        for (int i = dnNodes.size() - 1; i >= 0 && readArray.size() < 20; i--)
        {
          DNNode dnNode = dnNodes.get(i);
          if (lss == dnNode.getLdapServerSupport()
            && LdapDN.equals(baseDN, LdapDN.getParentDN(stripUID(dnNode.getDN()))))
          {
            dnNodes.remove(i);
            readArray.add(dnNode);
          }
        } // for
      }
      // The LDAP work happens outside the lock, so read() callers on the event thread are not
      // blocked.
      final LdapConnection ldc = lss.getLdapConnection();
      // A single node is read directly by its DN instead of through a search.
      if (readArray.size() == 1)
      {
        // improve performance
        final DNNode dnNode = readArray.get(0);
        try
        {
          final LDAPEntry e = ldc.read(stripUID(dnNode.getDN()), dnNode.getAttrs());
          // The result is applied on the event thread, where rows are rendered.
          EventQueue.invokeLater(() -> {
            String oldDN = dnNode.getDN();
            dnNode.state = DNNode.STATE_LOADED;
            dnNode.setLDAPEntry(e);
            if (hasUIDs)
            {
              // With UIDs, the server's DN gets the old value's UID suffix; for example "cn=a,o=x"
              // and "cn=A,o=x#'01'B" give "cn=a,o=x#'01'B".
              dnNode.setDN(appendUID(e.getDN(), oldDN));
            }
          });
        }
        catch (LDAPException ex)
        {
          // A failed read leaves the node in ERROR, and it is never queued again.
          dnNode.state = DNNode.STATE_ERROR;
        }
      }
      else
      {
        // create a filter with all RDNs
        StringBuffer filter = new StringBuffer(500);
        // OR filter over the batch's RDNs: single-valued RDNs become "(cn=a)" and multi-valued
        // ones "(&(cn=a)(ou=b))", so rows cn=a and cn=b give "(|(cn=a)(cn=b))".
        filter.append("(|");
        for (DNNode dnNode : readArray)
        {
          String rdn = LdapDN.getLastRDN(stripUID(dnNode.getDN()));
          String[] rdncomps = LdapDN.getRDNComponents(rdn);
          if (rdncomps != null && rdncomps.length > 0)
          {
            if (rdncomps.length == 1)
            {
              filter.append('(');
              filter.append(LdapFilterUtil.escapeSpecialLdapChars(rdn, true));
              filter.append(')');
            }
            else
            {
              filter.append("(&");
              for (int i = 0; i < rdncomps.length; i++)
              {
                filter.append('(');
                filter.append(LdapFilterUtil.escapeSpecialLdapChars(rdncomps[i], true));
                filter.append(')');
              }
              filter.append(')');
            }
          }
        }
        filter.append(')');

        ArrayList entries = new ArrayList<>();

        // we use the attributes of the first item for all others
        String attrs[] = readArray.get(0).getAttrs();
        boolean ldapError = false;
        try
        {
          // A one-level search under the shared parent returns the batch's entries in a single
          // round trip.
          LdapUtil.search(ldc, baseDN, LDAPConnection.SCOPE_ONE, filter.toString(), attrs, entries);
        }
        catch (LDAPException ex)
        {
          System.out.println(ex);
          // An interrupted search, as caused by clear, does not mark the nodes as failed.
          if (!(ex instanceof LDAPInterruptedException))
          {
            // don't set an error if the read was interrupted
            ldapError = true;
          }
        }

        final boolean ldapError2 = ldapError;
        EventQueue.invokeLater(() -> {
          int readArraySize = readArray.size();
          for (Object o1 : entries)
          {
            LDAPEntry entry = (LDAPEntry)o1;
            String dn = entry.getDN();

            // Each returned entry is matched to the first LOADING node whose UID-stripped DN is
            // equal by LdapDN.equals. Nodes without a matching entry and without an error stay
            // LOADING and are not queued again.
            for (int j = 0; j < readArraySize; j++)
            {
              DNNode dnNode = readArray.get(j);
              if (dnNode.state == DNNode.STATE_LOADING
                && LdapDN.equals(dn, stripUID(dnNode.getDN())))
              {

                String oldDN = dnNode.getDN();
                dnNode.state = DNNode.STATE_LOADED;
                dnNode.setLDAPEntry(entry);
                if (hasUIDs)
                {
                  dnNode.setDN(appendUID(entry.getDN(), oldDN));
                }
                break;
              }
            }
          }
          // On a search error, every node of the batch is set to ERROR.
          if (ldapError2)
          {
            for (DNNode dnNode : readArray)
            {
              dnNode.state = DNNode.STATE_ERROR;
            }
          }
        });
      }
      return true;
    }

    public void clear()
    {
      synchronized (dnNodes)
      {
        dnNodes.clear();
        // The interrupt ends a pending sleep, wait or search early; with the queue empty, the
        // worker then clears the thread field and exits.
        if (thread != null)
        {
          thread.interrupt();
        }
      }
    }

    // DN with appended UID, e.g. cn=entry,o=example#'0101'B
    // removes the UID part
    private String stripUID(String dnAndUID)
    {
      // Only with UIDs enabled is anything stripped; a DN is cut only when it ends with "'B" and
      // contains "#'".
      if (!hasUIDs) return dnAndUID;

      if (!dnAndUID.endsWith("'B"))
      {
        return dnAndUID;
      }
      // The last "#'" marks where the UID starts; for "cn=e,o=x#'01'B" the result is "cn=e,o=x".
      int uidIndex = dnAndUID.lastIndexOf("#'");
      if (uidIndex < 0)
      {
        return dnAndUID;
      }
      return dnAndUID.substring(0, uidIndex);
    }

    private String appendUID(String dn, String dnAndUID)
    {
      // With no UID suffix in the old value, the server's DN is returned unchanged.
      int uidIndex = dnAndUID.lastIndexOf("#'");
      if (uidIndex < 0)
      {
        return dn;
      }
      return dn.concat(dnAndUID.substring(uidIndex));
    }
  } //AsyncEntryReader...

  /**
   * Plain text row used when no server support is available; it never triggers reads and never
   * shows an icon.
   */
  private static class DNNode2 extends Node
  {
    public DNNode2(String dn)
    {
      super(NodeChildren.LEAF);
      setName(dn);
    }

    @Override
    public Icon getIcon(int iconKind)
    {
      return Node.NO_ICON;
    }

    @Override
    public Object getProperty(String propName)
    {
      // the DN is provided as "DN" property
      if (propName.equals("DN"))
      {
        return getName();
      }
      // No entry is ever loaded for this row, so every LDAP attribute reads as null.
      if (propName.startsWith("ldap."))
      {
        return null;
      }

      return super.getProperty(propName);
    }

    @Override
    protected SystemAction[] createActions()
    {
      return new SystemAction[]{
        SHOW_ICONS_ACTION
      };
    }
  }
}
