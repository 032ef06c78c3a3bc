/*
 * Shows a binary property value as a label with its byte count, plus buttons to view a hex dump,
 * import from a file, export to a file and delete. setValue stores a byte[] (or null) as
 * binaryData and any other object as invalidData, then refreshes the label and the enabled state
 * of the actions. LdapBinaryNodeBoundBeanSupport copies values between the bound node and this
 * component. Import and delete set the value and then call callUpdateNode, so the node receives
 * the change at once. The export and import choosers share a remembered directory and dialog size
 * kept in the user's general settings.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;

import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanInitializer;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.SmallBevelBorder;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * A {@link NodeBoundBean} for displaying and editing binary data.
 */
public class JnbLdapBinary extends JButtonContainer implements NodeBoundBean, NodeEditorBean, NodeEditorBeanInitializer,
        DisableWhenNotEditing {

    /**
     * Maps a nibble 0..15 to its lowercase hex digit; it is indexed directly by the masked nibble
     * in the three-argument formatToReadableHex.
     */
    private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f' };

    /**
     * Export and import read and write these same two keys, so both choosers reopen in the
     * directory and at the size last used by either one.
     */
    private static final String KEY_LAST_BINARY_DIRECTORY = "lastBinaryDirectory";
    private static final String KEY_LAST_BINARY_CHOOSER_SIZE = "lastBinaryChooserSize";

    /**
     * Delegate that binds the component to a node property and holds the property descriptor; it
     * is created last in the constructor.
     */
    private final transient LdapBinaryNodeBoundBeanSupport nbSupport;

    private JComponent binaryView;
    private JBeanButton hexButton;
    private JBeanButton deleteButton;
    private JBeanButton exportButton;
    private JBeanButton importButton;
    private boolean disableWhenNotEditing = true;

    /**
     * After setValue, at most one of binaryData and invalidData is non-null; both are null for an
     * empty value.
     */
    private byte[] binaryData;
    private transient Object invalidData;

    private ViewAction viewAction;
    private DeleteAction deleteAction;
    private ExportAction exportAction;
    private ImportAction importAction;

    private boolean showDetailsButton = true;
    private boolean showDeleteButton = true;
    private boolean showExportButton = true;
    private boolean showImportButton = true;

    /**
     * Creates a new instance of {@code JnbLdapBinary}.
     */
    public JnbLdapBinary() {
        // Actions must exist before initComponents, because initComponents attaches them to the
        // buttons; the node binding support is created only after the view and buttons exist.
        this.initActions();
        this.initComponents();
        this.nbSupport = this.createNodeBoundBeanSupport();
    }

    @Override
    public void initializeEditorBean() {
        // Editor-mode setup: narrower button spacing, no delete button, and a border in the
        // look-and-feel's table selection color.
        this.setButtonSpacing(3);
        this.setShowDeleteButton(false);
        this.setBorder(new LineBorder(UIManager.getColor("Table.selectionBackground")));
    }

    @Override
    public void disableForNotEditing(boolean disable) {
        // Goes through the setEnabled override, so disabling also turns off the delete and import
        // actions and switches the label to the inactive background.
        this.setEnabled(!disable);
    }

    @Override
    public boolean getDisableWhenNotEditing() {
        return this.disableWhenNotEditing;
    }

    @Override
    public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
        this.disableWhenNotEditing = disableWhenNotEditing;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled flag gates only delete and import; view and export depend solely on whether
        // data is present, so a disabled component can still show and save its bytes.
        super.setEnabled(enabled);
        this.updateActions();
        this.updateColors();
    }

    @Override
    public void setNode(Node node) {
        this.getNodeBoundBeanSupport().setNode(node);
    }

    @Override
    public void setBackground(Color bg) {
        // Forwarded to the label; note that updateColors replaces the label background whenever
        // the enabled state changes.
        super.setBackground(bg);
        this.binaryView.setBackground(bg);
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        this.binaryView.setForeground(fg);
    }

    public void setShowDetailsButton(boolean showDetailsButton) {
        this.showDetailsButton = showDetailsButton;
        this.updateButtons();
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
        this.updateButtons();
    }

    @Override
    public Node getNode() {
        return this.getNodeBoundBeanSupport().getNode();
    }

    public boolean isShowDetailsButton() {
        return this.showDetailsButton;
    }

    private static class LdapBinaryDisplayDialog extends JBaseDialog {

        private JScrollPane scrollPane;
        private JTextArea textArea;

        public LdapBinaryDisplayDialog(final Frame owner) {
            super(owner, true);
        }

        public LdapBinaryDisplayDialog(final Dialog owner) {
            super(owner, true);
        }

        public static LdapBinaryDisplayDialog newDialog(Component owner) {
            owner = ownerWindowForComponent(owner);
            if (owner instanceof Dialog dialog) {
                return new LdapBinaryDisplayDialog(dialog);
            }
            return new LdapBinaryDisplayDialog((Frame) owner);
        }

        public void setValue(final byte[] value) {
            this.textArea.setText(formatToReadableHex(value));
            this.textArea.setCaretPosition(0);
        }

        @Override
        protected void initComponents() {
            this.scrollPane = new JScrollPane();
            this.textArea = new JTextArea();

            final Font oldFont = this.textArea.getFont();
            final Font newFont = new Font("Monospaced", oldFont.getStyle(), oldFont.getSize());
            this.textArea.setFont(newFont);

            this.textArea.setEditable(false);
            this.textArea.setMargin(new Insets(3, 6, 3, 6));
            this.scrollPane.setViewportView(this.textArea);
            this.scrollPane.setPreferredSize(new Dimension(400, 400));
            this.contentPanel.add(this.scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

            this.buttonPanel.removeAll();
            this.buttonPanel.add(this.closeButton);

            this.setSizePersistence(true);
            this.setTitle(BundleUtil.getString(JnbLdapBinary.class, "JnbLdapBinary.ldapBinaryDisplayDialog.title"));
        }
    }

    public boolean isShowImportButton() {
        return this.showImportButton;
    }

    @Override
    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        this.nbSupport.setPropertyDescriptor(pd);
    }

    public void setShowImportButton(boolean showImportButton) {
        this.showImportButton = showImportButton;
        this.updateButtons();
    }

    public boolean isShowDeleteButton() {
        return this.showDeleteButton;
    }

    @Override
    public NodePropertyDescriptor getPropertyDescriptor() {
        return this.nbSupport.getPropertyDescriptor();
    }

    public boolean isShowExportButton() {
        return this.showExportButton;
    }

    public void setShowExportButton(boolean showExportButton) {
        this.showExportButton = showExportButton;
        this.updateButtons();
    }

    public boolean isShowBorder() {
        // True by default, since initComponents gives the label a SmallBevelBorder;
        // setShowBorder(false) removes it.
        return this.binaryView.getBorder() != null;
    }

    @Override
    public void setValue(Object value) {
        // Null counts as a valid empty value. Any other non-byte[] object is kept unchanged in
        // invalidData, so getValue returns it and a node update writes back exactly what was read.
        // The label then shows the illegal-argument text, and view, export and delete stay
        // disabled.
        if (value instanceof byte[] || value == null) {
            this.binaryData = (byte[]) value;
            this.invalidData = null;
        } else {
            this.binaryData = null;
            this.invalidData = value;
        }
        this.updateView();
        this.updateActions();
    }

    public void setShowBorder(boolean showBorder) {
        this.binaryView.setBorder(showBorder ? new SmallBevelBorder(1) : null);
    }

    protected LdapBinaryNodeBoundBeanSupport createNodeBoundBeanSupport() {
        return new LdapBinaryNodeBoundBeanSupport();
    }

    protected LdapBinaryNodeBoundBeanSupport getNodeBoundBeanSupport() {
        return this.nbSupport;
    }

    @Override
    public Object getValue() {
        // Invalid data takes precedence, so a value that could not be shown as binary is still
        // returned unchanged.
        if (null != this.invalidData) {
            return this.invalidData;
        }
        return this.binaryData;
    }

    protected byte[] getBinaryData() {
        // Returns null both when the value is empty and when it is invalid.
        return this.binaryData;
    }

    protected String getResourceKeyPrefix() {
        return "JnbLdapBinary";
    }

    /**
     * Returns the file filter to use for import and export.
     * <p/>
     * Subclasses can override this if a file filter is needed.
     *
     * @return <code>null</code> (i.e. no file filter)
     */
    protected FileFilter getFileFilter() {
        return null;
    }

    @Override
    public void setNodePropertyName(String nodePropName) {
        this.getNodeBoundBeanSupport().setNodePropertyName(nodePropName);
    }

    protected void updateView() {
        // The cast requires createView to return a JLabel; a subclass that returns another
        // component must also override updateView. For example, 1024 bytes display as "BINARY
        // (1024 Bytes)".
        final JLabel binaryLabel = (JLabel) this.binaryView;
        if (null != this.binaryData) {
            binaryLabel.setText("BINARY (" + this.binaryData.length + " Bytes)");
        } else if (null != this.invalidData) {
            binaryLabel.setText(BundleUtil.getString(JnbLdapBinary.class, "JnbLdapBinary.illegalArgument.text"));
        } else {
            binaryLabel.setText(null);
        }
    }

    private void updateButtons() {
        this.hexButton.setVisible(this.showDetailsButton);
        this.importButton.setVisible(this.showImportButton);
        this.deleteButton.setVisible(this.showDeleteButton);
        this.exportButton.setVisible(this.showExportButton);
        // Revalidates so the container lays out again after buttons are shown or hidden.
        this.revalidate();
    }

    private void initComponents() {
        this.hexButton = new JBeanButton();
        this.deleteButton = new JBeanButton();
        this.exportButton = new JBeanButton();
        this.importButton = new JBeanButton();

        // The label is added before the buttons, and createView is overridable so subclasses can
        // supply their own view.
        this.binaryView = this.createView();
        this.binaryView.setOpaque(true);
        this.binaryView.setBorder(new SmallBevelBorder(1));
        this.add(this.binaryView);

        this.hexButton.setAction(this.viewAction);
        this.addButton(this.hexButton);

        this.importButton.setAction(this.importAction);
        this.addButton(this.importButton);

        this.exportButton.setAction(this.exportAction);
        this.addButton(this.exportButton);

        this.deleteButton.setAction(this.deleteAction);
        this.addButton(this.deleteButton);

        // Sets the initial label background from the current enabled state.
        this.updateColors();
    }

    @Override
    public String getNodePropertyName() {
        return this.getNodeBoundBeanSupport().getNodePropertyName();
    }

    protected JComponent createView() {
        return new JLabel();
    }

    private void initActions() {
        this.viewAction = new ViewAction();
        this.deleteAction = new DeleteAction();
        this.exportAction = new ExportAction();
        this.importAction = new ImportAction();

        this.updateActions();
    }

    private void updateActions() {
        // Each action is null-checked so this method can run while the actions are not yet all
        // created. View and export need data; delete needs data and an enabled component; import
        // needs only an enabled component.
        if (null != this.viewAction) {
            this.viewAction.setEnabled(this.binaryData != null);
        }
        if (this.deleteAction != null) {
            this.deleteAction.setEnabled(this.isEnabled() && this.binaryData != null);
        }
        if (null != this.exportAction) {
            this.exportAction.setEnabled(this.binaryData != null);
        }
        if (null != this.importAction) {
            this.importAction.setEnabled(this.isEnabled());
        }
    }

    private void updateColors() {
        // The background comes from the look-and-feel text-field keys, so the label looks like an
        // active or an inactive text field.
        this.binaryView.setBackground(UIManager.getColor(this.isEnabled() ? "TextField.background" : "TextField.inactiveBackground"));
    }

    protected void showDetails() {
        // The modal dialog is owned by the window that contains the view button; it blocks until
        // closed.
        final LdapBinaryDisplayDialog dialog = LdapBinaryDisplayDialog.newDialog(this.hexButton);
        dialog.setValue(this.binaryData);
        dialog.show();
    }

    /**
     * Opens a save chooser, stores the chooser's directory and size whatever the outcome, then
     * writes the bytes on approval and reports a failed write.
     */
    private void exportBinary() {
        final Settings settings = SettingsManager.getUserGeneralSettings();
        String lastDirectory = settings.getString(KEY_LAST_BINARY_DIRECTORY);
        final Dimension lastChooserSize = settings.getDimension(KEY_LAST_BINARY_CHOOSER_SIZE);

        final ResourceBundle bundle = BundleUtil.getBundle(JnbLdapBinary.class);
        final String exportText = bundle.getString("JnbLdapBinary.chooser.export");

        // When the chosen file already exists, the user is asked to confirm. Any answer but Yes
        // returns without approving, which keeps the chooser open for another choice.
        final JFileChooser chooser = new JFileChooser(lastDirectory) {
            @Override
            public void approveSelection() {
                final File f = this.getSelectedFile();
                if (f.exists()) {
                    final String format = bundle.getString("JnbLdapBinary.fileExists");
                    final String msg = MessageFormat.format(format, f.getPath());
                    if (JMessageBox.showConfirmDialog(this, msg, null, JMessageBox.YES_NO_OPTION) != JMessageBox.YES_OPTION) {
                        return;
                    }
                }
                super.approveSelection();
            }
        };
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle(exportText);
        chooser.setFileFilter(this.getFileFilter());

        if (lastChooserSize != null) {
            chooser.setPreferredSize(lastChooserSize);
        }

        // A null approve-button text lets the chooser use the default text for its dialog type,
        // which was set to save.
        final int rc = chooser.showDialog(this, null);

        // always save the user settings
        lastDirectory = chooser.getCurrentDirectory().getPath();
        // These settings are written even on cancel, so the next chooser opens where the user last
        // browsed.
        settings.setString(KEY_LAST_BINARY_DIRECTORY, lastDirectory);
        settings.setDimension(KEY_LAST_BINARY_CHOOSER_SIZE, chooser.getSize());
        settings.flush();

        if (rc == JFileChooser.APPROVE_OPTION) {
            final Path path = chooser.getSelectedFile().toPath();
            // The path's string form fills the write-error message format.
            if (!this.outputBinary(path)) {
                final String format = bundle.getString("JnbLdapBinary.writeError");
                final String msg = MessageFormat.format(format, path);
                JMessageBox.showInformationDialog(this, msg);
            }
        }
    }

    private boolean outputBinary(final Path path) {
        boolean ok = true;
        // Files.newOutputStream with no options creates the file or truncates an existing one. The
        // whole array is written, and any IOException only turns the result to false, dropping its
        // details.
        try (OutputStream outStream = Files.newOutputStream(path)) {
            outStream.write(this.binaryData);
            outStream.flush();
        } catch (final IOException ex) {
            ok = false;
        }
        return ok;
    }

    /**
     * Mirrors exportBinary with an open chooser. On approval the file is read whole, set as the
     * value and pushed to the node.
     */
    private void importBinary() {
        final Settings settings = SettingsManager.getUserGeneralSettings();
        String lastDirectory = settings.getString(KEY_LAST_BINARY_DIRECTORY);
        final Dimension lastChooserSize = settings.getDimension(KEY_LAST_BINARY_CHOOSER_SIZE);

        final ResourceBundle bundle = BundleUtil.getBundle(JnbLdapBinary.class);

        final String importText = bundle.getString("JnbLdapBinary.chooser.import");
        final JFileChooser chooser = new JFileChooser(lastDirectory) {
            @Override
            public void approveSelection() {
                // Rejects a path that does not exist with a message and keeps the chooser open, so
                // only existing files are approved.
                final Path path = this.getSelectedFile().toPath();
                if (!Files.exists(path)) {
                    final String format = bundle.getString("JnbLdapBinary.fileNotFound");
                    final String msg = MessageFormat.format(format, path);
                    JMessageBox.showInformationDialog(this, msg);
                    return;
                }
                super.approveSelection();
            }
        };
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setDialogTitle(importText);
        chooser.setFileFilter(this.getFileFilter());

        if (lastChooserSize != null) {
            chooser.setPreferredSize(lastChooserSize);
        }

        final int rc = chooser.showDialog(this, null);

        // always save the user settings
        lastDirectory = chooser.getCurrentDirectory().getPath();
        settings.setString(KEY_LAST_BINARY_DIRECTORY, lastDirectory);
        settings.setDimension(KEY_LAST_BINARY_CHOOSER_SIZE, chooser.getSize());
        settings.flush();

        if (rc == JFileChooser.APPROVE_OPTION) {
            final File f = chooser.getSelectedFile();
            final String fullname = f.getPath();
            final byte[] binary = this.readBinary(f);
            // readBinary returns null on any read failure, in which case the value and the node
            // stay untouched.
            if (null == binary) {
                final String format = bundle.getString("JnbLdapCertificate.readError");
                final String msg = MessageFormat.format(format, fullname);
                JMessageBox.showInformationDialog(this, msg);
                return;
            }
            this.setValue(binary);
            // Pushes the imported bytes to the node right away, since setValue alone only updates
            // this component.
            this.nbSupport.callUpdateNode();
        }
    }

    private byte[] readBinary(final File f) {
        byte[] data = null;
        try (RandomAccessFile rf = new RandomAccessFile(f, "r")) {
            // The whole file is loaded into one array sized from the file length at open time. If
            // readFully cannot fill the array, it throws an IOException, which leaves null.
            data = new byte[(int) rf.length()];
            rf.readFully(data);
        } catch (final IOException e) {
            // ignore
        }
        return data;
    }

    private static String formatToReadableHex(final byte[] value) {
        // Builds a dump with one line per 16 bytes: offset, three spaces, 16 hex bytes with an
        // extra space after the eighth, two spaces, then the bytes as characters in groups of
        // four. The line count rounds up, so 20 bytes give 20/16 = 1 plus one for the remainder,
        // that is 2 lines, with offsets 0000 and 0010.
        final StringBuilder buf = new StringBuilder(value.length * 4);
        int lines = value.length / 16;
        if (value.length % 16 != 0) {
            lines++;
        }

        int offsetByteCount;
        // The offset width grows with the array length. Up to 65535 bytes it uses 2 bytes, printed
        // as 4 hex digits. A 70000-byte array gets 3 bytes, printed as 6 digits.
        if (value.length <= 65535) {
            offsetByteCount = 2;
        } else if (value.length <= 16777215) {
            offsetByteCount = 3;
        } else if (value.length <= 4294967295L) {
            offsetByteCount = 4;
        } else if (value.length <= 1099511627775L) {
            offsetByteCount = 5;
        } else {
            offsetByteCount = 6;
        }
        int vi = 0;
        for (int i = 0; i < lines; i++) {
            formatToReadableHex(buf, i * 16, offsetByteCount);
            buf.append("   ");
            final int oldvi = vi;
            for (int j = 0; j < 16; j++) {
                if (j == 8) {
                    buf.append(' ');
                }
                if (vi < value.length) {
                    // Byte values are sign-extended to int, but only the low two nibbles are
                    // printed, so -1 appears as "ff".
                    formatToReadableHex(buf, value[vi++], 1);
                    buf.append(' ');
                } else {
                    // On a short last line, each missing byte is padded with three spaces so the
                    // character column stays aligned.
                    buf.append("   ");
                }
            }

            buf.append("  ");

            // Rewinds to the first byte of this line so the character column shows the same 16
            // bytes.
            vi = oldvi;
            for (int j = 0; j < 16; j++) {
                if (vi < value.length) {
                    if (j == 4 || j == 8 || j == 12) {
                        buf.append(' ');
                    }
                    final byte b = value[vi++];
                    if (b >= 32) {
                        buf.append((char) b);
                    } else {
                        buf.append('\u007f');
                    }
                }
            }
            // Newlines go only between lines, so the text has no trailing newline.
            if (i < lines - 1) {
                buf.append('\n');
            }
        }
        return buf.toString();
    }

    private static void formatToReadableHex(final StringBuilder buf, final int value, final int byteCount) {
        // Emits byteCount*2 hex digits, most significant first. For example, value 0x1a0 with
        // byteCount 2 shifts by 12, 8, 4 and 0 bits and gives "01a0".
        for (int i = byteCount * 2 - 1; i >= 0; i--) {
            final int nibble = (value >> (i * 4)) & 0xf;
            buf.append(HEX_CHARS[nibble]);
        }
    }

    protected class LdapBinaryNodeBoundBeanSupport extends NodeBoundBeanSupport {

        @Override
        protected void resetComponent() {
            JnbLdapBinary.this.setValue(null);
        }

        @Override
        protected void updateComponent(final Node node, final String nodePropName) throws Exception {
            // The node's single value goes through setValue, so a non-byte[] value becomes
            // invalidData rather than failing.
            final Object value = this.getPropertySingleValue(node, nodePropName);
            JnbLdapBinary.this.setValue(value);
        }

        @Override
        protected void updateNode(final Node node, final String nodePropName) throws Exception {
            // getValue may return the preserved invalid object, which is then written back
            // unchanged.
            final Object value = JnbLdapBinary.this.getValue();
            this.setPropertySingleValue(node, nodePropName, value);
        }
    }

    private class ViewAction extends SystemAction {

        public ViewAction() {
            // Labels come from the bundle under the prefix plus ".View", for example
            // "JnbLdapBinary.View". The prefix comes from getResourceKeyPrefix, which subclasses
            // can override to use their own labels.
            this.initFromBundle(JnbLdapBinary.this.getResourceKeyPrefix().concat(".View"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            JnbLdapBinary.this.showDetails();
        }
    }

    private class ExportAction extends SystemAction {

        public ExportAction() {
            this.initFromBundle(JnbLdapBinary.this.getResourceKeyPrefix().concat(".Export"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            JnbLdapBinary.this.exportBinary();
        }
    }

    private class ImportAction extends SystemAction {

        public ImportAction() {
            this.initFromBundle(JnbLdapBinary.this.getResourceKeyPrefix().concat(".Import"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            JnbLdapBinary.this.importBinary();
        }
    }

    private class DeleteAction extends SystemAction {

        public DeleteAction() {
            this.initFromBundle(JnbLdapBinary.this.getResourceKeyPrefix().concat(".Delete"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Clears the component and then writes the empty value to the node.
            JnbLdapBinary.this.setValue(null);
            JnbLdapBinary.this.nbSupport.callUpdateNode();
        }
    }
}
