package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.ListSelectionModel;

import netscape.ldap.util.DN;

import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.ILdapDNNode;
import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapServerNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapChooserDialog;
import siemens.DirXjdiscover.api.ldap.dialogs.LdapFilterPanel;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterServer;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanMultiValue;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerDialog;
import siemens.DirXjdiscover.api.nodes.views.NodeTreeView;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Composite DN editor made of a text field plus a Properties button and a Choose button. Node
 * binding, value, mandatory and error state are all delegated to the inner text field; this class
 * only adds the buttons and the LDAP dialogs.
 */
public class JnbLdapDN extends JButtonContainer implements NodeBoundBean, NodeEditorBean, NodeEditorBeanMultiValue,
    DisableWhenNotEditing {
  private static final long                      serialVersionUID        = 6489619100618779834L;

  private TextField                              textField;

  private JBeanButton                            propertiesButton;

  private JBeanButton                            chooseButton;

  private boolean                                showPropertiesButton    = true;

  private boolean                                showChooseButton        = true;

  private boolean                                showChooseSearchTab     = true;

  private boolean                                showChooseBrowseTab     = true;

  private boolean                                disableWhenNotEditing   = true;

  private boolean                                checkSyntax             = true;

  private siemens.DirXjdiscover.api.ldap.LdapServerSupport ldapServerSupport;

  private boolean                                relative;

  private String                                 relativeRootDN;

  private String                                 chooseRootDN;

  private ActionListener                         chooserOkListener;

  /**
   * Constructor
   */
  public JnbLdapDN() {
    this(0);
  }

  /**
   * Constructor
   * 
   * @param columns
   *          the column count for the text field
   */
  public JnbLdapDN(int columns) {
    // createTextField is overridable and runs inside the constructor, so an override executes
    // before the subclass's own fields are initialized.
    textField = createTextField(columns);
    add(textField);

    propertiesButton = new JBeanButton();
    // Both buttons start disabled; updateButtons at the end of the constructor decides their real
    // state.
    propertiesButton.setEnabled(false);
    propertiesButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/beans/properties.gif"));
    propertiesButton.setToolTipText(BundleUtil.getString(JnbLdapDN.class, "JnbLdapDN.propertiesButton.toolTipText"));
    propertiesButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        propertiesButtonActionPerformed(e);
      }
    });
    addButton(propertiesButton);

    chooseButton = new JBeanButton();
    chooseButton.setEnabled(false);
    chooseButton.setText("...");
    chooseButton.setToolTipText(BundleUtil.getString(JnbLdapDN.class, "JnbLdapDN.chooseButton.toolTipText"));
    chooseButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        chooseButtonActionPerformed(e);
      }
    });
    addButton(chooseButton);

    // Runs only after both buttons exist, because both methods touch both buttons.
    updateUIComponents();
    updateButtons();
  }

  /**
   * Returns the LDAP Provider
   * 
   * @return the LDAP Provider
   */
  public LdapServerSupport getLdapServerSupport() {
    return ldapServerSupport;
  }

  /**
   * Sets the LDAP Provider
   * 
   * @param ldapServerSupport
   *          the LDAP Provider
   */
  public void setLdapServerSupport(LdapServerSupport ldapServerSupport) {
    // A null argument keeps the current provider, so the provider cannot be cleared through this
    // setter. The buttons are refreshed either way.
    if (ldapServerSupport != null) {
      this.ldapServerSupport = ldapServerSupport;
    }
    updateButtons();
  }

  /**
   * Returns the DN
   * 
   * @return the DN
   */
  public String getDN() {
    return textField.getText();
  }

  /**
   * Sets the DN
   * 
   * @param dn
   *          the DN
   */
  public void setDN(String dn) {
    textField.setText(dn);
    // now update the node
    textField.callUpdateNode();
  }

  /**
   * calls for DS the same as getDN.
   * 
   */
  public String getLdapValue() {
    return getDN();
  }

  /**
   * calls for DS the same as setDN.
   * 
   */
  public void setLdapValue(String ldapValue) {
    setDN(ldapValue);
  }

  /**
   * if true the root node of the choose panel is the relative root DN otherwise the naming context of the base DN.
   * 
   * return the value of the mark
   */
  public boolean isRelative() {
    return relative;
  }

  /**
   * if true the root node of the choose panel is the relative root DN otherwise the naming context of the base DN.
   * 
   * @param relative
   */
  public void setRelative(boolean relative) {
    this.relative = relative;
  }

  /**
   * Returns the relative root DN. If not set the base DN matching this DN is used.
   * 
   * @return the relative root DN
   */
  public String getRelativeRootDN() {
    return relativeRootDN;
  }

  /**
   * Sets the relative root DN. Must be a ancestor of the DN. If not set the base DN matching this DN is used.
   * <p>
   * Notice: This value is used to calculate the relative DN in the choose dialog result, so this has to be set
   * independent of the relative root property.
   * 
   * @param relativeRootDN
   *          the relative root DN
   */
  public void setRelativeRootDN(String relativeRootDN) {
    this.relativeRootDN = relativeRootDN;
  }

  /**
   * Returns the root DN for the choose dialog. If not set the relative root DN is used.
   * 
   * @return the root DN for the choose dialog
   */
  public String getChooseRootDN() {
    return chooseRootDN;
  }

  /**
   * Sets the root DN for the choose dialog. If not set the relative root DN is used.
   * 
   * @param chooseRootDN
   *          the root DN for the choose dialog
   */
  public void setChooseRootDN(String chooseRootDN) {
    this.chooseRootDN = chooseRootDN;
  }

  /**
   * Returns the OK ActionListener of the choose dialog
   * 
   * @return the OK ActionListener
   */
  public ActionListener getChooserOKActionListener() {
    return chooserOkListener;
  }

  /**
   * Sets the OK ActionListener of the choose dialog
   * 
   * @param l
   *          the OK ActionListener
   */
  public void setChooserOKActionListener(ActionListener l) {
    chooserOkListener = l;
  }

  /**
   * Returns the name of the property which is bound to this bean
   * 
   * @return the name of the property which is bound to this bean
   */
  public String getNodePropertyName() {
    return textField.getNodePropertyName();
  }

  /**
   * Sets the name of the property which is bound to this bean
   * 
   * @param nodePropName
   *          the name of the property
   */
  public void setNodePropertyName(String nodePropName) {
    textField.setNodePropertyName(nodePropName);
  }

  /**
   * Returns the node to bind the bean to, normally an object of class Node.
   * 
   * @return the node bound to.
   */
  public Node getNode() {
    return textField.getNode();
  }

  /**
   * Sets the node to bind the bean to, normally an object of class Node.
   * 
   * @param node
   *          the node to bound to.
   */
  public void setNode(Node node) {
    textField.setNode(node);
    // A provider that was set explicitly wins; the node's provider only fills the gap when none is
    // set yet.
    if (ldapServerSupport == null) {
      setLdapServerSupport((node instanceof ILdapServerSupportNode) ? ((ILdapServerSupportNode) node)
          .getLdapServerSupport() : null);
    }
  }

  /**
   * Returns the node property descriptor for this bean
   * 
   * @return the node property descriptor
   */
  public NodePropertyDescriptor getPropertyDescriptor() {
    return textField.getPropertyDescriptor();
  }

  /**
   * Sets the node property descriptor for this bean
   * 
   * @param pd
   *          the node property descriptor
   */
  public void setPropertyDescriptor(NodePropertyDescriptor pd) {
    textField.setPropertyDescriptor(pd);
  }

  /**
   * Returns whether the LDAP-DN syntax is checked when input changed
   * 
   * @return the check syntax
   */
  public boolean isCheckSyntax() {
    return checkSyntax;
  }

  /**
   * Sets whether the LDAP-DN syntax is checked when input changed
   * 
   * @param checkSyntax
   */
  public void setCheckSyntax(boolean checkSyntax) {
    this.checkSyntax = checkSyntax;
  }

  /**
   * Returns whether the bean must contain a non-empty value.
   * 
   * @return Is the bean a mandatory input?
   */
  public boolean isMandatory() {
    return textField.isMandatory();
  }

  /**
   * Sets whether the bean must contain a non-empty value.
   * 
   * @param mandatory
   *          Is the bean a mandatory input?
   */
  public void setMandatory(boolean mandatory) {
    textField.setMandatory(mandatory);
  }

  /**
   * Return whether the bean was rejected in a validation check.
   * 
   * @return true, if this bean was rejected in a validation check
   */
  public boolean hasErrors() {
    return textField.hasErrors();
  }

  /**
   * If disabled, field editing is impossible.
   * 
   * @param enabled
   *          whether the component can be used or not
   */
  public void setEnabled(boolean enabled) {
    // The enabled flag is mapped onto the text field's editable flag. The error is recomputed
    // because updateError depends on it.
    textField.setEditable(enabled);
    textField.updateError();

    // super.setEnabled must precede updateButtons, which reads isEnabled() of this container.
    super.setEnabled(enabled);
    updateButtons();
  }

  /**
   * Returns whether the LdapDN is editable
   * 
   * @return whether the LdapDN is editable
   */
  public boolean isEditable() {
    return textField.isEditable();
  }

  /**
   * Sets whether the LdapDN is editable
   * 
   * @param editable
   */
  public void setEditable(boolean editable) {
    boolean oldEditable = textField.isEditable();
    // The property change event fires only on a real change; setting the same value does nothing.
    if (editable != oldEditable) {
      textField.setEditable(editable);
      textField.updateError();
      updateButtons();
      firePropertyChange("editable", oldEditable, editable);
    }
  }

  /**
   * Returns the column count of the text field
   * 
   * @return the column count of the text field
   */
  public int getColumns() {
    return textField.getColumns();
  }

  /**
   * Sets the column count of the text field
   * 
   * @param columns
   *          the column count of the text field
   */
  public void setColumns(int columns) {
    textField.setColumns(columns);
  }

  /**
   * Returns whether the Search tab in the choose dialog is visible
   * 
   * @return whether the Search tab in the choose dialog is visible
   */
  public boolean getShowChooseSearchTab() {
    return showChooseSearchTab;
  }

  /**
   * Sets whether the Search tab in the choose dialog is visible
   * 
   * @param showChooseSearchTab
   *          whether the Search tab in the choose dialog is visible
   */
  public void setShowChooseSearchTab(boolean showChooseSearchTab) {
    this.showChooseSearchTab = showChooseSearchTab;
  }

  /**
   * Returns whether the Browse tab in the choose dialog is visible
   * 
   * @return whether the Browse tab in the choose dialog is visible
   */
  public boolean getShowChooseBrowseTab() {
    return showChooseBrowseTab;
  }

  /**
   * Sets whether the Browse tab in the choose dialog is visible
   * 
   * @param showChooseBrowseTab
   *          whether the Browse tab in the choose dialog is visible
   */
  public void setShowChooseBrowseTab(boolean showChooseBrowseTab) {
    this.showChooseBrowseTab = showChooseBrowseTab;
  }

  /**
   * Sets the value
   * 
   * @param value
   *          the value
   */
  public void setValue(Object value) {
    // null stays null; any other value is stored through its toString().
    setLdapValue(value != null ? value.toString() : null);
  }

  /**
   * Returns the value
   * 
   * @return the value
   */
  public Object getValue() {
    return getLdapValue();
  }

  /**
   * Sets whether the Properties and the Choose button are visible
   * 
   * @param showButtons
   *          whether the Properties and the Choose button are visible
   */
  public void setShowButtons(boolean showButtons) {
    showPropertiesButton = showButtons;
    showChooseButton = showButtons;
    updateUIComponents();
  }

  /**
   * Returns whether the Properties and the Choose button are visible
   * 
   * @return whether the Properties and the Choose button are visible
   */
  public boolean isShowButtons() {
    // True only when both buttons are visible.
    return showPropertiesButton && showChooseButton;
  }

  /**
   * Sets whether the Properties button is visible
   * 
   * @param showPropertiesButton
   *          whether the Properties button is visible
   */
  public void setShowPropertiesButton(boolean showPropertiesButton) {
    this.showPropertiesButton = showPropertiesButton;
    updateUIComponents();
  }

  /**
   * Returns whether the Properties button is visible
   * 
   * @return whether the Properties button is visible
   */
  public boolean isShowPropertiesButton() {
    return showPropertiesButton;
  }

  /**
   * Sets whether the Choose button is visible
   * 
   * @param showChooseButton
   *          whether the Choose button is visible
   */
  public void setShowChooseButton(boolean showChooseButton) {
    this.showChooseButton = showChooseButton;
    updateUIComponents();
  }

  /**
   * Returns whether the Choose button is visible
   * 
   * @return whether the Choose button is visible
   */
  public boolean isShowChooseButton() {
    return showChooseButton;
  }

  private void updateUIComponents() {
    propertiesButton.setVisible(showPropertiesButton);
    chooseButton.setVisible(showChooseButton);
    // Relayout is needed after a visibility change, so the text field takes over the freed space.
    revalidate();
  }

  /**
   * Updates the enabled status of the LDAP Properties button and the Choose button after the text field has been
   * changed.
   */
  private void updateButtons() {
    String dn = getDN();
    boolean empty = dn == null || dn.length() == 0;
    // Properties needs a non-empty DN and a provider. Choose ignores the text but needs the bean
    // enabled and editable and a provider.
    propertiesButton.setEnabled(!empty && getLdapServerSupport() != null);
    chooseButton.setEnabled(isEnabled() && isEditable() && getLdapServerSupport() != null);
  }

  /**
   * Adds an ActionListener to the bean.
   * 
   * @param l
   *          the ActionListener.
   */
  public void addActionListener(ActionListener l) {
    textField.addActionListener(l);
  }

  /**
   * Removes an ActionListener from the bean.
   * 
   * @param l
   *          the ActionListener.
   */
  public void removeActionListener(ActionListener l) {
    textField.removeActionListener(l);
  }

  /**
   * Shows the LDAP Properties dialog for the actual DN.
   * 
   * @param e
   *          action event
   */
  protected void propertiesButtonActionPerformed(ActionEvent e) {
    // create new Node for the DN
    String dn = getDN();
    // With an empty DN this is a no-op; the button is normally disabled in that case anyway.
    if (dn == null || dn.length() == 0) {
      return;
    }
    LdapServerSupport lss = getLdapServerSupport();
    // If the connection fails, nothing is shown.
    if (lss != null && lss.connect()) {
      // show properties dialog
      Node propertiesNode = createPropertiesNode(lss, dn);
      if (propertiesNode == null) {
        String msg = MessageFormat.format(BundleUtil.getString(JnbLdapDN.class, "JnbLdapDN.entryNotFound"), dn);
        JMessageBox.showInformationDialog(this, msg);
        return;
      }

      Window owner = SystemAction.getSourceWindow(e);
      NodeCustomizerDialog dlg = NodeCustomizerDialog.newDialog(owner);

      // The dialog is editable only when the node container holding this bean is editable.
      boolean editable = NodeBoundBeanSupport.isNodeContainerEditable(this);
      dlg.setNodes(new Node[] {
        propertiesNode
      }, editable);
      dlg.show();
    }

  }

  /**
   * Creates the node bound to the properties dialog for the specified LDAP DN.
   * 
   * @param lss
   *          the LDAP Provider
   * @param dn
   *          the LDAP DN
   * @return the node bound to the properties dialog for the LDAP DN, or null if the entry does not exist
   */
  protected Node createPropertiesNode(LdapServerSupport lss, String dn) {
    // The entry node is created without a parent. A null entry after setting the DN means the
    // entry does not exist on the server.
    LdapEntryNode ldapNode = lss.createEntryNode(null);
    ldapNode.setDN(dn);
    if (ldapNode.getEntry() == null) {
      return null;
    }
    return ldapNode;
  }

  /**
   * Shows the LDAP Chooser dialog and sets the returned node name as DN.
   * 
   * @param e
   *          action event
   */
  protected void chooseButtonActionPerformed(ActionEvent e) {
    if (!getShowChooseSearchTab() && !getShowChooseBrowseTab()) {
      // there is no dialog
      return;
    }
    LdapServerSupport lss = getLdapServerSupport();
    // A missing provider or a failed connection aborts silently.
    if (lss == null || !lss.connect()) {
      return;
    }
    LdapChooserDialog ldapChooserDialog = LdapChooserDialog.newDialog(this);
    ldapChooserDialog.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    ldapChooserDialog.setShowSearchTab(getShowChooseSearchTab());
    ldapChooserDialog.setShowBrowseTab(getShowChooseBrowseTab());
    // The listener is handed over even when it is null.
    ldapChooserDialog.setOKActionListener(chooserOkListener);

    if (getShowChooseSearchTab()) {
      // A provider's filter server is offered alone and preselected. Without one, all server
      // profiles are listed and the provider's own profile is selected by name.
      LdapFilterServer ldapFilterServer = lss.getFilterServer();
      LdapFilterPanel ldapFilterComponent = ldapChooserDialog.getLdapSearchPanel().getSearchFilterComponent();
      if (ldapFilterServer != null) {
        ldapFilterComponent.getLdapServerComponent().addFilterServer(ldapFilterServer);
        ldapFilterComponent.getLdapServerComponent().setSelectedServer(ldapFilterServer);
      } else {
        ldapFilterComponent.getLdapServerComponent().addAllServerProfiles();
        ldapFilterComponent.setSelectedServer(lss.getLdapServerProfile().getName());
      }
    }

    if (getShowChooseBrowseTab()) {
      // create root node and select current node
      Node rootNode = createChooseRootNode(lss, lss.getBaseDN());
      NodeTreeView treeView = ldapChooserDialog.getNodeTreeChooserPanel().getNodeTreeView();
      // A server node root stays hidden and the tree shows root handles instead; a naming context
      // root is shown itself.
      treeView.setRootVisible(!(rootNode instanceof LdapServerNode));
      treeView.setShowsRootHandles(rootNode instanceof LdapServerNode);
      String dn = getDN();
      Node selectedNode = null;
      if (null != dn && dn.length() > 0) {
        // The result is the root for an unrelated DN, null when a path step cannot be found,
        // otherwise the matching node.
        selectedNode = getSelectedChooseNode(rootNode, dn);
      }
      ldapChooserDialog.getNodeTreeChooserPanel().setRootNode(rootNode); // after node tree view definitions!
      // Selection is applied after setRootNode, so the node belongs to the tree the view now
      // shows.
      if (null != selectedNode) {
        treeView.setSelectedNodes(new Node[] {
          selectedNode
        });
      }
    }

    ldapChooserDialog.show();

    if (1 == ldapChooserDialog.getReturnStatus()) {
      // a node has been selected
      Node[] nodes = ldapChooserDialog.getSelectedNodes();
      // An empty selection leaves the value unchanged.
      Node selectedNode = (nodes.length > 0) ? nodes[0] : null;
      if (selectedNode != null) {
        String dn;
        // Nodes without a DN fall back to their name.
        if (selectedNode instanceof ILdapDNNode) {
          dn = ((ILdapDNNode) selectedNode).getDN();
        } else {
          dn = selectedNode.getName();
        }
        // In relative mode the trailing RDNs of relativeRootDN are cut off. Example: root "o=org"
        // (1 RDN) and dn "cn=a,ou=b,o=org" (3 RDNs) give 2 leading RDNs, so "cn=a,ou=b". A dn
        // equal to the root leaves zero RDNs. A dn outside the root is stored as it is.
        if (isRelative() && relativeRootDN != null && LdapDN.isDescendantOrEqual(dn, relativeRootDN)) {
          String[] relativeRootRdns = LdapDN.getRDNs(relativeRootDN);
          String[] rdns = LdapDN.getRDNs(dn);
          String[] newRdns = new String[rdns.length - relativeRootRdns.length];
          System.arraycopy(rdns, 0, newRdns, 0, newRdns.length);
          dn = LdapDN.makeDN(newRdns);
        }
        setValue(dn);
      }
    }
  }

  /**
   * Creates the node as root node for the choose dialog.
   * 
   * @param lss
   *          the LDAP Provider
   * @param rootDN
   *          the root DN
   * @return the node as root node for the choose dialog
   */
  protected Node createChooseRootNode(LdapServerSupport lss, String rootDN) {
    Node rootNode;
    // Root precedence: in relative mode chooseRootDN is used only if it lies at or below
    // relativeRootDN, else relativeRootDN itself. Otherwise chooseRootDN is used; without it,
    // server types 1 and 2 get the server node, and others get the naming context of rootDN.
    if (isRelative() && relativeRootDN != null) {
      // root node for a relative reference
      if (chooseRootDN != null && LdapDN.isDescendantOrEqual(chooseRootDN, relativeRootDN)) {
        rootNode = LdapUtil.createNamingContextNode(lss, chooseRootDN);
      } else {
        rootNode = LdapUtil.createNamingContextNode(lss, relativeRootDN);
      }
    } else {
      if (chooseRootDN != null) {
        rootNode = LdapUtil.createNamingContextNode(lss, chooseRootDN);
      } else {
        // root node from base DN
        int serverType = lss.getLdapServerProfile().getServer().getType();
        if (serverType == 1 || serverType == 2) {
          // for server types 1 and 2 the server node is the root
          rootNode = new LdapServerNode(lss);
        } else {
          rootNode = LdapUtil.createNamingContextNode(lss, rootDN);
        }
      }
    }
    return rootNode;
  }

  /**
   * Disables the component or the editor of the component for not editing.
   * 
   * @param disable
   *          indicates whether the component or the editor of the component should be disabled for not editing
   * @see DisableWhenNotEditing
   * @see #setEnabled
   * @see #setEditable
   * @see #isEditable
   */
  public void disableForNotEditing(boolean disable) {
    textField.disableForNotEditing(disable);
    // Same rule as updateButtons, plus the disable flag. The Properties button is left as it is,
    // since it only displays.
    chooseButton.setEnabled(!disable && isEnabled() && isEditable() && getLdapServerSupport() != null);
  }

  /**
   * Returns whether the component should be disabled for not editing
   * 
   * @return whether the component should be disabled for not editing
   * @see DisableWhenNotEditing
   */
  public boolean getDisableWhenNotEditing() {
    return disableWhenNotEditing;
  }

  /**
   * Sets whether the component should be disabled for not editing
   * 
   * @param disableWhenNotEditing
   *          whether the component should be disabled for not editing
   * @see DisableWhenNotEditing
   */
  public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
    this.disableWhenNotEditing = disableWhenNotEditing;
    // Kept here as well as in the text field, so the getter answers without asking the text field.
    textField.setDisableWhenNotEditing(disableWhenNotEditing);
  }

  /**
   * Requests that the Component gets the input focus.
   */
  public void requestFocus() {
    textField.requestFocus();
  }

  /**
   * Returns the root node of the browse dialog with the selected node by comparing the root DN with the current DN
   * 
   * @param chooseRootNode
   *          the root node of the browse dialog
   * @param selectedDN
   *          the current selected DN
   * 
   * @return the root node of the browse dialog with the selected node
   */
  protected Node getSelectedChooseNode(Node chooseRootNode, String selectedDN) {
    // Relation test: the normalized root DN must be a case-insensitive tail of the normalized
    // selected DN. Example: root "o=org" matches the last 5 chars of "cn=a,ou=b,o=org".
    String normalizedRootDN = LdapDN.normalize(chooseRootNode.getName());
    String normalizedSelectedDN = LdapDN.normalize(selectedDN);
    int nIndex = normalizedSelectedDN.lastIndexOf(normalizedRootDN);
    if (normalizedRootDN.length() > normalizedSelectedDN.length()) {
      // root node and selected node are not related
      return chooseRootNode;
    }
    String selectionBase = normalizedSelectedDN.substring(normalizedSelectedDN.length() - normalizedRootDN.length());
    if (0 != normalizedRootDN.compareToIgnoreCase(selectionBase)) {
      // root node and selected node are not related
      return chooseRootNode;
    }

    // select node
    String[] rDNs = LdapDN.getRDNs(normalizedSelectedDN);
    // An empty root name means no parent, so the first DN built is the bare RDN.
    String parentDN = (normalizedRootDN.length() > 0 ? normalizedRootDN : null);
    String[] parentRDNs = LdapDN.getRDNs(normalizedRootDN);
    // getRDNs may return null here; that counts as zero levels under the root.
    if (null != parentRDNs) {
      nIndex = parentRDNs.length;
    } else {
      nIndex = 0;
    }
    Node node = chooseRootNode;
    // RDNs are ordered leaf first, so the walk starts just below the root and descends. Example:
    // [cn=a, ou=b, o=org] with 1 root RDN visits ou=b, then cn=a. If the selected DN equals the
    // root, the loop does not run and the root is returned.
    for (int i = rDNs.length - nIndex - 1; i >= 0 && node != null; --i) {
      // Each step's full DN is built from the normalized pieces and compared with the normalized
      // child names, ignoring case.
      String dn = LdapDN.makeDN(rDNs[i], parentDN);
      Node[] nodes = node.getChildren();
      if (nodes == null) { // children may be null
        return chooseRootNode;
      }
      for (int j = 0; j < nodes.length; ++j) {
        String normalizedName = LdapDN.normalize(nodes[j].getName());
        if (0 == normalizedName.compareToIgnoreCase(dn)) {
          node = nodes[j];
          break;
        }
        // Stays null only if no child matched, which ends the outer loop and makes the method
        // return null.
        node = null;
      }
      parentDN = dn;
    }
    return node;
  }

  /**
   * Is called when the text has been changed; default implementation is do-nothing.
   */
  protected void textChanged() {
  }

  /**
   * creates the TextField. For overwriting in derived classes
   * 
   * @return the created TextField instance
   */
  protected TextField createTextField(int columns) {
    return new TextField(columns);
  }

  /**
   * the text field of the bean
   */
  protected class TextField extends JnbTextField {
    /**
     * Constructor
     * 
     * @param columns
     *          the column count for the text field
     */
    public TextField(int columns) {
      super(columns);
    }

    /**
     * Is called when the text has been changed, updates the buttons and the error icon, notifies the bean.
     */
    protected void textChanged() {
      // Order: buttons first, then the error icon, then the subclass hook, so overrides see the
      // updated state.
      JnbLdapDN.this.updateButtons();
      updateError();
      JnbLdapDN.this.textChanged();
    }

    /**
     * Updates the error icon
     */
    protected void updateError() {
      // An error is flagged only when syntax checking is on and the field is editable and enabled.
      // The text is trimmed first, so surrounding blanks never count against the DN syntax.
      getNodeBoundBeanSupport().setError(
          2,
          JnbLdapDN.this.isCheckSyntax() && isEditable() && isEnabled() && !(DN.isDN(getText().trim())));
    }

    public void callUpdateNode() {
      getNodeBoundBeanSupport().callUpdateNode();
    }
  }

  /**
   * No new value is created; null is mapped to the default value.
   * 
   */
  public Object createNewValue() throws CancelException {
    return null;
  }
}
