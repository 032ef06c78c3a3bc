package siemens.DirXjdiscover.api.ldap.editors;

import java.awt.Component;

import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDN;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.NodePropertyEditorSupport;

/**
 * A table cell property editor for DN values.
 */
public class LdapDNPropertyEditor extends NodePropertyEditorSupport implements NodeEditorBean {
    /**
     * The value lives in this field. setValue writes it and getValue reads it back, so user edits
     * are what getValue returns.
     */
    private JnbLdapDN field = new JnbLdapDN();

    /**
     * Creates a new instance.
     */
    public LdapDNPropertyEditor() {
        field.setButtonSpacing(0);
    }

    /**
     * Sets the value of this property editor. Value is typically a java.lang.String value.
     * 
     * @param value
     *            the DN value
     */
    public void setValue(Object value) {
        // The field is updated before super.setValue, so anything triggered there already reads
        // the new DN; null is shown as an empty DN.
        field.setDN(value != null ? value.toString() : "");
        super.setValue(value);
    }

    /**
     * Returns the current value of this property.
     * 
     * @return the current DN value
     */
    public Object getValue() {
        return field.getDN();
    }

    /**
     * Returns <b>true</b> in order to show a custom editor component.
     * 
     * @return <b>true</b>
     */
    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * Returns the editor for this property value. The editor allows the user to edit this property.
     * 
     * @return property editor (<b>never null</b>)
     */
    public Component getCustomEditor() {
        return field;
    }

    /**
     * Return the editor component.
     * 
     * @return the editor component (<b>never null</b>)
     */
    protected JnbLdapDN getEditorField() {
        return field;
    }

    /**
     * The field gets the same node and descriptor as this editor, so both work with the same
     * context.
     */
    public void setNode(Node node) {
        super.setNode(node);
        field.setNode(node);
    }

    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        super.setPropertyDescriptor(pd);
        field.setPropertyDescriptor(pd);
    }
}
