/*
 * Shows and edits an LDAP policy in a dialog built on JBaseScrollableDialog, with a
 * JLdapPolicyPanel as its only content. newDialog finds the owning window and chooses the Dialog
 * or Frame constructor. initComponents creates the panel, lays it out, keeps just OK and Cancel
 * and sizes the window from the screen. The policy setters and getter forward to the panel, so it
 * must already exist. A subclass whose initComponents builds its own panel has to override these
 * accessors too, because they use the private field declared here.
 */
package siemens.DirXjdiscover.api.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapPolicy;
import siemens.DirXjdiscover.api.swing.JBaseScrollableDialog;
import siemens.DirXjdiscover.api.swing.JLdapPolicyPanel;
import siemens.DirXjdiscover.api.swing.JxTable;
import siemens.DirXjdiscover.api.swing.table.TableSorter;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * This Dialog can be used to configure/show the properties of a LdapPolicy
 * object.
 */
@SuppressWarnings("serial")
public class LdapPolicyPropertiesDialog extends JBaseScrollableDialog {

  /**
   * Created only in initComponents; setLdapServerSupport, setLdapPolicy and disable dereference
   * it, so calling them earlier throws NullPointerException.
   */
  private JLdapPolicyPanel ldapPolicyBean;
  private TableSorter propertyTableSorter;
  private JxTable propertyTable;
  private CertPropertyTableModel propertyTableModel;
  private JTextArea propertyTextArea;
  
  /**
   * Creates a new LdapPolicyPropertiesDialog for the given parent component.
   * 
   * @param  owner    the parent component of the newly created dialog
   * @return the new LdapPolicyPropertiesDialog
   */
  
  public static LdapPolicyPropertiesDialog newDialog(Component owner) {
    LdapPolicyPropertiesDialog dlg = null;
    // Null and Window owners are kept as they are; any other component is swapped for its
    // enclosing window, or null when it has none.
    owner = owner == null || owner instanceof Window ? owner : 
      SwingUtilities.windowForComponent(owner);
    
    if (owner instanceof Dialog) {
      dlg = new LdapPolicyPropertiesDialog((Dialog)owner);
    }
    else {
      // Non-Dialog owners, null included, are cast to Frame; a Window that is neither a Dialog nor
      // a Frame fails this cast.
      dlg = new LdapPolicyPropertiesDialog((Frame)owner);
    }
    
    return dlg;
  }
  
  /**
   * Creates new LdapPolicyPropertiesDialog.
   *
   * @param owner the parent frame
   */
  public LdapPolicyPropertiesDialog(Frame owner) {
    super(owner, true);
  }

  /**
   * Creates new LdapPolicyPropertiesDialog.
   *
   * @param owner the parent dialog
   */
  public LdapPolicyPropertiesDialog(Dialog owner) {
    super(owner, true);
  }
  
  public void setLdapServerSupport(LdapServerSupport lss) {
    ldapPolicyBean.setLdapServerSupport(lss);
  }

  public void setLdapPolicy(LdapPolicy policy) {
    // Null is skipped, leaving the panel's previous policy in place.
    if (policy != null) {
      ldapPolicyBean.setLdapPolicy(policy);
    }
  }
  
  public LdapPolicy getLdapPolicy() {
    // Returns null instead of failing when the panel has not been created yet.
    if (ldapPolicyBean != null) {
      return ldapPolicyBean.getLdapPolicy();
    }
    else {
      return null;
    } // end of else
  }
  
  /**
   * disable all user input
   */
  @Override
  public void disable() {
    ldapPolicyBean.setEnabled(false);
    cancelButton.setEnabled(false);
    // Cancel is disabled and hidden but OK is not, so the dialog can still be dismissed after
    // input is turned off.
    cancelButton.setVisible(false);
  }

  @Override
  protected void initComponents() {
    ResourceBundle bundle = BundleUtil.getBundle(LdapPolicyPropertiesDialog.class);
    
    ldapPolicyBean = new JLdapPolicyPanel();
    propertyTableModel = new CertPropertyTableModel();
    propertyTable = new JxTable();
    propertyTableSorter = new TableSorter(propertyTable, propertyTableModel);
    propertyTextArea = new JTextArea();


    // A single growing column and a single preferred-height row make the panel the only cell and
    // let it fill the width.
    FormLayout componentLayout = new FormLayout("fill:pref:grow", "pref");
    contentPanel.setLayout(componentLayout);
    
    contentPanel.add(ldapPolicyBean, new CellConstraints());
    ldapPolicyBean.setEnabled(true);

    // The title is fixed, non-localized text with a leading space.
    setTitle(" Ldap User Policy Properties");
    
    // Bottom button bar
    
    buttonPanel.removeAll();
    // removeAll runs first, so the bar ends up holding exactly OK and then Cancel.
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    
    // setting dimension
    Dimension dim = getPreferredSize();
    // these values mean set the dialog size to x % of the desktop size
    int factorx = 40;
    int factory = 90;
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int width = screenSize.width * factorx / 100;
    // Integer arithmetic truncates: a 1920 by 1080 screen yields 768 by 972 pixels, and a
    // 1366-pixel width yields 546.
    int height = screenSize.height * factory / 100;
    setPreferredSize(new Dimension(width, height));
    
  }
  

  /**
   * Performs whatever is necessary for this dialog to be closed with "OK".
   */
  @Override
  protected void okButtonActionPerformed(ActionEvent evt) {
    // Closing with code 1 is all OK does; the policy stays readable from the panel through
    // getLdapPolicy.
    doClose(1);
  }
  
  
  /**
   * This class serves as a TableModel for the detailed view in this dialog.
   */
  
  private static class CertPropertyTableModel extends DefaultTableModel {
    /**
     * Parallel lists indexed by row. Keep them the same length, because getRowCount counts only
     * fieldName while getValueAt reads the others at the same index.
     */
    private ArrayList<String> fieldName = new ArrayList<String>();
    private ArrayList<Object> fieldValue = new ArrayList<Object>();
    private ArrayList<String> fieldOID = new ArrayList<String>();
    private ResourceBundle bundle = 
      BundleUtil.getBundle(LdapPolicyPropertiesDialog.class);
    private HashMap<String, String> oid2name = new HashMap<String,String>();
    
    /**
     * Builds the OID-to-name table that getNameFromOID consults.
     */
    private CertPropertyTableModel() {
      oid2name.put("2.5.29.14", "Subject Key Identifier");
      oid2name.put("2.5.29.15", "Key Usage");
      oid2name.put("2.5.29.16", "Private Key Usage");
      oid2name.put("2.5.29.17", "Subject Alternative Name");
      oid2name.put("2.5.29.18", "Issuer Alternative Name");
      oid2name.put("2.5.29.19", "Basic Constraints"); 
      oid2name.put("2.5.29.30", "Name Constraints");
      oid2name.put("2.5.29.31", "CRL Distribution Points");
      oid2name.put("2.5.29.32", "Certificate Policies");
      oid2name.put("2.5.29.33", "Policy Mappings");
      oid2name.put("2.5.29.35", "Authority Key Identifier");
      oid2name.put("2.5.29.36", "Policy Constraints");
      oid2name.put("2.5.29.37", "Extended key usage");
      oid2name.put("1.3.6.1.5.5.7.1.1", "Authority Info Access");
    }
    
    @Override
    public int getRowCount() {
      // A null name list counts as zero rows.
      return null != fieldName ? fieldName.size() : 0;
    }
    
    @Override
    public int getColumnCount() {
      return 2;
    }
    
    @Override
    public String getColumnName(int columnIndex) {
      String name = null;
      
      switch (columnIndex) {
        
        case 0:
          // Headers are looked up in the bundle by key; column indexes other than 0 and 1 get a
          // null header.
          name = BundleUtil.getString(bundle, "X509CertPropertiesDialog.certDetails.header.fieldname");
          break;
        case 1:
          name = BundleUtil.getString(bundle, "X509CertPropertiesDialog.certDetails.header.fieldvalue");
          break;
      }
      
      return name; 
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      Object value = null;
      
      switch (columnIndex) {
        
        // Column 0 returns the field name and column 1 the value for the same row; an out-of-range
        // row throws IndexOutOfBoundsException from the list.
        case 0:
          value = fieldName.get(rowIndex);
          break;
        case 1:
          value = fieldValue.get(rowIndex);
          break;
        case 10:
          value = fieldName.get(rowIndex);
          String oid = fieldOID.get(rowIndex);
          if (null != oid) {
            value = value.toString() + " (" + oid + ")";
          }
          break;
        case 11:
          value = fieldValue.get(rowIndex);
          break;
      }
      
      return value;
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }
    
    /**
     * The buffer is sized at two characters per byte and each byte's lowercase pair is appended,
     * so {0x01, 0x7F} becomes "017f".
     */
    private String bytes2Hex(byte[] bytes) {
      StringBuffer ret = new StringBuffer(bytes.length*2);
      
      for (int i=0; i < bytes.length; i++) {
        ret.append(byte2Hex(bytes[i]));
      }
      
      return ret.toString();
    }
    
    private String byte2Hex(byte b) {
      char[] array = null;
      
      char[] hexDigit = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
      
      // The 0xff mask maps a signed byte into 0..255. For example, (byte) 0x80 is -128, becomes
      // 128 and prints as "80"; the shift selects the high nibble.
      int i = (int)b & 0xff;
      
      array = new char[] {
        hexDigit[i >> 4 & 0xf], hexDigit[i & 0xf] };
      
      return new String(array);
    }
    
    private String getNameFromOID(String oid) {
      Object name = oid2name.get(oid);
      
      // Falls back to the OID string when the map has no entry, so unknown OIDs still show
      // something readable.
      return null != name ? name.toString() : oid;
    }
    
    private String bytes2HexSplit(byte[] in, int wordlength) {
      String hex = bytes2Hex(in);
      
      StringBuffer buff = new StringBuffer();
      
      for (int i=0; i < hex.length(); i++) {
        buff.append(hex.charAt(i));
        
        // Adds a space after each full group of wordlength characters, so "017f" with wordlength 2
        // becomes "01 7f "; a wordlength of zero makes the modulo throw ArithmeticException.
        if ((i+1) % wordlength == 0) {
          buff.append(" ");
        }
      }
      
      return buff.toString();
    }
  }

}
