/*
 * Presents a file as a read-only Swing document whose lines come from one scan of the file for
 * newline bytes. The constructor wraps the file in FileContent and records every line start in
 * LineOffsets, also noting the index of the longest line for the view. The root element answers
 * line queries from that table with a binary search and builds lightweight leaf elements on
 * request; inserts and removes always throw.
 */
package siemens.DirXjdiscover.api.swing.text;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class FileDocument extends AbstractDocument {

  private RootElement rootElement = new RootElement();
  /**
   * This is the index of the line with the most bytes, its newline included, or 0 if the file is
   * empty.
   */
  private int longestLine;

  public FileDocument(File file) throws FileNotFoundException {
    super(new FileContent(file));
    updateLineOffsets();
  }

  public void close() throws IOException {
    ((FileContent) getContent()).close();
  }

  @Override
  public Element getDefaultRootElement() {
    return rootElement;
  }

  @Override
  public Element getParagraphElement(int pos) {
    return rootElement.getElement(rootElement.getElementIndex(pos));
  }

  int getLongestLine() {
    return longestLine;
  }

  private void updateLineOffsets() {
    FileContent content = (FileContent) getContent();
    RandomAccessFile randomFile = content.getRandomAccessFile();
    LineOffsets lineOffsets = rootElement.lineOffsets;

    lineOffsets.append(0);

    try {
      randomFile.seek(0);

      byte[] buff = new byte[4096];
      int offset = 0;
      int lastOffset = 0;
      int len;
      int longestLineLen = 0;

      while ((len = randomFile.read(buff)) >= 0) {
        for (int i = 0; i < len; i++) {
          byte ch = buff[i];

          if (ch == '\n') {
            int startOffset = offset + 1;

            lineOffsets.append(startOffset);

            int lineLen = startOffset - lastOffset;

            if (lineLen > longestLineLen) {
              longestLineLen = lineLen;
              // The start just appended closes the line at index size - 2.
              longestLine = lineOffsets.size() - 2;
            }

            lastOffset = startOffset;
          }

          offset++;
        }
      }

      // Adds the end of a last line that has no trailing newline; a file that ends in a newline,
      // or an empty file, adds nothing here.
      if (lineOffsets.getOffset(lineOffsets.size() - 1) < offset) {
        lineOffsets.append(offset);

        int lineLen = offset - lastOffset;

        if (lineLen > longestLineLen) {
          longestLine = lineOffsets.size() - 2;
        }
      }
    } catch (IOException e) {
      // A read error is printed and leaves the table as far as it was scanned.
      e.printStackTrace();
    }
  }

  @Override
  public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
    throw new BadLocationException("inserString not allowed", -1);
  }

  public void remove(int offs, int len) throws BadLocationException {
    throw new BadLocationException("remove not allowed", -1);
  }

  private class RootElement implements Element {

    private LineOffsets lineOffsets = new LineOffsets();
    private LineElement sharedElement;

    RootElement() {
    }

    public Document getDocument() {
      return FileDocument.this;
    }

    public Element getParentElement() {
      return null;
    }

    public String getName() {
      return "paragraph";
    }

    public AttributeSet getAttributes() {
      return null;
    }

    public int getStartOffset() {
      return lineOffsets.getOffset(0);
    }

    /**
     * This is the end of the last line, which is the file length, or 0 for an empty file.
     */
    public int getEndOffset() {
      return lineOffsets.getOffset(getElementCount());
    }

    /**
     * Binary search for the last line start not greater than offset. For example, entries 0, 3, 5
     * and offset 4 give 1.
     */
    public int getElementIndex(int offset) {
      int low = 0;
      int high = getElementCount() - 1;

      while (low <= high) {
        int mid = (low + high) >> 1;
        int midVal = lineOffsets.getOffset(mid);

        if (midVal < offset) {
          low = mid + 1;
        } else if (midVal > offset) {
          high = mid - 1;
        } else {
          return mid;
        }
      }

      // Offsets before 0 give -1, and offsets at or past the last line start give the last line.
      return low - 1;
    }

    public int getElementCount() {
      // The final table entry is an end offset, not a line start.
      return lineOffsets.size() - 1;
    }

    /**
     * Each call builds a new element; index must be below getElementCount, or getOffset throws.
     */
    public Element getElement(int index) {
      int startOffset = lineOffsets.getOffset(index);
      int endOffset = lineOffsets.getOffset(index + 1);

      return new LineElement(this, startOffset, endOffset);
    }

    /**
     * Reuses one element by rewriting its offsets, so each result is only valid until the next
     * call.
     */
    Element getSharedElement(int index) {
      if (sharedElement == null) {
        sharedElement = (LineElement) getElement(index);
      } else {
        sharedElement.startOffset = lineOffsets.getOffset(index);
        sharedElement.endOffset = lineOffsets.getOffset(index + 1);
      }

      return sharedElement;
    }

    public boolean isLeaf() {
      return false;
    }
  }

  /**
   * A leaf for one line that holds only its start and end offsets.
   */
  private class LineElement implements Element {

    private Element parent;
    private int startOffset;
    private int endOffset;

    LineElement(Element parent, int startOffset, int endOffset) {
      this.parent = parent;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
    }

    public Document getDocument() {
      return FileDocument.this;
    }

    public Element getParentElement() {
      return parent;
    }

    public String getName() {
      return "content";
    }

    public AttributeSet getAttributes() {
      return null;
    }

    public int getStartOffset() {
      return startOffset;
    }

    public int getEndOffset() {
      return endOffset;
    }

    public int getElementIndex(int offset) {
      return -1;
    }

    public int getElementCount() {
      return 0;
    }

    public Element getElement(int index) {
      return null;
    }

    public boolean isLeaf() {
      return true;
    }
  }

  /**
   * An append-only int list stored in 1000-entry arrays, so growing never copies existing entries.
   * For example, index 2500 is slot 500 of array 2.
   */
  private static class LineOffsets {

    private static final int BLOCK_SIZE = 1000;
    private int size = 0;
    private ArrayList blocks = new ArrayList();
    private int[] lastBlock;
    private int lastSize;

    public LineOffsets() {
    }

    public int size() {
      return size;
    }

    public int getOffset(int index) {
      if (index >= size) {
        throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
      }

      int blockIndex = index / BLOCK_SIZE;
      int[] block = (int[]) blocks.get(blockIndex);

      return block[index % BLOCK_SIZE];
    }

    public void append(int offset) {
      if (lastBlock == null) {
        lastBlock = new int[BLOCK_SIZE];
        lastSize = 0;
        blocks.add(lastBlock);
      }

      lastBlock[lastSize++] = offset;
      size++;

      // A full array is dropped as lastBlock, so the next append allocates a fresh one.
      if (lastSize >= BLOCK_SIZE) {
        lastBlock = null;
      }
    }
  }
}
