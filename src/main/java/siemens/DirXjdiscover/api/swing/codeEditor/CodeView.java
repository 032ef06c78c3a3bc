/*
 * Paints a code document's text with per-token styles taken from the element list that CodeParser
 * fills. drawUnselectedText splits each range into runs. For each run, updateStyleRecord replays
 * the list's set, block and paragraph entries to find the style name and where it ends, and caches
 * a list index in a StyleRecord for the next call. Selected text and the host component use the
 * default style's font. Caret moves and model/view offsets pass through the document's
 * getNearestSelectablePosition. Without a CodeDocument every override falls back to PlainView.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;
import javax.swing.text.View;

import siemens.DirXjdiscover.api.util.ErrorLogger;

import solutions.dirx.common.ui.themes.Theme;

public class CodeView extends PlainView {
    /**
     * Result of updateStyleRecord: the style name at the current offset, the offset where that run
     * ends, and the list index where the next scan may begin (-1 before the first).
     */
    private class StyleRecord {
        public String style = null;
        public int end = 0;
        public int index = -1;
    }

    // --------------------------
    //    M e m b e r   V a r i a b l e s
    // --------------------------
    private CodeDocument m_document = null;
    private ElementList m_list = null;
    /**
     * Shared across drawUnselectedText calls, so the cached index carries over from line to line.
     */
    private StyleRecord m_styleRecord = new StyleRecord();

    // --------------------------
    //    C o n s t r u c t o r
    // --------------------------
    public CodeView(Element elem) {
        super(elem);
        init(elem);
    }

    private void init(Element elem) {
        Document document = elem.getDocument();
        // Only a CodeDocument supplies styles and an element list; otherwise both fields stay
        // null.
        if (document instanceof CodeDocument) {
            m_document = (CodeDocument) document;
            m_list = m_document.getElementList();
        }
    }

    // ----------------------------------
    //    M e t h o d s   t o   O v e r r i d e
    // ----------------------------------
    final void loadText(Segment segment, int start, int end) {
        try {
            Document doc = getDocument();
            // Copies end - start characters into the segment; a bad range is only logged.
            doc.getText(start, end - start, segment);
        }
        catch (BadLocationException e) {
            ErrorLogger.exception("CodeView.loadText()", e);
        }
    }

    public void setParent(View parent) {
        super.setParent(parent);
        // The host font comes from the default style's family and size, always in plain weight.
        if (parent != null && m_document != null) {
            JTextComponent host = (JTextComponent) getContainer();
            Style style = m_document.getStyle("default");
            String fontFamily = StyleConstants.getFontFamily(style);
            int size = StyleConstants.getFontSize(style);
            Font font = new Font(fontFamily, Font.PLAIN, size);
            host.setFont(font);
        }
    }

    protected int drawSelectedText(Graphics g, int x, int y, int start, int end) throws BadLocationException {
        if (m_document == null) {
            return super.drawSelectedText(g, x, y, start, end);
        }
        else {
            // Selected text uses the default style's font, bold and italic included, rather than
            // the token style; colors are left to PlainView.
            Style style = m_document.getStyle("default");
            String fontFamily = StyleConstants.getFontFamily(style);
            int size = StyleConstants.getFontSize(style);
            boolean bold = StyleConstants.isBold(style);
            boolean italic = StyleConstants.isItalic(style);
            Font font = new Font(fontFamily, (bold ? Font.BOLD : 0) + (italic ? Font.ITALIC : 0), size);
            g.setFont(font);
            return super.drawSelectedText(g, x, y, start, end);
        }
    }

    protected int drawUnselectedText(Graphics g, int x, int y, int start, int end) throws BadLocationException {
        if (m_document == null) {
            return super.drawUnselectedText(g, x, y, start, end);
        }
        else {
            // Each pass draws one run; every branch of updateStyleRecord sets an end past start,
            // so the loop advances.
            while (start < end) {
                updateStyleRecord(start, end);
                Style style = m_document.getStyle(m_styleRecord.style);
                int next = m_styleRecord.end;
                Segment lineBuffer = new Segment();
                m_document.getText(start, next - start, lineBuffer);
                // In a flat theme, a pure black style color is replaced by the look-and-feel
                // foreground; other colors are kept.
                if (Theme.isFlat() && StyleConstants.getForeground(style).equals(Color.BLACK)) {
                    g.setColor(UIManager.getColor("foreground"));
                }
                else {
                    g.setColor(StyleConstants.getForeground(style));
                }
                String fontFamily = StyleConstants.getFontFamily(style);
                int size = StyleConstants.getFontSize(style);
                boolean bold = StyleConstants.isBold(style);
                boolean italic = StyleConstants.isItalic(style);
                Font font = new Font(fontFamily, (bold ? Font.BOLD : 0) + (italic ? Font.ITALIC : 0), size);
                g.setFont(font);
                // drawTabbedText returns the x after the run, which becomes the next run's start.
                x = Utilities.drawTabbedText(lineBuffer, x, y, g, this, start);
                start = next;
            }
        }
        return x;
    }

    /**
     * Replays entries from the cached index, starting in "default": sets apply in default or
     * transparent styles, a block start opens only from default, and only an entry named like the
     * open style closes it. The run end is capped at max.
     */
    private void updateStyleRecord(int pos, int max) {
        Element lineMap = getElement();
        Element line = lineMap.getElement(lineMap.getElementIndex(pos));
        m_styleRecord.style = "default";
        m_styleRecord.end = max;
        // The cache is dropped and the scan starts at entry 0 when no index is cached yet, the
        // list shrank below it, the line starts before the cached entry, or drawing starts at
        // offset 0.
        if (m_styleRecord.index == -1 || line == null || m_list.count() <= m_styleRecord.index ||
                line.getStartOffset() < m_list.getElementPosition(m_styleRecord.index).getOffset() || pos == 0) {
            m_styleRecord.index = 0;
        }

        for (int i = m_styleRecord.index; i < m_list.count(); i++) {
            int start = m_list.getElementPosition(i).getOffset();
            String name = m_list.getElementName(i);
            String item = m_list.getElementItem(i);
            int flag = m_list.getElementFlag(i);

            boolean isLineEnd = (flag == CodeParser.PARAGRAPH);
            // Sets are colored only outside blocks or inside a block whose style defines
            // transparent.
            boolean isSet =
                    (flag == CodeParser.SET) && (m_styleRecord.style.equals("default") || m_document.getStyle(m_styleRecord.style)
                            .isDefined("transparent"));
            // A block start needs a non-transparent style of its name and no open style, so blocks
            // inside an open block keep the outer style.
            boolean isBlockStart =
                    (m_document.getStyle(name) != null && !m_document.getStyle(name).isDefined("transparent")) &&
                    (CodeParser.BLOCK_START == flag || CodeParser.BLOCK_START_OR_END == flag)
                    && m_styleRecord.style.equals("default");
            // A BLOCK_START_OR_END entry acts as the end once its own style is open, since
            // isBlockStart is then false.
            boolean isBlockEnd = ((CodeParser.BLOCK_END == flag || CodeParser.BLOCK_START_OR_END == flag) && m_styleRecord.style
                    .equals(name));

            // A paragraph before the current line's own newline, seen in default style, becomes
            // the resume point; the run is capped at the line end.
            if (isLineEnd && m_styleRecord.style.equals("default") && start <= pos) {
                if (start < (line.getEndOffset() - 1)) {
                    m_styleRecord.index = Math.min(i, m_list.count() - 1);
                }
                m_styleRecord.end = Math.min(max, line.getEndOffset());
            }

            if (isSet) {
                if (start > pos) {
                    m_styleRecord.style = "default";
                    m_styleRecord.end = Math.min(max, start);
                }
                else {
                    // Offset inside the token: e.g. an entry at 20 with item "if" and pos 21
                    // styles up to 22.
                    if (pos < (start + item.length())) {
                        m_styleRecord.style = name;
                        m_styleRecord.end = Math.min(max, start + item.length());
                    }
                    else {
                        m_styleRecord.style = "default";
                        m_styleRecord.end = max;
                    }
                }
            }

            if (isBlockStart) {
                if (start > pos) {
                    m_styleRecord.style = "default";
                    m_styleRecord.end = Math.min(max, start);
                }
                else {
                    // A block opened at or before the line start is cached, so later lines resume
                    // inside it.
                    if (start <= line.getStartOffset()) {
                        m_styleRecord.index = i;
                    }
                    m_styleRecord.style = name;
                }
            }
            else {
                if (isBlockEnd) {
                    // An end before pos means the block is already closed; otherwise the style
                    // runs through the end entry's own character, start + 1.
                    if (start < pos) {
                        m_styleRecord.style = "default";
                        m_styleRecord.end = max;
                    }
                    else {
                        m_styleRecord.end = Math.min(max, start + 1);
                    }
                }
            }
            // The first relevant entry beyond pos bounds this run, so the scan stops there.
            if ((isLineEnd || isSet || isBlockStart || isBlockEnd) && start > pos) {
                break;
            }
        }
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias biasRet[])
            throws BadLocationException {
        pos = super.getNextVisualPositionFrom(pos, b, a, direction, biasRet);
        // Only for a resolved document; the search runs backward unless the move is south or east.
        if (m_document != null && m_document.isResolved()) {
            pos = m_document.getNearestSelectablePosition(pos,
                    ((direction != SwingConstants.SOUTH) && (direction != SwingConstants.EAST)) ? Position.Bias.Backward :
                            Position.Bias.Forward);
        }
        return pos;
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        int pos = super.viewToModel(x, y, a, bias);
        // View-to-model offsets snap forward, the same bias modelToView applies before mapping, so
        // both directions agree.
        if (m_document != null) {
            pos = m_document.getNearestSelectablePosition(pos, Position.Bias.Forward);
        }
        return pos;
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        if (m_document != null) {
            pos = m_document.getNearestSelectablePosition(pos, Position.Bias.Forward);
        }
        return super.modelToView(pos, a, b);
    }
}
