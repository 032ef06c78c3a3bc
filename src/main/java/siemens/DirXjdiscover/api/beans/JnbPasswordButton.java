/*
 * Provides a button that edits a password-valued node property. Clicking it opens a modal dialog
 * that asks for the new password twice and, if the dialog closes with OK, keeps the entry as the
 * bean's value. The value is held as a string in strPassword, shared by the button, the dialog
 * callback and the inner support class. That support class copies a single property value from the
 * node into strPassword and writes strPassword back to the node, converting between the property's
 * object form and the string. Byte array values passed to setValue are decoded as UTF-8 text.
 */
package siemens.DirXjdiscover.api.beans;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Button that serves at handling a password.
 */

public class JnbPasswordButton extends JxButton implements NodeBoundBean,
      NodeEditorBean, DisableWhenNotEditing {
   /**
    * Created in the constructor by createNodeBoundBeanSupport, which subclasses may override to
    * supply their own support.
    */
   private PasswordButtonNodeBoundBeanSupport nbSupport;
   private boolean disableWhenNotEditing = true;
   /**
    * Null until a value is set or a password is confirmed, and again after resetComponent or a
    * failed byte decode.
    */
   private String strPassword = null;
   
   /**
    * Shared by the button and the static dialog class for all their texts.
    */
   private static ResourceBundle bundle = 
      BundleUtil.getBundle(JnbPasswordButton.class);

   /**
    * Constructs a JnbPasswordButton.
    */
   public JnbPasswordButton() {
      setTextWithMnemonic(bundle.getString("JnbPasswordButton.btnChange.text"));
      // Every click runs changePassword; the stored value changes only when the dialog is
      // confirmed.
      addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            changePassword();
         }
      });      
      // Calls an overridable method from the constructor, so an override runs before the
      // subclass's own field initialisers.
      nbSupport = createNodeBoundBeanSupport();
   }

   /**
    * Returns the node of the Jx bean.
    */
   public Node getNode() {
      return nbSupport.getNode();
   }

   /**
    * Sets the node of the Jx bean.
    */
   public void setNode(Node node) {
      nbSupport.setNode(node);
   }

   /**
    * Returns the name of the property located by this Jx bean.
    */
   public String getNodePropertyName() {
      return nbSupport.getNodePropertyName();
   }

   /**
    * Specifies the name of the property located by the Jx bean.
    */
   public void setNodePropertyName(String nodePropertyName) {
      nbSupport.setNodePropertyName(nodePropertyName);
   }

   /**
    * Returns the current value of the component.
    */
   public Object getValue() {
      // Returns the plain-text password, or null.
      return strPassword;
   }

   /**
    * Updates the Swing component.
    */
   public void setValue(Object value) {
      // Byte arrays are read as UTF-8 text, e.g. bytes 0x61 0x62 give "ab"; any other value goes
      // through the support's string conversion.
      if ( value instanceof byte[]) {
         try {
            strPassword = new String((byte[])value, "UTF8");
         }
         catch ( Exception ex ) {
            // A decoding failure leaves no password rather than a partial one.
            strPassword = null;
         }
      }
      else
         strPassword = nbSupport.getValueAsString(value);
   }

   /**
    * Returns the property descriptor of the property attached to the
    * Jx bean.
    */
   public NodePropertyDescriptor getPropertyDescriptor() {
      return nbSupport.getPropertyDescriptor();
   }

   public void setPropertyDescriptor(
         NodePropertyDescriptor nodePropertyDescriptor) {
      nbSupport.setPropertyDescriptor(nodePropertyDescriptor);
   }

   public void disableForNotEditing(boolean disable) {
      // Disabling for non-editing mode simply turns the button off, so the dialog cannot be
      // opened.
      setEnabled(!disable);
   }

   public boolean getDisableWhenNotEditing() {
      return disableWhenNotEditing;
   }

   public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
      this.disableWhenNotEditing = disableWhenNotEditing;
   }

 //___________________________________________________________Protected

   protected PasswordButtonNodeBoundBeanSupport createNodeBoundBeanSupport() {
      // Hook for subclasses; called once from the constructor.
      return new PasswordButtonNodeBoundBeanSupport();
   }

 //___________________________________________________________PasswordButtonNodeBoundBeanSupport

   protected class PasswordButtonNodeBoundBeanSupport extends NodeBoundBeanSupport {

      protected void resetComponent() {
         // As an inner class, the support writes the enclosing button's field directly.
         strPassword = null;
      }

      protected void updateComponent(Node node, String nodePropName) throws Exception {
         // Reads through the outer nbSupport field, which is this same object when it was built by
         // the constructor.
         Object value = nbSupport.getPropertySingleValue(node, nodePropName);
         strPassword =  getValueAsString(value);
     }

      protected void updateNode(Node node, String nodePropName) throws Exception
      {
         // Passes strPassword, possibly null, through getValueAsObject before storing it as the
         // property's single value.
         Object value = getValueAsObject(strPassword);
         nbSupport.setPropertySingleValue(node, nodePropName, value);
      }
   }

 //________________________________________________________PRIVATES
   private void changePassword()
   {
      // Passes this button so the dialog can find a Dialog or Frame owner from the button's
      // window.
      NewPasswordDialog newPasswordDialog = NewPasswordDialog.newDialog(this); 
      // Blocks until the modal dialog closes.
      newPasswordDialog.show();
      // return status 1: the dialog was closed with OK
      if ( 1 == newPasswordDialog.getReturnStatus() )
      {
         // Only the first field is read; OK closes the dialog only after both fields matched.
         strPassword = newPasswordDialog.getNewPassword();
      }
    }
   /**
    * Dialog to handle the creation of a new password.
    */
   private static class NewPasswordDialog extends JBaseDialog
   {
      private JnbLabel newPasswordLabel1;
      private JnbPasswordField newPasswordField1;
      private JnbLabel newPasswordLabel2;
      private JnbPasswordField newPasswordField2;

      /**
       * Creates a new NewPasswordDialog.
       * 
       * <p>The new dialog is modal.
       */
      public static NewPasswordDialog newDialog(Component owner) {
         NewPasswordDialog dlg = null;

         // A component that is not a window is replaced by its enclosing window; a component with
         // no window yields null.
         if ((owner != null) && (!(owner instanceof Window)))
            owner = SwingUtilities.windowForComponent(owner);

         // Dialog owners keep a dialog parent; every other owner, including null, is cast to
         // Frame.
         if (owner instanceof Dialog)
            dlg = new NewPasswordDialog((Dialog) owner);
         else
            dlg = new NewPasswordDialog((Frame) owner);
         return dlg;
      }

      /**
       * Creates a new NewPasswordDialog with the given frame as owner.
       * 
       * <p>The new dialog is modal.
       */
      public NewPasswordDialog(Frame owner) {
         super(owner, true);
      }

      /**
       * Creates a new NewPasswordDialog with the given dialog as owner.
       * 
       * <p>The new dialog is modal.
       */
      public NewPasswordDialog(Dialog owner) {
         super(owner, true);
      }

      /**
       * Returns the new password entered by the user.
       */
      public String getNewPassword() {
         // Reads only the first field; the confirmation field is used solely for the comparison in
         // okButtonActionPerformed.
         return new String(newPasswordField1.getPassword());
      }

      protected void initComponents() {
         GridBagConstraints gridBagConstraints = new GridBagConstraints();

         newPasswordLabel1 = new JnbLabel();
         newPasswordField1 = new JnbPasswordField();
         newPasswordLabel2 = new JnbLabel();
         newPasswordField2 = new JnbPasswordField();

         setTitle(JnbPasswordButton.bundle.getString("JnbPasswordButton.newPasswordDialog.title"));

         newPasswordLabel1.setLabelFor(newPasswordField1);
         newPasswordLabel1.setTextWithMnemonic(JnbPasswordButton.bundle.getString("JnbPasswordButton.newPasswordDialog.newPasswordLabel1.text"));
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         // Rows 2 and 3 of the content panel hold the two label and field pairs, with labels in
         // column 0 and fields in column 1.
         gridBagConstraints.gridy = 2;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         gridBagConstraints.anchor = GridBagConstraints.WEST;
         contentPanel.add(newPasswordLabel1, gridBagConstraints);

         // Twenty columns set the field's preferred width.
         newPasswordField1.setColumns(20);
         newPasswordField1.setMandatory(true);
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 1;
         gridBagConstraints.gridy = 2;
         // Horizontal fill with weightx 1.0 lets the field take the extra width when the dialog
         // grows.
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         gridBagConstraints.weightx = 1.0;
         contentPanel.add(newPasswordField1, gridBagConstraints);

         newPasswordLabel2.setLabelFor(newPasswordField2);
         newPasswordLabel2.setTextWithMnemonic(JnbPasswordButton.bundle.getString("JnbPasswordButton.newPasswordDialog.newPasswordLabel2.text"));
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 0;
         gridBagConstraints.gridy = 3;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         gridBagConstraints.anchor = GridBagConstraints.WEST;
         contentPanel.add(newPasswordLabel2, gridBagConstraints);

         newPasswordField2.setColumns(20);
         newPasswordField2.setMandatory(true);
         gridBagConstraints = new GridBagConstraints();
         gridBagConstraints.gridx = 1;
         gridBagConstraints.gridy = 3;
         gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
         gridBagConstraints.insets = new Insets(3, 3, 3, 3);
         gridBagConstraints.weightx = 1.0;
         contentPanel.add(newPasswordField2, gridBagConstraints);
      }

      protected void okButtonActionPerformed(ActionEvent evt) {
         String newPwd = new String(newPasswordField1.getPassword());
         String confirmedNewPwd = new String(newPasswordField2.getPassword());
         // Any difference makes compareTo nonzero; e.g. "abc" against "abd" gives 99 - 100 = -1,
         // so the dialog stays open.
         if ( 0 != newPwd.compareTo(confirmedNewPwd))
         {
            JMessageBox.showInformationDialog(this, 
               JnbPasswordButton.bundle.getString("JnbPasswordButton.newPasswordDialog.newPasswordError")
               );
            // Both fields are cleared and focus returns to the first, so the user types both
            // again.
            newPasswordField1.setText(null);
            newPasswordField2.setText(null);
            newPasswordField1.requestFocus();
            return;
         }
         
         // Status 1 is the OK value that changePassword checks for.
         doClose(1);
      }
   }
}
