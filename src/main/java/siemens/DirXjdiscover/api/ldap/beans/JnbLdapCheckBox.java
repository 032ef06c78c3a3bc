/*
 * Maps a property value to a checkbox that is ticked when the value contains nodePropertyValue as
 * an item of a multi-valued property, or equals it ignoring case for a single-valued one. setValue
 * keeps the incoming value so that getValue can rebuild the result from the tick state instead of
 * starting from nothing.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.JnbCheckBox;
import siemens.DirXjdiscover.api.ldap.LdapUtil;
import siemens.DirXjdiscover.api.util.Utilities;

/**
 * NodeEditorBean that display the state of a checkbox.
 */
public class JnbLdapCheckBox extends JnbCheckBox {

  private String nodePropertyValue;
  private boolean multiValueProperty;
  /**
   * Last value passed to setValue or returned by getValue; getValue compares against it and edits
   * it.
   */
  private Object value;

  @Override
  public void setValue(Object value) {
    this.value = value;
    boolean selected = false;
    if (multiValueProperty) {
      selected = LdapUtil.valueContainsItem(value, nodePropertyValue);
    }
    else {
      selected = value instanceof String && Utilities.safeEqualsIgnoreCase((String) value, nodePropertyValue);
    }
    setSelected(selected);
  }
  @Override
  public Object getValue() {
    boolean selected = isSelected();
    Object newValue;
    if (this.multiValueProperty) {
      // When the tick state already agrees with the stored value, that same object is returned, so
      // nothing else in it is rewritten.
      if (selected == LdapUtil.valueContainsItem(value, nodePropertyValue)) {
        return this.value;
      }
      newValue = LdapUtil.addRemoveItemInValue(value, nodePropertyValue, selected);
    }
    else {
      // When unchecked, a single-valued property keeps a non-matching value and clears a matching one.
      newValue = selected ? nodePropertyValue
          : (value instanceof String && Utilities.safeEqualsIgnoreCase((String) value, nodePropertyValue) ? null : value);
    }
    value = newValue;
    return newValue;
  }
  public String getNodePropertyValue() {
    return nodePropertyValue;
  }
  public void setNodePropertyValue(String nodePropertyValue) {
    this.nodePropertyValue = nodePropertyValue;
  }
  public boolean isMultiValueProperty() {
    return multiValueProperty;
  }
  public void setMultiValueProperty(boolean multiValueProperty) {
    this.multiValueProperty = multiValueProperty;
  }
}
