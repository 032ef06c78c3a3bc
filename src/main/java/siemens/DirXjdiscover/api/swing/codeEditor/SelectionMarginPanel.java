package siemens.DirXjdiscover.api.swing.codeEditor;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.Element;

import solutions.dirx.common.ui.color.DefaultColor;
import solutions.dirx.common.ui.themes.Theme;

class SelectionMarginPanel extends JPanel
    implements MouseListener, MouseMotionListener, DocumentListener, PropertyChangeListener,
    ChangeListener
{
	private static final int MARGIN_WIDTH = 20;
	private static final int INSET_WIDTH = 2;
	private static Cursor selectionCursor;
	private JEditorPane editorPane;
	private boolean lineNumbersEnabled = true;
	private int lineCount;

	/**
	 * <p>
	 * Installs a SelectionMarginPanel on the given scrollPane. This creates a SelectionMarginPanel
	 * and instals it as the RowHeaderView of the scrollPane, and adds a lower left
	 * corner component to scollPane with the same background color as the SelectionMarginPanel.
	 * </p>
	 * 
	 * @param scrollPane
	 *            The JScrollPane to install on
	 * @param editorPane
	 *            The editor to install on
	 * @return The installed SelectionMarginPanel
	 */
	public static SelectionMarginPanel install(JScrollPane scrollPane, JEditorPane editorPane)
	{
		// create the panel
		SelectionMarginPanel selectionMarginPanel;
		selectionMarginPanel = new SelectionMarginPanel(editorPane);

		// set up stuff
		scrollPane.setRowHeaderView(selectionMarginPanel);
		// The viewport listener lets stateChanged relayout this panel when the editor height
		// changes.
		scrollPane.getViewport().addChangeListener(selectionMarginPanel);
		JPanel llCornerPanel = new JPanel();
		// The corner under the row header gets the margin colour so the left strip looks
		// continuous.
		llCornerPanel.setBackground(selectionMarginPanel.getBackground());
		scrollPane.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, llCornerPanel);

		return selectionMarginPanel;
	}

	/**
	 * <p>
	 * Removes a SelectionMarginPanel from a JScrollPane.
	 * </p>
	 * 
	 * @param scrollPane
	 *            The JScrollPane to remove the SelectionMarginPanel from
	 */
	public static void uninstall(JScrollPane scrollPane)
	{
		if (!isInstalled(scrollPane))
			return;
		SelectionMarginPanel selectionMarginPanel =
			(SelectionMarginPanel) scrollPane.getRowHeader().getView();

		scrollPane.getViewport().removeChangeListener(selectionMarginPanel);
		selectionMarginPanel.editorPane.removePropertyChangeListener(selectionMarginPanel);
		selectionMarginPanel.editorPane.getDocument().removeDocumentListener(selectionMarginPanel);
		scrollPane.setRowHeaderView(null);
		scrollPane.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, null);
	}

	/**
	 * <p>
	 * Gets whether a SelectionMarginPanel is installed in a JScrollPane.
	 * </p>
	 * 
	 * @param scrollPane
	 *            The JScrollPane to check
	 * @return true if a SelectionMarginPanel is installed on the scrollPane, false otherwise
	 */
	public static boolean isInstalled(JScrollPane scrollPane)
	{
		return scrollPane.getRowHeader() != null
			&& scrollPane.getRowHeader().getView() instanceof SelectionMarginPanel;
	}

	/**
	 * <p>
	 * Creates a new SelectionMarginPanel for the given JEditorPane.
	 * </p>
	 * <p>
	 * Since SelectionMarginPanel depends heavily on JEditorPane.caret being an instance of
	 * DefaultCaret, this method checks to ensure the caret is such a thing before installing any
	 * listeners.
	 * </p>
	 * 
	 * @param editorPane
	 *            The JEditorPane to create the SelectionMarginPanel on
	 * @throws IllegalStateException
	 *             The caret of editorPane isn't an instance of DefaultCaret.
	 */
	public SelectionMarginPanel(JEditorPane editorPane) throws IllegalStateException
	{
		// The cursor is shared by all instances. If loading fails it stays null, the load is tried
		// again by the next constructor, and setCursor(null) makes the panel use its parent's
		// cursor.
		if (selectionCursor == null)
		{
			try
			{
				URL url = SelectionMarginPanel.class.getClassLoader().getResource(
					"siemens/DirXjdiscover/api/swing/codeEditor/selectioncursor.gif");
				if (url != null)
					selectionCursor =
						Toolkit.getDefaultToolkit().createCustomCursor(
							new ImageIcon(url).getImage(), new Point(31, 0),
							"Selection Margin Cursor");
			}
			catch (Exception ex)
			{
				// ignore exceptions - if this fails we only lose the ability to use our custom
				// cursor
				selectionCursor = null;
			}
		}
		// init stuff and installing listeners
		this.editorPane = editorPane;
		setAutoscrolls(true);
		setFont(editorPane.getFont());

		setCursor(selectionCursor);
		
		if (Theme.isFlat()) {
			setBackground(UIManager.getColor("treePanel.background"));
			setForeground(UIManager.getColor("Label.disabledForeground"));
		} else {
			setBackground(DefaultColor.of(244, 244, 244));
			setForeground(getBackground().darker());
		}

		// check the caret of editorPane to ensure it's a DefaultCaret object.
		Caret caret = editorPane.getCaret();
		// This throws only after the look has been set but before any listener is registered, so a
		// rejected editor pane keeps no reference to this panel.
		if (!(caret instanceof DefaultCaret))
			throw new IllegalStateException("editorPane's caret is not a DefaultCaret");

		addMouseListener(this);
		addMouseMotionListener(this);
		lineCount = getLineCount();
		editorPane.addPropertyChangeListener(this);
		editorPane.getDocument().addDocumentListener(this);
	}

	/**
	 * <p>
	 * Gets the number of lines in the document which editorPane is editing.
	 * </p>
	 * 
	 * @return the number of lines in the document which editorPane is editing.
	 */
	private int getLineCount()
	{
		return editorPane.getDocument().getDefaultRootElement().getElementCount();
	}

	/**
	 * <p>
	 * Gets whether this SelectionMarginPanel is displaying line numbers.
	 * </p>
	 * 
	 * @return true if this SelectionMarginPanel is displaying line numbers, false otherwise.
	 */
	public boolean getLineNumbersEnabled()
	{
		return lineNumbersEnabled;
	}

	/**
	 * <p>
	 * Sets whether this SelectionMarginPanel is displaying line numbers.
	 * </p>
	 * 
	 * @param lineNumbersEnabled
	 *            if set to true, line numbers will be displayed, if false, they won't.
	 */
	public void setLineNumbersEnabled(boolean lineNumbersEnabled)
	{
		this.lineNumbersEnabled = lineNumbersEnabled;
		// docChanged skips counting while numbers are off, so lineCount may be stale and is
		// refreshed here.
		if (lineNumbersEnabled)
			this.lineCount = getLineCount();
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredSize()
	{
		// The height follows the editor so that the row header scrolls in step with the text.
		return new Dimension(getPreferredWidth(), editorPane.getHeight());
	}

	/**
	 * <p>
	 * Gets the preferred width of this SelectionMarginPanel. If line numbers are being displayed,
	 * this is calculated from the width of the number of lines that fit into the panel's height,
	 * but at least the width of three digits.
	 * </p>
	 * <p>
	 * If line numbers are not being displayed, this is equal to MARGIN_WIDTH
	 * </p>
	 * 
	 * @return the preferred width of this SelectionMarginPanel
	 */
	public int getPreferredWidth()
	{
		if (lineNumbersEnabled)
		{
			Font font = getFont();
			FontMetrics metrics = getFontMetrics(font);
			int height = getHeight();
			// The width is based on how many rows fit the current height, not on lineCount. For
			// example, height 600 and fontHeight 15 give 40, and "40" is narrower than "000", so
			// the result is the width of "000" plus 4. Before the first layout the height is 0,
			// which gives the three-digit width.
			int lines = height / metrics.getHeight();
			return Math.max(metrics.stringWidth(Integer.toString(lines)), metrics
				.stringWidth("000")) + 4;
		}
		else
			return MARGIN_WIDTH;
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		if (SwingUtilities.isLeftMouseButton(e))
		{
			// Ctrl-click selects the whole document. Shift-click extends the current selection.
			if ((e.getModifiers() & MouseEvent.CTRL_MASK) != 0)
				editorPane.selectAll();
			else
				select(e.getPoint(), (e.getModifiers() & MouseEvent.SHIFT_MASK) != 0);
			if (editorPane.isEnabled())
				editorPane.requestFocus();
		}
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{
		if (SwingUtilities.isLeftMouseButton(e))
			select(e.getPoint(), true);
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	/**
	 * <p>
	 * Selects the line at the given Point.
	 * </p>
	 * 
	 * @param pt
	 *            The point on which line to select
	 * @param expand
	 *            true if the new selection should be added to the old one (i.e. if Shift is held),
	 *            false if only the new selection should be active.
	 */
	private void select(Point pt, boolean expand)
	{
		DefaultCaret caret = this.getCaret();
		if (caret == null)
			return;
		int offset = editorPane.viewToModel(pt);
		Element rootElement = editorPane.getDocument().getDefaultRootElement();
		int lineno = rootElement.getElementIndex(offset);
		Element line = rootElement.getElement(lineno);

		if (!expand)
		{
			// A plain click selects the whole line including its line break, because the end
			// offset of an element is the start of the next line.
			caret.setDot(line.getStartOffset());
			caret.moveDot(line.getEndOffset());
		}
		else
		{
			int mark = caret.getMark();
			int dot = caret.getDot();

			int markIndex = rootElement.getElementIndex(mark);
			int dotIndex = rootElement.getElementIndex(dot);

			if (offset >= mark)
			{
				// Dragging or shift-clicking at or below the anchor. If the current selection is
				// exactly one line selected upwards (dot at its start, mark at its end), the mark
				// is reset to the dot first, so moving the dot to the end of the clicked line
				// keeps the anchor line selected.
				if (markIndex - 1 == dotIndex)
				{
					Element dotLine = rootElement.getElement(dotIndex);
					if (dotLine.getStartOffset() == dot && dotLine.getEndOffset() == mark)
						caret.setDot(dot);
				}
				caret.moveDot(line.getEndOffset());
			}
			else
			{
				// Mirror case for extending upwards. When exactly one line is selected downwards
				// (mark at its start, dot at its end), the mark is moved to the dot so that the
				// anchor line stays inside the selection.
				if (markIndex == dotIndex - 1 || markIndex == dotIndex)
				{
					Element markLine = rootElement.getElement(markIndex);

					if (markLine.getStartOffset() == mark && markLine.getEndOffset() == dot)
						caret.setDot(dot);
				}
				caret.moveDot(line.getStartOffset());
			}
		}
	}

	/**
	 * <p>
	 * Gets the caret of editorPane, cast to DefaultCaret.
	 * </p>
	 * 
	 * @return A reference to the editor pane's caret, cast as DefaultCaret, or null if it is not
	 *         a DefaultCaret
	 */
	private DefaultCaret getCaret()
	{
		Caret caret = editorPane.getCaret();
		return caret instanceof DefaultCaret ? (DefaultCaret) caret : null;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (lineNumbersEnabled)
		{
			// A single empty line in a read-only or disabled editor gets no "1". An empty document
			// still has one line element, so lineCount is never 0.
			if (lineCount == 1 && (!editorPane.isEditable() || !editorPane.isEnabled())
				&& editorPane.getDocument().getLength() == 0)
				return;
			Font font = getFont();
			FontMetrics metrics = getFontMetrics(font);
			int fontHeight = metrics.getHeight();
			Rectangle clip = g.getClipBounds();
			Insets margin = editorPane.getMargin();
			// Index of the first row touching the clip. For example, clip.y 45 with fontHeight 15
			// gives start 3, so the first number drawn is 4 at baseline ascent + 45.
			int start = clip.y / fontHeight;
			int y = metrics.getAscent() + start * fontHeight;
			if (margin != null)
				y += margin.top;
			// we go down this one because we don't want the last entry cut off
			int ymax = clip.y + clip.height + fontHeight;
			int width = getWidth() - INSET_WIDTH;

			// Line numbers are 1-based, so the row with index start shows start + 1. This assumes
			// every document line takes exactly one fontHeight row.
			for (int i = start + 1; y < ymax && i <= lineCount; i++, y += fontHeight)
			{
				String str = Integer.toString(i);
				g.drawString(str, width - metrics.stringWidth(str), y);
			}
		}
	}

	public void insertUpdate(DocumentEvent e)
	{
		docChanged();
	}

	public void removeUpdate(DocumentEvent e)
	{
		docChanged();
	}

	public void changedUpdate(DocumentEvent e)
	{
		docChanged();
	}

	/**
	 * <p>
	 * Updates this SelectionMarginPanel when the document changes, so that the line numbers are
	 * correctly updated to reflect added and removed lines.
	 * </p>
	 */
	private void docChanged()
	{
		if (lineNumbersEnabled)
		{
			int curLineCount = getLineCount();
			if (curLineCount != this.lineCount)
			{
				this.lineCount = curLineCount;
				// dont have to revalidate, since the preferred width has not been changed
				repaint();
			}
		}
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		if (e.getSource() == editorPane)
		{
			if ("font".equals(e.getPropertyName()))
			{
				// The width depends on the font metrics, hence the revalidate.
				setFont((Font) e.getNewValue());
				revalidate();
				repaint();
			}
			else if ("document".equals(e.getPropertyName()))
			{
				// The document listener moves to the new document, and the count is recomputed for
				// it.
				if (e.getOldValue() != null)
					((Document) e.getOldValue()).removeDocumentListener(this);
				if (e.getNewValue() != null)
				{
					((Document) e.getNewValue()).addDocumentListener(this);
					docChanged();
				}
			}
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		// Viewport changes fire on every scroll, so the layout is redone only when the heights
		// differ.
		if (getHeight() != editorPane.getHeight())
			revalidate();
	}
}
