/*
 * Describes a node's position as the names, and the identity hash codes, of each node from a root
 * or the topmost ancestor down to the node. The recursive buildPathToRoot sizes the arrays once it
 * reaches the top and then fills them while the recursion unwinds. Equality and hashing use only
 * the names, so paths for different node instances with the same names are equal.
 */
package siemens.DirXjdiscover.api.nodes;

import java.util.Arrays;
import siemens.DirXjdiscover.api.util.Utilities;

public class NodeNamePath
{
  private static final String[] EMPTY_NAME_PATH = new String[0];
  private static final int[] EMPTY_HASH_PATH = new int[0];
  private String[] namePath = EMPTY_NAME_PATH;
  private int[] hashPath = EMPTY_HASH_PATH;
  
  public NodeNamePath(Node node)
  {
    this(node, null);
  }
  
  public NodeNamePath(Node node, Node root)
  {
    buildPathToRoot(node, root, 0);
  }
  
  /**
   * Creates a path from names alone, where every hash entry stays 0.
   */
  public NodeNamePath(String[] namePath)
  {
    this.namePath = namePath;
    this.hashPath = new int[namePath.length];
  }
  
  public String[] getNamePath()
  {
    return this.namePath;
  }
  
  public int[] getHashPath()
  {
    return this.hashPath;
  }
  
  /**
   * depth counts the nodes visited so far. For C under B under A with no root: C is depth 1, B 2,
   * A 3, and A's null parent allocates length 3, after which A, B and C fill slots 0, 1 and 2.
   * With root B, the arrays get length 2 and hold B then C. A root that is not an ancestor is
   * never matched, so the path runs to the top.
   */
  private void buildPathToRoot(Node node, Node root, int depth)
  {
    if (node == null)
    {
      if (depth == 0)
      {
        this.namePath = EMPTY_NAME_PATH;
        this.hashPath = EMPTY_HASH_PATH;
      }
      else
      {
        this.namePath = new String[depth];
        this.hashPath = new int[depth];
      }
    }
    else
    {
      depth++;
      if (node == root)
      {
        this.namePath = new String[depth];
        this.hashPath = new int[depth];
      }
      else
      {
        buildPathToRoot(node.getParent(), root, depth);
      }
      // Slot length - depth puts the topmost node first, because outer calls have smaller depths
      // and write later.
      this.namePath[(this.namePath.length - depth)] = node.getName();
      this.hashPath[(this.namePath.length - depth)] = node.hashCode();
    }
  }
  
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if ((obj instanceof NodeNamePath))
    {
      NodeNamePath path = (NodeNamePath)obj;
      if (this.namePath.length != path.namePath.length) {
        return false;
      }
      for (int i = 0; i < this.namePath.length; i++) {
        if (!Utilities.safeEquals(this.namePath[i], path.namePath[i])) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  public int hashCode()
  {
    // Based only on names, which matches equals, which ignores hashPath.
    return Arrays.hashCode(this.namePath);
  }
  
  /**
   * Prints each name in quotes with its hash after " @ ", or null for a missing name.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer("[");
    for (int i = 0; i < this.namePath.length; i++)
    {
      if (i > 0) {
        buf.append(", ");
      }
      if (this.namePath[i] != null)
      {
        buf.append('"');
        buf.append(this.namePath[i]);
        buf.append('"');
        buf.append(" @ ");
        buf.append(this.hashPath[i]);
      }
      else
      {
        buf.append("null");
      }
    }
    buf.append("]");
    return buf.toString();
  }
}
