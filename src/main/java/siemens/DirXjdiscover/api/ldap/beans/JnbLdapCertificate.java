package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;

import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.dialogs.X509CertPropertiesDialog;
import siemens.DirXjdiscover.api.ldap.syntaxes.LdapCertificate;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanInitializer;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanMultiValue;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.HtmlUtilities;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JCertificate;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Editor bean for one certificate value. It shows the certificate in a JCertificate panel, with
 * details, import, export and delete buttons, and offers the same actions in a right-click popup.
 * Its value is the byte array from LdapCertificate.toBytes.
 */
public class JnbLdapCertificate extends JButtonContainer
    implements
      NodeBoundBean,
      NodeEditorBean,
      NodeEditorBeanInitializer,
      NodeEditorBeanMultiValue,
      DisableWhenNotEditing {
  /**
   * Import and export share both settings keys, so each file chooser reopens in the folder and at
   * the size where the last one closed.
   */
  private static final String KEY_LAST_CERTIFICATE_DIRECTORY = "lastCertificateDirectory";
  private static final String KEY_LAST_CERTIFICATE_CHOOSER_SIZE = "lastCertificateChooserSize";

  private final transient CertificateNodeBoundBeanSupport nbSupport;

  // Value of this bean
  private transient LdapCertificate ldapCertificate;

  private JCertificate certInfo;

  private JBeanButton detailsButton;
  private JBeanButton deleteButton;
  private JBeanButton exportButton;
  private JBeanButton importButton;
  private boolean disableWhenNotEditing = true;

  private DetailsAction detailsAction;
  private DeleteAction deleteAction;
  private ExportAction exportAction;
  private ImportAction importAction;

  private boolean showDetailsButton = true;
  private boolean showDeleteButton = true;
  private boolean showExportButton = true;
  private boolean showImportButton = true;

  /**
   * Class constructor.
   */
  public JnbLdapCertificate() {
    // Initialize actions
    initActions();

    // createUIComponents binds the buttons to the action objects, so those must exist first. Its
    // own initActions call is then a no-op.
    createUIComponents();

    // The support object is created after the UI, so the certificate panel already exists when the
    // support object is set up.
    this.nbSupport = createNodeBoundBeanSupport();

    // Right-clicking the bean shows the same actions as the buttons.
    this.addMouseListener(new MyMouseListener());
  }

  /**
   * setCertificate calls nbSupport.callUpdateNode, so this() must run first to create nbSupport.
   */
  public JnbLdapCertificate(X509Certificate cert) {
    this();

    setCertificate(cert);
  }

  /**
   * Editor setup: tighter button spacing, the delete button hidden, and a border in the table
   * selection colour.
   */
  @Override
  public void initializeEditorBean() {
    this.setButtonSpacing(3);

    setShowDeleteButton(false);

    this.setBorder(new LineBorder(UIManager.getColor("Table.selectionBackground")));
  }

  @Override
  public Object createNewValue() throws CancelException {
    if (!importCertificate()) {
      throw new CancelException();
    }
    else {
      return getValue();
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Actions are refreshed after the state changes. Details and export stay usable while disabled
    // as long as a certificate is present. Delete and import follow the enabled state.
    super.setEnabled(enabled);

    certInfo.setEnabled(enabled);

    updateActions();
  }

  @Override
  public void setForeground(Color fg) {
    super.setForeground(fg);

    // Forward to certInfo
    certInfo.setForeground(fg);
  }

  @Override
  public void setBackground(Color bg) {
    super.setBackground(bg);

    // Forward to certInfo
    certInfo.setBackground(bg);
  }

  // /////////////////////////////////////////////////////////////////////////////////////
  // Section for getter/setter methods

  public byte[] getLdapValue() {
    if (null == ldapCertificate)
      return null;

    // An encoding failure is reported as null, the same as an empty bean, and that null is what
    // updateNode stores.
    try {
      return ldapCertificate.toBytes();
    } catch (CertificateEncodingException ex) {
      return null;
    }
  }

  /**
   * Sets the value of the bean. Should be called also when the certificate is invalid or null.
   * @param ldapValue The value to set.
   */
  public void setLdapValue(byte[] ldapValue) {
    // Bytes that LdapCertificate rejects leave the bean empty, but the parser's message shows in
    // the panel and the tooltip. Unlike setCertificate, this never calls callUpdateNode, so
    // loading a value from the node does not write it back.
    try {
      ldapCertificate = new LdapCertificate(ldapValue);

      certInfo.setErrorMessage(null);
      setToolTipText(null);
    } catch (IllegalArgumentException ex) {
      ldapCertificate = null;

      String message = ex.getMessage();
      // Falls back to toString so an exception with no message still shows something.
      if (null == message || message.length() == 0)
        message = ex.toString();

      certInfo.setErrorMessage(message);
      setToolTipText(HtmlUtilities.buildToolTipText(message));
    }

    updateView();
    updateActions();
  }

  public boolean isMandatory() {
    return nbSupport.isMandatory();
  }

  public void setMandatory(boolean mandatory) {
    nbSupport.setMandatory(mandatory);
  }

  public boolean hasErrors() {
    return nbSupport.hasErrors();
  }

  public boolean isShowButtons() {
    // True only while all four buttons are shown.
    return showDetailsButton && showImportButton && showDeleteButton && showExportButton;
  }

  public void setShowButtons(boolean showButtons) {
    showDetailsButton = showButtons;
    showImportButton = showButtons;
    showDeleteButton = showButtons;
    showExportButton = showButtons;

    updateButtons();
  }

  public boolean isShowDetailsButton() {
    return showDetailsButton;
  }

  /**
   * Controls whether to show/hide the details button.
   * @param showDetailsButton Shows the details button if true
   *     or hide the details button if false.
   */
  public void setShowDetailsButton(boolean showDetailsButton) {
    this.showDetailsButton = showDetailsButton;

    updateButtons();
  }

  public boolean isShowImportButton() {
    return showImportButton;
  }

  /**
   * Controls whether to show/hide the import button.
   * @param showImportButton Shows the import button if true
   *     or hide the import button if false.
   */
  public void setShowImportButton(boolean showImportButton) {
    this.showImportButton = showImportButton;

    updateButtons();
  }

  public boolean isShowDeleteButton() {
    return showDeleteButton;
  }

  /**
   * Controls whether to show/hide the delete button.
   * @param showDeleteButton Shows the delete button if true
   *     or hide the delete button if false.
   */
  public void setShowDeleteButton(boolean showDeleteButton) {
    this.showDeleteButton = showDeleteButton;

    updateButtons();
  }

  public boolean isShowExportButton() {
    return showExportButton;
  }

  /**
   * Controls whether to show/hide the export button.
   * @param showExportButton Shows the export button if true
   *     or hide the export button if false.
   */
  public void setShowExportButton(boolean showExportButton) {
    this.showExportButton = showExportButton;

    updateButtons();
  }

  public boolean isShowBorder() {
    return certInfo.isShowBorder();
  }

  /**
   * Controls whether to show/hide border around the certificate panel.
   * @param showBorder Shows the border if true
   *     or hide the border if false.
   */
  public void setShowBorder(boolean showBorder) {
    certInfo.setShowBorder(showBorder);
  }

  /**
   * Disables the bean if current edited node property is not editable.
   * @param disable flag to disable the bean
   */
  @Override
  public void disableForNotEditing(boolean disable) {
    setEnabled(!disable);
  }

  /**
   * Returns a flag to disable the bean if current edited node property is not editable.
   * @return flag
   */
  @Override
  public boolean getDisableWhenNotEditing() {
    return disableWhenNotEditing;
  }

  /**
   * Sets node property name.
   * @param nodePropName Name of the node property.
   */
  @Override
  public void setNodePropertyName(String nodePropName) {
    this.nbSupport.setNodePropertyName(nodePropName);
  }

  /**
   * Enable/disable the disableForNotEditing.
   * @param disableWhenNotEditing if true, the disableForNotEditing is called with true if the property is read only.
   */
  @Override
  public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
    this.disableWhenNotEditing = disableWhenNotEditing;
  }

  protected CertificateNodeBoundBeanSupport createNodeBoundBeanSupport() {
    return new CertificateNodeBoundBeanSupport();
  }

  @Override
  public String getNodePropertyName() {
    return nbSupport.getNodePropertyName();
  }

  // /////////////////////////////////////////////////////////////////////////////////////
  // UI update methods

  private void createUIComponents() {
    setButtonAutoOrientation(true);

    // Initialize actions
    initActions();

    // Initialize components
    detailsButton = new JBeanButton();
    deleteButton = new JBeanButton();
    exportButton = new JBeanButton();
    importButton = new JBeanButton();

    // Initialize trigger buttons
    detailsButton.setAction(detailsAction);
    importButton.setAction(importAction);
    exportButton.setAction(exportAction);
    deleteButton.setAction(deleteAction);

    // Initialize dialog panel

    certInfo = new JCertificate();

    // The order of addButton calls fixes the button order: details, import, export, delete.
    add(certInfo);
    addButton(detailsButton);
    addButton(importButton);
    addButton(exportButton);
    addButton(deleteButton);
  }

  private void updateView() {
    this.certInfo.setCertificate(ldapCertificate != null ? ldapCertificate.getCertificate() : null);
  }

  @Override
  public void setNode(Node node) {
    nbSupport.setNode(node);
  }

  // /////////////////////////////////////////////////////////////////////////////////////
  // Action methods

  private void updateButtons() {
    detailsButton.setVisible(showDetailsButton);
    importButton.setVisible(showImportButton);
    deleteButton.setVisible(showDeleteButton);
    exportButton.setVisible(showExportButton);

    // Revalidates so the layout gives up the space of hidden buttons.
    revalidate();
  }

  private void exportCertificate() {
    Settings settings = SettingsManager.getUserGeneralSettings();
    String lastDirectory = settings.getString(KEY_LAST_CERTIFICATE_DIRECTORY);
    Dimension lastChooserSize = settings.getDimension(KEY_LAST_CERTIFICATE_CHOOSER_SIZE);

    ResourceBundle bundle = BundleUtil.getBundle(JnbLdapCertificate.class);
    String exportText = bundle.getString("JnbLdapCertificate.chooser.export");

    // Asks before overwriting an existing file. Answering No keeps the chooser open.
    JFileChooser chooser = new JFileChooser(lastDirectory) {
      @Override
      public void approveSelection() {
        Path path = Path.of(Utilities.withSuffix(getSelectedFile().getPath(), ".cer"));
        if (Files.exists(path)) {
          String format = bundle.getString("JnbLdapCertificate.fileExists");
          String msg = MessageFormat.format(format, path);
          if (JMessageBox.showConfirmDialog(this, msg, null, JOptionPane.YES_NO_OPTION)
              != JOptionPane.YES_OPTION)
            return;
        }

        super.approveSelection();
      }
    };
    chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
    chooser.setApproveButtonText(exportText);
    chooser.setDialogTitle(exportText);
    chooser.setFileFilter(new JCertificateFileFilter());

    if (lastChooserSize != null)
      chooser.setPreferredSize(lastChooserSize);

    int rc = chooser.showDialog(this, null);

    // The directory and chooser size are saved even when the dialog is cancelled.
    lastDirectory = chooser.getCurrentDirectory().getPath();

    settings.setString(KEY_LAST_CERTIFICATE_DIRECTORY, lastDirectory);
    settings.setDimension(KEY_LAST_CERTIFICATE_CHOOSER_SIZE, chooser.getSize());
    settings.flush();

    if (rc == JFileChooser.APPROVE_OPTION) {
      // The check is case-sensitive. For example, "a" becomes "a.cer", "a.CER" becomes "a.CER.cer"
      // and "a.der" becomes "a.der.cer".
      Path path = Path.of(Utilities.withSuffix(chooser.getSelectedFile().getPath(), ".cer"));

      boolean success = outputCertificate(path);

      if (!success) {
        String format = bundle.getString("JnbLdapCertificate.writeError");
        String msg = MessageFormat.format(format, path);
        JMessageBox.showInformationDialog(this, msg);
      }
    }
  }

  @Override
  public Node getNode() {
    return nbSupport.getNode();
  }

  /**
   * Only reached through the export action, which is enabled only while a certificate is present.
   * Returns false on an I/O or encoding error, and the caller shows writeError.
   */
  private boolean outputCertificate(Path path) {
    try (OutputStream outStream = Files.newOutputStream(path)) {
      outStream.write(ldapCertificate.toBytes());
      outStream.flush();

      return true;
    } catch (IOException | CertificateEncodingException ex) {
      return false;
    }
  }

  /**
   * Returns true only when a certificate was read and set. A cancelled chooser returns false
   * silently. A read failure shows readError first.
   */
  private boolean importCertificate() {
    Settings settings = SettingsManager.getUserGeneralSettings();
    String lastDirectory = settings.getString(KEY_LAST_CERTIFICATE_DIRECTORY);
    Dimension lastChooserSize = settings.getDimension(KEY_LAST_CERTIFICATE_CHOOSER_SIZE);

    ResourceBundle bundle = BundleUtil.getBundle(JnbLdapCertificate.class);
    String importText = bundle.getString("JnbLdapCertificate.chooser.import");

    // The import chooser refuses a file that does not exist and stays open.
    JFileChooser chooser = new JFileChooser(lastDirectory) {
      @Override
      public void approveSelection() {
        Path path = getSelectedFile().toPath();
        if (!Files.exists(path)) {
          String format = bundle.getString("JnbLdapCertificate.fileNotFound");
          String msg = MessageFormat.format(format, path);
          JMessageBox.showInformationDialog(this, msg);
          return;
        }

        super.approveSelection();
      }
    };
    chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
    chooser.setApproveButtonText(importText);
    chooser.setDialogTitle(importText);
    chooser.setFileFilter(new JCertificateFileFilter());

    if (lastChooserSize != null)
      chooser.setPreferredSize(lastChooserSize);

    int rc = chooser.showDialog(this, null);

    lastDirectory = chooser.getCurrentDirectory().getPath();

    settings.setString(KEY_LAST_CERTIFICATE_DIRECTORY, lastDirectory);
    settings.setDimension(KEY_LAST_CERTIFICATE_CHOOSER_SIZE, chooser.getSize());
    settings.flush();

    if (rc != JFileChooser.APPROVE_OPTION)
      return false;

    Path path = chooser.getSelectedFile().toPath();
    X509Certificate cert = readCertificate(path);

    if (null == cert) {
      String format = bundle.getString("JnbLdapCertificate.readError");
      String msg = MessageFormat.format(format, path);
      JMessageBox.showInformationDialog(this, msg);
      return false;
    }
    else {
      setCertificate(cert);
      return true;
    }
  }

  @Override
  public void setPropertyDescriptor(NodePropertyDescriptor pd) {
    nbSupport.setPropertyDescriptor(pd);
  }

  // /////////////////////////////////////////////////////////////////////////////////////
  // Private methods

  /**
   * Reads a certificate from a file.
   * @param path Path of the certificate file.
   * @return The read certificate or null if an error occurred (exception is logged).
   */
  private X509Certificate readCertificate(Path path) {
    // An X.509 CertificateFactory accepts DER or PEM input and reads only the first certificate in
    // the stream. Any failure is logged and becomes null.
    try (InputStream inStream = Files.newInputStream(path)) {
      // Read the input stream.
      CertificateFactory cf = CertificateFactory.getInstance("X.509");

      return (X509Certificate) cf.generateCertificate(inStream);
    } catch (Exception ex) {
      ErrorLogger.error("Error import certificate: ", ex);
      return null;
    }
  }

  /**
   * The LdapCertificate object is created on demand, so an import into an empty bean works.
   * Passing null, as delete does, keeps the object and relies on its isEmpty. callUpdateNode then
   * writes the new value to the bound node.
   */
  private void setCertificate(X509Certificate cert) {
    if (ldapCertificate == null)
      ldapCertificate = new LdapCertificate();

    this.ldapCertificate.setCertificate(cert);

    updateView();
    updateActions();

    nbSupport.callUpdateNode();
  }

  @Override
  public NodePropertyDescriptor getPropertyDescriptor() {
    return nbSupport.getPropertyDescriptor();
  }

  // ////////////////////////////////////////////////////////////////////////////////
  // Action methods

  private SystemAction[] getActions() {
    // Initialize actions
    initActions();

    // Popup order: details, then import and export, then delete. The null entries are passed to
    // createPopupMenu as they stand.
    SystemAction[] actions = new SystemAction[] {detailsAction, null, importAction, exportAction,
                                                 null, deleteAction};

    return actions;
  }

  /**
   * Called from the constructor, from createUIComponents and from getActions. The null check makes
   * the buttons and the popup share the same action instances.
   */
  private void initActions() {
    // Test for null because this is called more than once during construction
    if (this.deleteAction == null) {
      this.detailsAction = new DetailsAction();
      this.deleteAction = new DeleteAction();
      this.exportAction = new ExportAction();
      this.importAction = new ImportAction();
      updateActions();
    }
  }

  /**
   * Details and export need only a certificate. Delete needs a certificate and an enabled bean.
   * Import needs only an enabled bean.
   */
  private void updateActions() {
    boolean isEmpty = isEmpty();

    if (this.detailsAction != null) {
      detailsAction.setEnabled(!isEmpty);
    }
    if (this.deleteAction != null) {
      deleteAction.setEnabled(isEnabled() && !isEmpty);
    }
    if (this.exportAction != null) {
      exportAction.setEnabled(!isEmpty);
    }
    if (this.importAction != null) {
      importAction.setEnabled(isEnabled());
    }
  }

  private boolean isEmpty() {
    return ldapCertificate == null || ldapCertificate.isEmpty();
  }

  /**
   * Extensions are matched case-insensitively. Files with other extensions are hidden from the
   * list unless the name is typed in.
   */
  private static class JCertificateFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
      if (f == null)
        return false;

      // Directories are always accepted for navigation
      if (f.isDirectory())
        return true;

      String name = f.getName().toLowerCase();

      return name.endsWith(".der") || name.endsWith(".cer") || name.endsWith(".crt");
    }

    @Override
    public String getDescription() {
      return BundleUtil.getString(JnbLdapCertificate.class, "JnbLdapCertificate.chooser.FileFilter");
    }
  }

  // ////////////////////////////////////////////////////////////////////////////////
  // Inner classes

  /**
   * Class used to handle Node property change for this bean.
   */
  protected class CertificateNodeBoundBeanSupport extends NodeBoundBeanSupport {

    public CertificateNodeBoundBeanSupport() {
    }

    @Override
    protected void propertyDescriptorChanged(NodePropertyDescriptor pd) {
      // Only a read-only descriptor changes anything here. A writable descriptor leaves the
      // enabled state as it is.
      if (isDescReadOnly() && JnbLdapCertificate.this.getDisableWhenNotEditing()) {
        JnbLdapCertificate.this.disableForNotEditing(true);
      }
    }

    @Override
    protected boolean isEmpty() {
      return JnbLdapCertificate.this.isEmpty();
    }

    /**
     * Clears the edited JnbLdapCertificate.
     */
    @Override
    protected void resetComponent() {
      JnbLdapCertificate.this.setLdapValue(null);
    }

    /**
     * Updates the edited JnbLdapCertificate from a node.
     *
     * @param node Node where to fetch the value.
     * @param nodePropName Name of the field where to fetch the value.
     */
    @Override
    protected void updateComponent(Node node, String nodePropName) throws Exception {
      Object value = getPropertySingleValue(node, nodePropName);
      // Any value that is not a byte array, including null, clears the bean.
      if (value instanceof byte[] bytes)
        JnbLdapCertificate.this.setLdapValue(bytes);
      else
        JnbLdapCertificate.this.setLdapValue(null);
    }

    /**
     * Updates a node with a value.
     *
     * @param node Node where to update the value.
     * @param nodePropName Name of the field where to store the value.
     */
    @Override
    protected void updateNode(Node node, String nodePropName) throws Exception {
      byte[] value = JnbLdapCertificate.this.getLdapValue();
      setPropertySingleValue(node, nodePropName, value);
    }
  }

  @Override
  public void setValue(Object value) {
    // Any value that is not a byte array, including null, clears the bean.
    if (value instanceof byte[] bytes)
      setLdapValue(bytes);
    else
      setLdapValue(null);
  }

  /**
   * Mouse Listener to create popup menu.
   *
   */
  private class MyMouseListener extends MouseAdapter {
    @Override
    public void mouseReleased(MouseEvent e) {
      // Reacts to the release of a single right click. The point is relative to this bean.
      if (SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1) {
        Point pt = e.getPoint();

        // Build menu system
        SystemAction[] actions = getActions();
        JPopupMenu popup = SystemAction.createPopupMenu(actions);

        if (popup != null) {
          // Display menu
          PopupUtilities.showPopupOnScreen(popup, JnbLdapCertificate.this, pt.x, pt.y);
        }
      }
    }
  }

  /**
   * Automatically called when the details
   * button was clicked.
   */
  private class DetailsAction extends SystemAction {
    public DetailsAction() {
      super();
      initFromBundle("JnbLdapCertificate.Details");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      X509CertPropertiesDialog dlg = X509CertPropertiesDialog.newDialog(JnbLdapCertificate.this);
      // The details action is enabled only while a certificate is present, so ldapCertificate is
      // not null here.
      dlg.setX509Certificate(ldapCertificate.getCertificate());
      dlg.show();
    }
  }

  @Override
  public Object getValue() {
    return getLdapValue();
  }

  /**
   * Automatically called when the import
   * button was clicked.
   */
  private class ImportAction extends SystemAction {
    /**
     * Class constructor.
     */
    public ImportAction() {
      super();
      initFromBundle("JnbLdapCertificate.Import");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The result is ignored; read failures are already reported inside importCertificate.
      importCertificate();
    }
  }

  /**
   * Automatically called when the export
   * button was clicked.
   */
  private class ExportAction extends SystemAction {
    /**
     * Class constructor.
     */
    public ExportAction() {
      super();
      initFromBundle("JnbLdapCertificate.Export");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      exportCertificate();
    }
  }

  /**
   * Automatically called when the delete
   * button was clicked.
   */
  private class DeleteAction extends SystemAction {
    /**
     * Class constructor.
     */
    public DeleteAction() {
      super();
      initFromBundle("JnbLdapCertificate.Delete");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Clears the certificate and pushes the emptied value to the node.
      setCertificate(null);
    }
  }

}
