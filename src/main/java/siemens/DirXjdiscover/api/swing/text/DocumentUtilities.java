/*
 * Searches a Swing Document for a string line by line, with case-insensitive and whole-word
 * matching chosen by bit flags. The public findText maps the start offset to a line of the root
 * element, reads each line into a Segment and passes it to the private findText, which scans the
 * characters and returns a column or -1. A match never crosses a line boundary, since each line is
 * searched on its own.
 */
package siemens.DirXjdiscover.api.swing.text;

import java.text.BreakIterator;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;

public class DocumentUtilities {

  /**
   * Flag bits are combined with OR, so CASE_SENSITIVE | WHOLE_WORD is 6, and 0 means a
   * case-insensitive substring search.
   */
  public final static int CASE_SENSITIVE = 2;
  public final static int WHOLE_WORD = 4;

  public static int findText(Document doc, String text, int fromIndex, int toIndex, int flags) {
    boolean caseSensitive = (flags & CASE_SENSITIVE) != 0;
    boolean wholeWord = (flags & WHOLE_WORD) != 0;
    Element e = doc.getDefaultRootElement();
    e.getElementCount();
    // from is the column in the first line only; it is reset to 0 at the bottom of the loop, so
    // every later line is searched from its start.
    int line = e.getElementIndex(fromIndex);
    int from = fromIndex - e.getElement(line).getStartOffset();

    // A negative or too large toIndex means the search runs to the document end.
    if ((toIndex < 0) || (toIndex > doc.getLength())) {
      toIndex = doc.getLength();
    }

    int toLine = e.getElementIndex(toIndex);

    Segment s = new Segment();
    BreakIterator words = null;

    // The pattern is lowered once here, so the inner loop only has to lower document characters.
    if (!caseSensitive) {
      text = text.toLowerCase();
    }

    if (wholeWord) {
      words = BreakIterator.getWordInstance();
    }

    char[] what = text.toCharArray();

    try {
      for (int i = line; i <= toLine; i++) {
        Element lineE = e.getElement(i);
        int offset = lineE.getStartOffset();
        int len = lineE.getEndOffset() - offset;

        doc.getText(offset, len, s);

        int index = findText(s, from, what, caseSensitive, words);

        if (index >= 0) {
          int result = offset + index;

          // A match that starts at or past toIndex counts as not found, even when it lies on
          // toLine.
          if (result >= toIndex) {
            return -1;
          } else {
            return result;
          }
        }

        from = 0;
      }
    } catch (BadLocationException shouldNotHappen) {
    }

    return -1;
  }

  private static int findText(Segment line, int fromIndex, char[] what, boolean caseSensitive, BreakIterator words) {
    if ((what.length == 0) || (what.length > line.count)) {
      return -1;
    }

    char[] lineChars = line.array;
    int lineIndex = line.offset + fromIndex;
    // This is one past the last start column that leaves room for the pattern: count 10 and a
    // 3-char pattern give 8, so i stops at 7.
    int searchLen = line.count - (what.length - 1);

    for (int i = fromIndex; i < searchLen; i++) {
      if ((lineChars[lineIndex] == what[0]) || (!caseSensitive && (Character.toLowerCase(lineChars[lineIndex]) == what[0]))) {
        boolean found = true;

        for (int j = 1; j < what.length; j++) {
          if ((lineChars[lineIndex + j] != what[j]) && (caseSensitive || (Character.toLowerCase(lineChars[lineIndex + j]) != what[j]))) {
            found = false;

            break;
          }
        }

        if (found) {
          if (words == null) {
            return i;
          } else {
            words.setText(line);

            // The Segment iterates from line.offset, so boundaries are checked at array positions,
            // and the match must both begin and end on a word boundary.
            if (words.isBoundary(line.offset + i) && words.isBoundary(line.offset + i + what.length)) {
              return i;
            }
          }
        }
      }

      lineIndex++;
    }

    return -1;
  }
}
