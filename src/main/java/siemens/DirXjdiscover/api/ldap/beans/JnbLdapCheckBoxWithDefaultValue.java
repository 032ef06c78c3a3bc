/*
 * Ticks a checkbox when a value equals nodePropertyValue ignoring case, and turns the tick back
 * into either nodePropertyValue or the stored default value.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import siemens.DirXjdiscover.api.beans.JnbCheckBox;
import siemens.DirXjdiscover.api.util.Utilities;

/**
 * NodeEditorBean that display the state of a checkbox based on a value.
 */

public class JnbLdapCheckBoxWithDefaultValue extends JnbCheckBox {
  private static final long serialVersionUID = 2246438737164950620L;

  private String nodePropertyValue;
  private Object defaultValue;

  @Override
  public void setValue(Object value) {
    setStateFromValue(value);
  }
  @Override
  public Object getValue() {
    if (isSelected()) {
      return nodePropertyValue;
    }
    // An unticked box yields defaultValue, which stays null until setDefaultValue is called.
    return defaultValue;
  }
  public String getNodePropertyValue() {
    return nodePropertyValue;
  }
  public void setNodePropertyValue(String nodePropertyValue) {
    this.nodePropertyValue = nodePropertyValue;
  }
  public Object getDefaultValue() {
    return defaultValue;
  }
  public void setDefaultValue(Object defaultValue) {
    this.defaultValue = defaultValue;
    // The tick is set from the default by comparing it with the current nodePropertyValue, so
    // nodePropertyValue must be set first for that comparison to use it.
    setStateFromValue(defaultValue);
  }
  private void setStateFromValue(Object value) {
    boolean selected = false;
    selected = value instanceof String && Utilities.safeEqualsIgnoreCase((String) value, nodePropertyValue);
    setSelected(selected);
  }
}
