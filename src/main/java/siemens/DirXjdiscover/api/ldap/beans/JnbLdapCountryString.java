package siemens.DirXjdiscover.api.ldap.beans;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;

import siemens.DirXjdiscover.api.beans.JnbComboBox;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * A specialized JnbComboBox which displays a list of countries.
 */
public class JnbLdapCountryString extends JnbComboBox {
	/**
	 * Contains the bundle.
	 */
	private ResourceBundle bundle =
		BundleUtil.getBundle("siemens.DirXjdiscover.api.ldap.beans.countries");

	/**
	 * Contains unknown countries.
	 */
	private HashSet hsUnknownCountries;

	/**
	 * Each bundle key becomes "Name (KEY)". The TreeSet sorts the items by that text and drops
	 * identical strings.
	 */
	public JnbLdapCountryString() {
		// first fill the combo box
		// create countries read from resource bundle
		Enumeration keys = bundle.getKeys();
		StringBuffer buffer = new StringBuffer();
		// sort elements
		TreeSet set = new TreeSet();
		while (keys.hasMoreElements()) {
			// fetch short and long name
			buffer.setLength(0);
			String key = (String) keys.nextElement();
			// NONE is the text of the entry at index 0, not a country
			if ("NONE".equals(key))
				continue;
			// fetch name
			String country = BundleUtil.getString(bundle, key);
			// append
			buffer.append(country);
			// append short name
			buffer.append(" (");
			buffer.append(key);
			buffer.append(")");
			// add complete name to set
			set.add(buffer.toString());
		}
		// create model from set
		DefaultComboBoxModel model = new DefaultComboBoxModel(set.toArray());
		// append NONE string
		buffer.setLength(0);
		// The NONE entry is wrapped in parentheses like the codes, sits at index 0 and stands for
		// "no value".
		buffer.append("(");
		buffer.append(BundleUtil.getString(bundle, "NONE"));
		buffer.append(")");
		// add to top (index == 0)
		model.insertElementAt(buffer.toString(), 0);
		// set newly created model
		setModel(model);
		// define # of displayed rows
		setMaximumRowCount(16);
		// display NONE
		setSelectedIndex(0);
	}

	/**
	 * Returns the internal representation value (short country name).
	 * @return the internal representation value
	 */
	public String getLdapValue() {
		// check internal value
		if (0 == getSelectedIndex())
			// no value available  
			return null;
		// get selected item
		String selItem = (String) getSelectedItem();
		// get ldap value from item
		return getValueFromDisplayName(selItem);
	}
	/**
	 * Gets country in short form.
	 * @param selItem country in display form
	 * @return Name of the country in short form
	 */
	private static String getValueFromDisplayName(String selItem) {
		// select the short name representation of the value
		String country = null;
		// parse the value
		int begin = selItem.indexOf("(");
		// The code is the text between the first "(" and the last ")", e.g. "Germany (DE)" gives
		// "DE". Added unknown codes have no parentheses and are returned as they are.
		if (-1 != begin) {
			// extract short name
			int end = selItem.lastIndexOf(")");
			country = selItem.substring(begin + 1, end);
		} else
			country = selItem;
		return country;
	}

	/**
     * Sets the value for the component (short country name).
     * @param ldapValue the value to be displayed (internal)
     */
	public void setLdapValue(String ldapValue) {
		// first of all check value
		if (null == ldapValue || 0 == ldapValue.length())
			setSelectedIndex(0);
		else {
			// get value
			String caseIgnoreVal = ldapValue.toUpperCase();
			// init
			String selItem;
			// get country
			String country = BundleUtil.getString(bundle, caseIgnoreVal);
			// check if value is known
			if (null != country) {
				// create from short name
				StringBuffer buffer = new StringBuffer();
				// append country
				buffer.append(country);
				// append short name
				buffer.append(" (");
				// This must rebuild exactly the "Name (KEY)" format from the constructor, or
				// setSelectedItem finds no match. Input "de" is looked up as "DE".
				buffer.append(caseIgnoreVal);
				buffer.append(")");
				// item to be selected
				selItem = buffer.toString();
			}
			// unknown country
			else {
				// check if already known
				if (null == hsUnknownCountries)
					hsUnknownCountries = new HashSet();
				// An unknown code is appended once, after the sorted entries, and remembered so
				// repeated calls add no duplicate item.
				if (!hsUnknownCountries.contains(caseIgnoreVal)) {
					// remember
					hsUnknownCountries.add(caseIgnoreVal);
					addItem(caseIgnoreVal);
				}
				// set selected item
				selItem = caseIgnoreVal;
			}
			// A null or empty value selects the NONE entry at index 0 instead.
			setSelectedItem(selItem);
		}
	}

	/**
	 * @see siemens.DirXjdiscover.api.beans.JnbComboBox#createNodeBoundBeanSupport()
	 */
	protected ComboBoxNodeBoundBeanSupport createNodeBoundBeanSupport() {
		// Node values pass through setLdapValue and getLdapValue instead of the raw items.
		return new CountryStringNodeBoundBeanSupport();
	}

	/**
	 * @see siemens.DirXjdiscover.api.beans.JnbComboBox#setValue(java.lang.Object)
	 */
	public void setValue(Object value) {
		// Any object is read through its toString value as a country code.
		setLdapValue(null != value ? value.toString() : null);
	}

	/**
	 * @see siemens.DirXjdiscover.api.beans.JnbComboBox#getValue()
     */
	public Object getValue() {
		// Returns null while the NONE entry is selected.
		return getLdapValue();
	}

	/**
	 * This class supports node bound properties.
	 */
	protected class CountryStringNodeBoundBeanSupport
		extends ComboBoxNodeBoundBeanSupport {
		public CountryStringNodeBoundBeanSupport() {
			super();
		}

		/**
		 * We override the standard implementation, because our combo box always
		 * contains a value; the NONE entry at index 0 counts as empty.
		 * @see siemens.DirXjdiscover.api.beans.JnbComboBox.ComboBoxNodeBoundBeanSupport#isEmpty()
		 */
		protected boolean isEmpty() {
			// A disabled box never counts as empty, even when NONE is selected.
			return JnbLdapCountryString.this.isEnabled() && JnbLdapCountryString.this.getSelectedIndex() == 0;
		}
		/**
		 * @see siemens.DirXjdiscover.api.beans.JnbComboBox.ComboBoxNodeBoundBeanSupport#updateComponent(Node, String)
		 */
		protected void updateComponent(Node node, String nodePropName)
			throws Exception {
			// we convert the value to a string
			Object value = getPropertySingleValue(node, nodePropName);
			// The node value is converted with toString; null selects NONE.
			JnbLdapCountryString.this.setLdapValue(null != value ? value.toString() : null);
		}
		/**
		 * @see siemens.DirXjdiscover.api.beans.JnbComboBox.ComboBoxNodeBoundBeanSupport#updateNode(Node, String)
		 */
		protected void updateNode(Node node, String nodePropName)
			throws Exception {
			// We set the property always as String!!!
			String value = JnbLdapCountryString.this.getLdapValue();
			// Null is stored when NONE is selected.
			setPropertySingleValue(node, nodePropName, value);
		}
	}

}
