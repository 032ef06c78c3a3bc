/*
 * Edits one objectClass value of a directory entry in an editable combo box. The list offers the
 * auxiliary object classes of the LDAP schema that the entry does not yet carry. setNode reads the
 * schema once and caches every auxiliary name, and setValue rebuilds the list from that cache
 * against the entry's current objectClass values. For this reason setNode must be called before
 * setValue, or the list stays empty. Enter or a list selection ends editing in the enclosing
 * table.
 */
package siemens.DirXjdiscover.api.ldap.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import netscape.ldap.LDAPObjectClassSchema;
import netscape.ldap.LDAPSchema;

import siemens.DirXjdiscover.api.ldap.LdapEntryNode;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.swing.SortedComboBoxModel;

/**
 * A value editor for objectClass property values.
 */
public class LdapObjectClassPropertyEditor extends JComponent implements NodeEditorBean {
    private JComboBox valueBox;
    private Node node;
    private NodePropertyDescriptor pd;
    /**
     * Auxiliary names the entry already has; they are kept out of the list.
     */
    private HashSet existingAuxiliaries = new HashSet();
    /**
     * Every auxiliary class name found in the schema by setNode, reused by each setValue without a
     * new schema lookup.
     */
    private ArrayList schemaAuxiliaries = new ArrayList();

    /**
     * Creates a new value editor.
     */
    public LdapObjectClassPropertyEditor() {
        this.valueBox = new JxComboBox();
        this.valueBox.setMaximumRowCount(20);
        this.valueBox.setEditable(true);
        this.valueBox.setModel(new SortedComboBoxModel());

        // editCellAt(-1, -1) first stops the table's active cell editor, which commits the value,
        // and then refuses the out-of-range cell, so editing ends without a new cell opening.
        Action stopEditingAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof Component) {
                    JTable table = (JTable) SwingUtilities.getAncestorOfClass(JTable.class, (Component) e.getSource());
                    if (table != null) {
                        table.editCellAt(-1, -1);
                    }
                }
            }
        };
        // The action is bound both to the "enterPressed" key action and to the combo box's own
        // action events, so a typed value and a picked list item each end editing.
        this.valueBox.getActionMap().put("enterPressed", stopEditingAction);
        this.valueBox.addActionListener(stopEditingAction);

        setLayout(new BorderLayout());
        add(this.valueBox, BorderLayout.CENTER);
    }

    /**
     * Return the current value.
     */
    public Object getValue() {
        // Returns the editor's text rather than the selected item, so a class name the user has
        // typed is returned even if it is not in the list.
        return this.valueBox.getEditor().getItem();
    }

    /**
     * Set the current value.
     */
    public void setValue(Object value) {
        updateExistingAuxiliariesAndValueBox();
        valueBox.setSelectedItem(null); // let's be sure that a new selection can be made
        if (null == value) {
            this.valueBox.getEditor().setItem(null);
            this.valueBox.setEnabled(true);
            return;
        }
        // An existing auxiliary is not added back to the list. Any other value, such as a
        // structural class, is added so it can be selected.
        if (!existingAuxiliaries.contains(value)) {
            this.valueBox.addItem(value);
        }
        this.valueBox.setSelectedItem(value);
        if (null != node && node instanceof LdapEntryNode) {
            LdapEntryNode ldapEntryNode = (LdapEntryNode) node;
            LDAPSchema schema = ldapEntryNode.getLdapServerSupport().getLDAPSchema();
            LDAPObjectClassSchema objectClassSchema = schema != null ? schema.getObjectClass(value.toString()) : null;

            // A class the schema does not know, or an auxiliary or abstract class, stays editable.
            // A class of another type, such as structural, is locked. When the node is not an
            // LdapEntryNode, the enabled state is left as it was.
            if (null == objectClassSchema || objectClassSchema.getType() == LDAPObjectClassSchema.AUXILIARY || objectClassSchema.getType() == LDAPObjectClassSchema.ABSTRACT) {
                this.valueBox.setEnabled(true);
            }
            else {
                this.valueBox.setEnabled(false);
            }
        }
    }

    /**
     * Returns the property descriptor (was provided by <code>setPropertyDescriptor</code>).
     * 
     * @return the property descriptor
     */
    public NodePropertyDescriptor getPropertyDescriptor() {
        return this.pd;
    }

    /**
     * Sets the property descriptor.
     */
    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        this.pd = pd;
    }

    /**
     * Returns the node that belongs to the property (was provided by <code>setNode</code>).
     * 
     * @return the node
     */
    public Node getNode() {
        return this.node;
    }

    /**
     * Sets the node, that belongs to the property.
     */
    public void setNode(Node node) {
        this.node = node;
        this.valueBox.removeAllItems();
        this.existingAuxiliaries.clear();
        this.schemaAuxiliaries.clear();
        if (null != node && node instanceof LdapEntryNode) {
            LdapEntryNode ldapEntryNode = (LdapEntryNode) node;
            // The descriptor passed in earlier is replaced by the node's own descriptor for
            // "ldap.objectClass".
            pd = ldapEntryNode.getPropertyDescriptor("ldap.objectClass");
            String[] objectClassValues = ldapEntryNode.getPropertyStringArray("ldap.objectClass");
            HashMap existingValues = new HashMap();
            if (null != objectClassValues) {
                for (String objectClassValue : objectClassValues) {
                    existingValues.put(objectClassValue, objectClassValue);
                }
            }
            LDAPSchema schema = ldapEntryNode.getLdapServerSupport().getLDAPSchema();
            if (schema != null) {
                // Only AUXILIARY classes are collected. Each one is either offered in the list or
                // recorded as already present, depending on the entry's current values.
                for (LDAPObjectClassSchema objectClassSchema : Collections.list((Enumeration<LDAPObjectClassSchema>) schema.getObjectClasses())) {
                    if (objectClassSchema.getType() == LDAPObjectClassSchema.AUXILIARY) {
                        schemaAuxiliaries.add(objectClassSchema.getName());
                        if (null == existingValues.get(objectClassSchema.getName())) {
                            this.valueBox.addItem(objectClassSchema.getName());
                        }
                        else {
                            existingAuxiliaries.add(objectClassSchema.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the focus for this editor component.
     */
    public void requestFocus() {
        this.valueBox.getEditor().getEditorComponent().requestFocus();
    }

    /**
     * Recomputes the list from the cached schema names rather than the schema, so objectClass
     * values added or removed on the node since setNode are taken into account.
     */
    private void updateExistingAuxiliariesAndValueBox() {
        this.existingAuxiliaries.clear();
        this.valueBox.removeAllItems();
        HashSet existingValues = new HashSet();
        if (this.node != null && this.node instanceof LdapEntryNode) {
            LdapEntryNode ldapEntryNode = (LdapEntryNode) node;
            String[] objectClassValues = ldapEntryNode.getPropertyStringArray("ldap.objectClass");
            if (null != objectClassValues) {
                for (int i = 0; i < objectClassValues.length; i++) {
                    existingValues.add(objectClassValues[i]);
                }
            }
        }
        Object value;
        for (int i = 0; i < this.schemaAuxiliaries.size(); i++) {
            value = this.schemaAuxiliaries.get(i);
            if (existingValues.contains(value)) {
                this.existingAuxiliaries.add(value);
            }
            else {
                this.valueBox.addItem(value);
            }
        }
    }
}
