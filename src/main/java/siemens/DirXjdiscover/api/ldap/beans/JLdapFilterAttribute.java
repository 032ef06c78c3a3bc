/*
 * Lets the user pick an LDAP filter attribute from the set offered by the currently selected
 * object class, and reports each change as a "selectedAttribute" property change. When a
 * "selectedFilterObjectClass" change arrives, the current pick is saved under the old class name
 * in ocl2attr, the combo is refilled, and then the remembered, the default or the first attribute
 * is selected. An LdapAnyFilterAttribute in the set is never listed; instead it makes the combo
 * editable, so typed text that matches no listed name is returned through it. Listed attributes
 * are wrapped in Item, so the combo compares entries by attribute equality and shows their display
 * names.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Component;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.ComboBoxEditor;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

import siemens.DirXjdiscover.api.ldap.filter.LdapAnyFilterAttribute;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterAttribute;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterObjectClass;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterType;
import siemens.DirXjdiscover.api.ldap.filter.LdapSimpleFilterAttribute;
import siemens.DirXjdiscover.api.swing.DisplayNameComparator;
import siemens.DirXjdiscover.api.swing.DisplayNameListCellRenderer;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.swing.SortedComboBoxModel;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.Utilities;

public class JLdapFilterAttribute extends JButtonContainer implements PropertyChangeListener {

    public static final String PROP_SELECTED_ATTRIBUTE = "selectedAttribute";

    private final JxComboBox attrCombo;
    /**
     * Sorts and renders entries by display name: attributes use getDisplayName, and other objects,
     * such as typed strings in editable mode, use toString; null stays null.
     */
    private final DisplayNameComparator attributeComparator = new DisplayNameComparator() {
        @Override
        public String getDisplayName(Object obj) {
            if (obj instanceof LdapFilterAttribute) {
                return ((LdapFilterAttribute) obj).getDisplayName();
            } else {
                return obj != null ? obj.toString() : null;
            }
        }
    };

    /**
     * When non-null the combo is editable and this object carries the typed name; it is never put
     * into the combo items.
     */
    private LdapAnyFilterAttribute anyFilterAttribute;
    /**
     * Maps an object class name to the attribute name last selected under it, so switching back to
     * that class restores the pick.
     */
    private final HashMap<String, String> ocl2attr;
    /**
     * Name of the class whose attributes are shown; updateOcl2Attr clears it once the pick is
     * saved.
     */
    private String oclName;

    public JLdapFilterAttribute() {
        this.attrCombo = new JxComboBox();
        this.ocl2attr = new HashMap<>();
        initComponents();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("selectedFilterObjectClass".equals(evt.getPropertyName())) {
            // Must run before the model is replaced, since setFilterAttributesImpl installs a new
            // model and the old pick would be lost; it also clears oclName, so a value that is not
            // a class leaves no class name set.
            updateOcl2Attr();
            if (evt.getNewValue() instanceof LdapFilterObjectClass) {
                LdapFilterObjectClass ocl = (LdapFilterObjectClass) evt.getNewValue();
                final LdapFilterAttribute[] filterAttributes = ocl.getFilterAttributes();
                this.oclName = ocl.getName();
                if (filterAttributes == null) {
                    removeAllFilterAttributes();
                } else {
                    setFilterAttributesImpl(filterAttributes);
                    // restore previously selected attribute of the same class
                    String attrName = ocl2attr.get(oclName);
                    if (attrName != null) {
                        // Selecting by name falls back to the any attribute, or adds a simple
                        // attribute, when the saved name is no longer listed.
                        setSelectedFilterAttribute(attrName);
                    } else {
                        LdapFilterAttribute defaultFA = ocl.getDefaultFilterAttribute();
                        if (defaultFA != null) {
                            setSelectedFilterAttribute(defaultFA);
                        } else if (attrCombo.getItemCount() > 0) {
                            attrCombo.setSelectedIndex(0);
                        }
                    }
                }
            } else {
                removeAllFilterAttributes();
            }
        }
    }

    /**
     * The last LdapAnyFilterAttribute found becomes anyFilterAttribute and all others go into a
     * new sorted model; unlike addFilterAttribute, no isOk check is made here.
     */
    private void setFilterAttributesImpl(LdapFilterAttribute[] filterAttributes) {
        anyFilterAttribute = null;
        final ArrayList<Item> items = new ArrayList<>(filterAttributes.length);
        for (LdapFilterAttribute fa : filterAttributes) {
            if (fa instanceof LdapAnyFilterAttribute) {
                anyFilterAttribute = (LdapAnyFilterAttribute) fa;
            } else {
                items.add(new Item(fa));
            }
        }
        updateEditable();
        attrCombo.setModel(new SortedComboBoxModel(items.toArray(), attributeComparator));
    }

    public void addFilterAttribute(LdapFilterAttribute filterAttribute) {
        // Only attributes with a non-empty name and at least one filter type are accepted; others
        // are logged and dropped. An any attribute replaces the previous one and switches
        // editability instead of being listed.
        if (isOk(filterAttribute)) {
            if (filterAttribute instanceof LdapAnyFilterAttribute) {
                anyFilterAttribute = (LdapAnyFilterAttribute) filterAttribute;
                updateEditable();
            } else {
                attrCombo.addItem(new Item(filterAttribute));
            }
        } else {
            ErrorLogger.error("Invalid attribute definition: " + (filterAttribute == null ? "null" : filterAttribute.getName()));
        }
    }

    public void removeFilterAttribute(LdapFilterAttribute filterAttribute) {
        if (filterAttribute instanceof LdapAnyFilterAttribute) {
            anyFilterAttribute = null;
            updateEditable();
        } else {
            // Works with a fresh wrapper because Item.equals compares the wrapped attributes.
            attrCombo.removeItem(new Item(filterAttribute));
        }
    }

    public void removeAllFilterAttributes() {
        attrCombo.removeAllItems();
        anyFilterAttribute = null;
        updateEditable();
    }

    /**
     * Listed attributes come in combo order, with the any attribute appended last; three items
     * plus an any attribute give length 4 with it at index 3.
     */
    public LdapFilterAttribute[] getFilterAttributes() {
        final int count = attrCombo.getItemCount();
        final LdapFilterAttribute[] filterAttributes = new LdapFilterAttribute[count + (anyFilterAttribute != null ? 1 : 0)];
        for (int i = 0; i < count; i++) {
            filterAttributes[i] = getFilterAttributeAt(i);
        }
        if (anyFilterAttribute != null) {
            filterAttributes[filterAttributes.length - 1] = anyFilterAttribute;
        }
        return filterAttributes;
    }

    public void setFilterAttributes(LdapFilterAttribute[] filterAttributes) {
        // Null clears without firing an event; otherwise the new selection is reported.
        if (filterAttributes == null) {
            removeAllFilterAttributes();
        } else {
            setFilterAttributesImpl(filterAttributes);
            firePropertyChangeEvent();
        }
    }

    public LdapFilterAttribute getSelectedFilterAttribute() {
        // In editable mode this is the editor's text, so a String is resolved: a listed name
        // (case-insensitive) gives that attribute, otherwise the any attribute gets the text as
        // its LDAP name and is returned. The returned any attribute is the shared instance,
        // changed on each call. A String with neither, or no selection, gives null.
        final Object selectedItem = getSelectedItem();
        if (selectedItem instanceof Item) {
            return ((Item) selectedItem).filterAttribute;
        } else if (selectedItem instanceof String) {
            final int index = findFilterAttribute((String) selectedItem);
            if (index >= 0) {
                return getFilterAttributeAt(index);
            } else if (anyFilterAttribute != null) {
                anyFilterAttribute.setLdapName((String) selectedItem);
                return anyFilterAttribute;
            }
        }
        return null;
    }

    public void setSelectedFilterAttribute(LdapFilterAttribute filterAttribute) {
        // The any attribute has no Item in the list, so it is selected as its current LDAP name
        // text.
        if (filterAttribute instanceof LdapAnyFilterAttribute && anyFilterAttribute != null) {
            attrCombo.setSelectedItem(anyFilterAttribute.getLdapName());
        } else {
            attrCombo.setSelectedItem(new Item(filterAttribute));
        }
    }

    public void setSelectedFilterAttribute(String name) {
        if (setSelectedFilterAttributeStrict(name)) {
            // well in fact an already existing attribute has been set
        } else if (anyFilterAttribute != null) {
            // simply set the unknown attribute which triggers property change too
            attrCombo.setSelectedItem(name);
        } else {
            // automatically add unknown attributes
            final Item newItem = new Item(new LdapSimpleFilterAttribute(name));
            attrCombo.addItem(newItem);
            attrCombo.setSelectedItem(newItem);
        }
    }

    public boolean setSelectedFilterAttributeStrict(String name) {
        // Null counts as success but leaves the selection unchanged; otherwise the first
        // case-insensitive name match is selected.
        if (name == null) {
            return true;        // make this a success to make the following code easier
        }
        final int index = findFilterAttribute(name);
        if (index >= 0) {
            attrCombo.setSelectedIndex(index);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        attrCombo.setEnabled(enabled);
    }

    private Object getSelectedItem() {
        // In an editable combo the typed text may not be committed yet, so the editor's item is
        // read instead of the selected item.
        return attrCombo.isEditable() ? attrCombo.getEditor().getItem() : attrCombo.getSelectedItem();
    }

    private LdapFilterAttribute getFilterAttributeAt(int index) {
        // Every model entry is an Item, since the any attribute is never added.
        return ((Item) attrCombo.getItemAt(index)).filterAttribute;
    }

    /**
     * Linear search for the first case-insensitive match on getName; name must not be null.
     */
    private int findFilterAttribute(String name) {
        for (int i = 0; i < attrCombo.getItemCount(); i++) {
            final LdapFilterAttribute filterAttribute = getFilterAttributeAt(i);
            if (name.equalsIgnoreCase(filterAttribute.getName())) {
                return i;
            }
        }
        return -1;
    }

    private void firePropertyChangeEvent() {
        // The old value is always null, so each call reports the current selection rather than a
        // difference.
        firePropertyChange(PROP_SELECTED_ATTRIBUTE, null, getSelectedFilterAttribute());
    }

    private boolean isOk(LdapFilterAttribute fi) {
        if (fi == null) {
            return false;
        }
        final String name = fi.getName();
        if (name == null || name.isEmpty()) {
            return false;
        }
        final LdapFilterType[] filterTypes = fi.getFilterTypes();
        return filterTypes != null && filterTypes.length != 0;
    }

    private void initComponents() {
        attrCombo.setEnableMinimumWidth(true);
        attrCombo.setMaximumRowCount(16);
        attrCombo.setModel(new SortedComboBoxModel(attributeComparator));
        attrCombo.setRenderer(new DisplayNameListCellRenderer(attributeComparator));
        attrCombo.setMandatory(true);
        // Every action event of the combo, such as a selection or a committed edit, fires a
        // selection change.
        attrCombo.addActionListener(evt -> firePropertyChangeEvent());
        add(attrCombo);

        final Component editorComponent = attrCombo.getEditor().getEditorComponent();
        if (editorComponent instanceof JTextComponent) {
            JTextComponent editor = (JTextComponent) editorComponent;
            // Typing in the editor fires events too, not only committed actions.
            editor.getDocument().addDocumentListener(new DocumentListener() {
                // Last editor value reported; only a different value fires again.
                private Object lastItem;

                @Override
                public void insertUpdate(DocumentEvent e) {
                    fireEvent();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    fireEvent();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                }

                private void fireEvent() {
                    if (!attrCombo.isEditable()) {
                        return;
                    }
                    // Deferred to the event queue so the editor is read after the current edit has
                    // finished.
                    EventQueue.invokeLater(() -> {
                        final ComboBoxEditor editor1 = attrCombo.getEditor();
                        final Object item = editor1.getItem();
                        if (!Utilities.safeEquals(item, lastItem)) {
                            lastItem = item;
                            firePropertyChangeEvent();
                        }
                    });
                }
            });
        }

        attrCombo.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Before the list opens in editable mode, typed text matching a listed name
                // selects that Item so the list highlights it; otherwise the raw text is kept as
                // the selected item.
                if (!attrCombo.isEditable()) {
                    return;
                }
                final Object selectedItem = getSelectedItem();
                final int index = selectedItem instanceof String ? findFilterAttribute((String) selectedItem) : -1;
                if (index >= 0) {
                    attrCombo.setSelectedIndex(index);
                } else {
                    attrCombo.setSelectedItem(selectedItem);
                }
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /**
     * Saves under oclName the selected Item's name, or the typed text only when an any attribute
     * exists; with class "person" and "cn" selected it stores person to cn. Returns early when no
     * class is set.
     */
    private void updateOcl2Attr() {
        if (oclName == null) {
            // no object class selected yet
            return;
        }
        String selAttrName = null;
        final Object selectedItem = getSelectedItem();
        if (selectedItem instanceof Item) {
            selAttrName = ((Item) selectedItem).filterAttribute.getName();
        } else if (selectedItem instanceof String && anyFilterAttribute != null) {
            selAttrName = (String) selectedItem;
        }
        if (selAttrName != null) {
            ocl2attr.put(oclName, selAttrName);
        }
        oclName = null;
    }

    private void updateEditable() {
        // Editable exactly when an any attribute is present; setEditable is called only on an
        // actual change.
        final boolean editable = anyFilterAttribute != null;
        if (attrCombo.isEditable() != editable) {
            attrCombo.setEditable(editable);
        }
    }

    /**
     * Wraps an attribute so that combo equality follows the attribute's equality (null-tolerant
     * via safeEquals) and the shown text is its display name; against a non-Item, equals falls
     * back to identity.
     */
    private static class Item {
        final LdapFilterAttribute filterAttribute;

        Item(LdapFilterAttribute filterAttribute) {
            this.filterAttribute = filterAttribute;
        }

        @Override
        public int hashCode() {
            return Objects.hash(filterAttribute);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Item) {
                final Item item = (Item) obj;
                return Utilities.safeEquals(filterAttribute, item.filterAttribute);
            } else {
                return super.equals(obj);
            }
        }

        @Override
        public String toString() {
            // Needs a non-null attribute.
            return filterAttribute.getDisplayName();
        }
    }
}
