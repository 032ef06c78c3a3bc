/*
 * Serves the bytes of a file as read-only Swing document content, mapping each byte to one char
 * and reading the file on demand through a RandomAccessFile. Requests of up to 4096 chars come
 * from a two-block cache and are copied into one shared char buffer, while longer ones are read
 * straight from the file into a fresh array. Edits are refused, positions are fixed offsets, and
 * close or finalization releases the file.
 */
package siemens.DirXjdiscover.api.swing.text;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

class FileContent implements AbstractDocument.Content {

  private static final int BLOCK_SIZE = 4096;
  private File file;
  private RandomAccessFile randomFile;
  private int length;
  private BlockCache blockCache = new BlockCache();
  /**
   * This is the result buffer for short reads: a Segment returned by getChars points into it and
   * is overwritten by the next short read, so callers must copy any text they keep.
   */
  private char[] cbuf = new char[BLOCK_SIZE];

  public FileContent(File file) throws FileNotFoundException {
    this.file = file;
    this.length = (int) file.length();
    this.randomFile = new RandomAccessFile(file, "r");
  }

  public void close() throws IOException {
    randomFile.close();
  }

  public File getFile() {
    return file;
  }

  public RandomAccessFile getRandomAccessFile() {
    return randomFile;
  }

  public int length() {
    return length;
  }

  public String getString(int where, int len) throws BadLocationException {
    Segment s = new Segment();

    getChars(where, len, s);

    return new String(s.array, s.offset, s.count);
  }

  public void getChars(int where, int len, Segment txt) throws BadLocationException {
    int end = where + len;

    if (end > length) {
      throw new BadLocationException("Invalid location", end);
    }

    if (len == 0) {
      txt.array = null;
      txt.offset = 0;
      txt.count = 0;

      return;
    }

    // Reads longer than one block skip the cache, and the Segment may hold fewer chars than asked
    // for if read returns fewer bytes.
    if (len > BLOCK_SIZE) {
      try {
        byte[] bytes = new byte[len];

        randomFile.seek(where);

        int readlen = randomFile.read(bytes, 0, len);

        if (readlen < 0) {
          throw new BadLocationException("EOF", end);
        }

        char[] chars = new char[readlen];

        convert(bytes, 0, readlen, chars, 0);

        txt.array = chars;
        txt.offset = 0;
        txt.count = readlen;

        return;
      } catch (IOException ex) {
        throw new BadLocationException("IOException: " + ex, end);
      }
    }

    // A range of at most 4096 bytes spans at most two blocks. For example, where 4090 and len 10
    // touch blocks 0 and 1, taking six chars from block 0 at offset 4090 and four from block 1.
    int blockIndex = where / BLOCK_SIZE;
    int endBlockIndex = end / BLOCK_SIZE;
    int blockOffset = where % BLOCK_SIZE;

    if (blockIndex == endBlockIndex) {
      Block block = blockCache.getBlock(blockIndex);

      convert(block.buf, blockOffset, len, cbuf, 0);
    } else {
      int len1 = BLOCK_SIZE - blockOffset;
      Block block = blockCache.getBlock(blockIndex);

      convert(block.buf, blockOffset, len1, cbuf, 0);
      block = blockCache.getBlock(endBlockIndex);
      convert(block.buf, 0, len - len1, cbuf, len1);
    }

    txt.array = cbuf;
    txt.offset = 0;
    txt.count = len;
  }

  /**
   * Each byte is taken as unsigned, so bytes 0x80 to 0xFF become chars U+0080 to U+00FF.
   */
  private void convert(byte[] bytes, int offset, int len, char[] chars, int coffset) {
    for (int i = 0; i < len; i++) {
      chars[coffset++] = (char) (bytes[offset++] & 0xFF);
    }
  }

  /**
   * Positions never move, since content can be neither inserted nor removed.
   */
  public Position createPosition(int offset) throws BadLocationException {
    return new FilePosition(offset);
  }

  public UndoableEdit remove(int where, int nitems) throws BadLocationException {
    throw new BadLocationException("insertString not implemented", -1);
  }

  public UndoableEdit insertString(int where, String text) throws BadLocationException {
    throw new BadLocationException("insertString not implemented", -1);
  }

  private static class FilePosition implements Position {

    private int offset;

    FilePosition(int offset) {
      this.offset = offset;
    }

    public int getOffset() {
      return offset;
    }
  }

  @Override
  protected void finalize() throws IOException {
    close();
  }

  /**
   * Holds one cached block; blockIndex -1 marks it empty, so no request matches it.
   */
  private static class Block {

    int blockIndex = -1;
    int size;
    byte[] buf = new byte[BLOCK_SIZE];
  }

  /**
   * Holds two blocks and, on a miss, refills the one not used last, so alternating reads of two
   * neighbouring blocks both stay cached.
   */
  private class BlockCache {

    Block block1 = new Block();
    Block block2 = new Block();
    int lastUsed = 1;

    Block getBlock(int blockIndex) throws BadLocationException {
      if (block1.blockIndex == blockIndex) {
        lastUsed = 1;

        return block1;
      } else if (block2.blockIndex == blockIndex) {
        lastUsed = 2;

        return block2;
      } else {
        // For example, with lastUsed 1 the cache overwrites block2 and lastUsed becomes 2.
        Block nextBlock = (lastUsed == 1) ? block2 : block1;

        lastUsed = (lastUsed == 1) ? 2 : 1;

        return readBlock(blockIndex, nextBlock);
      }
    }

    private Block readBlock(int blockIndex, Block block) throws BadLocationException {
      try {
        randomFile.seek(blockIndex * BLOCK_SIZE);
        block.blockIndex = blockIndex;
        block.size = randomFile.read(block.buf, 0, block.buf.length);

        return block;
      } catch (IOException ex) {
        // The index is reset to -1 so that a partly read buffer is never served as a hit.
        block.blockIndex = -1;
        throw new BadLocationException("IOException: " + ex, blockIndex * BLOCK_SIZE);
      }
    }
  }
}
