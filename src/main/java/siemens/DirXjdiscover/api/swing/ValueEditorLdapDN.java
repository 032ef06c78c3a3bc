/*
 * Table cell editor for LDAP DN values that builds a fresh JnbLdapDN bean for each edit, hands it
 * the stored LdapServerSupport, and installs it before the base class creates the editor
 * component. On the PropertyEditor side, getValue reports the last bean's value; the other methods
 * return null or false or do nothing.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.JTable;

import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDN;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyCellEditor;

public class ValueEditorLdapDN extends NodePropertyCellEditor implements PropertyEditor
{
	LdapServerSupport m_lss;
	JnbLdapDN m_dn;

	public ValueEditorLdapDN(NodePropertyDescriptor pd)
	{
		super(pd);
	}
    public ValueEditorLdapDN()
    {
    }
    
	// overrides:
	public Component getTableCellEditorComponent(
		JTable table,
		Object value,
		boolean isSelected,
		int row,
		int column)
	{
		JnbLdapDN editorBean = new JnbLdapDN();
		m_dn = editorBean;
		// m_lss may still be null here if setLdapServerSupport was never given a non-null value;
		// each new bean is enabled regardless of earlier setEnabled calls.
		editorBean.setLdapServerSupport(m_lss);
		editorBean.setEnabled(true);
		setEditorBean(editorBean);
		return super.getTableCellEditorComponent(table,value,isSelected,row,column);
	}
	public void setEnabled(boolean b)
	{
		NodeEditorBean ne = getEditorBean();
		if (ne != null && ne instanceof JnbLdapDN)
			((JnbLdapDN) ne).setEnabled(b);
	}
	public void setLdapServerSupport(LdapServerSupport lss)
	{
		// A null argument keeps the previous support, yet the current bean is still handed m_lss.
		if (lss != null)
		m_lss = lss;
		NodeEditorBean ne = getEditorBean();
		if (ne != null && ne instanceof JnbLdapDN)
			((JnbLdapDN) ne).setLdapServerSupport(m_lss);
	}
	////////////////////// Interface PropertyEditor methods /////////////////////////////////////
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
	}
	public String getAsText()
	{
		return null;
	}
	public Component getCustomEditor()
	{
		return null;
	}
	public String getJavaInitializationString()
	{
		return null;
	}
	public String[] getTags()
	{
		return null;
	}
	public Object getValue()
	{
		// Before the first edit m_dn is null and null is returned; afterwards the value comes from
		// the most recently created bean.
		if(m_dn!=null)
			return m_dn.getValue();
		return null;
	}
	public boolean isPaintable()
	{
		return false;
	}
	public void paintValue(Graphics gfx, Rectangle box)
	{
	}
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
	}
	public void setAsText(String text) throws IllegalArgumentException
	{
	}
	public void setValue(Object value)
	{
	}
	public boolean supportsCustomEditor()
	{
		return false;
	}
}
