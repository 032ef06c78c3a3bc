/*
 * Immutable holder pairing a name and optional item with a document Position and an integer flag,
 * as returned by CodeDocument block lookups.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import javax.swing.text.Position;

public class CodeElement {

  private String name = null;
  private String item = null;
  private Position offset = null;
  private int flag = 0;

  public CodeElement(String n, String i, Position o, int f) {
    name = n;
    item = i;
    offset = o;
    flag = f;
  }

  /**
   * The item is left null.
   */
  public CodeElement(String n, Position o, int f) {
    this(n, null, o, f);
  }

  public String getName() {
    return name;
  }

  public String getItem() {
    return item;
  }

  public Position getOffset() {
    return offset;
  }

  public int getFlag() {
    return flag;
  }
}
