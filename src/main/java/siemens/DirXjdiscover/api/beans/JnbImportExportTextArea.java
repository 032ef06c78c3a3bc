/*
 * Shows a text area inside a button container, with an Import button and an Export button beneath
 * it. Most NodeEditorBean, NodeBoundBean and DisableWhenNotEditing calls are passed straight on to
 * the inner text area, so the node binding lives there. Import reads a chosen file line by line
 * and hands the text to setValue. Export writes the current text to a .txt file and asks before
 * overwriting an existing one. Both dialogs read and store the same two user settings, the last
 * directory and the dialog size, so each one opens where the other left off.
 */
package siemens.DirXjdiscover.api.beans;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.Utilities;

public class JnbImportExportTextArea 
	extends 
		JButtonContainer
    implements
    	NodeEditorBean,
        DisableWhenNotEditing,
        NodeBoundBean {

	/**
	 * Shows directories, so the user can move through them, and files whose lower-cased name ends
	 * in ".txt". A null file is rejected.
	 */
	private static class JImportExportFileFilter extends FileFilter {
		@Override
		public boolean accept(File f) {
			if (f == null) {
				return false;
			}

			if (f.isDirectory()) {
				return true;
			}

			String name = f.getName().toLowerCase();
			return name.endsWith(".txt");
		}

		@Override
		public String getDescription() {
			return BundleUtil.getString(JnbImportExportTextArea.class, "JnbImportExportTextArea.chooser.FileFilter");
		}
	}

    private class MyNbTextArea extends JnbTextArea {

        /**
         * Runs on every text change, so the export button is enabled only while the text area
         * holds text.
         */
        @Override
        protected void textChanged() {
            JnbImportExportTextArea.this.enableExportButton();
        }
    }

    /**
     * Both settings keys are shared by the import and export dialogs.
     */
    private static final String KEY_LAST_TEXTAREA_DIRECTORY        = "lastImportExportTextAreaDirectory";
    private static final String KEY_LAST_TEXTAREA_CHOOSER_SIZE     = "lastImportExportTextAreaChooserSize";

    private final MyNbTextArea textArea = new MyNbTextArea();
    private final JxButton     importButton;
    private final JxButton     exportButton;

    public JnbImportExportTextArea() {
        ResourceBundle bundle = BundleUtil.getBundle(JnbImportExportTextArea.class);
        setButtonPlacement(3);
        setButtonAlignment(4);

        JScrollPane sp = new JScrollPane(textArea);
        // A small preferred size stops the scroll pane from asking for room based on its content,
        // which leaves the container's layout to decide how big it is.
        sp.setPreferredSize(new Dimension(10, 10));
        add(sp);

        importButton = new JxButton();
        importButton.setTextWithMnemonic(bundle.getString("JnbImportExportTextArea.import.text"));
        importButton.setToolTipText(bundle.getString("JnbImportExportTextArea.import.tooltip"));
        // The buttons only start the dialogs. The read or write happens on the event thread,
        // inside importContent or exportContent.
        importButton.addActionListener(e -> importContent());
        addButton(importButton);

        exportButton = new JxButton();
        exportButton.setTextWithMnemonic(bundle.getString("JnbImportExportTextArea.export.text"));
        exportButton.setToolTipText(bundle.getString("JnbImportExportTextArea.export.tooltip"));
        exportButton.addActionListener(e -> exportContent());
        addButton(exportButton);
    }

    @Override
    public void disableForNotEditing(boolean disable) {
        // The text area decides its own enabled and editable state first, because
        // enableImportButton reads that state afterwards.
        textArea.disableForNotEditing(disable);
        enableButtons();
    }

    @Override
    public boolean getDisableWhenNotEditing() {
        return textArea.getDisableWhenNotEditing();
    }

    @Override
    public void setNode(Node node) {
        textArea.setNode(node);
    }

    @Override
    public void setDisableWhenNotEditing(boolean disableWhenNotEditing) {
        textArea.setDisableWhenNotEditing(disableWhenNotEditing);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textArea.setEnabled(enabled);
        // The buttons are recomputed after the text area changes state: import needs it editable
        // and enabled, and export needs non-empty text.
        enableButtons();
    }

    @Override
    public void setNodePropertyName(String nodePropName) {
        textArea.setNodePropertyName(nodePropName);
    }

    public String getText() {
        return textArea.getText();
    }

    public void setText(String text) {
        this.textArea.setText(text);
        // Moves the caret to the start so the view shows the first lines and not the end of the
        // new text.
        textArea.setCaretPosition(0);
    }

    @Override
    public String getNodePropertyName() {
        return textArea.getNodePropertyName();
    }

    private void exportContent() {
        Settings settings = SettingsManager.getUserGeneralSettings();
        String lastDirectory = settings.getString(KEY_LAST_TEXTAREA_DIRECTORY);
        Dimension lastChooserSize = settings.getDimension(KEY_LAST_TEXTAREA_CHOOSER_SIZE);
        ResourceBundle bundle = BundleUtil.getBundle(JnbImportExportTextArea.class);
        String exportText = bundle.getString("JnbImportExportTextArea.chooser.export");
        JFileChooser chooser = new JFileChooser(lastDirectory) {
            @Override
            public void approveSelection() {
                // Checks the same suffixed path that the write step computes later, so the
                // overwrite question refers to the file that will actually be replaced.
                Path path = Path.of(Utilities.withSuffix(getSelectedFile().getPath(), ".txt"));
                if (Files.exists(path)) {
                    String format = bundle.getString("JnbImportExportTextArea.fileExists");
                    String msg = MessageFormat.format(format, path);
                    if (JMessageBox.showConfirmDialog(this, msg, null, JMessageBox.YES_NO_OPTION) != JMessageBox.YES_OPTION) {
                        // Returning without calling super keeps the chooser open after the user
                        // declines the overwrite.
                        return;
                    }
                }
                super.approveSelection();
            }
        };
        chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        chooser.setApproveButtonText(exportText);
        chooser.setDialogTitle(exportText);
        chooser.setFileFilter(new JImportExportFileFilter());
        if (lastChooserSize != null) {
            chooser.setPreferredSize(lastChooserSize);
        }
        // A null approve text keeps the label set earlier by setApproveButtonText.
        int rc = chooser.showDialog(this, null);

        // Directory and size are saved even when the user cancels, and flush persists them before
        // any file is written.
        lastDirectory = chooser.getCurrentDirectory().getPath();
        settings.setString(KEY_LAST_TEXTAREA_DIRECTORY, lastDirectory);
        settings.setDimension(KEY_LAST_TEXTAREA_CHOOSER_SIZE, chooser.getSize());
        settings.flush();

        if (rc == JFileChooser.APPROVE_OPTION) {
            Path path = Path.of(Utilities.withSuffix(chooser.getSelectedFile().getPath(), ".txt"));
            // A false result means an IOException occurred during opening or writing. The user
            // gets a message and the text stays as it was.
            if (!outputContent(path)) {
                String format = bundle.getString("JnbImportExportTextArea.writeError");
                String msg = MessageFormat.format(format, path);
                JMessageBox.showInformationDialog(this, msg);
            }
        }
    }

    private boolean outputContent(Path path) {
        boolean ok = true;

        // Opens the file with UTF-8, creating it or truncating it. Try-with-resources closes the
        // writer on both the success path and the error path.
        try (BufferedWriter writer = Files.newBufferedWriter(path)) {
            // Newlines are returned as tokens, so each one becomes a platform line separator and
            // blank lines survive. For example, "a\n\nb" gives the tokens "a", "\n", "\n", "b" and
            // is written as a, newline, newline, b.
            StringTokenizer tokens = new StringTokenizer(getText(), "\n", true);
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                if (token.equals("\n")) {
                    writer.newLine();
                } else {
                    writer.write(token);
                }
            }
        } catch (IOException ex) {
            ok = false;
        }

        return ok;
    }

    @Override
    public Node getNode() {
        return textArea.getNode();
    }

    private void importContent() {
        Settings settings = SettingsManager.getUserGeneralSettings();
        String lastDirectory = settings.getString(KEY_LAST_TEXTAREA_DIRECTORY);
        Dimension lastChooserSize = settings.getDimension(KEY_LAST_TEXTAREA_CHOOSER_SIZE);
        ResourceBundle bundle = BundleUtil.getBundle(JnbImportExportTextArea.class);
        String importText = bundle.getString("JnbImportExportTextArea.chooser.import");
        JFileChooser chooser = new JFileChooser(lastDirectory) {
            @Override
            public void approveSelection() {
                // Import takes the path exactly as selected. Unlike export, it adds no suffix.
                Path path = getSelectedFile().toPath();
                if (!Files.exists(path)) {
                    String format = bundle.getString("JnbImportExportTextArea.fileNotFound");
                    String msg = MessageFormat.format(format, path);
                    JMessageBox.showInformationDialog(this, msg);
                    // Stops here so the chooser stays open after a missing file is reported.
                    return;
                }
                super.approveSelection();
            }
        };
        chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        chooser.setApproveButtonText(importText);
        chooser.setDialogTitle(importText);
        chooser.setFileFilter(new JImportExportFileFilter());
        if (lastChooserSize != null) {
            chooser.setPreferredSize(lastChooserSize);
        }

        int rc = chooser.showDialog(this, null);

        lastDirectory = chooser.getCurrentDirectory().getPath();
        settings.setString(KEY_LAST_TEXTAREA_DIRECTORY, lastDirectory);
        settings.setDimension(KEY_LAST_TEXTAREA_CHOOSER_SIZE, chooser.getSize());
        settings.flush();

        if (rc == JFileChooser.APPROVE_OPTION) {
            Path path = chooser.getSelectedFile().toPath();
            Object value = readContent(path);
            // A null value stands for a read failure, not an empty file. An empty file comes back
            // as "".
            if (null == value) {
                String format = bundle.getString("JnbImportExportTextArea.readError");
                String msg = MessageFormat.format(format, path);
                JMessageBox.showInformationDialog(this, msg);
            } else {
                // The content goes through setValue, not setText, so the text area's value
                // handling applies to imported content.
                setValue(value);
            }
        }
    }

    private Object readContent(Path path) {
        String s;
        StringBuilder content = new StringBuilder();
        // Reads as UTF-8. Malformed bytes raise an IOException and end up in the null return.
        try (BufferedReader reader = Files.newBufferedReader(path)) {
            while ((s = reader.readLine()) != null) {
                // readLine strips "\n", "\r" or "\r\n", and each line gets "\n" back. As a result,
                // the file "a\r\nb" reads as "a\nb\n", and any non-empty file ends with a newline.
                content.append(s).append("\n");
            }
        } catch (IOException e) {
            // signals a read error to the caller
            return null;
        }
        return content.toString();
    }

    @Override
    public void setPropertyDescriptor(NodePropertyDescriptor pd) {
        textArea.setPropertyDescriptor(pd);
    }

    private void enableButtons() {
        enableImportButton();
        enableExportButton();
    }

    private void enableExportButton() {
        String value = getText();
        // The null check covers a text area that returns no text, which counts the same as empty.
        exportButton.setEnabled(null != value && value.length() > 0);
    }

    @Override
    public NodePropertyDescriptor getPropertyDescriptor() {
        return textArea.getPropertyDescriptor();
    }

    private void enableImportButton() {
        // Import replaces the content, so it needs the text area to be both editable and enabled.
        importButton.setEnabled(textArea.isEditable() && textArea.isEnabled());
    }

    @Override
    public void setValue(Object value) {
        textArea.setValue(value);
    }

    @Override
    public Object getValue() {
        return textArea.getValue();
    }
}
