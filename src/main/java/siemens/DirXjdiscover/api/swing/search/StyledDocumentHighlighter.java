/*
 * Marks text matches by writing background colors straight into a StyledDocument's character
 * attributes, one color for ordinary matches and another for the active one, and scrolls the
 * active match into view. Since this changes the document's own styling, saveDocumentStying
 * records every attributed character run and restoreDocumentStying clears all leaf attributes
 * before reapplying that record. setDocument must receive a StyledDocument before any other method
 * runs, and restore brings back only what the latest save captured.
 */
package siemens.DirXjdiscover.api.swing.search;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import solutions.dirx.common.ui.color.DefaultColor;

public class StyledDocumentHighlighter implements DocumentTextFinder.Highlighter {
    private static final Color HIGHLIGHT_ACTIVE_BACKGROUND = DefaultColor.of(255, 150, 50);
    private static final Color HIGHLIGHT_BACKGROUND = DefaultColor.of(255, 255, 150);

    private final SimpleAttributeSet highlightActiveStyle = new SimpleAttributeSet();
    private final SimpleAttributeSet highlightStyle = new SimpleAttributeSet();

    private final JTextComponent textComponent;
    /**
     * setDocument casts, so a document that is not a StyledDocument fails there with
     * ClassCastException.
     */
    private StyledDocument document;

    /**
     * Runs recorded by the latest save, each a start/end range with its attribute copy.
     */
    private final ArrayList<Attribute> savedAttributes = new ArrayList<>();

    public StyledDocumentHighlighter(JTextComponent textComponent) {
        this.textComponent = textComponent;
        StyleConstants.setBackground(highlightActiveStyle, HIGHLIGHT_ACTIVE_BACKGROUND);
        StyleConstants.setBackground(highlightStyle, HIGHLIGHT_BACKGROUND);
    }

    @Override
    public void setDocument(Document document) {
        this.document = (StyledDocument)document;
    }

    @Override
    public void highlight(final int offset, final int length, boolean active) {
        // Passing false merges the background into the existing attributes, so fonts and other
        // styles of the run stay.
        document.setCharacterAttributes(offset, length, active
                                                        ? highlightActiveStyle
                                                        : highlightStyle,
            false);

        if (active) {
            // scroll the active match into view once the highlighting has been applied
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rectangle r1 = textComponent.modelToView(offset);
                        Rectangle r2 = textComponent.modelToView(offset + length);
                        textComponent.scrollRectToVisible(r1.union(r2));
                    } catch (BadLocationException e) {
                        // ignore
                    }
                }
            });
        }
    }

    @Override
    public void saveDocumentStying() {
        savedAttributes.clear();
        int length = document.getLength();
        // Steps run by run: pos jumps to the end of each character element, and the break stops
        // the loop if a run does not advance.
        for (int pos = 0; pos < length; ) {
            Element element = document.getCharacterElement(pos);
            int lastEnd = element.getEndOffset();
            if (pos == lastEnd) {
                break;
            }
            AttributeSet attributes = element.getAttributes();
            // Runs without attributes are not stored, since restore clears every run anyway.
            if (attributes.getAttributeCount() > 0) {
                Attribute attr = new Attribute();
                attr.startOffset = element.getStartOffset();
                attr.endOffset = element.getEndOffset();
                attr.attributes = attributes.copyAttributes();
                savedAttributes.add(attr);
            }
            pos = lastEnd;
        }
    }

    @Override
    public void restoreDocumentStying() {
        // The first pass strips every attributed leaf, highlights included; the second reapplies
        // saved runs at their recorded offsets, which line up only with the text as it was at save
        // time.
        SimpleAttributeSet noAttrs = new SimpleAttributeSet();
        ElementIterator elementIterator = new ElementIterator(document);
        Element e;
        while ((e = elementIterator.next()) != null) {
            if (e.isLeaf() && e.getAttributes().getAttributeCount() != 0) {
                int startOffset = e.getStartOffset();
                document.setCharacterAttributes(startOffset, e.getEndOffset()-startOffset, noAttrs, true);
            }
        }

        for (Attribute attr : savedAttributes) {
            document.setCharacterAttributes(attr.startOffset, attr.endOffset - attr.startOffset, attr.attributes, true);
        }
    }

    /**
     * One saved run covering startOffset up to endOffset, exclusive.
     */
    private static class Attribute {
        int startOffset;
        int endOffset;
        AttributeSet attributes;
    }

}
