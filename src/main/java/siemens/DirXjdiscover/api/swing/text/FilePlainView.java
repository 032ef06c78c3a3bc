/*
 * Plain text view that takes its width from the longest line recorded by a FileDocument instead of
 * measuring every line. Font metrics, tab width and the longest line width are set up when the
 * container's font changes, and getPreferredSpan reports that width on the horizontal axis.
 */
package siemens.DirXjdiscover.api.swing.text;

import java.awt.Component;
import java.awt.Font;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;

public class FilePlainView extends PlainView {

  private int longestLineLen;
  private int tabSize;
  private int tabBase;
  private Font font;

  public FilePlainView(Element elem) {
    super(elem);
  }

  protected void updateMetrics() {
    Component c = getContainer();
    Font f = c.getFont();

    // Fonts are compared by reference, so this work is redone only when a different Font object is
    // set.
    if (font != f) {
      font = f;
      metrics = c.getFontMetrics(font);
      calculateLongestLine();
      tabSize = getTabSize() * metrics.charWidth('m');
    }
  }

  public float nextTabStop(float x, int tabOffset) {
    if (tabSize == 0) {
      return x;
    }

    // tabBase stays 0 here, so stops are multiples of tabSize: tabSize 56 and x 100 give ntabs 1
    // and a stop at 112.
    int ntabs = (((int) x) - tabBase) / tabSize;

    return tabBase + ((ntabs + 1) * tabSize);
  }

  public float getPreferredSpan(int axis) {
    if (axis == X_AXIS) {
      calculateLongestLine();

      return longestLineLen;
    } else {
      return super.getPreferredSpan(axis);
    }
  }

  private void calculateLongestLine() {
    // The width is computed only once, since the result is at least 200 after the first call; any
    // other document gets a fixed 2000.
    if (longestLineLen == 0) {
      Document doc = getDocument();

      if (doc instanceof FileDocument) {
        int longestLine = ((FileDocument) doc).getLongestLine();
        Element lines = getElement();
        // An empty file has no lines, which leaves only the margin.
        Element e = lines.getElementCount() > 0 ? lines.getElement(longestLine) : null;

        longestLineLen = e != null ? getLineWidth(e) : 0;
        longestLineLen += 200;
      } else {
        longestLineLen = 2000;
      }
    }
  }

  /**
   * Returns the line's width in pixels, newline included, with tabs expanded from the line's start
   * offset; a bad location gives 0.
   */
  private int getLineWidth(Element line) {
    int startOffset = line.getStartOffset();
    int endOffset = line.getEndOffset();
    int w;

    try {
      Segment s = new Segment();

      line.getDocument().getText(startOffset, endOffset - startOffset, s);
      w = Utilities.getTabbedTextWidth(s, metrics, 0, this, startOffset);
    } catch (BadLocationException ble) {
      w = 0;
    }

    return w;
  }
}
