package siemens.DirXjdiscover.api.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * This Dialog can be used to type in a name value of a node.
 */
@SuppressWarnings("serial")
public class NameDialog extends JBaseDialog {
  
  // GUI-Elements 
  private JnbLabel nameLabel;
  private JnbTextField nameTextField;
  
  /**
   * Creates a new NameDialog for the given parent component.
   * 
   * @param  owner    the parent component of the newly created dialog
   * @return the new NameDialog
   */
  public static NameDialog newDialog(Component owner) {
    // Whatever window this resolves to must be a Dialog or a Frame, otherwise the cast below
    // throws ClassCastException.
    owner = ownerWindowForComponent(owner);
    
    if (owner instanceof Dialog) {
      return new NameDialog((Dialog)owner);
    }
    else {
      return new NameDialog((Frame)owner); 
    }
  }

  /**
   * Creates new NameDialog.
   *
   * @param owner
   *            the parent frame
   */
  public NameDialog(Frame owner) {
    super(owner, true);
  }

  /**
   * Creates new NameDialog.
   *
   * @param owner
   *            the parent dialog
   */
  public NameDialog(Dialog owner) {
    super(owner, true);
  }
  
  /**
   * Gets the content of the name label field. This is normaly the translated value of 
   * the used name.
   * @return   -   the label field
   */
  public String getNameLabel() {
    return nameLabel.getText();
  }
  
  /**
   * Sets the content of the name label field.
   * @param name   -   the label text
   */
  public void setNameLabel(String name) {
    nameLabel.setText(name);
  }
  
  /**
   * Gets the content of the textfield for the name. This is the name of 
   * the node you want to set.
   * @return   -   the text of the field
   */
  public String getNameValue() {
    return nameTextField.getText();
  }
  
  /**
   * Sets the content of the textfield for the name.
   * @param name   -   the name value
   */
  public void setNameValue(String name) {
    nameTextField.setText(name);
  }
  
  /**
   * Sets the content of the textfield with the given String.
   * @deprecated Use setNameValue(String name) instead.
   * @param name   -   the name value
   */
  @Deprecated
  public void setNameString(String name) {
    // Same effect as setNameValue and kept only for older callers.
    nameTextField.setText(name);
  }
  
  /**
   * Gets the content of the textfield for the name.
   * @deprecated Use getNameValue() instead.
   * @return   -   the text of the field
   */
  @Deprecated
  public String getNameString() {
    return nameTextField.getText();
  }
  
  @Override
  protected void initComponents() {
    ResourceBundle bundle = BundleUtil.getBundle(NameDialog.class);
    
    nameLabel = new JnbLabel();
    nameTextField = new JnbTextField();

    // Linking the label to the field first lets the mnemonic set on the next line move focus into
    // the text field.
    nameLabel.setLabelFor(nameTextField);
    // ResourceBundle.getString throws MissingResourceException if this key is absent from the
    // bundle.
    nameLabel.setTextWithMnemonic(bundle.getString("NameDialog.nameLabel.text"));
    contentPanel.add(nameLabel, newLabelConstraints(0, 0));

    // Sets the field's preferred width in columns and does not limit how many characters can be
    // typed.
    nameTextField.setColumns(20);
    nameTextField.setMandatory(true);
    contentPanel.add(nameTextField, newFieldConstraints(1, 0));
    
    // Help
    setHelpCtx(new HelpCtx(NameDialog.class));
    
  }
  
}
