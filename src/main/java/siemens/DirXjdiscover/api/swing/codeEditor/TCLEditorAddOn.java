/*
 * Adds TCL support to the code editor: a combo box of the document's procedures, Edit menu entries
 * to insert, rename and delete procedures, a nested menu of TCL command snippets, and context help
 * for the word under the caret. makeTCLProcList scans the document text into two maps, one of
 * procedure name to offsets and one of sourced file name to offsets, and the nested actions read
 * those maps. The combo box is refilled each time its popup opens, and selecting an entry moves
 * the caret to that procedure. Texts, labels and snippets come from a properties resource loaded
 * in the constructor. setEditor must run before anything else, because every other path
 * dereferences m_editor.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;

public class TCLEditorAddOn implements EditorAddOn, java.awt.event.ItemListener {
  // Private Objects
  private JCodeEditor m_editor = null;
  /**
   * Holds the procedure names sorted case-insensitively; only updateComboBox fills it, and the
   * class itself is its item listener.
   */
  private final javax.swing.JComboBox<String> m_combo = new javax.swing.JComboBox<>();
  /**
   * Maps a procedure name to the offset of its "proc" keyword and the offset of its closing brace;
   * a name defined twice keeps the later definition, because put overwrites.
   */
  private final HashMap<String, TCLProc> m_procList = new HashMap<>();
  /**
   * Maps the file name written after a "source" command to the start and exclusive end offsets of
   * that name in the text.
   */
  private final HashMap<String, TCLProc> m_sourceList = new HashMap<>();
  /**
   * Supplies dialog messages, menu labels and the TCL snippets, whose keys start with "TCL" and
   * use dots to mark menu nesting.
   */
  private final java.util.Properties m_props = new java.util.Properties();
  /**
   * True while updateComboBox refills the combo box, so that itemStateChanged ignores the
   * selection events that removeAllItems and addItem fire.
   */
  private boolean m_updating = false;
  private final javax.swing.event.PopupMenuListener popupMenuListener = new javax.swing.event.PopupMenuListener() {
    @Override
		public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
      // Rebuilding on every popup open keeps the list in step with the text without listening to
      // document edits.
      updateComboBox();
    }

    @Override
		public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
    }

    @Override
		public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
    }

  };

  /**
   * Konstruktor fuer TCLEditorAddOn
   *
   */
  public TCLEditorAddOn() {
    // A missing resource makes load fail; the failure is logged, and because the listener
    // registration sits in the same try, the combo box then never reacts to popups or selections.
    try {
      String path = "siemens/DirXjdiscover/api/swing/codeEditor/configuration/TCLEditor.properties";
      try (java.io.InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
        m_props.load(in);
      }
      m_combo.addItemListener(this);
      m_combo.addPopupMenuListener(popupMenuListener);
    }
    catch (Exception e) {
      ErrorLogger.exception("TCLEditorAddOn()", e);
    }
  }

  /**
   * Adds the procedure combo box to the editor
   *
   * @see siemens.DirXjdiscover.api.swing.codeEditor.EditorAddOn#setEditor(JCodeEditor)
   */
  @Override
	public void setEditor(JCodeEditor editor) {
    m_editor = editor;

    // Cell 0,0 with horizontal weight 1 and horizontal fill stretches the combo box across the top
    // panel, with 2 pixels above and 5 below.
    m_editor.getTopPanel().add(m_combo,
                               new java.awt.GridBagConstraints(
        0, 0, 1, 1, 1, 0,
        java.awt.GridBagConstraints.NORTHWEST,
        java.awt.GridBagConstraints.HORIZONTAL,
        new java.awt.Insets(2, 0, 5, 0), 0, 0));
    // replace default "act-on-word-action"
    ( (CodeEditorKit)m_editor.getEditorPane().getEditorKit()).
        replaceAction(
            4, new ActOnWordAction());

  }

  /**
   * Appends an empty procedure skeleton at the end of the document, named by the PROCNAME value
   * set on the action; it needs no editor state, so it is static.
   */
  static class InsertProcAction extends TextAction {
    /**
     * In MessageFormat the quoted braces become literal braces and {0} becomes the name, so "foo"
     * yields two newlines, then "proc foo args {", an empty line and "}".
     */
    private static final String procText =
        "\n\nproc {0} args '{'\n\n'}'";

    InsertProcAction() {
      super(INSERTPROCACTION);
    }

    @Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
      JTextComponent target = getTextComponent(e);
      if (target != null && target.getDocument() instanceof CodeDocument) {
        try {
          CodeDocument doc = (CodeDocument)target.getDocument();
          String procName = (getValue(PROCNAME) != null) ?
              (String) getValue(PROCNAME) : null;
          if (procName != null && procName.length() > 0) {
            doc.insertString(doc.getLength(), java.text.MessageFormat.format(procText, new Object[] {procName}), doc.getStyle("default"));
            // The text ends with "{", newline, newline, "}", so length minus 2 puts the caret at
            // the start of the empty line inside the body.
            target.setCaretPosition(doc.getLength() - 2);
          }
        }
        catch (Exception ex) {
          ErrorLogger.exception("TCLEditorAddOn.InsertProcAction.actionPerformed()", ex);
        }
      }
    }
  }

  /**
   * Removes the text of the procedure named by PROCNAME; it looks the name up in m_procList, so
   * callers rebuild that list first, or the offsets may be stale.
   */
  class DeleteProcAction extends TextAction {

    DeleteProcAction() {
      super(DELETEPROCACTION);
    }

    @Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
      JTextComponent target = getTextComponent(e);
      if (target != null && target.getDocument() instanceof CodeDocument) {
        CodeDocument doc = (CodeDocument)target.getDocument();
        String procName = (getValue(PROCNAME) != null) ?
            (String) getValue(PROCNAME) : null;
        if (procName == null) {
          return;
        }
        TCLProc tclProc = getTCLProc(procName);
        if (tclProc != null) {
          try {
            // A procedure's end offset points at its closing brace, so 1 is added to include it;
            // with offset 10 and end 40, 31 characters are removed.
            doc.remove(tclProc.offset, tclProc.end - tclProc.offset + 1);
            // The removed name would now be stale, so the selection is cleared.
            m_combo.setSelectedIndex( -1);
          }
          catch (Exception ex) {
            ErrorLogger.exception("TCLEditorAddOn.DeleteProcAction.actionPerformed()", ex);
          }
        }
      }
    }
  }

  /**
   * Renames a procedure by running the kit's replace action on the whole document as a
   * case-sensitive, whole-word replace-all of PROCNAME with NEWPROCNAME; it does nothing unless
   * the old name is in m_procList and a new name is given.
   */
  class RenameProcAction extends TextAction {

    RenameProcAction() {
      super(RENAMEPROCACTION);
    }

    @Override
		public void actionPerformed(java.awt.event.ActionEvent e) {

      JTextComponent target = getTextComponent(e);
      if (target != null && target.getDocument() instanceof CodeDocument) {
        CodeDocument doc = (CodeDocument)target.getDocument();
        String procName = (getValue(PROCNAME) != null) ?
            (String) getValue(PROCNAME) : "";
        String newName = (getValue(NEWPROCNAME) != null) ?
            (String) getValue(NEWPROCNAME) : null;

        TCLProc tclProc = getTCLProc(procName);
        if (tclProc != null && newName != null && newName.length() > 0) {
          // at first go to start of document, then set the new proc-name
          target.setCaretPosition(0);
          CodeEditorKit.ReplaceAction replaceAction =
              ( (CodeEditorKit)m_editor.getEditorPane().getEditorKit()).
              createReplaceAction();
          replaceAction.putValue("pattern", procName);
          replaceAction.putValue("replacement", getValue(NEWPROCNAME));
          replaceAction.putValue("case-exact", Boolean.valueOf(true));
          replaceAction.putValue("word-only", Boolean.valueOf(true));
          replaceAction.putValue("replace-all", Boolean.valueOf(true));
          replaceAction.actionPerformed(e);
        }
      }
    }
  }

  /**
   * Inserts the COMMAND value at the caret with the document's default style.
   */
  static class InsertCommandAction extends TextAction {

    InsertCommandAction() {
      super(INSERTCOMMANDACTION);
    }

    @Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
      JTextComponent target = getTextComponent(e);
      if (target != null && target.getDocument() instanceof CodeDocument) {
        try {
          CodeDocument doc = (CodeDocument)target.getDocument();
          String command = (getValue(COMMAND) != null) ?
              (String) getValue(COMMAND) : null;
          if (command.length() > 0) {
            doc.insertString(target.getCaretPosition(), command, doc.getStyle("default"));
          }
        }
        catch (Exception ex) {
          ErrorLogger.exception("TCLEditorAddOn.InsertCommandAction.actionPerformed()", ex);
        }
      }
    }
  }

  /**
   * Moves the caret to the start of the procedure named by PROCNAME, using the offsets from the
   * last scan.
   */
  class GotoProcAction extends TextAction {

    GotoProcAction() {
      super(GOTOPROCACTION);
    }

    @Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
      JTextComponent target = getTextComponent(e);
      if (target != null && target.getDocument() instanceof CodeDocument) {
        String procName = (getValue(PROCNAME) != null) ? (String)getValue(PROCNAME) : null;
        if (procName == null) {
          return;
        }
        CodeDocument doc = (CodeDocument)target.getDocument();
        TCLProc tclProc = getTCLProc(procName);
        if (tclProc != null) {
          int startLine = doc.getLineNumber(tclProc.offset);
          int lineHeight = target.getFontMetrics(target.getFont()).getHeight();
          // With a 16-pixel line height and a 320-pixel visible height, this gives 20 lines.
          int linesInWindow = target.getVisibleRect().height / lineHeight;

          // The rectangle lies a full window below the procedure's line, so the view is first
          // pushed past it and the following caret move has to scroll back up to reach it.
          target.scrollRectToVisible(new java.awt.Rectangle(0,
              lineHeight * (startLine + linesInWindow),
              target.getVisibleRect().width,
              lineHeight * (linesInWindow + 1)));

          target.setCaretPosition(tclProc.offset);
        }
      }
    }

  }

  /**
   * Replaces the kit's default act-on-word action: it opens the help topic for the TCL reserved
   * word under the caret, or the general "tcl" topic for any other word.
   */
  class ActOnWordAction extends TextAction {
    ActOnWordAction() {
      super(ACTONWORDACTION);
    }

    @Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
      JTextComponent target = getTextComponent(e);
      if (target != null && target.getDocument() instanceof CodeDocument) {
        try {
          CodeDocument doc = (CodeDocument)target.getDocument();
          String text = doc.getText(0, doc.getLength());
          // The parser picks the word from the full text, using the caret offset.
          String word = doc.getParser().getWordAtPosition(text, target.getCaretPosition());

          // get helpcontext
          HelpCtx hc = new HelpCtx("tcl");
          Language.ElementSet keywords = doc.getLanguage().
              getElementSet("Reserved word");
          // Command was found
          if (word.length() > 0 && (keywords.getElementIndicator(word, ' ',
              ' ') == 1)) {
            // For the reserved word "set" this builds the ID "08tclcommands_set_htm".
            hc = new HelpCtx("08tclcommands_" + word + "_htm");
          }
          JavaHelp.setHelpID(m_editor, hc);
          JavaHelp javaHelp = TopManager.getDefault().getJavaHelp();
          // The help system opens through a button wired by enableHelpOnButton, so a hidden
          // temporary button is added, clicked, and removed again afterwards.
          JButton b = new JButton();
          b.setVisible(false);
          m_editor.add(b);
          javaHelp.enableHelpOnButton(b, hc);
          b.doClick();
          m_editor.remove(b);
        }
        catch (Exception ex) {
          ErrorLogger.exception("TCLEditorAddOn.ActOnWordAction.actionPerformed()", ex);
        }

      }
    }
  }

  /**
   * Records a name with two offsets into the text as of the last scan; a procedure's end is its
   * closing brace (inclusive) and a source name's end is exclusive, as substring uses it. Any edit
   * to the document makes these offsets stale until the next scan.
   */
  private static class TCLProc {
    public String name = "";
    public int offset = -1;
    public int end = -1;

    public TCLProc(String name, int offset, int end) {
      this.name = name;
      this.offset = offset;
      this.end = end;
    }
  }

  /**
   * Collects the procedures and the sourced files of the current document.
   */
  public void makeTCLProcList() {
    try {
      // The procedure map is emptied before the document type is checked, so for any other kind of
      // document it stays empty.
      m_procList.clear();
      javax.swing.text.Document document = m_editor.getEditorPane().getDocument();
      if (document instanceof CodeDocument == false) {
        return;
      }

      CodeDocument doc = (CodeDocument)document;
      String text = doc.getText(0, doc.getLength());
      int offset;
      // Each "proc" hit counts only on a line that is not a whole-line comment, at a line start as
      // the parser sees it, and followed by a space or tab; "procedure" fails because its fifth
      // character is 'e'. The length test keeps charAt(offset + 4) in range.
      for (offset = 0; (offset = text.indexOf("proc", offset)) >= 0; offset += 5) {
        // get the name of the procedure
        if (!isComment(text, offset) /* is it a comment? */
            && doc.getParser().isNewLine(text, offset) /* is it at the beginning of a line? */
            && offset < text.length() - 5 /* text is long enough for the following to exist */
            && isWhitespace(text.charAt(offset + 4)) /* there is a whitespace after the "proc" string */) {
          // Skips the spaces and tabs between the keyword and the name.
          int nameOffset = offset + 5;
          while (nameOffset < text.length() && isWhitespace(text.charAt(nameOffset))) {
            nameOffset++;
          }
          String name = doc.getParser().getProcNameAtPosition(text, nameOffset);
          // get length of procedure from proc to the end of it
          int braceOffset = text.indexOf('{', offset);
          // it might be possible that we found a procedure with initialized args
          if (braceOffset >= offset) {
            // The trimmed text between the keyword and the first brace decides which brace opens
            // the body. In "proc foo {a b} {...}" it is just "foo", with no whitespace, so that
            // brace opens the argument list and the search moves on to the next one; in "proc foo
            // args {" it is "foo args", so the first brace already opens the body.
            String param = text.substring(offset + 5, braceOffset).trim();
            // if there are no args or the next word doesn't start with an opening curly brace, search again
            if (param.indexOf(' ') == -1 && param.indexOf('\t') == -1) {
              braceOffset = text.indexOf('{', braceOffset + 1);
            }
          }
          // If no brace or no matching end is found, the end stays at the keyword's offset.
          int end = offset;
          if (braceOffset != -1) {
            CodeEditorKit kit = (CodeEditorKit) m_editor.getEditorPane().
                getEditorKit();
            // The kit's "block-ends" action is used as a brace matcher: it takes the block name
            // and the position just after the opening brace, and returns the lower and upper ends
            // as Position values; the upper one's offset becomes the procedure end.
            javax.swing.Action blockEndAction = kit.getAction("block-ends");
            blockEndAction.putValue("block-name", "Brace");
            blockEndAction.putValue("block-position", Integer.valueOf(braceOffset + 1));
            blockEndAction.actionPerformed(new java.awt.event.ActionEvent(m_editor.
                getEditorPane(), 0,
                "block-ends"));
            javax.swing.text.Position lower = (javax.swing.text.Position) blockEndAction
                .getValue("lower-block-end");
            javax.swing.text.Position upper = (javax.swing.text.Position) blockEndAction
                .getValue("upper-block-end");
            if (lower != null && upper != null) {
              end = upper.getOffset();
            }
          }
          // store the procedure in the hashmap
          m_procList.put(name, new TCLProc(name, offset, end));
          // Together with the loop's step of 5, the next search starts past the keyword and the
          // name.
          offset += name.length();
        }

      }

      // now search for sources
      m_sourceList.clear();
        // The "source" scan runs over the same text from the start.
        offset=0;
        while ((offset = text.indexOf("source", offset)) >= 0) {
          // now the filename follows
          // do we have a longer text?
          if (!isComment(text, offset) /* is it a comment? */
              && doc.getParser().isNewLine(text, offset) /* is it at the beginning of a line? */
              && offset < text.length() - 7 /* text is long enough for the following to exist */
              && isWhitespace(text.charAt(offset + 6)) /* there is a whitespace after the "source" string */) {
            // Skips the keyword and the whitespace character after it, then any further spaces and
            // tabs.
            offset += 7;
            while (offset < text.length() && isWhitespace(text.charAt(offset))) {
              offset++;
            }
            int start = offset;
            int end = -1;
            char ch;
            // The file name runs up to a ';', a line break or the end of the text. Whitespace
            // before the terminator is dropped by moving the offset back, so "source  lib.tcl ;"
            // records "lib.tcl". A name that runs to the end of the text keeps its trailing
            // whitespace.
            while (offset < text.length()) {
              ch = text.charAt(offset);
              if (ch == ';' || ch == '\n' || ch == '\r') {
                // remove all whitespaces
                for (int i = offset - 1;
                     i >= start && Character.isWhitespace(text.charAt(i)); i--) {
                  offset--;
                }
                break;
              }
              offset++;
            }
            end = offset;
            // An empty name, such as "source " followed directly by a line break, is not stored.
            if (end > start) {
              String name = text.substring(start, end);
              m_sourceList.put(name, new TCLProc(name, start, end));
            }
            if (end > 0) {
              offset = end;
            }
          }
          else {
            // Rejected hits, such as one inside a comment line, skip ahead 7 characters so the
            // scan always moves forward.
            offset += 7;
          }
        }

    }
    catch (Exception e) {
      ErrorLogger.exception("TCLEditorAddOn.makeTCLProcList()", e);
    }
  }

  /**
   *
   * @param ch char
   * @return boolean
   */
  private boolean isWhitespace(char ch) {
    // Line breaks don't count, so a keyword must be followed by a space or tab on the same line.
    return (ch == ' ' || ch == '\t');
  }

  /**
   *
   * @param text String
   * @param pos int
   * @return boolean
   */
  private boolean isComment(String text, int pos) {
    // make way to the beginning of line
    while (pos >= 0 && text.charAt(pos) != '\n') {
      // Walks back to the previous newline, or to -1 on the first line, so that the following
      // increment lands on the first character of the line.
      pos--;
    }
    pos++;
    // now pos points to the first char of the line...
    // make way to the beginning of text in that line
    while (pos < text.length() && isWhitespace(text.charAt(pos))) {
      // Only lines whose first non-blank character is '#' count as comments; a '#' after code on
      // the same line is not detected.
      pos++;
    }
    // check for comment
    return (text.charAt(pos) == '#');
  }

  private TCLProc getTCLProc(String name) {
    return m_procList.get(name);
  }

  /**
   * Returns the names from the last scan, sorted case-insensitively; the order matches the combo
   * box.
   */
  public String[] getTCLProcNames() {
    Set<String> keys = m_procList.keySet();
    String[] procNames = keys.toArray(new String[] {});
    Arrays.sort(procNames, String.CASE_INSENSITIVE_ORDER);
    return procNames;
  }

  private TCLProc getTCLSource(String name) {
    return m_sourceList.get(name);
  }

  public String[] getTCLSourceFileNames() {
    Set<String> keys = m_sourceList.keySet();
    String[] sourceNames = keys.toArray(new String[] {});
    Arrays.sort(sourceNames, String.CASE_INSENSITIVE_ORDER);
    return sourceNames;
  }

  /**
   * Eine Prozedur einfuegen
   */
  private void insertProc() {
    // Cancelling the dialog yields null and an empty entry yields "", and both leave the document
    // unchanged.
    String name = JMessageBox.showInputDialog(m_editor, m_props.get("MSG_PROCNAME"), (String)m_props.get("TITLE_NEWPROC"), JOptionPane.PLAIN_MESSAGE);
    if (name != null && name.length() != 0) /* if the user clicked cancel or didn't enter a name return */
    {
      // The list is rebuilt so the duplicate check and the delete work on the current text.
      makeTCLProcList();
      /* check if a proc with the given name already exist */
      if (m_procList.get(name) != null) {
        if (JMessageBox.showConfirmDialog(m_editor, m_props.get("MSG_PROCOVERWRITE"), (String)m_props.get("TITLE_NEWPROC"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
          return;
        }

        // After the user confirms, the old definition is removed and the new skeleton is appended
        // at the end, so the procedure moves to the end of the document.
        DeleteProcAction deleteProcAction = new DeleteProcAction();
        deleteProcAction.putValue(PROCNAME, name);
        deleteProcAction.actionPerformed(new java.awt.event.ActionEvent(m_editor.getEditorPane(), 0, DELETEPROCACTION));
      }

      InsertProcAction insertProcAction = new InsertProcAction();
      insertProcAction.putValue(PROCNAME, name);
      insertProcAction.actionPerformed(new java.awt.event.ActionEvent(m_editor.getEditorPane(), 0, INSERTPROCACTION));
    }
  }

  private void renameProc() {
    // The name to rename comes from the combo box selection; with nothing selected the method does
    // nothing.
    String oldName = (String) m_combo.getSelectedItem();
    if (oldName != null) {
      String newName = (String) JMessageBox.showInputDialog(m_editor,
          m_props.get("MSG_PROCNAME"), (String) m_props.get("TITLE_NEWPROC"),
          JOptionPane.PLAIN_MESSAGE, null, null, oldName);
      if (newName != null && newName.length() > 0 && !newName.equals(oldName)) {
        // change name
        JEditorPane editor = m_editor.getEditorPane();
        // The caret is saved and moved to 0, so the replace-all starts at the top of the document.
        int currentPos = m_editor.getEditorPane().getCaretPosition();
        editor.setCaretPosition(0);
        javax.swing.text.TextAction replace;
        javax.swing.Action[] actions = editor.getActions();
        // The action at index 3 of the editor's action array is used as the replace action and is
        // configured through the same keys as in RenameProcAction.
        replace = (javax.swing.text.TextAction) actions[3];
        replace.putValue("pattern", oldName);
        replace.putValue("replacement", newName);
        replace.putValue("case-exact", Boolean.valueOf(true));
        replace.putValue("word-only", Boolean.valueOf(true));
        replace.putValue("replace-all", Boolean.valueOf(true));
        replace.actionPerformed(new java.awt.event.ActionEvent(editor, 0, "replace"));
        // Clears the replace-all flag after use, so that it does not stay set on the action object
        // for later runs.
        replace.putValue("replace-all", null);
        // The saved offset is restored, capped at the document end; it is not adjusted when the new
        // name's length differs from the old one.
        editor.setCaretPosition(Math.min(currentPos, editor.getDocument().getLength()));
        // update comboBox
        updateComboBox();
      }
    }
  }

  private void deleteProc() {
    // A selected name that no longer appears in the freshly scanned text is ignored.
    makeTCLProcList();
    String name = (String)m_combo.getSelectedItem();
    if (name == null || m_procList.get(name) == null) {
      return;
    }
    if (JMessageBox.
        showConfirmDialog(m_editor, m_props.get("MSG_PROCDELETE"),
                          (String)m_props.get("TITLE_DELETEPROC"),
                          JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      DeleteProcAction deleteProcAction = new DeleteProcAction();
      deleteProcAction.putValue(PROCNAME, name);
      deleteProcAction.actionPerformed(new java.awt.event.ActionEvent(m_editor.
          getEditorPane(), 0,
          DELETEPROCACTION));
    }
  }

  /**
   * Add nodes to menu hierarchy
   *
   * @param editMenu JComponent
   *
   * @see siemens.DirXjdiscover.api.swing.codeEditor.EditorAddOn#installEditMenuExtension(JComponent)
   */
  @Override
	public void installEditMenuExtension(JComponent editMenu) {
    // Read-only editors get no procedure or snippet entries.
    if (!m_editor.isEditable()) {
      return;
    }
    editMenu.add(new javax.swing.JSeparator());

    JMenuItem item = new JMenuItem(
        (String) m_props.get("CMD_INSERTPROC"));
    item.addActionListener(new java.awt.event.ActionListener() {
      @Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
        insertProc();
      }
    });
    editMenu.add(item);

    item = new JMenuItem( (String)m_props.get("CMD_RENAMEPROC"));
    item.addActionListener(new java.awt.event.ActionListener() {
      @Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
        renameProc();
      }
    });
    // Rename and delete are enabled only if the combo box had a selection when the menu was built.
    item.setEnabled(m_combo.getSelectedIndex() != -1);
    editMenu.add(item);

    item = new JMenuItem((String)m_props.get("CMD_DELETEPROC"));
    item.addActionListener(new java.awt.event.ActionListener() {
      @Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
        deleteProc();
      }
    });
    item.setEnabled(m_combo.getSelectedIndex() != -1);
    editMenu.add(item);

    editMenu.add(new javax.swing.JSeparator());

    appendCommands(editMenu);
  }

  /**
   *
   * @return Stirng[]
   */
  private String[] getCommandNames() {
    java.util.ArrayList<String> names = new ArrayList<>(m_props.size());
    java.util.Enumeration<?> enumeration = m_props.propertyNames();
    // collect names
    while (enumeration.hasMoreElements()) {
      String name = (String) enumeration.nextElement();
      // Only snippet keys are taken, and they are sorted so that keys sharing a prefix are
      // adjacent, which appendCommands needs in order to group them.
      if (name.startsWith("TCL")) {
        names.add(name);
      }
    }
    String[] array = names.toArray(new String[] {});
    java.util.Arrays.sort(array);
    return array;
  }

  /**
   * Commandlist aus den Properties erzeugen
   *
   * @param menu JComponent
   */
  private void appendCommands(JComponent menu) {
    // Each key splits on dots into a group, a main command, an optional sub-command and an
    // optional leaf. For example, "TCL.string.length" and "TCL.string.match" give one "string"
    // submenu with two items, while "TCL.puts" gives a single item. Every leaf inserts the key's
    // property value at the caret.
    String[] names = getCommandNames();
    javax.swing.JMenu mnuTCL = new JMenu((String)m_props.get("CMD_INSERTTCL"));
    menu.add(mnuTCL);
    JMenu mnuGroup = mnuTCL;

    String currentMainCmd = null;
    String currentSubCmd = null;
    JComponent mainItem = null;
    JMenuItem subItem = null;
    for (String name : names) {
      String cmdName = name;
      StringTokenizer tokenizer = new StringTokenizer(cmdName, ".");

      String cmdGroup = tokenizer.nextToken();
      if(cmdGroup.equalsIgnoreCase("TCL"))
        mnuGroup = mnuTCL;

      // main command
      String mainCmd = null;
      if (tokenizer.hasMoreTokens()) {
        mainCmd = tokenizer.nextToken();
      }
      // check if we should create a new menu
      if (mainItem == null || !currentMainCmd.equals(mainCmd)) {
        currentMainCmd = mainCmd;
        currentSubCmd = null;

        if (tokenizer.hasMoreTokens()) {
          /* first the string should be lowercase; but some commands are mixed case that we should respect from the properties
           */
          mainItem = new JMenu((mainCmd.indexOf("-") > 0) ? mainCmd : mainCmd.toLowerCase());
        }
        else {
          mainItem = new JMenuItem(mainCmd.toLowerCase());
          ( (JMenuItem) mainItem).addActionListener(new ItemActionListener( (String) m_props.get(cmdName)));
        }
      }
      if (tokenizer.hasMoreTokens()) {
        String subCmd = tokenizer.nextToken();
        if (tokenizer.hasMoreTokens()) {
          // A new sub-submenu is created only when the sub token changes, so leaves with the same
          // three-token prefix share one submenu.
          if (subItem == null || currentSubCmd == null || !currentSubCmd.equals(subCmd)) {
            subItem = new JMenu(subCmd.toLowerCase());
            currentSubCmd = subCmd;
            mainItem.add(subItem);
          }
        }
        else {
          subItem = new JMenuItem(subCmd.toLowerCase());
          subItem.addActionListener(new ItemActionListener( (String) m_props.get(cmdName)));
          mainItem.add(subItem);
        }
      }
      // check for subsubcommands
      if (tokenizer.hasMoreTokens()) {
        // A fourth token becomes a leaf item under the current sub-submenu.
        String cmd = tokenizer.nextToken();
        JMenuItem item = new JMenuItem(cmd.toLowerCase());
        item.addActionListener(new ItemActionListener( (String) m_props.get(cmdName)));
        subItem.add(item);

      }
      // insert mainItem into Menu
      mnuGroup.add(mainItem);
    }
  }

    @Override
		public void itemStateChanged(java.awt.event.ItemEvent e) {
    // Only a SELECTED event with a non-null item outside a list rebuild moves the caret, so each
    // selection change jumps once.
    if (m_updating || e.getStateChange() == java.awt.event.ItemEvent.DESELECTED ||
        m_combo.getSelectedItem() == null) {
      return;
    }

    // The jump uses the offsets from the last scan; opening the popup has just refreshed them.
    gotoTCLProc( (String) m_combo.getSelectedItem());
  }

  /**
   *
   * @param name String
   */
  public void gotoTCLProc(String name) {
    // Does not rescan first, so it relies on m_procList being current.
    GotoProcAction gotoProc = new GotoProcAction();
    gotoProc.putValue(PROCNAME, name);
    gotoProc.actionPerformed(new java.awt.event.ActionEvent(m_editor.getEditorPane(), ActionEvent.ACTION_PERFORMED, GOTOPROCACTION));
    // Repaints the pane's parent after the caret move.
    m_editor.getEditorPane().getParent().repaint();
  }

  public void gotoTCLSource(String name) {
    TCLProc tclSource = getTCLSource(name);
    if (tclSource != null) {
      // Moves the caret to the first character of the sourced file name; unknown names are
      // ignored.
      m_editor.getEditorPane().setCaretPosition(tclSource.offset);
    }
  }

  /**
   * Aktualisiert die ComboBox.
   */
  private void updateComboBox() {
    makeTCLProcList();
    String[] tclProcs = getTCLProcNames();
    // The selection is restored by index, not by name, so if names are added or removed before it
    // in sort order, a different name ends up selected. An old index of -1 passes the check and
    // simply clears the selection.
    int oldItem = m_combo.getSelectedIndex();
    m_updating = true;
    m_combo.removeAllItems();
    for (String tclProc : tclProcs) {
      m_combo.addItem(tclProc);
    }
    if (m_combo.getItemCount() > oldItem) {
      m_combo.setSelectedIndex(oldItem);
    }
    m_updating = false;
  }

  /**
   * Holds one snippet from the properties; each click inserts it at the caret through a new
   * InsertCommandAction.
   */
  private class ItemActionListener implements java.awt.event.ActionListener {
    private String insertString = null;

    public ItemActionListener(String insert) {
      insertString = insert;
    }

    @Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
      TextAction insertCmd = new InsertCommandAction();
      insertCmd.putValue(COMMAND, insertString);
      insertCmd.actionPerformed(new java.awt.event.ActionEvent(m_editor.
          getEditorPane(), 0,
          INSERTCOMMANDACTION));
    }

  }

  /**
   * Action names that are passed to the TextAction constructors and used as command strings of the
   * events fired internally.
   */
  public final static String INSERTPROCACTION = "insert-procedure";
  public final static String RENAMEPROCACTION = "rename-procedure";
  public final static String DELETEPROCACTION = "delete-procedure";
  public final static String INSERTCOMMANDACTION = "insert-tcl-command";
  public final static String INSERTMETAACTION = "insert-meta-command";
  public final static String GOTOPROCACTION = "goto-tcl-procedure";
  public final static String ACTONWORDACTION = "act-on-word";
  /**
   * Keys for the values that callers put on the actions before calling actionPerformed.
   */
  public final static String PROCNAME = "proc-name";
  public final static String NEWPROCNAME = "new-proc-name";
  public final static String COMMAND = "command";
  public final static String GETWORDATPOS = "get-word-at-pos";
}
