/*
 * Presents the properties of an LDAP group policy by putting a JLdapGroupPolicyPanel into the
 * inherited policy dialog and sending the inherited policy accessors to that panel instead of the
 * superclass one. newDialog resolves the owning window and picks the Dialog or Frame constructor.
 * initComponents builds the panel, places it alone in the content area, trims the button bar to OK
 * and Cancel and sizes the window from the screen size. The setters and disable work on the panel,
 * so initComponents must have run before them.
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
import siemens.DirXjdiscover.api.swing.JLdapGroupPolicyPanel;
import siemens.DirXjdiscover.api.swing.JxTable;
import siemens.DirXjdiscover.api.swing.table.TableSorter;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * This Dialog can be used to configure/show the properties of a
 * LdapGroupPolicy object.
 */
public class LdapGroupPolicyPropertiesDialog extends LdapPolicyPropertiesDialog {

	/**
	 * This field is separate from the superclass's private field of the same name; it is null
	 * until initComponents creates it, and the overridden accessors below read only this one.
	 */
	private JLdapGroupPolicyPanel ldapPolicyBean;
	private TableSorter propertyTableSorter;
	private JxTable propertyTable;
	private CertPropertyTableModel propertyTableModel;
	private JTextArea propertyTextArea;

	/**
	 * Creates a new LdapGroupPolicyPropertiesDialog for the given parent
	 * component.
	 * 
	 * @param owner
	 *            the parent component of the newly created dialog
	 * @return the new LdapGroupPolicyPropertiesDialog
	 */

	public static LdapGroupPolicyPropertiesDialog newDialog(Component owner) {
		LdapGroupPolicyPropertiesDialog dlg = null;
		// Normalizes the owner to a window: null and Window instances pass through, and any other
		// component is replaced by the window containing it, or null if it has none.
		owner = owner == null || owner instanceof Window ? owner : SwingUtilities.windowForComponent(owner);

		if (owner instanceof Dialog) {
			dlg = new LdapGroupPolicyPropertiesDialog((Dialog) owner);
		} else {
			// Anything that is not a Dialog, null included, is cast to Frame; the cast works for
			// null and Frame but throws ClassCastException for any other Window kind.
			dlg = new LdapGroupPolicyPropertiesDialog((Frame) owner);
		}

		return dlg;
	}

	/**
	 * Creates new LdapGroupPolicyPropertiesDialog.
	 *
	 * @param owner
	 *            the parent frame
	 */
	public LdapGroupPolicyPropertiesDialog(Frame owner) {
		super(owner);
	}

	/**
	 * Creates new LdapGroupPolicyPropertiesDialog.
	 *
	 * @param owner
	 *            the parent dialog
	 */
	public LdapGroupPolicyPropertiesDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * Overridden because the superclass version writes to its own private panel field, which this
	 * class's initComponents never fills; forwarding here reaches the panel that is actually
	 * shown.
	 */
	@Override
	public void setLdapServerSupport(LdapServerSupport lss) {
		ldapPolicyBean.setLdapServerSupport(lss);
	}

	@Override
	public void setLdapPolicy(LdapPolicy policy) {
		// A null policy is ignored, so the panel keeps whatever policy it held before.
		if (policy != null) {
			ldapPolicyBean.setLdapPolicy(policy);
		}
	}

	@Override
	public LdapPolicy getLdapPolicy() {
		// Unlike the setters this is null-checked, so asking before initComponents has run yields
		// null rather than an exception.
		if (null != ldapPolicyBean) {
			return ldapPolicyBean.getLdapPolicy();
		} else {
			return null;
		} // end of else
	}

	/**
	 * disable all user input
	 */
	@Override
	public void disable() {
		ldapPolicyBean.setEnabled(false);
		// Cancel is disabled and hidden while OK stays active, so OK remains the way to close the
		// read-only view.
		cancelButton.setEnabled(false);
		cancelButton.setVisible(false);
	}

	@Override
	protected void initComponents() {
		ResourceBundle bundle = BundleUtil.getBundle(LdapGroupPolicyPropertiesDialog.class);

		ldapPolicyBean = new JLdapGroupPolicyPanel();
		propertyTableModel = new CertPropertyTableModel();
		propertyTable = new JxTable();
		propertyTableSorter = new TableSorter(propertyTable, propertyTableModel);
		propertyTextArea = new JTextArea();

		// One column that fills and grows with the width and one row at preferred height, so the
		// panel is the only cell and stretches horizontally.
		FormLayout componentLayout = new FormLayout("fill:pref:grow", "pref");
		contentPanel.setLayout(componentLayout);

		contentPanel.add(ldapPolicyBean, new CellConstraints());
		ldapPolicyBean.setEnabled(true);

		// The title is a fixed string, not a bundle entry, so it is not localized.
		setTitle(" Ldap Group Policy Properties");

		// Bottom button bar

		buttonPanel.removeAll();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// setting dimension
		Dimension dim = getPreferredSize();
		// these values mean set the dialog size to x % of the desktop size
		int factorx = 40;
		int factory = 75;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = screenSize.width * factorx / 100;
		// Integer math truncates: a 1920 by 1080 screen gives 768 by 810 pixels (1920*40/100 and
		// 1080*75/100).
		int height = screenSize.height * factory / 100;
		setPreferredSize(new Dimension(width, height));

	}

	/**
	 * Performs whatever is necessary for this dialog to be closed with "OK".
	 */
	@Override
	protected void okButtonActionPerformed(ActionEvent evt) {
		// OK closes with code 1 and nothing else; the edited policy stays on the panel for
		// getLdapPolicy.
		doClose(1);
	}

	/**
	 * This class serves as a TableModel for the detailed view in this dialog.
	 */
	private static class CertPropertyTableModel extends DefaultTableModel {
		/**
		 * Parallel lists indexed by row: row i reads index i of each, so they must stay the same
		 * length, while fieldName alone sets the row count.
		 */
		private ArrayList<String> fieldName = new ArrayList<String>();
		private ArrayList<Object> fieldValue = new ArrayList<Object>();
		private ArrayList<String> fieldOID = new ArrayList<String>();
		private ResourceBundle bundle = BundleUtil.getBundle(LdapGroupPolicyPropertiesDialog.class);
		private HashMap<String, String> oid2name = new HashMap<String, String>();

		/**
		 * Fills the lookup table that getNameFromOID uses to turn extension OIDs into display
		 * names.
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

			// Within the two reported columns, 0 gives the field name and 1 its value; a row past
			// the list size throws IndexOutOfBoundsException.
			switch (columnIndex) {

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
		 * Two lowercase hex digits per byte with no separator, for example {0x0A, (byte) 0xFF}
		 * becomes "0aff"; an empty array gives an empty string.
		 */
		private String bytes2Hex(byte[] bytes) {
			StringBuffer ret = new StringBuffer(bytes.length * 2);

			for (int i = 0; i < bytes.length; i++) {
				ret.append(byte2Hex(bytes[i]));
			}

			return ret.toString();
		}

		private String byte2Hex(byte b) {
			char[] array = null;

			char[] hexDigit = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
					'f' };

			// Masking with 0xff undoes sign extension, so byte -1 becomes 255 and prints as "ff"
			// instead of producing a negative index.
			int i = (int) b & 0xff;

			array = new char[] { hexDigit[i >> 4 & 0xf], hexDigit[i & 0xf] };

			return new String(array);
		}

		private String getNameFromOID(String oid) {
			Object name = oid2name.get(oid);

			// Unknown OIDs fall back to the OID text itself, so "1.2.3" is returned unchanged.
			return null != name ? name.toString() : oid;
		}

		private String bytes2HexSplit(byte[] in, int wordlength) {
			String hex = bytes2Hex(in);

			StringBuffer buff = new StringBuffer();

			for (int i = 0; i < hex.length(); i++) {
				buff.append(hex.charAt(i));

				// A space follows every wordlength-th digit, trailing one included: {0x0A, (byte)
				// 0xFF, 0x10} gives "0aff 10" with wordlength 4 and "0a ff 10 " with 2; wordlength
				// 0 throws ArithmeticException.
				if ((i + 1) % wordlength == 0) {
					buff.append(" ");
				}
			}

			return buff.toString();
		}
	}

}
