/*
 * An editor kit for JEditorPane that creates CodeDocument documents for a Language, picks a view
 * for each element, and adds its own text actions: undo, redo, find, replace, word lookup,
 * block-resolution toggling and matching block ends. The actions take inputs and return results
 * through named Action values such as PATTERN, REPLACEMENT or BLOCKPOSITION, so a caller sets
 * values with putValue, fires the action, then reads values back. install rebuilds the Language
 * bound to the pane and loads key bindings for actions that carry an accelerator. The kit's own
 * actions are listed ahead of the default ones, so a lookup by name finds a custom action before a
 * default action with the same name.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.undo.UndoManager;

import siemens.DirXjdiscover.api.swing.WaitCursor;
import siemens.DirXjdiscover.api.swing.text.DocumentUtilities;
import siemens.DirXjdiscover.api.swing.text.FileDocument;
import siemens.DirXjdiscover.api.swing.text.FilePlainView;
import siemens.DirXjdiscover.api.util.ErrorLogger;

public class CodeEditorKit extends DefaultEditorKit implements ViewFactory {

  private JEditorPane pane = null;
  /**
   * Kept so that install can rebuild the Language for the pane it is installed into.
   */
  private String m_type = null;
  /**
   * Replaced in install by a Language bound to the pane, so documents created after install get
   * the pane-aware instance.
   */
  private Language m_language = null;

  public static final String REDOACTION    = "redo";
  public static final String UNDOACTION    = "undo";

  public static final String FINDACTION    = "find";
  public static final String REPLACEACTION = "replace";
  public static final String ACTONWORDACTION = "act-on-word";
  public static final String TOGGLEBLOCKRESOLUTION = "toggle-block-resolution";
  public static final String BLOCKENDSACTION = "block-ends";

  /**
   * Keys for Action values that carry inputs into the actions and results out of them; they are
   * not action names.
   */
  public static final String PATTERN       = "pattern";
  public static final String CASEEXACT     = "case-exact";
  public static final String WORDONLY      = "word-only";
  public static final String MAXIMUMPOSITION = "maximum-position";
  public static final String REPLACEMENT = "replacement";
  public static final String REPLACEALL  = "replace-all";
  public static final String GETWORDATPOS = "get-word-at-pos";
  public static final String BLOCKPOSITION = "block-position";
  public static final String BLOCKNAME = "block-name";
  public static final String LOWERBLOCKEND = "lower-block-end";
  public static final String UPPERBLOCKEND = "upper-block-end";

  /**
   * The Language starts without a pane until install replaces it.
   */
  public CodeEditorKit(String type) {
    super();
    m_type = type;
    m_language = new Language(m_type, null);
  }

  public CodeEditorKit(Language language) {
    super();
    m_type = language.getName();
    m_language = language;
  }

  public Language getLanguage() {
    return m_language;
  }

  public Document createDefaultDocument() {
    return new CodeDocument(m_language);
  }

  /**
   * The clone shares this Language object but builds its own fresh action array, so actions
   * swapped in with replaceAction are not carried over.
   */
  public Object clone() {
    return new CodeEditorKit(m_language);
  }

  public void install(JEditorPane c) {
    super.install(c);
    m_language = new Language(m_type, c);
    Vector bindings = new Vector();
    // Only actions with an ACCELERATOR_KEY get bindings (undo on Ctrl+Z and redo on Ctrl+Y among
    // the listed ones), and loadKeymap resolves their names against the pane's actions.
    for (int i = 0; i < actions.length; i++) {
      KeyStroke stroke = (KeyStroke)actions[i].getValue(Action.ACCELERATOR_KEY);
      if (stroke != null) {
        bindings.add(new JTextComponent.KeyBinding(stroke, (String)actions[i].getValue(Action.NAME)));
      }
    }

    JTextComponent.KeyBinding[] bbb = (JTextComponent.KeyBinding[])bindings.toArray(new JTextComponent.KeyBinding[bindings.size()]);
    Keymap map = c.getKeymap();
    JEditorPane.loadKeymap(map, bbb, c.getActions());
    pane = c;
  }

  public ViewFactory getViewFactory() {
    return this;
  }

  /**
   * Elements of a FileDocument are drawn by FilePlainView; elements of every other document are
   * drawn by CodeView.
   */
  public View create(Element elem) {
    if (elem.getDocument() instanceof FileDocument) {
      return new FilePlainView(elem);
    }
    return new CodeView(elem);
  }


  static class UndoAction extends TextAction {

    UndoAction() {
      super(UNDOACTION);
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
    }

    public void actionPerformed(ActionEvent evt) {
      JTextComponent target = getTextComponent(evt);
      if (target != null && target.getDocument() instanceof CodeDocument) {
        CodeDocument doc = (CodeDocument)target.getDocument();
        if (doc != null) {
          UndoManager undoMgr = doc.getUndoManager();
          // The listener moves the caret to each offset the undo inserts into or removes from, so
          // the caret lands where text changed; it is removed right after so that ordinary edits
          // do not move the caret.
          DocumentListener listener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
              target.setCaretPosition(e.getOffset());
            }
            public void removeUpdate(DocumentEvent e) {
              target.setCaretPosition(e.getOffset());
            }
            public void changedUpdate(DocumentEvent e) {
            }
          };
          doc.addDocumentListener(listener);
          // Checking canUndo keeps UndoManager from throwing when there is nothing left to undo.
          if (undoMgr.canUndo()) {
            undoMgr.undo();
          }
          doc.removeDocumentListener(listener);
        }
      }
    }
  }

  static class RedoAction extends TextAction {

    RedoAction() {
      super(REDOACTION);
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
    }

    public void actionPerformed(ActionEvent evt) {
      JTextComponent target = getTextComponent(evt);
      if (target != null && target.getDocument() instanceof CodeDocument) {
        CodeDocument doc = (CodeDocument)target.getDocument();
        if (doc != null) {
          UndoManager undoMgr = doc.getUndoManager();
          // Same caret-following listener as in UndoAction, attached only for the duration of the
          // redo.
          DocumentListener listener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
              target.setCaretPosition(e.getOffset());
            }
            public void removeUpdate(DocumentEvent e) {
              target.setCaretPosition(e.getOffset());
            }
            public void changedUpdate(DocumentEvent e) {
            }
          };
          doc.addDocumentListener(listener);
          if (undoMgr.canRedo()) {
            undoMgr.redo();
          }
          doc.removeDocumentListener(listener);
        }
      }
    }
  }

  static class FindAction extends TextAction {

    FindAction() {
      super(FINDACTION);
    }

    public void actionPerformed(ActionEvent evt) {
      JTextComponent target = getTextComponent(evt);
      if (target == null)
        return;

      String text = "";
      // Missing values fall back to a case-insensitive, not word-only search bounded by the
      // document length.
      String pattern = (getValue(PATTERN) != null) ? (String)getValue(PATTERN) : "";
      // An empty pattern matches everywhere without advancing, so it finds nothing.
      if (pattern.length() == 0)
        return;
      boolean wordOnly = (getValue(WORDONLY) != null) ? ((Boolean)getValue(WORDONLY)).booleanValue() : false;
      boolean caseExact = (getValue(CASEEXACT) != null) ? ((Boolean)getValue(CASEEXACT)).booleanValue() : false;
      // A match that starts at or beyond this position counts as not found.
      int maxPos = (getValue(MAXIMUMPOSITION) != null) ? ((Integer)getValue(MAXIMUMPOSITION)).intValue() : target.getDocument().getLength();

      if (target.getDocument() instanceof CodeDocument) {
        CodeDocument doc = (CodeDocument)target.getDocument();
        try {
          text = doc.getText(0, doc.getLength());
        }
        catch (Exception ex) {
          ErrorLogger.exception("CodeEditorKit.FindAction.actionPerformed()", ex);
          return;
        }
        // Case-insensitive matching works by upper-casing both the text and the pattern before
        // indexOf.
        if (!caseExact) {
          text = text.toUpperCase();
          pattern = pattern.toUpperCase();
        }
        // The search starts at the caret, and a match moves the caret to the end of the selection,
        // so firing again continues after the previous hit.
        int pos = target.getCaretPosition();
        // A rejected candidate is skipped by its full length, so overlapping matches inside it are
        // never tried: for pattern "AA" in "AAA", if the match at 0 is rejected the next search
        // starts at 2.
        while ((pos = text.indexOf(pattern, pos)) >= 0 && pos < maxPos) {
          boolean startOK = pos == 0 || doc.getParser().isNonAlphanumeric(text.charAt(pos - 1));
          boolean endOK = pos + pattern.length() == doc.getLength() || doc.getParser().isNonAlphanumeric(text.charAt(pos + pattern.length()));
          // isProperWord tests the pattern itself, so in word-only mode a pattern it rejects
          // rejects every candidate.
          if (wordOnly && (!startOK || !endOK || !doc.getParser().isProperWord(pattern))) {
            pos += pattern.length();
          } else {
            break;
          }
        }
        // pos is -1 here when indexOf found nothing; only a match inside the bound is selected.
        if (pos >= 0 && pos < maxPos) {
          int start = pos;
          int end = start + pattern.length();
          target.setSelectionStart(start);
          target.setSelectionEnd(end);
          int lineNum = doc.getLineNumber((start + end) / 2);
          int lineSpacing = target.getFont().getSize();
          int visibleLines = target.getHeight() / lineSpacing;
        }
      } else {
        // Other documents are searched by DocumentUtilities.findText with bit flags, 4 for whole
        // word and 2 for matching case.
        int fromIndex = target.getCaretPosition();  // starting point for search
        int flags = 0;    // flags for matching criteria
        if(wordOnly == true) flags |= 4;  // whole word
        if(caseExact == true)flags |= 2;  // match case

        // The wait cursor is hidden in finally, so it is cleared even if the search throws.
        Window w = WaitCursor.show();
        try {
          // call the find
          int pos = DocumentUtilities.findText(target.getDocument(), pattern, fromIndex, maxPos, flags);
          if(pos >= 0) {
            target.setSelectionStart(pos);
            target.setSelectionEnd(pos + pattern.length());
          }
        } finally {
          WaitCursor.hide(w);
        }
      }
    }
  }

  /**
   * Unlike the other actions this is an inner class that needs a kit instance, which is why
   * createReplaceAction exists.
   */
  public class ReplaceAction extends TextAction {

    ReplaceAction() {
      super(REPLACEACTION);
    }

    public void actionPerformed(ActionEvent evt) {
      String text = "";
      JTextComponent target = getTextComponent(evt);
      if (target != null && target.getDocument() instanceof CodeDocument) {
        try {
          CodeDocument doc = (CodeDocument)target.getDocument();
          String pattern = (getValue(PATTERN) != null) ? (String)getValue(PATTERN) : "";
          // An empty pattern matches everywhere without advancing, so nothing is replaced.
          if (pattern.length() == 0)
            return;
          String replacement = (getValue(REPLACEMENT) != null) ? (String)getValue(REPLACEMENT) : "";
          boolean wordOnly = (getValue(WORDONLY) != null) ? ((Boolean)getValue(WORDONLY)).booleanValue() : false;
          boolean caseExact = (getValue(CASEEXACT) != null) ? ((Boolean)getValue(CASEEXACT)).booleanValue() : false;
          boolean replaceAll = (getValue(REPLACEALL) != null) ? ((Boolean)getValue(REPLACEALL)).booleanValue() : false;

          // Each pass re-reads the text because the previous replacement changed the document,
          // then replaces the first accepted match from the caret and selects the inserted text.
          int pos;
          do {
            text = doc.getText(0, doc.getLength());
            if (!caseExact) {
              text = text.toUpperCase();
              pattern = pattern.toUpperCase();
            }
            // The selection set after a replacement leaves the caret at the end of the inserted
            // text, so replacing "A" with "AA" with REPLACEALL set moves past each insertion
            // instead of matching it again.
            pos = target.getCaretPosition();
            // Unlike FindAction, no MAXIMUMPOSITION bound applies; every match up to the end of
            // the document is eligible.
            while ((pos = text.indexOf(pattern, pos)) >= 0) {
              boolean startOK = pos == 0 || doc.getParser().isNonAlphanumeric(text.charAt(pos - 1));
              boolean endOK = pos + pattern.length() == doc.getLength() || doc.getParser().isNonAlphanumeric(text.charAt(pos + pattern.length()));
              if (wordOnly && (!startOK || !endOK || !doc.getParser().isProperWord(pattern))) {
                pos += pattern.length();
              } else {
                int start = pos;
                int end = start + pattern.length();
                doc.remove(start, end - start);
                // The replacement is inserted with the document's "default" style rather than the
                // attributes of the removed text.
                doc.insertString(start, replacement, doc.getStyle("default"));
                target.setSelectionStart(start);
                target.setSelectionEnd(start + replacement.length());
                break;
              }
            }
          } while (replaceAll && pos >= 0);

        }
        catch (Exception ex) {
          // Any failure ends the loop; replacements already made stay in the document.
          ErrorLogger.exception("CodeEditorKit.ReplaceAction.actionPerformed()", ex);
        }
      }
    }
  }

  public ReplaceAction createReplaceAction() {
    return new ReplaceAction();
  }

  static class ActOnWordAction extends TextAction {

    ActOnWordAction() {
      super(ACTONWORDACTION);
    }

    public void actionPerformed(ActionEvent evt) {
      String text = "";
      JTextComponent target = getTextComponent(evt);
      if (target != null && target.getDocument() instanceof CodeDocument) {
        CodeDocument doc = (CodeDocument)target.getDocument();
        try {
          text = doc.getText(0, doc.getLength());
          // GETWORDATPOS is both request and result: only when the caller has put a non-null value
          // is it overwritten with the parser's word at the caret.
          if (getValue(GETWORDATPOS) != null) {
            putValue(GETWORDATPOS, doc.getParser().getWordAtPosition(text, target.getCaretPosition()));
          }
        }
        catch (BadLocationException ble) {
          ErrorLogger.exception("CodeEditorKit.ActOnWordAction.actionPerformed()", ble);
        }
      }
    }
  }

  static class ToggleBlockResolutionAction extends TextAction {

    ToggleBlockResolutionAction() {
      super(TOGGLEBLOCKRESOLUTION);
    }

    public void actionPerformed(ActionEvent evt) {
      JTextComponent target = getTextComponent(evt);
      // Stays -1 when no BLOCKPOSITION is set, and is passed on as is.
      int pos = -1;
      if (getValue(BLOCKPOSITION) != null) {
        pos = ((Integer)getValue(BLOCKPOSITION)).intValue();
      }
      if (target != null && target.getDocument() instanceof CodeDocument) {
        CodeDocument doc = (CodeDocument)target.getDocument();
        // Flips the document's current resolved state at the given position.
        doc.setBlockResolved(!doc.isResolved(), pos);
      }
    }
  }


  static class MatchingBlockEndsAction extends TextAction {

    MatchingBlockEndsAction() {
      super(BLOCKENDSACTION);
    }

    public void actionPerformed(ActionEvent evt) {
      JTextComponent target = getTextComponent(evt);
      if (target != null && target.getDocument() instanceof CodeDocument) {
        String blockName = (String)getValue(BLOCKNAME);
        Integer position = (Integer)getValue(BLOCKPOSITION);
        CodeDocument doc = (CodeDocument)target.getDocument();
        // Both BLOCKNAME and BLOCKPOSITION are required; otherwise LOWERBLOCKEND and UPPERBLOCKEND
        // keep their previous values.
        if (blockName != null && position != null) {
          // Index 0 holds the lower end and index 1 the upper end; each result is stored as the
          // element's Position, or null when that end was not found.
          CodeElement[] ends = doc.findMatchingBlockEnds(blockName, position.intValue());
          if (ends[0] != null) {
            putValue(LOWERBLOCKEND, ends[0].getOffset());
          } else {
            putValue(LOWERBLOCKEND, null);
          }
          if (ends[1] != null) {
            putValue(UPPERBLOCKEND, ends[1].getOffset());
          } else {
            putValue(UPPERBLOCKEND, null);
          }
        }
      }
    }
  }

  /**
   * The order fixes the indexes replaceAction uses: 0 undo, 1 redo, 2 find, 3 replace, 4
   * act-on-word, 5 toggle-block-resolution, 6 block-ends.
   */
  private Action[] actions = {
    new UndoAction(), new RedoAction(), new FindAction(), new ReplaceAction(), new ActOnWordAction(), new ToggleBlockResolutionAction(),
    new MatchingBlockEndsAction()
  };

  /**
   * A new array is built on each call with the kit's actions first, followed by the
   * DefaultEditorKit actions.
   */
  public Action[] getActions() {
    Action[] defaultActions = super.getActions();
    Action[] allActions = new Action[defaultActions.length + actions.length];
    System.arraycopy(actions, 0, allActions, 0, actions.length);
    System.arraycopy(defaultActions, 0, allActions, actions.length, defaultActions.length);
    return allActions;
  }

  /**
   * Linear, case-insensitive search by NAME; the first match wins and null means no action has
   * that name.
   */
  public Action getAction(String name) {
    Action[] actions = getActions();
    for (int i = 0; i < actions.length; i++) {
      Action action = actions[i];
      if (((String)action.getValue(Action.NAME)).equalsIgnoreCase(name)) {
        return actions[i];
      }
    }
    return null;
  }

  /**
   * A negative index is ignored, an index inside the array replaces that slot, and any larger
   * index appends one slot: seq 20 with seven actions stores the action at index 7. Key bindings
   * were loaded at install time, so a replaced action only gets its accelerator bound after the
   * kit is installed again.
   */
  public void replaceAction(int seq, Action act) {
    if (seq < 0) return;
    if (seq < actions.length) {
      actions[seq] = act;
    }
    if (seq>=actions.length) {
      Action[] aa = new Action[actions.length + 1];
      System.arraycopy(actions, 0, aa, 0, actions.length);
      aa[actions.length] = act;
      actions = aa;
    }
  }

  /**
   * For a CodeDocument the input is read in chunks of 0x1000 characters with every '\r' dropped,
   * so "a\r\nb" is inserted as "a\nb" and pos advances by 3; other documents use the default
   * reader.
   */
  public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException {
    try {
      if (doc instanceof CodeDocument) {
        char[] readChar = new char[0x1000];
        StringBuffer writeChar = new StringBuffer(0x1000);
        int readCount = 0;
        while ((readCount = in.read(readChar)) > 0) {
          for (int i = 0; i < readCount; i++) {
            if (readChar[i] != '\r') {
              writeChar.append(readChar[i]);
            }
          }
          doc.insertString(pos, new String(writeChar), null);
          pos += writeChar.length();
          writeChar.setLength(0);
        }
        ((CodeDocument)doc).restartUndoableEditRecording();
      } else {
        super.read(in, doc, pos);
      }
    }
    finally {
      // The reader is closed in every case, including when the read or an insert throws.
      in.close();
    }
  }
}
