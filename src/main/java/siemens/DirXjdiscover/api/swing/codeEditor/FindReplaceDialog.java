/*
 * Builds a find or find-and-replace dialog for a JCodeEditor that drives the editor pane's own
 * search actions instead of scanning text itself. Each button copies the field and checkbox values
 * into the pane's third and fourth actions as named values, fires them, and treats an unmoved
 * caret as no further match. The fields initialStart and restarted are shared by all handlers to
 * offer a single wrap to the document start and to stop where searching began. show() records
 * initialStart, and setMode rebuilds the layout.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.TextAction;

import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.swing.JxCheckBox;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * The Find/Replace Dialog
 */
public class FindReplaceDialog extends JBaseDialog {

	// Public Constants

	public static final int FIND = 0;
	/**
	 * Mode values for the constructors and setMode; any other value gives only the find field, the
	 * checkboxes and the Cancel button.
	 */
	public static final int REPLACE = 1;

	// Private Members

    private final JxLabel lblFindWhat = new JxLabel("Find what:");
    private final JTextField txtFindWhat = new JTextField(20);
    private final JxLabel lblReplaceBy = new JxLabel("Replace by:");
    private final JTextField txtReplaceBy = new JTextField();
    private final JPanel pnlCheckBoxes = new JPanel();
    private final JxCheckBox chkMatchCase = new JxCheckBox("Match case");
    private final JxCheckBox chkWholeWord = new JxCheckBox("Whole word");
    private final JxCheckBox chkConfirm = new JxCheckBox("Confirm");
    private final JxButton btnFind = new JxButton("Find");
    private final JxButton btnReplace = new JxButton("Replace");
    private final JxButton btnReplaceAll = new JxButton("Replace All");
    private final JButton btnClose = new JButton("Cancel");
    private final JCodeEditor editor;
	/**
	 * Caret position recorded by show(); caps a wrapped Find and is where the caret returns when
	 * nothing is found.
	 */
	private int initialStart = 0;
    private Properties props = null;
	/**
	 * True once the user agreed to continue from the document start; edits to the find text reset
	 * it, so a new pattern can be offered the wrap again.
	 */
	private boolean restarted = false;
	/**
	 * The pane's find action, captured in init and read by show() for the last used pattern.
	 */
	private TextAction find = null;

	/** The class constructor
	 * @param frame owner
	 * @param host the code editor
	 */
    public FindReplaceDialog(Frame frame, JCodeEditor host, int mode) {
        super(frame, false);

        editor = host;

        init(mode);
        installListeners();
    }


	/** The class constructor
	 * @param dialog owner
	 * @param host the code editor
	 */
    public FindReplaceDialog(Dialog dialog, JCodeEditor host, int mode) {
        super(dialog, false);

        editor = host;

        init(mode);
        installListeners();
    }

    private void init(int mode) {

        // Clears every panel first, so calling init again through setMode does not stack a second
        // layout.
        contentPanel.removeAll();
        pnlCheckBoxes.removeAll();
        buttonPanel.removeAll();

        props = editor.getLocalizationProperties();

		// Relies on the pane listing its find action at index 2 and replace at index 3; any other
		// order breaks these casts.
		Action[] actions = editor.getEditorPane().getActions();
		find = (TextAction) actions[2];
		TextAction replace = (TextAction) actions[3];

		setTitle(mode == FIND ? (String) props.get("TITLE_FIND_TEXT") :
			(String) props.get("TITLE_REPLACE_TEXT"));

		lblFindWhat.setTextWithMnemonic((String) props.get("LBL_FINDWHAT"));
		lblReplaceBy.setTextWithMnemonic((String) props.get("LBL_REPLACEBY"));

		chkMatchCase.setTextWithMnemonic((String) props.get("LBL_MATCHCASE"));
		chkWholeWord.setTextWithMnemonic((String) props.get("LBL_WHOLEWORD"));
		chkConfirm.setTextWithMnemonic((String) props.get("LBL_CONFIRM"));
		btnFind.setTextWithMnemonic((String) props.get("LBL_FIND"));
		btnReplace.setTextWithMnemonic((String) props.get("LBL_REPLACE"));
		btnReplaceAll.setTextWithMnemonic((String) props.get("LBL_REPLACEALL"));
		btnClose.setText((String) props.get("LBL_CANCEL"));

        lblFindWhat.setLabelFor(txtFindWhat);
        lblReplaceBy.setLabelFor(txtReplaceBy);

        pnlCheckBoxes.setLayout(new BoxLayout(pnlCheckBoxes, BoxLayout.X_AXIS));

        txtFindWhat.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
				restarted = false;
            }

            public void removeUpdate(DocumentEvent e) {
				restarted = false;
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });

        // The checkboxes start from the options last stored on the find action; a missing value
        // counts as unchecked.
        Boolean wholeWord = (Boolean) find.getValue("word-only");
        chkWholeWord.setSelected(wholeWord != null && wholeWord.booleanValue());

        Boolean caseExact = (Boolean) find.getValue("case-exact");
        chkMatchCase.setSelected(caseExact != null && caseExact.booleanValue());

        contentPanel.add(lblFindWhat, newLabelConstraints(0, 0));
        contentPanel.add(txtFindWhat, newFieldConstraints(1, 0));
        contentPanel.add(pnlCheckBoxes, newFieldConstraints(0, 2, 2, 1));

        pnlCheckBoxes.add(chkMatchCase);
        pnlCheckBoxes.add(chkWholeWord);

        if (mode == FIND) {
            buttonPanel.add(btnFind);
			getRootPane().setDefaultButton(btnFind);
		}

        if (mode == REPLACE) {
            // Replace mode preloads the last replacement, selects it so typing overwrites it, and
            // turns Confirm on.
            txtReplaceBy.setText((String) replace.getValue("replacement"));
            txtReplaceBy.setSelectionStart(0);
            txtReplaceBy.setSelectionEnd(txtReplaceBy.getText().length());
            chkConfirm.setSelected(true);

            contentPanel.add(lblReplaceBy, newLabelConstraints(0, 1));
            contentPanel.add(txtReplaceBy, newFieldConstraints(1, 1));
            pnlCheckBoxes.add(chkConfirm);

            buttonPanel.add(btnReplace);
            buttonPanel.add(btnReplaceAll, "usePreferredWidth");

			getRootPane().setDefaultButton(btnReplace);
		}

        buttonPanel.add(btnClose);

        pack();
    }


    private void installListeners() {

        btnClose.addActionListener(e -> dispose());

        // The search starts at the caret, and success is recognised only by the caret having
        // moved.
        btnFind.addActionListener(e -> {
            JEditorPane pane = editor.getEditorPane();
            int currentStart = pane.getCaretPosition();

            find.putValue("pattern", txtFindWhat.getText());
            find.putValue("case-exact", chkMatchCase.isSelected());
            find.putValue("word-only", chkWholeWord.isSelected());

            // After a wrap the search is capped at initialStart so it stops where the user began;
            // otherwise any earlier cap is cleared.
            if (restarted)
                find.putValue("maximum-position", Integer.valueOf(initialStart));
            else find.putValue("maximum-position", null);

            find.actionPerformed(new ActionEvent(pane, 0, "find"));

            // The wrap is offered only once, only when nothing was found past the caret, and only
            // if searching did not start at offset 0, where a restart would repeat the same
            // search.
            if (!restarted && initialStart > 0 && currentStart == pane.getCaretPosition()
                    && JMessageBox.showConfirmDialog(FindReplaceDialog.this, props.get("MSG_END_OF_DOCUMENT") + " " +
                    props.get("MSG_RESTART_CONFIRM"), (String) props.get("TITLE_CONFIRM"), JOptionPane.YES_NO_OPTION)
                    == JOptionPane.OK_OPTION) {

                restarted = true;
                currentStart = 0;
                pane.setCaretPosition(0);
                find.actionPerformed(new ActionEvent(pane, 0, "find"));
            }

            // Still unmoved: with currentStart 0 the text has no match, and the caret returns to
            // initialStart; otherwise the end was reached and the dialog closes, with no end
            // message after a wrap.
            if (currentStart == pane.getCaretPosition()) {
                if (currentStart == 0) {
                    JMessageBox.showMessageDialog(FindReplaceDialog.this,
                            props.get("MSG_PATTERN_NOT_FOUND"), (String) props.get("TITLE_FIND_TEXT"),
                            JOptionPane.ERROR_MESSAGE);
					pane.setCaretPosition(initialStart);
				} else {
                    if (!restarted) {
                        JMessageBox.showMessageDialog(FindReplaceDialog.this,
                                props.get("MSG_END_OF_DOCUMENT"),
                                (String) props.get("TITLE_FIND_TEXT"), JOptionPane.INFORMATION_MESSAGE);
					}
					dispose();
				}
			}

			// After the first search, the Cancel button is relabelled Close.
			btnClose.setText((String) props.get("LBL_CLOSE"));
		});


        // Finds the next match, optionally confirms, replaces it, and then closes the dialog
        // whether or not the user said yes.
        btnReplace.addActionListener(e -> {
            JEditorPane pane = editor.getEditorPane();
            Action[] actions = pane.getActions();
            int currentStart = pane.getCaretPosition();

			// Fetched again from the pane's action list, shadowing the field of the same name.
			TextAction find = (TextAction) actions[2];

            find.putValue("pattern", txtFindWhat.getText());
            find.putValue("case-exact", chkMatchCase.isSelected());
            find.putValue("word-only", chkWholeWord.isSelected());

			// This find only locates the next match; the replace below runs again from the
			// original caret.
			find.actionPerformed(new ActionEvent(pane, 0, "find"));

            if (!restarted && initialStart > 0 && currentStart == pane.getCaretPosition()
                    && JMessageBox.showConfirmDialog(FindReplaceDialog.this, props.get("MSG_END_OF_DOCUMENT") + " " +
                    props.get("MSG_RESTART_CONFIRM"), (String) props.get("TITLE_CONFIRM"), JOptionPane.YES_NO_OPTION)
                    == JOptionPane.OK_OPTION) {

                restarted = true;
                currentStart = 0;
                pane.setCaretPosition(0);
                find.actionPerformed(new ActionEvent(pane, 0, "find"));
            }

            if (currentStart == pane.getCaretPosition()) {
                if (currentStart == 0) {
                    JMessageBox.showMessageDialog(FindReplaceDialog.this,
                            props.get("MSG_PATTERN_NOT_FOUND"), (String) props.get("TITLE_FIND_TEXT"),
                            JOptionPane.ERROR_MESSAGE);
					return;
				} else if (!restarted) {
                    JMessageBox.showMessageDialog(FindReplaceDialog.this,
                            props.get("MSG_END_OF_DOCUMENT"),
                            (String) props.get("TITLE_FIND_TEXT"), JOptionPane.INFORMATION_MESSAGE);
				}
				dispose();
				return;
			}

            if (!chkConfirm.isSelected() || JMessageBox.showConfirmDialog(FindReplaceDialog.this,
                    props.get("MSG_REPLACE_CONFIRM"), (String) props.get("TITLE_CONFIRM"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {

                // The caret goes back to where it stood before the find, so the replace action
                // starts from the same point the find did.
                pane.setCaretPosition(currentStart);

				TextAction replace = (TextAction) actions[3];

                replace.putValue("pattern", txtFindWhat.getText());
                replace.putValue("replacement", txtReplaceBy.getText());
                replace.putValue("case-exact", chkMatchCase.isSelected());
                replace.putValue("word-only", chkWholeWord.isSelected());

                replace.actionPerformed(new ActionEvent(pane, 0, "replace"));
			}

			dispose();
		});


        // Two paths: with Confirm checked, each match is offered in turn with Yes/No/Cancel;
        // otherwise a single replace-all call does the work.
        btnReplaceAll.addActionListener(e -> {
            JEditorPane pane = editor.getEditorPane();
            Action[] actions = pane.getActions();
            int currentStart = pane.getCaretPosition();

			TextAction find = (TextAction) actions[2];
			TextAction replace = (TextAction) actions[3];

            replace.putValue("pattern", txtFindWhat.getText());
            replace.putValue("replacement", txtReplaceBy.getText());
            replace.putValue("case-exact", chkMatchCase.isSelected());
            replace.putValue("word-only", chkWholeWord.isSelected());

            if (chkConfirm.isSelected()) {
                find.putValue("pattern", txtFindWhat.getText());
                find.putValue("case-exact", chkMatchCase.isSelected());
                find.putValue("word-only", chkWholeWord.isSelected());

                // Left only by a return, so the bulk replace code after this block runs only when
                // Confirm is unchecked.
                for (; ;) {
                    find.actionPerformed(new ActionEvent(pane, 0, "find"));

                    // No further match: the wrap prompt restarts the loop from offset 0; otherwise
                    // the not-found and end-of-document handling follows Find.
                    if (currentStart == pane.getCaretPosition()) {
                        if (!restarted && initialStart > 0 && currentStart == pane.getCaretPosition()
                                && JMessageBox.showConfirmDialog(FindReplaceDialog.this, props.get("MSG_END_OF_DOCUMENT") + " " +
                                props.get("MSG_RESTART_CONFIRM"), (String) props.get("TITLE_CONFIRM"),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {

                            pane.setCaretPosition(0);
                            currentStart = 0;
                            restarted = true;
                            continue;
                        }

                        if (currentStart == 0) {
                            JMessageBox.showMessageDialog(FindReplaceDialog.this,
                                    props.get("MSG_PATTERN_NOT_FOUND"),
                                    (String) props.get("TITLE_FIND_TEXT"), JOptionPane.ERROR_MESSAGE);
							pane.setCaretPosition(initialStart);
                            return;
                        } else if (!restarted) {
                            JMessageBox.showMessageDialog(FindReplaceDialog.this,
                                    props.get("MSG_END_OF_DOCUMENT"),
                                    (String) props.get("TITLE_FIND_TEXT"), JOptionPane.INFORMATION_MESSAGE);
                        }

						dispose();
						return;
					}

                    int option = JMessageBox.showConfirmDialog(FindReplaceDialog.this,
                            props.get("MSG_REPLACE_CONFIRM"),
                            (String) props.get("TITLE_CONFIRM"), JOptionPane.YES_NO_CANCEL_OPTION);

                    // Cancel leaves the dialog open and keeps the replacements made so far; No
                    // skips this match because currentStart moves past it below.
                    if (option == JOptionPane.CANCEL_OPTION) {
						return;
					} else if (option == JOptionPane.OK_OPTION) {
						pane.setCaretPosition(currentStart);

                        replace.actionPerformed(new ActionEvent(pane, 0, "replace"));
					}

					// The next search starts after this match or its replacement, so each match is
					// offered once.
					currentStart = pane.getCaretPosition();

					btnClose.setText((String) props.get("LBL_CLOSE"));
				}
			}

			// The caret before the bulk replace is kept in initialStart so the caret can be put
			// back near it afterwards.
			initialStart = pane.getCaretPosition();
			pane.setCaretPosition(0);
            // replace-all is set only for this call and cleared after it, so later single replaces
            // on the same action stay single.
            replace.putValue("replace-all", true);
            replace.actionPerformed(new ActionEvent(pane, 0, "replace"));
            replace.putValue("replace-all", null);
			currentStart = pane.getCaretPosition();

			// A caret still at 0 is read as no replacement made.
			if (currentStart == 0) {
                JMessageBox.showMessageDialog(FindReplaceDialog.this,
                        props.get("MSG_PATTERN_NOT_FOUND"), (String) props.get("TITLE_FIND_TEXT"),
                        JOptionPane.ERROR_MESSAGE);
				pane.setCaretPosition(initialStart);
			} else {
				try {
                    Document document = pane.getDocument();
                    // Clamped to the current length because replacements may have shortened the
                    // text below the old caret: initialStart 50 in a text now 40 long reads 0..40.
                    // The caret then goes after the last replacement text before that point, or to
                    // the clamp point if there is none.
                    String text = document.getText(0, Math.min(initialStart, document.getLength()));
					String replacement = txtReplaceBy.getText();
					int offset = text.lastIndexOf(replacement);

                    if (offset >= 0)
                        pane.setCaretPosition(offset + replacement.length());
					else pane.setCaretPosition(text.length());
				} catch (Exception ex) {
                    ErrorLogger.exception("FindReplaceDialog.installListeners()", ex);
                }

				dispose();
			}

		});

		// Escape closes the dialog, and a lone Control key press is ignored.
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_CONTROL)
					return;

				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					dispose();
				}
			}
		});
	}


    /**
     * The find field keeps its text because the same components are reused, while REPLACE mode
     * reloads the replacement text from the action.
     */
    public void setMode(int mode) {
        init(mode);
    }

	/**
	 * Records the current caret as initialStart, preloads and selects the last pattern from the
	 * find action, and focuses the find field once the dialog is shown.
	 */
	public void show() {
        initialStart = editor.getEditorPane().getCaretPosition();

		txtFindWhat.setText((String) find.getValue("pattern"));
		txtFindWhat.setSelectionStart(0);
		txtFindWhat.setSelectionEnd(txtFindWhat.getText().length());

		super.show();

		txtFindWhat.requestFocus();
	}

}
