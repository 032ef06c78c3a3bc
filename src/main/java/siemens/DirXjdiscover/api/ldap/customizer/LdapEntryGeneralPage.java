/*
 * Builds the general property sheet for an LDAP entry node. For an existing entry it shows the DN;
 * for a new entry it shows parent DN and last RDN fields. Around these it shows the object
 * classes, editors for mandatory attributes that are still empty, creator and modifier details,
 * and any stored LDAP error. setNodes binds the page to the first node, registers a listener that
 * rebuilds the mandatory editors when object classes change, and decides which panels are visible.
 * The nested dialog lets the user check auxiliary object classes from the server schema and
 * returns the merged list, including superior classes, which the page writes back to the node.
 */
package siemens.DirXjdiscover.api.ldap.customizer;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPObjectClassSchema;
import netscape.ldap.LDAPSchema;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.beans.JnbTextArea;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDN;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDirectoryString;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapGeneralizedTime;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapRDN;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.customizer.AdvancedNodePropertyPage;
import siemens.DirXjdiscover.api.nodes.customizer.NodePropertyPageDescriptor;
import siemens.DirXjdiscover.api.swing.CheckListCellRenderer;
import siemens.DirXjdiscover.api.swing.DialogUtilities;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JCheckList;
import siemens.DirXjdiscover.api.swing.SortedListModel;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * This page shows the general sheet of an LDAP entry node.
 */
public class LdapEntryGeneralPage extends AdvancedNodePropertyPage 
{
  /**
   * All panels and fields are created once in the constructor, and each field is tagged with a
   * node property name; later code only toggles whole panels visible or hidden, except the
   * mandatory panel, whose content is rebuilt.
   */
  private final JPanel dnPanel;            
  private final JnbTextField dnField;
  private final JPanel parentDNPanel;
  private final JnbLdapDN parentDNField;
  private final JPanel lastRDNPanel;       
  private final JnbLdapRDN lastRDNField;
  private final JPanel mandatoryPanel;
  private final JPanel objectClassesPanel;
  private final JnbTextArea objectClassesField;
  private final JBeanButton objectClassesButton;
  private final JPanel infoPanel;
  private final JLabel createTimestampLabel;
  private final JnbLdapGeneralizedTime createTimestampField;
  private final JLabel creatorsNameLabel;
  private final JnbLdapDN creatorsNameField;
  private final JLabel modifyTimestampLabel;
  private final JnbLdapGeneralizedTime modifyTimestampField;
  private final JLabel modifiersNameLabel;
  private final JnbLdapDN modifiersNameField;
  private final JPanel errorPanel;
  private final JTextArea errorArea;

  /**
   * A null property name is treated as "anything may have changed", so the mandatory editors are
   * rebuilt then as well as when the object classes change, because the set of mandatory
   * attributes follows from the object classes.
   */
  private final PropertyChangeListener entryNodeListener = e -> {
    String propName = e.getPropertyName();
    if (propName == null || propName.equals("ldap.objectClass")) {
      updateMandatoryAttributes();
    }
  };
    
  /**
   * Height of a plain single-line text field, used in updateMandatoryAttributes as the reference
   * for aligning labels beside taller editors.
   */
  private final int preferredFieldHeight;
  /**
   * Node the page is bound to; null before setNodes, after a null first node, and after dispose.
   * entryNodeListener is registered only on this node.
   */
  private LdapEntryNode entryNode;

  /**
   * Constructor.
   * 
   * @param pageDesc the page descriptor of the component.
   */
  public LdapEntryGeneralPage(NodePropertyPageDescriptor pageDesc) {
    super(pageDesc);

    // A throwaway field is measured only to get the look-and-feel's standard field height.
    JTextField textField = new JTextField();
    preferredFieldHeight = textField.getPreferredSize().height;
    
    ResourceBundle bundle = BundleUtil.getBundle(LdapEntryGeneralPage.class);
    Insets defaultInsets = JBaseDialog.DEFAULT_INSETS;
    // Row counter for the outer layout; each section fills one full-width row (gridwidth 2) and
    // the counter advances after each add.
    int gridy = 0;
    
    setLayout(new GridBagLayout());
    
    dnPanel = new JPanel(new GridBagLayout());
    dnField = new JnbTextField(20);
    
    dnPanel.setBorder(new TitledBorder(bundle.getString("LdapEntryGeneralPage.dnPanel.title")));

    dnField.setNodePropertyName("DN");
    dnPanel.add(dnField, JBaseDialog.newFieldConstraints(0, 0));
    add(dnPanel, new GridBagConstraints
        (0, gridy++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, 
         GridBagConstraints.HORIZONTAL, defaultInsets, 0, 0));
    
    parentDNPanel = new JPanel(new GridBagLayout());
    parentDNField = new JnbLdapDN(20);
    parentDNPanel.setBorder(new TitledBorder(bundle.getString("LdapEntryGeneralPage.parentDNPanel.title")));

    parentDNField.setNodePropertyName("ParentDN");
    parentDNField.setShowChooseSearchTab(false);
    parentDNPanel.add(parentDNField, JBaseDialog.newFieldConstraints(0, 0));
    
    add(parentDNPanel, new GridBagConstraints
        (0, gridy++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, 
         GridBagConstraints.HORIZONTAL, defaultInsets, 0, 0));
    
    lastRDNPanel = new JPanel(new GridBagLayout());
    lastRDNField = new JnbLdapRDN();
    
    lastRDNPanel.setBorder(new TitledBorder(bundle.getString("LdapEntryGeneralPage.lastRDNPanel.title")));
    
    lastRDNField.setNodePropertyName("LastRDN");
    // Attributes that appear as RDN types are left out of the mandatory list, so changing the RDN
    // types has to rebuild that list.
    lastRDNField.addPropertyChangeListener(
        "rdnTypes", e -> updateMandatoryAttributes());

    lastRDNPanel.add(lastRDNField, JBaseDialog.newFieldConstraints(0, 1, 2, 1));
    add(lastRDNPanel, new GridBagConstraints
        (0, gridy++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, 
         GridBagConstraints.HORIZONTAL, defaultInsets, 0, 0));
    
    // Left empty here; updateMandatoryAttributes fills it whenever the node, the RDN types, the
    // object classes or the enabled state change.
    mandatoryPanel = new JPanel(new GridBagLayout());
    mandatoryPanel.setBorder(new TitledBorder(bundle.getString("LdapEntryGeneralPage.mandatoryPanel.title")));
    add(mandatoryPanel, new GridBagConstraints
        (0, gridy++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, 
         GridBagConstraints.HORIZONTAL, defaultInsets, 0, 0));
    
    objectClassesPanel = new JPanel(new GridBagLayout());
    objectClassesField = new JnbTextArea();
    objectClassesButton = new JBeanButton();

    objectClassesPanel.setBorder(new TitledBorder(bundle.getString("LdapEntryGeneralPage.objectclassesPanel.title")));

    objectClassesField.setBorder(UIManager.getBorder("TextField.border"));
    objectClassesField.setMargin(new Insets(2, 2, 2, 2));
    objectClassesField.setFont(objectClassesPanel.getFont());
    objectClassesField.setNodePropertyName("ldap.objectClass");
    objectClassesField.setDisableWhenNotEditing(false);
    // The area cannot be edited directly; object classes are changed only through the "..." button
    // and its dialog.
    objectClassesField.setEditable(false);
    objectClassesPanel.add(objectClassesField, JBaseDialog.newFieldConstraints(0, 0));

    objectClassesButton.setText("...");
    objectClassesButton.setToolTipText(bundle.getString("LdapEntryGeneralPage.objectClassesButton.toolTipText"));
    // The button opens AuxObjectClassesDialog, and a confirmed result is written back to the
    // node's "ldap.objectClass" property.
    objectClassesButton.addActionListener(this::objectClassesButtonActionPerformed);
    objectClassesPanel.add(objectClassesButton,
        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
                               GridBagConstraints.NORTH, 
                               GridBagConstraints.NONE, 
                               defaultInsets,
                               0, 0));
    
    add(objectClassesPanel, new GridBagConstraints
        (0, gridy++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, 
         GridBagConstraints.HORIZONTAL, defaultInsets, 0, 0));

    infoPanel = new JPanel(new GridBagLayout());
    createTimestampLabel = new JLabel();
    createTimestampField = new JnbLdapGeneralizedTime();
    creatorsNameLabel = new JLabel();
    creatorsNameField = new JnbLdapDN();
    modifyTimestampLabel = new JLabel();
    modifyTimestampField = new JnbLdapGeneralizedTime();
    modifiersNameLabel = new JLabel();
    modifiersNameField = new JnbLdapDN();
    
    infoPanel.setBorder(new TitledBorder(bundle.getString("LdapEntryGeneralPage.infoPanel.title")));

    // Rows inside the info panel: labels in column 0, fields in column 1, one row per attribute.
    int infogridy = 0;
    
    createTimestampLabel.setText(bundle.getString("LdapEntryGeneralPage.createTimestampLabel.text"));
    infoPanel.add(createTimestampLabel, JBaseDialog.newLabelConstraints(0, infogridy));
    createTimestampField.setNodePropertyName("ldap.createTimestamp");
    createTimestampField.setReadOnly(true);
    infoPanel.add(createTimestampField, JBaseDialog.newFieldConstraints(1, infogridy++));

    
    creatorsNameLabel.setText(bundle.getString("LdapEntryGeneralPage.creatorsNameLabel.text"));
    infoPanel.add(creatorsNameLabel, JBaseDialog.newLabelConstraints(0, infogridy));
    // The two name fields hide their choose button, and the two timestamp fields are set
    // read-only, so this panel only displays data.
    creatorsNameField.setShowChooseButton(false);
    creatorsNameField.setNodePropertyName("ldap.creatorsName");
    infoPanel.add(creatorsNameField, JBaseDialog.newFieldConstraints(1, infogridy++));

    modifyTimestampLabel.setText(bundle.getString("LdapEntryGeneralPage.modifyTimestampLabel.text"));
    infoPanel.add(modifyTimestampLabel, JBaseDialog.newLabelConstraints(0, infogridy));
    modifyTimestampField.setNodePropertyName("ldap.modifyTimestamp");
    modifyTimestampField.setReadOnly(true);
    infoPanel.add(modifyTimestampField, JBaseDialog.newFieldConstraints(1, infogridy++));
    
    modifiersNameLabel.setText(bundle.getString("LdapEntryGeneralPage.modifiersNameLabel.text"));
    infoPanel.add(modifiersNameLabel, JBaseDialog.newLabelConstraints(0, infogridy));
    modifiersNameField.setShowChooseButton(false);
    modifiersNameField.setNodePropertyName("ldap.modifiersName");
    infoPanel.add(modifiersNameField, JBaseDialog.newFieldConstraints(1, infogridy++));
    
    add(infoPanel, new GridBagConstraints
        (0, gridy++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, 
         GridBagConstraints.HORIZONTAL, defaultInsets, 0, 0));

    errorPanel = new JPanel(new GridBagLayout());
    errorArea = new JTextArea(5, 30);
    
    errorPanel.setBorder(new TitledBorder(bundle.getString("LdapEntryGeneralPage.errorPanel.title")));

    errorArea.setEditable(false);
    errorPanel.add(new JScrollPane(errorArea), JBaseDialog.newFieldConstraints(0, 0));
    // The error panel takes the last row, so gridy is not incremented here.
    add(errorPanel, new GridBagConstraints
        (0, gridy, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, 
         GridBagConstraints.HORIZONTAL, defaultInsets, 0, 0));

    addGridBagLayoutFiller();
  }

  @Override
  public int getFlags() {
    // Returns 16 only for a bound entry that is not new; it returns 0 for a new entry or when no
    // node is bound.
    return entryNode != null && !entryNode.isNewEntry() ? 16 : 0;
  }

  @Override
  public String getTitle() {
    // A title or help context from the superclass wins; the class's own bundle entry or
    // class-based help is only the fallback.
    String title = super.getTitle();
    if (title != null) return title;
    
    return BundleUtil.getString(LdapEntryGeneralPage.class, "LdapEntryGeneralPage.title");
  }

  @Override
  public HelpCtx getHelpCtx() {
    HelpCtx helpCtx = super.getHelpCtx();
    if (helpCtx != null) return helpCtx;
    
    return new HelpCtx(LdapEntryGeneralPage.class);
  }
  
  @Override
  public void setNodes(Node[] nodes) 
  {
    // The listener is detached from the previous node first, so a node the page no longer shows
    // cannot trigger rebuilds here.
    if (entryNode != null) {
      entryNode.removePropertyChangeListener(entryNodeListener);
    }
    // Only the first node is used, so the array must not be empty. A null first node returns
    // before super.setNodes and before any visibility update.
    entryNode = (LdapEntryNode)nodes[0];
    if (entryNode == null) return;
    
    entryNode.addPropertyChangeListener(entryNodeListener);

    boolean bNewEntry = entryNode.isNewEntry();
    // An exception stored on the node hides the object-class and info panels and is shown in the
    // error panel instead.
    LDAPException ldapEx = (LDAPException)entryNode.getClientProperty(
        "ldapException");
    // DN and parent DN/last RDN are mutually exclusive: new entries are edited through parent DN
    // plus RDN, and existing ones only show their DN.
    dnPanel.setVisible(!bNewEntry);
    parentDNPanel.setVisible(bNewEntry);
    lastRDNPanel.setVisible(bNewEntry);
    objectClassesPanel.setVisible(ldapEx == null);
    
    // The info panel appears only for an existing entry with no stored error, and even then only
    // for the attributes the schema defines.
    if (!bNewEntry && ldapEx == null) {
      updateInfoPanelVisibility();
    } else {
      infoPanel.setVisible(false);
    }
    
    // The mandatory editors and the error panel are refreshed only after the superclass has
    // received the nodes.
    super.setNodes(nodes);

    updateMandatoryAttributes();
    updateErrorPanel(ldapEx);
  }
  
  @Override
  protected void enabledChanged(boolean enabled) {
    // The mandatory editors are rebuilt because their presence depends on isEditable.
    super.enabledChanged(enabled);

    objectClassesButton.setEnabled(enabled);
    updateMandatoryAttributes();
  }

  @Override
  public void dispose() {
    // Detaching the listener and clearing the node means no later property event can reach this
    // page after disposal.
    if (entryNode != null) {
      entryNode.removePropertyChangeListener(entryNodeListener);
    }
    entryNode = null;
    super.dispose();
  }
  
  /**
   * Rebuilds the mandatory panel from scratch: one label and editor for each "ldap." property that
   * is mandatory and still empty, except objectClass and attributes used in the RDN. When the page
   * is editable, entryNode must be set, because it is dereferenced here.
   */
  private void updateMandatoryAttributes() 
  {
    // A read-only page never offers editors for missing attributes, so the panel is emptied and
    // hidden.
    if (!isEditable()) {
      mandatoryPanel.removeAll();
      mandatoryPanel.setVisible(false);
      return;
    }
    
    String[] rdnTypes = lastRDNField.getRDNTypes();
    NodePropertyDescriptor[] propertyDescriptors =
        entryNode.getPropertyDescriptors();

    // Clearing first means repeated calls replace the editors instead of adding more of them.
    mandatoryPanel.removeAll();
    
    int gridy = 0;
    for (int i = 0; i < propertyDescriptors.length; i++) {
      NodePropertyDescriptor pd = propertyDescriptors[i];
      String propName = pd.getName();
      if (!propName.startsWith("ldap.")) continue;
      
      // The prefix is stripped to get the LDAP attribute name, for example "ldap.cn" gives "cn".
      String attrName = propName.substring("ldap.".length());
      // Both checks ignore case; with RDN types {"CN"}, the property "ldap.cn" is skipped because
      // the RDN already supplies its value.
      if (attrName.equalsIgnoreCase("objectClass") ||
          Utilities.indexOfIgnoreCase(rdnTypes, attrName) >= 0) {
        continue;
      }
      
      // Only attributes that are mandatory and still empty need input; filled or optional ones are
      // left to other pages.
      if (!pd.isMandatory() || !entryNode.isPropertyEmpty(propName)) {
        continue;
      }
      
      NodeBoundBean boundBean = null;
      // The descriptor may name an editor class, which is created through its no-arg constructor
      // and must be both a NodeBoundBean and a Component. If creation fails, the error is logged
      // and a directory-string editor is used instead.
      Class<?> editorBeanClass = pd.getEditorBeanClass();
      if (editorBeanClass != null) {
        try {
          boundBean = (NodeBoundBean)
              editorBeanClass.getDeclaredConstructor().newInstance();
        }
        catch (Exception ex) {
          ErrorLogger.error(
              "Creation of editor bean \"" + editorBeanClass.getName() + 
              "\" failed.", ex);
        }
      }
      if (boundBean == null) {
        boundBean = new JnbLdapDirectoryString();
      }

      boundBean.setNodePropertyName(propName);
      boundBean.setNode(entryNode);

      JLabel label = new JLabel(pd.getDisplayName() + ":");
      GridBagConstraints gbc = JBaseDialog.newLabelConstraints(0, gridy);
      
      // For editors taller than a plain field, the label is anchored to the top and moved down by
      // half the height difference, so it lines up with the editor's first line. For example, a
      // field height of 24 and a label height of 16 add 4 pixels to the top inset.
      int fieldHeight = ((Component)boundBean).getPreferredSize().height;
      if (fieldHeight > preferredFieldHeight) {
        int labelHeight = label.getPreferredSize().height;
        // The insets are cloned so the adjustment cannot change an Insets object that other
        // constraints may share.
        gbc.insets = (Insets)gbc.insets.clone();
        gbc.insets.top += (preferredFieldHeight - labelHeight) / 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
      }
      
      mandatoryPanel.add(label, gbc);

      mandatoryPanel.add((Component)boundBean, JBaseDialog.newFieldConstraints(1, gridy));
      
      gridy++;
    }
    
    // The panel is hidden when no mandatory attribute is missing.
    mandatoryPanel.setVisible(mandatoryPanel.getComponentCount() > 0);
  }
  
  /**
   * Each of the four info rows is shown only if the server schema defines that attribute. Without
   * a schema all rows are hidden, and the panel is hidden when no row is visible.
   */
  private void updateInfoPanelVisibility() {
    boolean createTimestampVisible;
    boolean creatorsNameVisible;
    boolean modifyTimestampVisible;
    boolean modifiersNameVisible;

    LDAPSchema schema = entryNode.getLdapServerSupport().getLDAPSchema();
    if (schema != null) {
      createTimestampVisible = schema.getAttribute("createTimestamp") != null;
      creatorsNameVisible = schema.getAttribute("creatorsName") != null;
      modifyTimestampVisible = schema.getAttribute("modifyTimestamp") != null;
      modifiersNameVisible = schema.getAttribute("modifiersName") != null;
    }
    else {
      createTimestampVisible = false;
      creatorsNameVisible = false; 
      modifyTimestampVisible = false;
      modifiersNameVisible = false;
    }

    createTimestampLabel.setVisible(createTimestampVisible);
    createTimestampField.setVisible(createTimestampVisible);

    creatorsNameLabel.setVisible(creatorsNameVisible);
    creatorsNameField.setVisible(creatorsNameVisible);

    modifyTimestampLabel.setVisible(modifyTimestampVisible);
    modifyTimestampField.setVisible(modifyTimestampVisible);

    modifiersNameLabel.setVisible(modifiersNameVisible);
    modifiersNameField.setVisible(modifiersNameVisible);
    
    infoPanel.setVisible(createTimestampVisible || creatorsNameVisible ||
                         modifyTimestampVisible || modifiersNameVisible);
  }
  
  /**
   * The panel is hidden when there is no exception. Earlier error text is not cleared, but it
   * stays hidden.
   */
  private void updateErrorPanel(LDAPException ex) {
    errorPanel.setVisible(ex != null);
    if (ex != null) {
      errorArea.setText(LdapUtil.buildErrorMessage(ex));
    }
  }

  /**
   * The dialog is modal, so show() returns only after the user closes it. setLdapServerSupport
   * must run before setObjectClasses, because it installs the sorted model and the schema that
   * setObjectClasses relies on.
   */
  private void objectClassesButtonActionPerformed(ActionEvent e) {
    if (entryNode == null) return;

    Window owner = SystemAction.getSourceWindow(e);
    AuxObjectClassesDialog dlg = AuxObjectClassesDialog.newDialog(owner);
    dlg.setLdapServerSupport(entryNode.getLdapServerSupport());
    dlg.setObjectClasses(LdapUtil.getAttributeValues(entryNode.getLDAPEntry(), "objectClass"));
    dlg.show();
    
    // The node is updated only when the return status is 1; any other status discards the dialog's
    // changes.
    if (dlg.getReturnStatus() == 1) {
      String[] objectClasses = dlg.getObjectClasses();
      entryNode.setPropertyShowErrorMessage("ldap.objectClass", objectClasses);
    }
  }
  
  protected LdapEntryNode getEntryNode() {
    return entryNode;
  }
  
  /**
   * Modal dialog that lists the schema's auxiliary object classes as a check list. The entry's
   * current classes are pre-checked, and on request it returns the edited class list.
   */
  private static class AuxObjectClassesDialog extends JBaseDialog 
  {
    private LDAPSchema schema;
    private String[] objectClasses;
    private JnbLabel auxObjectClassesLabel;
    private JScrollPane auxObjectClassesScrollPane;
    private JCheckList auxObjectClassesList;
    
    public AuxObjectClassesDialog(Frame owner) {
      super(owner, true);
    }
    
    public AuxObjectClassesDialog(Dialog owner) {
      super(owner, true);
    }
    
    /**
     * Finds the window that owns the component; a Dialog owner uses the Dialog constructor, and
     * any other owner is cast to Frame.
     */
    public static AuxObjectClassesDialog newDialog(Component owner) {
      owner = ownerWindowForComponent(owner);
      if (owner instanceof Dialog dialog) {
        return new AuxObjectClassesDialog(dialog);
      }

      return new AuxObjectClassesDialog((Frame)owner);
    }

    /**
     * Case-insensitive linear search of the list model; returns -1 when the name is absent.
     */
    private static int findAuxiliaryObjectClass(JList list, String name)
    {
      ListModel model = list.getModel();
      int count = model.getSize();

      for (int i = 0; i < count; i++) {
        if (name.equalsIgnoreCase((String)model.getElementAt(i))) {
          return i;
        }
      }
      
      return -1;
    }
    
    /**
     * Collects the names of AUXILIARY classes from the schema; with no schema the list starts
     * empty. Setting a new model discards any previous entries and checks.
     */
    public void setLdapServerSupport(LdapServerSupport ldapServerSupport) {
      List<String> auxiliaryOCs = new ArrayList<>();

      schema = ldapServerSupport.getLDAPSchema();
      if (schema != null) {
        for (LDAPObjectClassSchema oc : Collections.list((Enumeration<LDAPObjectClassSchema>) schema.getObjectClasses())) {
          if (oc.getType() == LDAPObjectClassSchema.AUXILIARY) {
            auxiliaryOCs.add(oc.getName());
          }
        }
      }
      
      auxObjectClassesList.setCellRenderer(new CheckListCellRenderer(null));
      auxObjectClassesList.setModel(new SortedListModel(auxiliaryOCs.toArray()));
    }

    /**
     * Merges the result in three steps. It starts from the entry's original classes, adds checked
     * list entries not yet present, and removes unchecked ones. It then appends the superiors of
     * the entries it has so far. For example, ["person"] plus a checked "mailRecipient" gives
     * ["person", "mailRecipient"], followed by any superiors the schema lists for them.
     */
    public String[] getObjectClasses() {
      List<String> ocNames = new ArrayList<>();
      if (objectClasses != null) {
        Collections.addAll(ocNames, objectClasses);
      }
      ListModel model = auxObjectClassesList.getModel();
      int count = model.getSize();

      for (int i = 0; i < count; i++) {
        String name = (String)model.getElementAt(i);
        if (auxObjectClassesList.isCheckSelectedIndex(i)) {
          // contains and remove compare case-sensitively, and remove deletes only the first
          // matching occurrence.
          if (!ocNames.contains(name)) {
            ocNames.add(name);
          }
        }
        else {
          ocNames.remove(name);
        }
      }

      if (schema != null) {
        // The count is taken before superiors are appended, so the loop covers the entries merged
        // so far; addSuperiorsNames recurses for the names it adds.
        count = ocNames.size();
        for (int i = 0; i < count; i++) {
          LDAPObjectClassSchema oc = schema.getObjectClass(ocNames.get(i));
          if (oc != null) {
            addSuperiorsNames(ocNames, oc);
          }
        }
      }

      return ocNames.toArray(new String[0]);
    }
    
    /**
     * Stores the full class list so structural classes, which never appear in the check list,
     * survive into getObjectClasses.
     */
    public void setObjectClasses(String[] objectClasses) {
      this.objectClasses = objectClasses;
      auxObjectClassesList.clearCheckSelection();
      
      if (objectClasses == null) return;
      
      SortedListModel model = (SortedListModel)auxObjectClassesList.getModel();

      if (schema != null) {
        for (String objectClass : objectClasses) {
          LDAPObjectClassSchema oc = schema.getObjectClass(objectClass);
          // Classes the schema marks auxiliary, or does not know at all, are checked. Unknown
          // names are added to the sorted model first and then looked up again, because sorting
          // can put them at any index.
          if (oc == null || oc.getType() == LDAPObjectClassSchema.AUXILIARY) {
            int index = findAuxiliaryObjectClass(
                auxObjectClassesList, objectClass);
            if (index < 0) {
              model.addElement(objectClass);
              index = findAuxiliaryObjectClass(
                  auxObjectClassesList, objectClass);
            }
            auxObjectClassesList.addCheckSelectionInterval(index, index);
          }
        }
      }
      else {
        // Without a schema the list starts empty, so every class is added and indices 0 to
        // length-1 cover exactly those entries, all checked.
        for (String objectClass : objectClasses) {
          model.addElement(objectClass);
        }
        auxObjectClassesList.setCheckSelectionInterval(0, objectClasses.length - 1);
      }
    }
    
    /**
     * Adds the superiors of oc depth-first. A name already in the list is neither added nor
     * followed again, which also stops cycles in the superior chain.
     */
    private void addSuperiorsNames(List<String> ocNames, LDAPObjectClassSchema oc)
    {
      String[] superiors = oc.getSuperiors();
      if (superiors == null) return;
      
      for (String s : superiors) {
        LDAPObjectClassSchema superior = schema.getObjectClass(s);
        // A superior name containing "." that is unknown by name is matched against each class's
        // ID instead.
        if (null == superior && s.contains(".")) {
          // the superior may be given by its OID
          for (LDAPObjectClassSchema objectClass : Collections.list((Enumeration<LDAPObjectClassSchema>) schema.getObjectClasses())) {
            if (objectClass.getID().equals(s)) {
              superior = objectClass;
              break;
            }
          }
        }
        
        if (superior != null && !ocNames.contains(superior.getName())) {
          ocNames.add(superior.getName());
          addSuperiorsNames(ocNames, superior);
        }
      }
    }
    
    /**
     * Creates auxObjectClassesList, which both setters dereference, so this has to have run before
     * they are called.
     */
    @Override
    protected void initComponents() {
      ResourceBundle bundle = 
          BundleUtil.getBundle(AuxObjectClassesDialog.class);

      auxObjectClassesLabel = new JnbLabel();
      auxObjectClassesScrollPane = new JScrollPane();
      auxObjectClassesList = new JCheckList();

      setTitle(bundle.getString(
          "LdapEntryGeneralPage.AuxObjectClassesDialog.title"));
      setSizePersistence(true);

      auxObjectClassesLabel.setLabelFor(auxObjectClassesList);
      auxObjectClassesLabel.setTextWithMnemonic(bundle.getString(
          "LdapEntryGeneralPage.AuxObjectClassesDialog.auxObjectClassesLabel.text"));
      contentPanel.add(auxObjectClassesLabel, newFieldConstraints(1, 2));

      auxObjectClassesScrollPane.setViewportView(auxObjectClassesList);
      // Both weights are 1.0 with BOTH fill, so the check list takes all the extra space when the
      // dialog is resized.
      contentPanel.add(auxObjectClassesScrollPane, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
              GridBagConstraints.CENTER, GridBagConstraints.BOTH, DEFAULT_INSETS,
              0, 0));

      DialogUtilities.addGridBagLayoutFiller(contentPanel, null);
    }
  }
}
