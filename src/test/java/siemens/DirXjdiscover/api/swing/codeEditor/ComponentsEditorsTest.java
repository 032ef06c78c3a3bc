package siemens.DirXjdiscover.api.swing.codeEditor;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.core.TestProgram.*;

import java.util.ArrayList;
import java.util.List;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.rsta.ui.search.SearchEvent;
import org.junit.jupiter.api.Test;

/** J48: the code editors. */
class ComponentsEditorsTest
{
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

	/** J48: RCodeEditor highlights XML, offers the home folder's themes and replaces all matches. */
	@Test
	void rCodeEditorHighlightsAndReplaces() throws Exception
	{
		start();
		RCodeEditor editor = onEdt(() -> new RCodeEditor());
		JDialog window = host(editor);
		try
		{
			editor.setText("<a>foo</a>\n<b>foo</b>\n", "xml");
			waitFor("the text", () -> editor.getText().startsWith("<a>"));
			Theme theme;
			try (InputStream in = Files.newInputStream(
				Path.of(System.getProperty("dirxjdiscover.home"), "resources/editor/dirx-light.xml")))
			{
				theme = Theme.load(in);
			}
			onEdt(() -> {
				RSyntaxTextArea area = find(editor, RSyntaxTextArea.class, a -> true);
				assertEquals(SyntaxConstants.SYNTAX_STYLE_XML, area.getSyntaxEditingStyle());
				Token token = area.getTokenListForLine(0);
				assertEquals(Token.MARKUP_TAG_DELIMITER, token.getType());
				// the default theme of the home folder is applied
				assertEquals(theme.caretColor, area.getCaretColor());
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

	/** J48: JCodeEditor loads TCL with its language, block highlighting and the procedure add-on. */
	@Test
	void jCodeEditorLoadsTclWithAddOn() throws Exception
	{
		start();
		JCodeEditor editor = onEdt(() -> new JCodeEditor());
		JDialog window = host(editor);
		String text = "proc hello {} {\n  set x 1\n}\n# note\n";
		try
		{
			onEdt(() -> editor.setText(text, "tcl"));
			assertEquals(text, editor.getText());
			onEdt(() -> {
				assertTrue(editor.getEditorAddOn() instanceof TCLEditorAddOn);
				CodeDocument doc = (CodeDocument) editor.getEditorPane().getDocument();
				assertNotNull(doc.getLanguage().getBlock("Comment"));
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
}
