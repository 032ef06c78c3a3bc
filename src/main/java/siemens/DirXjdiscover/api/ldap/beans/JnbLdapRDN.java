/*
 * Swing editor for the last RDN of an LDAP entry, shown either as one labelled editor row per
 * naming attribute or, in raw mode, as a single free-text field. A bound LdapEntryNode's "LastRDN"
 * property is parsed into rows via updateAttributeInfos, and each row's editor bean is bound to a
 * private in-memory AttributesNode. Any value change on that node triggers callUpdateNode, which
 * composes the RDN again and writes it back to the entry node. The m_nodeUpdateEnabled flag blocks
 * that write-back while rows are being rebuilt. The attribute types used for a given set of object
 * classes (the "name form") and the raw-mode choice are kept in the user's general settings.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import netscape.ldap.LDAPAttributeSchema;
import netscape.ldap.LDAPObjectClassSchema;
import netscape.ldap.LDAPSchema;
import netscape.ldap.util.RDN;

import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.ldap.ILdapServerSupportNode;
import siemens.DirXjdiscover.api.ldap.LdapDN;
import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.ldap.LdapPropertyDescriptor;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeChildren;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.UnknownPropertyException;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.swing.SortedComboBoxModel;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.actions.BooleanStateAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Bean bound to a node property; it also implements the editor-bean interface so it can edit a
 * plain value through setValue/getValue.
 */
public class JnbLdapRDN extends JComponent implements NodeBoundBean, NodeEditorBean, DisableWhenNotEditing {
  public static final String PROP_RDN = "rdn";
  public static final String PROP_RDN_TYPES = "rdnTypes";

  private LdapRDNNodeBoundBeanSupport m_nbSupport;
  private boolean m_disableWhenNotEditing = true;
  private LdapServerSupport m_ldapServerSupport;
  private String[] m_objectClasses;
  private String m_nameFormKey;
  private JLabel m_rdnLabel = new JLabel();
  private RDNTextField m_rdnField = new RDNTextField();
  private JButton m_popupButton = new JButton();
  private AddAttributeAction m_addAttributeAction;
  private RawModeAction m_rawModeAction;
  private AttributesNode m_attributesNode;
  private PropertyChangeListener m_attributesListener;
  /**
   * One AttributeInfo per naming attribute, in RDN order; the GridBagLayout row of each is its
   * index here.
   */
  private ArrayList m_attributeInfos = new ArrayList();
  /**
   * Gate checked by updateNode; cleared while rows or raw mode are being rebuilt so that
   * property-change events fired by AttributesNode do not push a half-built RDN into the bound
   * node.
   */
  private boolean m_nodeUpdateEnabled = true;
  private Settings m_settings;
  /**
   * Baseline height of a plain one-line text field; addAttributeComponents compares each editor's
   * height against it to align labels of taller editors.
   */
  private int m_preferredFieldHeight;

  public JnbLdapRDN() {
    JTextField f = new JTextField();
    // Measured on a throwaway field so that the baseline does not depend on any editor bean.
    m_preferredFieldHeight = f.getPreferredSize().height;
    // Settings must be loaded before RawModeAction is created, because its constructor reads the
    // stored raw-mode flag from m_settings.
    m_settings = SettingsManager.getUserGeneralSettings();

    m_addAttributeAction = new AddAttributeAction();
    m_rawModeAction = new RawModeAction();
    m_nbSupport = createNodeBoundBeanSupport();
    // Every change on AttributesNode, whether from an attribute editor or the raw field, is pushed
    // to the bound node; updateNode then drops the call while m_nodeUpdateEnabled is false.
    m_attributesListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        getNodeBoundBeanSupport().callUpdateNode();
      }
    };
    m_attributesNode = new AttributesNode();
    m_attributesNode.addPropertyChangeListener(m_attributesListener);

    setLayout(new GridBagLayout());
    ResourceBundle bundle = BundleUtil.getBundle(JnbLdapRDN.class);
    m_rdnLabel.setText(bundle.getString("JnbLdapRDN.rdnLabel.text")); //$NON-NLS-1$
    m_rdnField.setNodePropertyName("RDN");
    // The raw text field is bound to the "RDN" property of the internal node, not to the outer
    // node.
    m_rdnField.setNode(m_attributesNode);
    // Picks the light-colored arrow icon when the button's foreground is light, so the arrow stays
    // visible.
    if (SwingUtil.isForegroundLight(m_popupButton)) {
      m_popupButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/arroww.gif"));
    }
    else {
      m_popupButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/arrow.gif"));
    }
    m_popupButton.setPreferredSize(new Dimension(16, 16));
    m_popupButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ActionGroup popupActions = new ActionGroup();
        // In raw mode the text is parsed first, so that the attribute count below matches what is
        // currently typed.
        if (isRawMode()) {
          updateAttributeInfos(getRDN());
        }
        if (isEnabled() && !isRawMode() && getAttributeInfoCount() > 0) {
          ActionGroup g1 = new ActionGroup();
          g1.addAction(m_addAttributeAction);
          // Remove entries are offered only when there are at least two rows, so the last naming
          // attribute can never be removed from the menu.
          if (getAttributeInfoCount() > 1) {
            for (int i = 0; i < getAttributeInfoCount(); i++) {
              AttributeInfo attributeInfo = getAttributeInfo(i);
              g1.addAction(new RemoveAttributeAction(attributeInfo.ldapName));
            }
          }
          popupActions.addAction(g1);
        }
        // Leaving raw mode needs at least one parsed attribute; with none, the toggle is disabled.
        m_rawModeAction.setEnabled(getAttributeInfoCount() > 0);
        ActionGroup g2 = new ActionGroup();
        g2.addAction(m_rawModeAction);
        // Offered only when the current types differ, ignoring case, from the stored name form for
        // these object classes; e.g. rows cn and uid give "cn,uid".
        if (!isRawMode() && getAttributeInfoCount() > 0 && m_nameFormKey != null) {
          String nameForm = getNameForm();
          String oldNameForm = m_settings.getString(m_nameFormKey);
          if (!Utilities.safeEqualsIgnoreCase(nameForm, oldNameForm)) {
            g2.addAction(new SaveNameFormAction());
          }
        }
        popupActions.addAction(g2);
        JPopupMenu popup = SystemAction.createPopupMenu(popupActions);
        PopupUtilities.showPopupOnScreen(popup, m_popupButton, m_popupButton.getWidth(), 0);
      }
    });
    updateUIComponents();
  }

  protected LdapRDNNodeBoundBeanSupport createNodeBoundBeanSupport() {
    return new LdapRDNNodeBoundBeanSupport();
  }

  protected LdapRDNNodeBoundBeanSupport getNodeBoundBeanSupport() {
    return m_nbSupport;
  }

  public LdapServerSupport getLdapServerSupport() {
    return m_ldapServerSupport;
  }

  public void setLdapServerSupport(LdapServerSupport ldapServerSupport) {
    m_ldapServerSupport = ldapServerSupport;
    // Passed on so that the internal node looks up property descriptors from the same server.
    m_attributesNode.setLdapServerSupport(ldapServerSupport);
  }

  public String[] getObjectClasses() {
    return m_objectClasses;
  }

  public void setObjectClasses(String[] objectClasses) {
    m_objectClasses = objectClasses;
    // The name-form settings key depends on the object classes, so it is rebuilt each time they
    // change.
    initNameFormKey();
  }

  public String getRDN() {
    // Raw mode returns the typed text; otherwise the RDN is composed from the row editors. Either
    // result goes through LdapDN.normalize.
    return LdapDN.normalize(isRawMode() ? m_rdnField.getText() : getRDNfromAttributes());
  }

  public void setRDN(String rdn) {
    // The old value is taken before the rows are rebuilt so that the change event carries the
    // previous RDN.
    String oldRDN = getRDN();
    // May switch to raw mode by itself when no attribute types can be determined for the given
    // RDN.
    updateAttributeInfos(rdn);
    boolean emptyRDN = rdn == null || rdn.trim().length() == 0;
    if (isRawMode()) {
      // For an empty RDN the raw field receives the RDN composed from the default rows (name form
      // or schema) rather than an empty string.
      m_rdnField.setText(emptyRDN ? getRDNfromAttributes() : rdn);
    }
    updateUIComponents();
    firePropertyChange(PROP_RDN, oldRDN, rdn);
    // Make sure that node gets updated if necessary.
    if (m_nbSupport.isBound() && emptyRDN) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          m_nbSupport.callUpdateNode();
        }
      });
    }
  }

  public String getLdapValue() {
    return getRDN();
  }

  public void setLdapValue(String ldapValue) {
    setRDN(ldapValue);
  }

  public void disableForNotEditing(boolean disable) {
    // A read-only property descriptor keeps the bean disabled even while editing.
    setEnabled(!disable && !m_nbSupport.isDescReadOnly());
  }

  public boolean getDisableWhenNotEditing() {
    return m_disableWhenNotEditing;
  }

  public String getNodePropertyName() {
    return getNodeBoundBeanSupport().getNodePropertyName();
  }

  public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
    m_disableWhenNotEditing = disableWhenNotEditing;
  }

  /**
   * Focus goes to the raw field, or else to the first attribute row's editor.
   */
  public void requestFocus() {
    if (isRawMode()) {
      m_rdnField.requestFocus();
    }
    else {
      AttributeInfo attributeInfo = getAttributeInfo(0);
      attributeInfo.field.requestFocus();
    }
  }

  public void setNodePropertyName(String nodePropName) {
    getNodeBoundBeanSupport().setNodePropertyName(nodePropName);
  }

  public void setEnabled(boolean enabled) {
    m_rdnField.setEnabled(enabled);
    // Re-evaluated after enabling or disabling, because the error flag only applies while the
    // field is enabled.
    m_rdnField.updateError();
    for (int i = 0; i < getAttributeInfoCount(); i++) {
      AttributeInfo attributeInfo = getAttributeInfo(i);
      if (attributeInfo.field != null) {
        attributeInfo.field.setEnabled(enabled);
      }
    }
    super.setEnabled(enabled);
  }

  public boolean isRawMode() {
    return m_rawModeAction.getBooleanState();
  }

  @Override
  public Node getNode() {
    return getNodeBoundBeanSupport().getNode();
  }

  public void setRawMode(boolean rawMode) {
    // Ignored when the state is unchanged, so the current text or rows are not rebuilt for
    // nothing.
    if (rawMode == m_rawModeAction.getBooleanState()) {
      return;
    }
    m_nodeUpdateEnabled = false;
    // The RDN is read in the current mode before the state flips, so that it carries over to the
    // other view.
    String rdn = getRDN();
    m_rawModeAction.setBooleanState(rawMode);
    if (isRawMode()) {
      m_rdnField.setText(rdn);
    }
    else {
      // If the text cannot be parsed as an RDN, updateAttributeInfos switches raw mode back on.
      updateAttributeInfos(rdn);
    }
    updateUIComponents();
    m_nodeUpdateEnabled = true;
  }

  /**
   * Returns the attribute types in row order, or an empty array when there are no rows.
   */
  public String[] getRDNTypes() {
    int count = getAttributeInfoCount();
    if (count == 0) {
      return new String[0];
    }
    String[] types = new String[count];
    for (int i = 0; i < count; i++) {
      AttributeInfo attributeInfo = getAttributeInfo(i);
      types[i] = attributeInfo.ldapName;
    }
    return types;
  }

  @Override
  public void setNode(Node node) {
    getNodeBoundBeanSupport().setNode(node);
  }

  /**
   * Builds a key that is independent of case and order, e.g. object classes {"top","Person"} give
   * "NameForm.person,top".
   */
  private void initNameFormKey() {
    if (m_objectClasses != null) {
      String[] ocs = new String[m_objectClasses.length];
      for (int i = 0; i < m_objectClasses.length; i++) {
        ocs[i] = m_objectClasses[i].toLowerCase();
      }
      Arrays.sort(ocs);
      m_nameFormKey = "NameForm." + String.join(",", ocs);
    }
    else {
      m_nameFormKey = null;
    }
  }

  /**
   * Comma-joined row types in order, the same format used for the stored name form.
   */
  private String getNameForm() {
    return String.join(",", getRDNTypes());
  }

  @Override
  public NodePropertyDescriptor getPropertyDescriptor() {
    return getNodeBoundBeanSupport().getPropertyDescriptor();
  }

  /**
   * A null editor value counts as an empty string, and each value is trimmed; a cn row holding "
   * John " gives the component built from cn and "John".
   */
  private String getRDNfromAttributes() {
    ArrayList attrs = new ArrayList(getAttributeInfoCount());
    for (int i = 0; i < getAttributeInfoCount(); i++) {
      AttributeInfo attributeInfo = getAttributeInfo(i);
      String value = (String) attributeInfo.editorBean.getValue();
      if (value == null) {
        value = "";
      }
      attrs.add(LdapDN.makeRDNComponent(attributeInfo.ldapName, value.trim()));
    }
    return LdapDN.makeRDN((String[]) attrs.toArray(new String[attrs.size()]));
  }

  /**
   * Rebuilds rows from an RDN; if none is given, from the saved name form, and failing that from
   * the schema. If all of these fail, it falls back to raw mode. It does not touch the layout;
   * callers run updateUIComponents or add components themselves.
   */
  private void updateAttributeInfos(String rdn) {
    m_nodeUpdateEnabled = false;
    m_attributeInfos.clear();
    m_attributesNode.clear();
    String[][] typesAndValues = null;
    if (rdn != null && rdn.trim().length() != 0) {
      if (RDN.isRDN(rdn)) {
        typesAndValues = LdapDN.getRDNTypesAndValues(rdn);
        // The first parsed RDN for a set of object classes becomes their name form, but only when
        // none is stored yet.
        if (typesAndValues != null && m_nameFormKey != null && m_settings.getString(m_nameFormKey) == null) {
          m_settings.setString(m_nameFormKey, String.join(",", typesAndValues[0])); //$NON-NLS-1$
          m_settings.flush();
        }
      }
    }
    else {
      if (m_nameFormKey != null) {
        String[] nameForm = Utilities.string2array(m_settings.getString(m_nameFormKey), ",");
        // A stored name form made only of aliasedObjectName is discarded and removed from the
        // settings.
        if (nameForm != null && nameForm.length == 1 && "aliasedObjectName".equals(nameForm[0])) {
          nameForm = null;
          m_settings.remove(m_nameFormKey);
        }
        if (nameForm != null) {
          String[] emptyValues = new String[nameForm.length];
          Arrays.fill(emptyValues, "");
          typesAndValues = new String[][] {
              nameForm, emptyValues
          };
        }
      }
      // Schema fallback: alias entries get cn; otherwise the first required attribute of the first
      // structural object class that passes canAddAttr is used, with an empty value.
      if (typesAndValues == null && m_objectClasses != null && m_ldapServerSupport != null && m_ldapServerSupport.getLDAPSchema() != null) {
        LDAPSchema schema = m_ldapServerSupport.getLDAPSchema();
        for (int i = 0; i < m_objectClasses.length; i++) {
          if ("alias".equalsIgnoreCase(m_objectClasses[i])) {
            typesAndValues = new String[][] {
                {
                  "cn"
                }, {
                  ""
                }
            };
            break;
          }
          LDAPObjectClassSchema oc = schema.getObjectClass(m_objectClasses[i]);
          if (oc != null && oc.getType() == LDAPObjectClassSchema.STRUCTURAL) {
            Enumeration e = oc.getRequiredAttributes();
            while (e.hasMoreElements()) {
              String attrName = (String) e.nextElement();
              if (canAddAttr(attrName)) {
                typesAndValues = new String[][] {
                    {
                      attrName
                    }, {
                      ""
                    }
                };
                break;
              }
            }
            if (typesAndValues != null) {
              break;
            }
          }
        }
      }
    }
    if (typesAndValues == null) {
      // Raw mode is switched on directly, without setRawMode, because the rows are already cleared
      // and the caller refreshes the UI.
      m_rawModeAction.setBooleanState(true);
      m_nodeUpdateEnabled = true;
      return;
    }
    String[] types = typesAndValues[0];
    String[] values = typesAndValues[1];
    for (int i = 0; i < types.length; i++) {
      addAttributeInfo(types[i], values[i]);
    }
    m_nodeUpdateEnabled = true;
    // Fired with null old and new values so that listeners always re-read getRDNTypes.
    firePropertyChange(PROP_RDN_TYPES, null, null);
  }

  @Override
  public void setPropertyDescriptor(NodePropertyDescriptor pd) {
    getNodeBoundBeanSupport().setPropertyDescriptor(pd);
  }

  /**
   * The editor comes from the shared property descriptor's editor bean class; if there is none, or
   * creating it fails, a JnbLdapDirectoryString is used. The label uses the descriptor's display
   * name when one exists.
   */
  private void addAttributeInfo(String name, String value) {
    AttributeInfo attributeInfo = new AttributeInfo();
    attributeInfo.ldapName = name;
    if (m_ldapServerSupport != null) {
      attributeInfo.pd = m_ldapServerSupport.getSharedPropertyDescriptor("ldap.".concat(attributeInfo.ldapName));
      Class editorBeanClass = attributeInfo.pd != null ? attributeInfo.pd.getEditorBeanClass() : null;
      if (editorBeanClass != null) {
        try {
          attributeInfo.editorBean = (NodeEditorBean) editorBeanClass.newInstance();
          attributeInfo.field = (JComponent) attributeInfo.editorBean;
        }
        catch (Exception ex) {
          ErrorLogger.error("Creation of editor bean \"" + editorBeanClass.getName() + "\" failed.", ex);
        }
      }
    }
    String displayName = attributeInfo.pd != null ? attributeInfo.pd.getDisplayName() : attributeInfo.ldapName;
    attributeInfo.label = new JLabel(displayName + ':');
    if (attributeInfo.field == null) {
      attributeInfo.editorBean = new JnbLdapDirectoryString();
      attributeInfo.field = (JComponent) attributeInfo.editorBean;
    }
    m_attributeInfos.add(attributeInfo);
    // The value is stored in the internal node before the bean is bound, so the bound bean reads
    // it from the node on setNode.
    m_attributesNode.addAttribute(name, value);
    if (attributeInfo.editorBean instanceof NodeBoundBean) {
      NodeBoundBean boundBean = (NodeBoundBean) attributeInfo.editorBean;
      boundBean.setNodePropertyName("ldap.".concat(attributeInfo.ldapName));
      boundBean.setNode(m_attributesNode);
    }
    else {
      // Beans that are not node-bound get the descriptor and the initial value directly.
      attributeInfo.editorBean.setPropertyDescriptor(attributeInfo.pd);
      attributeInfo.editorBean.setValue(value);
    }
  }

  /**
   * The initial value is read from the bound node's "ldap.<name>" property; for a multi-valued
   * property the first value is used.
   */
  private void addAttribute(String name) {
    if (isRawMode()) {
      return;
    }
    String value = null;
    if (getNode() != null) {
      Object v = getNode().getProperty("ldap.".concat(name));
      if (v != null) {
        if (v instanceof String) {
          value = (String) v;
        }
        else if (v instanceof String[] && ((String[]) v).length > 0) {
          value = ((String[]) v)[0];
        }
      }
    }
    addAttributeInfo(name, value);
    // The new row is always the last, so only its components are added instead of rebuilding the
    // layout.
    int index = getAttributeInfoCount() - 1;
    addAttributeComponents(index);
    revalidate();
  }

  /**
   * Removes one row by case-insensitive type name; the editor is unbound from the internal node
   * before its components leave the container.
   */
  private void removeAttribute(String name) {
    if (isRawMode()) {
      return;
    }
    int index = getAttributeInfoIndex(name);
    if (index < 0) {
      return;
    }
    AttributeInfo ai = getAttributeInfo(index);
    ((NodeEditorBean) ai.field).setNode(null);
    remove(ai.label);
    remove(ai.field);
    m_attributeInfos.remove(index);
    // Update top field in case it was the removed row.
    if (index == 0) {
      ai = getAttributeInfo(0);
      GridBagLayout layout = (GridBagLayout) getLayout();
      GridBagConstraints gbc = layout.getConstraints(ai.label);
      gbc.gridy = 0;
      // The new first row gets no top gap, matching the rule in addAttributeComponents.
      gbc.insets.top = 0;
      layout.setConstraints(ai.label, gbc);
      gbc = layout.getConstraints(ai.field);
      gbc.gridy = 0;
      gbc.insets.top = 0;
      layout.setConstraints(ai.field, gbc);
    }
    revalidate();
  }

  private int getAttributeInfoCount() {
    return m_attributeInfos.size();
  }
  
  private AttributeInfo getAttributeInfo(int i) {
    return (AttributeInfo) m_attributeInfos.get(i);
  }
  
  @Override
  public void setValue(Object value) {
    setLdapValue(value != null ? value.toString() : null);
  }

  /**
   * Case-insensitive lookup; returns -1 when the type has no row.
   */
  private int getAttributeInfoIndex(String ldapName) {
    int size = m_attributeInfos.size();
    for (int i = 0; i < size; i++) {
      AttributeInfo ai = (AttributeInfo) m_attributeInfos.get(i);
      if (ai.ldapName.equalsIgnoreCase(ldapName)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Rejects existing rows, objectClass and userPassword. Without a schema anything else is
   * accepted; with one, the attribute must have user-application usage, must not have schema
   * syntax code 5 or 2, and must have a writable, visible, non-binary LDAP property descriptor.
   */
  private boolean canAddAttr(String attrName) {
    if (getAttributeInfoIndex(attrName) >= 0
        || attrName.equalsIgnoreCase("objectClass")
        || attrName.equalsIgnoreCase("userPassword")) {
      return false;
    }
    LdapServerSupport lss = getLdapServerSupport();
    if (lss == null || lss.getLDAPSchema() == null) {
      return true;
    }
    LDAPSchema schema = lss.getLDAPSchema();
    LDAPAttributeSchema attrSchema = schema.getAttribute(attrName);
    if (attrSchema != null) {
      // Skip all attributes that are not user attributes.
      String[] usage = attrSchema.getQualifier("USAGE");
      if (usage != null && usage.length > 0 && !usage[0].equalsIgnoreCase("userApplications")) {
        return false;
      }
      // Skip attributes with these syntaxes.
      int syntax = attrSchema.getSyntax();
      if (syntax == 5 || syntax == 2) {
        return false;
      }
    }
    // Skip attributes that are readonly, hidden or binary.
    NodePropertyDescriptor pd = lss.getSharedPropertyDescriptor("ldap.".concat(attrName));
    return pd != null && !pd.isReadOnly() && !pd.isHidden() && pd instanceof LdapPropertyDescriptor && !((LdapPropertyDescriptor) pd).isBinary();
  }

  @Override
  public Object getValue() {
    return getLdapValue();
  }

  /**
   * Rebuilds the whole grid. The popup button always sits in column 2 of row 0, whichever mode is
   * active.
   */
  private void updateUIComponents() {
    removeAll();
    if (!isRawMode()) {
      for (int i = 0; i < getAttributeInfoCount(); i++) {
        addAttributeComponents(i);
      }
    }
    else {
      add(m_rdnLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, //
          new Insets(0, 0, 0, 3), 0, 0));
      add(m_rdnField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
          new Insets(0, 3, 0, 0), 0, 0));
    }
    add(m_popupButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, //
        new Insets(0, 6, 0, 0), 0, 0));
    revalidate();
    repaint();
  }

  private void addAttributeComponents(int index) {
    AttributeInfo attributeInfo = getAttributeInfo(index);
    if (!isEnabled()) {
      attributeInfo.field.setEnabled(false);
    }
    // Rows after the first are separated by a 6-pixel gap.
    int topInset = index == 0 ? 0 : 6;
    GridBagConstraints gbc = new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
        GridBagConstraints.NONE, new Insets(topInset, 0, 0, 3), 0, 0);
    int fieldHeight = attributeInfo.field.getPreferredSize().height;
    if (fieldHeight > m_preferredFieldHeight) {
      int labelHeight = attributeInfo.label.getPreferredSize().height;
      // Example: a baseline of 20, a 16-high label and a 60-high editor give an extra (20-16)/2 =
      // 2 pixels, and the label is pinned to the top, level with the editor's first line.
      gbc.insets.top += (m_preferredFieldHeight - labelHeight) / 2;
      gbc.anchor = GridBagConstraints.NORTHWEST;
    }
    add(attributeInfo.label, gbc);
    add(attributeInfo.field, new GridBagConstraints(1, index, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
        GridBagConstraints.HORIZONTAL, new Insets(topInset, 3, 0, 0), 0, 0));
  }

  /**
   * Leaf node that holds the row values in a map keyed "ldap.<type>" plus the raw RDN text under
   * "RDN", so that the editors can bind to it like to any node.
   */
  private static class AttributesNode extends Node implements ILdapServerSupportNode {
    private static final String PROP_RDN = "RDN";

    private LdapServerSupport m_ldapServerSupport;
    private HashMap m_attributeValuesMap = new HashMap();
    private String m_rdn;

    public AttributesNode() {
      super(NodeChildren.LEAF);
    }

    public LdapServerSupport getLdapServerSupport() {
      return m_ldapServerSupport;
    }

    public void setLdapServerSupport(LdapServerSupport ldapServerSupport) {
      m_ldapServerSupport = ldapServerSupport;
    }

    public void addAttribute(String name, String value) {
      String propName = "ldap.".concat(name);
      NodePropertyDescriptor pd = null;
      if (m_ldapServerSupport != null) {
        // Asks the server for a shared descriptor, passing true; otherwise a new
        // LdapPropertyDescriptor is created and marked mandatory. If that creation fails, a null
        // descriptor is registered.
        pd = m_ldapServerSupport.getSharedPropertyDescriptor(propName, true);
      }
      if (pd == null) {
        try {
          pd = new LdapPropertyDescriptor(propName);
          pd.setMandatory(true);
        }
        catch (IntrospectionException ex) {
          pd = null;
        }
      }
      addPropertyDescriptor(propName, pd);
      m_attributeValuesMap.put(propName, value);
    }

    public void clear() {
      removeAllPropertyDescriptors();
      m_attributeValuesMap.clear();
      // A null property name marks the change as a change to the whole node.
      firePropertyChange(null, null, null);
    }

    public String getRDN() {
      return m_rdn;
    }

    public void setRDN(String rdn) {
      String oldRdn = m_rdn;
      m_rdn = rdn;
      firePropertyChange(PROP_RDN, oldRdn, rdn);
    }

    @Override
    public Object getProperty(String propName) {
      // Values of "ldap." properties come only from the map and are never passed to the
      // superclass.
      if (propName.startsWith("ldap.")) {
        return m_attributeValuesMap.get(propName);
      }
      if (propName.equals(PROP_RDN)) {
        return getRDN();
      }
      return super.getProperty(propName);
    }

    @Override
    public void setProperty(String propName, Object propValue) throws UnknownPropertyException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
      if (propName.startsWith("ldap.")) {
        // Only types registered through addAttribute can be set; any other "ldap." name throws
        // UnknownPropertyException.
        NodePropertyDescriptor pd = super.getPropertyDescriptor(propName);
        if (pd == null) {
          throw new UnknownPropertyException();
        }
        Object oldValue = m_attributeValuesMap.get(propName);
        // Setting null removes the entry, so getProperty then returns null.
        if (propValue != null) {
          m_attributeValuesMap.put(propName, propValue);
        }
        else {
          m_attributeValuesMap.remove(propName);
        }
        firePropertyChange(propName, oldValue, propValue);
      }
      else if (propName.equals(PROP_RDN)) {
        setRDN((String) propValue);
      }
      else {
        super.setProperty(propName, propValue);
      }
    }

    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
      super.initStaticPropertyDescriptors();
      addNewStaticPropertyDescriptor(PROP_RDN).setMandatory(true);
    }
  }

  private static class AttributeInfo {
    private String ldapName;
    private NodePropertyDescriptor pd;
    private JLabel label;
    private JComponent field;
    private NodeEditorBean editorBean;
  }

  /**
   * Connects the bean to an LdapEntryNode's "LastRDN" property. Any other node or property resets
   * the bean to an empty state with no server and no object classes.
   */
  protected class LdapRDNNodeBoundBeanSupport extends NodeBoundBeanSupport {
    protected void propertyDescriptorChanged(NodePropertyDescriptor pd) {
      // Once the descriptor turns read-only, the bean is disabled.
      if (isDescReadOnly()) {
        JnbLdapRDN.this.disableForNotEditing(true);
      }
    }

    protected void resetComponent() {
      JnbLdapRDN.this.setLdapServerSupport(null);
      JnbLdapRDN.this.setObjectClasses(null);
      JnbLdapRDN.this.setRDN(null);
    }

    protected void updateComponent(Node node, String nodePropName) throws Exception {
      if (node instanceof LdapEntryNode && nodePropName.equals("LastRDN")) {
        LdapEntryNode entryNode = (LdapEntryNode) node;
        JnbLdapRDN.this.setLdapServerSupport(entryNode.getLdapServerSupport());
        // The server and object classes are set before the RDN, because setRDN depends on them for
        // the schema lookup and the name-form key.
        JnbLdapRDN.this.setObjectClasses(LdapUtil.getAttributeValues(entryNode.getLDAPEntry(), "objectClass"));
        String lastRDN = entryNode.getLastRDN();
        JnbLdapRDN.this.setRDN(lastRDN);
      }
      else {
        JnbLdapRDN.this.setLdapServerSupport(null);
        JnbLdapRDN.this.setObjectClasses(null);
        JnbLdapRDN.this.setRDN(null);
      }
    }

    protected void updateNode(Node node, String nodePropName) throws Exception {
      if (!JnbLdapRDN.this.m_nodeUpdateEnabled) {
        return;
      }
      if (node instanceof LdapEntryNode && nodePropName.equals("LastRDN")) {
         // Writes the composed RDN back to the entry node; the early return above keeps this out
         // of row rebuilds.
         String newRDN = JnbLdapRDN.this.getRDN();
        ((LdapEntryNode) node).setLastRDN(newRDN);
        // In raw mode the typed text is parsed again, so the rows match it when raw mode is
        // switched off.
        if (JnbLdapRDN.this.isRawMode()) {
          JnbLdapRDN.this.updateAttributeInfos(JnbLdapRDN.this.getRDN());
        }
      }
    }
  }

  private class RDNTextField extends JnbTextField {
    public RDNTextField() {
    }

    @Override
    protected void textChanged() {
      super.textChanged();
      updateError();
    }

    private void updateError() {
      // Error slot 2 is set only while the field is editable, enabled and visible and its trimmed
      // text is not a valid RDN.
      getNodeBoundBeanSupport().setError(2, isEditable() && isEnabled() && isVisible() && !RDN.isRDN(getText().trim()));
    }
  }

  private class AddAttributeAction extends SystemAction {
    public AddAttributeAction() {
      initFromBundle("JnbLdapRDN.AddAttributeAction"); //$NON-NLS-1$
    }

    /**
     * Prompts for an attribute type in an editable combo. On OK with a non-blank name it remembers
     * the choice, adds a row, writes the RDN to the node, focuses the new editor and announces the
     * changed types.
     */
    public void actionPerformed(ActionEvent e) {
      Window owner = getSourceWindow(e);
      ResourceBundle bundle = BundleUtil.getBundle(JnbLdapRDN.class);
      String title = bundle.getString("JnbLdapRDN.addAttributeDialog.title"); //$NON-NLS-1$
      JPanel panel = new JPanel(new GridBagLayout());
      JxLabel label = new JxLabel();
      final JxComboBox attrCombo = new JxComboBox();
      label.setLabelFor(attrCombo.getEditor().getEditorComponent());
      label.setTextWithMnemonic(bundle.getString("JnbLdapRDN.addAttributeDialog.label.text")); //$NON-NLS-1$
      panel.add(label, JBaseDialog.newLabelConstraints(0, 0));
      attrCombo.setEditable(true);
      attrCombo.setMandatory(true);
      attrCombo.setMaximumRowCount(16);
      initAttrCombo(attrCombo);
      panel.add(attrCombo, JBaseDialog.newFieldConstraints(1, 0));
      int result = JMessageBox.showOptionDialog(owner, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
      if (result == JOptionPane.OK_OPTION) {
        String attrName = (String) attrCombo.getEditor().getItem();
        if (attrName != null && attrName.trim().length() > 0) {
          m_settings.setString("LastRdnAttrAdd", attrName); //$NON-NLS-1$
          m_settings.flush();
          addAttribute(attrName);
          getNodeBoundBeanSupport().callUpdateNode();
          AttributeInfo attributeInfo = getAttributeInfo(getAttributeInfoCount() - 1);
          attributeInfo.field.requestFocus();
          JnbLdapRDN.this.firePropertyChange(PROP_RDN_TYPES, null, null);
        }
      }
    }

    /**
     * Offers the required and optional attributes of the known object classes, or all schema
     * attribute names when no object classes are set, filtered through canAddAttr. Without a
     * schema the combo keeps its model and nothing is preselected.
     */
    private void initAttrCombo(JComboBox attrCombo) {
      Vector attrs = new Vector();
      LdapServerSupport lss = getLdapServerSupport();
      if (lss != null && lss.getLDAPSchema() != null) {
        LDAPSchema schema = lss.getLDAPSchema();
        if (m_objectClasses != null) {
          for (int i = 0; i < m_objectClasses.length; i++) {
            LDAPObjectClassSchema oc = schema.getObjectClass(m_objectClasses[i]);
            if (oc != null) {
              addAttrs(attrs, oc.getRequiredAttributes());
              addAttrs(attrs, oc.getOptionalAttributes());
            }
          }
        }
        else {
          addAttrs(attrs, LdapUtil.getSchemaAttributeNames(schema));
        }
        attrCombo.setModel(new SortedComboBoxModel(attrs));
      }
      String selAttr = m_settings.getString("LastRdnAttrAdd"); //$NON-NLS-1$
      // The last added attribute is preselected only if it is still in the offered list.
      if (selAttr != null && !attrs.contains(selAttr)) {
        selAttr = null;
      }
      attrCombo.setSelectedItem(selAttr);
    }

    private void addAttrs(Vector attrs, Collection<String> attrNames) {
      for (String attrName: attrNames) {
        if (!attrs.contains(attrName) && canAddAttr(attrName)) {
          attrs.add(attrName);
        }
      }
    }

    private void addAttrs(Vector attrs, Enumeration attrNames) {
      while (attrNames.hasMoreElements()) {
        String attrName = (String) attrNames.nextElement();
        if (!attrs.contains(attrName) && canAddAttr(attrName)) {
          attrs.add(attrName);
        }
      }
    }
  }

  private class RemoveAttributeAction extends SystemAction {
    private String ldapName;
    public RemoveAttributeAction(String ldapName) {
      this.ldapName = ldapName;
      initFromBundle("JnbLdapRDN.RemoveAttributeAction"); //$NON-NLS-1$
      // The bundle name is a pattern that receives the attribute type as its argument.
      String name = MessageFormat.format(getName(), new Object[] {
          ldapName
      });
      putValue(Action.NAME, name);
    }

    public void actionPerformed(ActionEvent e) {
      Window owner = getSourceWindow(e);
      String msg = BundleUtil.getFormatedString(JnbLdapRDN.class, "JnbLdapRDN.removeAttribute", //$NON-NLS-1$
          new Object[] {
              ldapName
          });
      int result = JMessageBox.showConfirmDialog(owner, msg, null, JOptionPane.YES_NO_OPTION);
      if (result == JOptionPane.YES_OPTION) {
        removeAttribute(ldapName);
        getNodeBoundBeanSupport().callUpdateNode();
        JnbLdapRDN.this.firePropertyChange(PROP_RDN_TYPES, null, null);
      }
    }
  }

  private class SaveNameFormAction extends SystemAction {
    public SaveNameFormAction() {
      initFromBundle("JnbLdapRDN.SaveNameFormAction"); //$NON-NLS-1$
    }

    /**
     * After confirmation, stores the current row types as the name form for this object-class
     * combination; updateAttributeInfos uses it later for new, empty RDNs.
     */
    public void actionPerformed(ActionEvent e) {
      Window owner = getSourceWindow(e);
      String nameForm = getNameForm();
      String msg = BundleUtil.getFormatedString(JnbLdapRDN.class, "JnbLdapRDN.SaveNameFormAction.saveQuestion",
          new Object[] {
              nameForm,
              String.join(", ", m_objectClasses != null ? m_objectClasses : new String [0])
          });
      int result = JMessageBox.showConfirmDialog(owner, msg, null, JOptionPane.YES_NO_OPTION);
      if (result == JOptionPane.YES_OPTION) {
        m_settings.setString(m_nameFormKey, nameForm);
        m_settings.flush();
      }
    }
  }

  private class RawModeAction extends BooleanStateAction {
    public RawModeAction() {
      initFromBundle("JnbLdapRDN.RawModeAction"); //$NON-NLS-1$
      // The initial mode comes from the user's stored setting, which defaults to false.
      setBooleanState(m_settings.getBoolean("LdapRDNrawMode", false));
    }

    public void actionPerformed(ActionEvent e) {
      // Flips the mode through setRawMode so that the RDN carries over, then saves the new state.
      setRawMode(!getBooleanState());
      m_settings.setBoolean("LdapRDNrawMode", getBooleanState(), false);
      m_settings.flush();
    }
  }
}
