/*
 * Tests SearchField bound to a JTextPane. Typing a pattern counts matches regardless of case,
 * gives them background colours in the styled document, shows "n of m" in a label, and Find Next
 * and Find Previous move the active match with wrap-around. A pattern with no match, and then an
 * empty pattern, show how the label and the highlights reset.
 */
package siemens.DirXjdiscover.api.swing.search;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.core.TestProgram.*;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;

/** The search field over a styled document. */
class ComponentsSearchTest
{
	/**
	 * Reads the background attribute of the character element at the offset. Highlights are
	 * compared through these colours.
	 */
	private static Color background(StyledDocument doc, int offset)
	{
		return StyleConstants.getBackground(doc.getCharacterElement(offset).getAttributes());
	}

	/**
	 * Typing counts and highlights the matches; next/previous wrap. The text was edited at its
	 * start, so the document hands its text out of the middle of its buffer.
	 */
	@Test
	void searchFieldCountsAndHighlights() throws Exception
	{
		JDialog window = onEdt(() -> {
			JDialog w = new JDialog(start(), false);
			JTextPane pane = new JTextPane();
			pane.getDocument().insertString(0, "xxxxFoo bar foo baz FOO", null);
			// After the removal the text is "Foo bar foo baz FOO", with its three matches at
			// offsets 0, 8 and 16.
			pane.getDocument().remove(0, 4);
			SearchField field = new SearchField();
			field.setSearchInTextComponent(pane);
			w.add(field, "North");
			w.add(new JScrollPane(pane));
			w.setSize(400, 200);
			w.setVisible(true);
			return w;
		});
		try
		{
			onEdt(() -> {
				SearchField field = find(window, SearchField.class, f -> true);
				JTextPane pane = find(window, JTextPane.class, p -> true);
				StyledDocument doc = pane.getStyledDocument();
				find(field, JTextField.class, t -> true).setText("foo");
				JLabel info = find(field, JLabel.class, l -> true);
				assertEquals("1 of 3", info.getText());
				Color active = background(doc, 0);
				Color other = background(doc, 8);
				// Offset 4 ("bar") keeps the plain background, unlike a match.
				assertNotEquals(background(doc, 4), other);
				assertNotEquals(active, other);
				assertEquals(other, background(doc, 16));
				JButton[] buttons = { null, null };
				buttons[0] = find(field, JButton.class, b -> b.getToolTipText().startsWith("Find Next"));
				buttons[1] = find(field, JButton.class, b -> b.getToolTipText().startsWith("Find Previous"));
				buttons[0].doClick();
				assertEquals("2 of 3", info.getText());
				// After Find Next, the active colour moves from offset 0 to offset 8.
				assertEquals(active, background(doc, 8));
				buttons[1].doClick();
				// From match 2, Previous goes to 1 and then wraps around to 3.
				buttons[1].doClick();
				assertEquals("3 of 3", info.getText());
				// no match marks the counter; clearing the text blanks it and removes the highlights
				Color plain = info.getBackground();
				field.setText("qqq");
				assertEquals("0 of 0", info.getText());
				assertNotEquals(plain, info.getBackground());
				field.setText("");
				assertNull(info.getText());
				assertEquals(plain, info.getBackground());
				// Offset 0 is back to the plain colour of the non-match at offset 4.
				assertEquals(background(doc, 4), background(doc, 0));
			});
		}
		finally
		{
			onEdt(window::dispose);
		}
	}
}
