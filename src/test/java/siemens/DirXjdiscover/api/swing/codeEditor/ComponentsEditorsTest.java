/*
 * Tests for RCodeEditor and JCodeEditor, each shown in a non-modal dialog owned by the test
 * program's main window. Every test calls start() first, builds its editor on the EDT, shows it
 * through host() and disposes the dialog in a finally block. Swing work runs inside onEdt tasks.
 * Results that arrive later are polled with waitFor. Dialogs opened by a click are deferred with
 * invokeLater and then found with waitForWindow, so the click never holds up the test thread.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.core.TestProgram.*;

import java.util.ArrayList;
import java.util.List;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.undo.UndoManager;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.fife.rsta.ui.GoToDialog;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.rsta.ui.search.SearchEvent;
import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.ldap.LdapTestSupport;
import siemens.DirXjdiscover.api.swing.text.FileDocument;
import siemens.DirXjdiscover.api.swing.text.FilePlainView;

/** The code editors. */
class ComponentsEditorsTest
{
	/**
	 * Builds, fills, sizes and shows the dialog inside one onEdt task and returns it; the caller
	 * must dispose it. The dialog is non-modal, so setVisible(true) returns at once and does not
	 * block the EDT.
	 */
	private static JDialog host(CodeEditor editor) throws Exception
	{
		return onEdt(() -> {
			JDialog w = new JDialog(start(), false);
			w.add(editor);
			w.setSize(600, 400);
			w.setVisible(true);
			return w;
		});
	}

	/** RCodeEditor highlights XML, offers the home folder's themes and replaces all matches. */
	@Test
	void rCodeEditorHighlightsAndReplaces() throws Exception
	{
		start();
		RCodeEditor editor = onEdt(() -> new RCodeEditor());
		JDialog window = host(editor);
		try
		{
			// setText is called from the test thread here, so the test waits for the text to
			// appear before it runs the checks on the EDT.
			editor.setText("<a>foo</a>\n<b>foo</b>\n", "xml");
			waitFor("the text", () -> editor.getText().startsWith("<a>"));
			Theme theme;
			// The theme is read straight from the folder in the dirxjdiscover.home property, so
			// its caret colour is the expected value for the editor's text area.
			try (InputStream in = Files.newInputStream(
				Path.of(System.getProperty("dirxjdiscover.home"), "resources/editor/dirx-light.xml")))
			{
				theme = Theme.load(in);
			}
			onEdt(() -> {
				// The predicate accepts any RSyntaxTextArea, so this relies on the editor holding
				// just one.
				RSyntaxTextArea area = find(editor, RSyntaxTextArea.class, a -> true);
				assertEquals(SyntaxConstants.SYNTAX_STYLE_XML, area.getSyntaxEditingStyle());
				Token token = area.getTokenListForLine(0);
				assertEquals(Token.MARKUP_TAG_DELIMITER, token.getType());
				// the default theme of the home folder is applied
				assertEquals(theme.caretColor, area.getCaretColor());
				// The REPLACE_ALL event goes straight to searchEvent, with no dialog in between.
				// It runs in the same EDT task as the check, so both "foo" on separate lines must
				// already read "bar".
				SearchContext context = new SearchContext("foo");
				context.setReplaceWith("bar");
				editor.searchEvent(new SearchEvent(this, SearchEvent.Type.REPLACE_ALL, context));
				assertEquals("<a>bar</a>\n<b>bar</b>\n", editor.getText());
			});
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/** JCodeEditor loads TCL with its language, block highlighting and the procedure add-on. */
	@Test
	void jCodeEditorLoadsTclWithAddOn() throws Exception
	{
		start();
		JCodeEditor editor = onEdt(() -> new JCodeEditor());
		JDialog window = host(editor);
		String text = "proc hello {} {\n  set x 1\n}\n# note\n";
		try
		{
			// setText runs on the EDT here, so getText can be compared at once without waitFor.
			onEdt(() -> editor.setText(text, "tcl"));
			assertEquals(text, editor.getText());
			onEdt(() -> {
				assertTrue(editor.getEditorAddOn() instanceof TCLEditorAddOn);
				CodeDocument doc = (CodeDocument) editor.getEditorPane().getDocument();
				assertNotNull(doc.getLanguage().getBlock("Comment"));
				// Collects the name of every entry, 0 to count()-1. The sample holds a "# note"
				// line, and "Comment" and "Reserved word" must be among the names.
				ElementList elements = doc.getElementList();
				List<String> names = new ArrayList<>();
				for (int i = 0; i < elements.count(); i++)
					names.add(elements.getElementName(i));
				assertTrue(names.contains("Reserved word"), names.toString());
				assertTrue(names.contains("Comment"), names.toString());
			});
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/** A large file opens read-only in JCodeEditor's pane: its lines, scrolled to line 4321 and painted; edits are refused. */
	@Test
	void largeFileViewScrollsReadOnly() throws Exception
	{
		start();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 5000; i++)
			text.append("line ").append(i).append(i == 1234 ? " is the longest line of the file" : "").append('\n');
		Path file = Files.createTempFile(WORK_DIR.toPath(), "large", ".txt");
		Files.writeString(file, text);
		JCodeEditor editor = onEdt(() -> new JCodeEditor());
		JDialog window = host(editor);
		JEditorPane pane = editor.getEditorPane();
		try
		{
			onEdt(() -> {
				// Swapping in a FileDocument backed by the temporary file makes the pane show the
				// file's content instead of the editor's own document.
				FileDocument doc = new FileDocument(file.toFile());
				pane.setDocument(doc);
				Element root = doc.getDefaultRootElement();
				// The file ends with '\n' and has exactly 5000 line elements, so no empty element
				// follows the final newline.
				assertEquals(5000, root.getElementCount());
				Element line = root.getElement(4321);
				assertEquals("line 4321\n", doc.getText(line.getStartOffset(), line.getEndOffset() - line.getStartOffset()));
				assertTrue(pane.getUI().getRootView(pane).getView(0) instanceof FilePlainView);
				assertTrue(pane.getPreferredSize().width > pane.getFontMetrics(pane.getFont()).stringWidth(" is the longest line of the file"));
				pane.scrollRectToVisible(pane.modelToView(line.getStartOffset()));
				// The FileDocument refuses edits with a BadLocationException, even at offset 0.
				assertThrows(BadLocationException.class, () -> doc.insertString(0, "x", null));
				// a byte above 127 is read as its Latin-1 character
				Path small = Files.createTempFile(WORK_DIR.toPath(), "small", ".txt");
				// Writes one byte per character in ISO-8859-1. After "ab\n" (3 bytes), offset 3
				// with length 4 covers "caf" plus the single byte of é.
				Files.write(small, "ab\ncaf\u00e9".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
				FileDocument smallDoc = new FileDocument(small.toFile());
				assertEquals("caf\u00e9", smallDoc.getText(3, 4));
				// an empty file has no lines and still lays out
				Path empty = Files.createTempFile(WORK_DIR.toPath(), "empty", ".txt");
				JEditorPane emptyPane = new JEditorPane();
				// Shares the large pane's editor kit, so the empty document is laid out by the
				// same kind of view.
				emptyPane.setEditorKit(pane.getEditorKit());
				emptyPane.setDocument(new FileDocument(empty.toFile()));
				assertEquals(0, emptyPane.getDocument().getDefaultRootElement().getElementCount());
				assertTrue(emptyPane.getPreferredSize().width > 0);
				return null;
			});
			onEdt(() -> {
				Rectangle visible = pane.getVisibleRect();
				Element root = pane.getDocument().getDefaultRootElement();
				int top = root.getElementIndex(pane.viewToModel(new Point(2, visible.y + 2)));
				int bottom = root.getElementIndex(pane.viewToModel(new Point(2, visible.y + visible.height - 2)));
				assertTrue(top <= 4321 && 4321 <= bottom, top + ".." + bottom);
				// Paints only the visible part into an image, with the graphics shifted so the
				// rectangle's corner lands at the origin. Painting must finish without an
				// exception.
				BufferedImage image = new BufferedImage(visible.width, visible.height, BufferedImage.TYPE_INT_RGB);
				Graphics g = image.getGraphics();
				g.translate(-visible.x, -visible.y);
				pane.paint(g);
			});
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/**
	 * Searches only the menu's direct children for an exact text match. JMenu extends JMenuItem,
	 * so submenus are found too and can be cast. If nothing matches, an AssertionError fails the
	 * test.
	 */
	private static JMenuItem item(JPopupMenu menu, String text)
	{
		for (Component c : menu.getComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		throw new AssertionError("no menu item " + text);
	}

	/** Go To Line of the context menu moves the caret; the status bar counts lines and columns from 1. */
	@Test
	void rCodeEditorGoesToLine() throws Exception
	{
		start();
		RCodeEditor editor = onEdt(() -> new RCodeEditor());
		JDialog window = host(editor);
		try
		{
			editor.setText("a\nbb\nccc\n", "txt");
			waitFor("the text", () -> editor.getText().startsWith("a"));
			RSyntaxTextArea area = onEdt(() -> find(editor, RSyntaxTextArea.class, a -> true));
			JMenuItem goTo = onEdt(() -> item(area.getPopupMenu(), "Go To Line..."));
			// The click is deferred to the EDT, so this thread can go on to wait for the
			// GoToDialog that the click opens.
			SwingUtilities.invokeLater(goTo::doClick);
			GoToDialog dialog = waitForWindow(GoToDialog.class, d -> true);
			onEdt(() -> find(dialog, JTextField.class, t -> true).setText("3"));
			LdapTestSupport.press(dialog, "OK");
			waitFor("the caret on line 3", () -> area.getCaretPosition() == 5);
			onEdt(() -> assertNotNull(find(editor, JLabel.class, l -> "Line: 3, Column: 1".equals(l.getText()))));
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/** Ctrl+R's Replace after a Replace All without confirming replaces the one match found, not all of them. */
	@Test
	void jCodeEditorReplacesOneMatchAfterReplaceAll() throws Exception
	{
		start();
		JCodeEditor editor = onEdt(() -> new JCodeEditor());
		JDialog window = host(editor);
		JEditorPane pane = editor.getEditorPane();
		try
		{
			onEdt(() -> editor.setText("foo foo\nbar bar\n", "txt"));
			replace(pane, "foo", "x", "Replace All");
			waitFor("foo replaced", () -> editor.getText().equals("x x\nbar bar\n"));
			// After Replace All changed both "foo", a plain Replace must change only the first
			// "bar" after the caret. The wait ends on any change, and the exact text is asserted
			// next.
			replace(pane, "bar", "y", "Replace");
			waitFor("one bar replaced", () -> !editor.getText().contains("x x\nbar bar"));
			assertEquals("x x\ny bar\n", editor.getText());
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/** Each JCodeEditor undoes its own edits only: an edit in one leaves nothing to undo in another. */
	@Test
	void jCodeEditorsKeepTheirOwnUndo() throws Exception
	{
		start();
		JCodeEditor first = onEdt(() -> new JCodeEditor());
		JCodeEditor second = onEdt(() -> new JCodeEditor());
		JDialog window = host(first);
		try
		{
			onEdt(() -> {
				first.setText("set a 1\n", "tcl");
				second.setText("set b 2\n", "tcl");
				// Edits only the first editor's document; the second editor is never shown.
				first.getEditorPane().getDocument().insertString(0, "# x\n", null);
				return null;
			});
			UndoManager own = ((CodeDocument) first.getEditorPane().getDocument()).getUndoManager();
			// Waits until the first document's own undo manager has the edit to undo. The second
			// document's manager must then still have nothing to undo.
			waitFor("the edit to undo", own::canUndo);
			assertFalse(onEdt(() -> ((CodeDocument) second.getEditorPane().getDocument()).getUndoManager().canUndo()));
		}
		finally
		{
			onEdt(window::dispose);
		}
	}

	/** Opens the replace dialog with Ctrl+R at the text's start and presses the button, without confirming. */
	private static void replace(JEditorPane pane, String pattern, String replacement, String button) throws Exception
	{
		onEdt(() -> {
			// Moving the caret to 0 makes the search begin at the start of the text, so the first
			// match is the earliest one.
			pane.setCaretPosition(0);
			pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_R, (char) 0x12));
		});
		FindReplaceDialog dialog = waitForWindow(FindReplaceDialog.class, d -> true);
		onEdt(() -> {
			// Takes any text field as "Find what" and any other text field as the replacement.
			// This assumes the dialog has exactly these two text fields.
			JTextField findWhat = find(dialog, JTextField.class, t -> true);
			findWhat.setText(pattern);
			find(dialog, JTextField.class, t -> t != findWhat).setText(replacement);
			// Clearing "Confirm..." makes the replace run without asking about each match.
			find(dialog, javax.swing.JCheckBox.class, c -> c.getText().startsWith("Confirm")).setSelected(false);
			// The button click is queued, so it runs after this EDT task ends; the wait below then
			// observes the dialog closing.
			SwingUtilities.invokeLater(find(dialog, javax.swing.AbstractButton.class, b -> button.equals(b.getText()))::doClick);
		});
		waitFor("the replace dialog closed", () -> !dialog.isShowing());
	}

	/** JCodeEditor finds through its Find dialog (Ctrl+F), inserts a TCL command of its menu, jumps to a procedure. */
	@Test
	void jCodeEditorFindsAndInsertsTcl() throws Exception
	{
		start();
		JCodeEditor editor = onEdt(() -> new JCodeEditor());
		JDialog window = host(editor);
		try
		{
			onEdt(() -> {
				editor.showTopPanel(true);
				editor.setText("proc a {} {\n  set x foo\n}\nproc b {} {\n  puts foo\n}\n", "tcl");
			});
			JEditorPane pane = editor.getEditorPane();
			onEdt(() -> pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_F, (char) 6)));
			FindReplaceDialog dialog = waitForWindow(FindReplaceDialog.class, d -> true);
			onEdt(() -> {
				find(dialog, JTextField.class, t -> true).setText("foo");
				// "Find Next" runs synchronously, so the selection can be checked in the same
				// task: it must cover the first "foo" in the text.
				find(dialog, javax.swing.JButton.class, b -> "Find Next".equals(b.getText())).doClick();
				assertEquals(editor.getText().indexOf("foo"), pane.getSelectionStart());
				assertEquals("foo", pane.getSelectedText());
				dialog.dispose();
				// With the caret at the end, the inserted command is appended after the final
				// "}\n".
				pane.setCaretPosition(pane.getDocument().getLength());
				// A right-button press at (5, 5), flagged as a popup trigger, opens the pane's
				// context menu. It is looked up among the window's showing popups in the next
				// task.
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
			});
			onEdt(() -> {
				JPopupMenu popup = find(window, JPopupMenu.class, p -> p.isShowing());
				// Walks the nested menus Insert TCL, then file, then join; each level is a JMenu
				// found by its exact text.
				JMenu tcl = (JMenu) item(popup, "Insert TCL");
				JMenu file = (JMenu) item(tcl.getPopupMenu(), "file");
				item(file.getPopupMenu(), "join").doClick();
				popup.setVisible(false);
				assertTrue(editor.getText().endsWith("}\nfile join $dir $name"), editor.getText());
			});
			onEdt(() -> {
				JComboBox<?> procs = find(editor, JComboBox.class, c -> true);
				procs.setPopupVisible(true);
				// The sample defines procedures a and b, so the combo lists two entries.
				assertEquals(2, procs.getItemCount());
				procs.setSelectedItem("b");
				procs.setPopupVisible(false);
				// Choosing "b" moves the caret to where "proc b" begins.
				assertEquals(editor.getText().indexOf("proc b"), pane.getCaretPosition());
			});
		}
		finally
		{
			onEdt(window::dispose);
		}
	}
}
