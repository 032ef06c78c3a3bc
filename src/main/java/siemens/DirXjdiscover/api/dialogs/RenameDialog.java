package siemens.DirXjdiscover.api.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.beans.JnbLabel;
import siemens.DirXjdiscover.api.beans.JnbTextField;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Dialog for editing a new name for some object. Name can not be empty.
 *
 */
public class RenameDialog extends JBaseDialog {
  
  /**
   * Create a modal dialog.
   * @param owner Component that creates this dialog.
   */
  public static RenameDialog newDialog(Component owner){
    owner = ownerWindowForComponent(owner);
    if (owner instanceof Dialog) {
      return new RenameDialog((Dialog) owner);
    } else {
      return new RenameDialog((Frame) owner);
    }
  }

  private JnbLabel nameLabel;
  private JnbTextField nameTextField;
  
  /**
   * Creates a modal dialog.
   * @param owner Frame for the dialog
   */
  public RenameDialog(Frame owner) {
    super(owner, true);
  }
  
  /**
   * Creates a modal dialog.
   * @param owner Dialog for the dialog
   */
  public RenameDialog(Dialog owner) {
    super(owner, true);
  }    

  /**
   * Sets the old name that will be displayed in the name entry field.
   * @param oldName old name to set
   */
  public void setOldName(String oldName) {
    nameTextField.setText(oldName);
    updateTitle(oldName);
  }
  
  /**
   * Returns the new name for the return code <code>RET_OK</code>.
   * @return the new name
   */
  public String getNewName() {
    return nameTextField.getText();
  }
  
  private void updateTitle(String oldName) {
    String title = BundleUtil.getString(RenameDialog.class, "RenameDialog.Form.title");
    setTitle(MessageFormat.format(title, new Object[]{oldName}));
  }

  // implementation of JBaseDialog
  protected void initComponents() {
    ResourceBundle bundle = BundleUtil.getBundle(RenameDialog.class);
    
    // create components
    nameLabel = new JnbLabel();
    nameTextField = new JnbTextField();
    
    updateTitle("");
    
    // layout components
    nameLabel.setLabelFor(nameTextField);
    nameLabel.setTextWithMnemonic(bundle.getString("RenameDialog.nameLabel.text"));
    contentPanel.add(nameLabel, newLabelConstraints(0, 0));
    
    nameTextField.setColumns(20);
    nameTextField.setMandatory(true);
    contentPanel.add(nameTextField, newFieldConstraints(1, 0));

    // setting help context
    setHelpCtx(new HelpCtx(RenameDialog.class));
  }
}
