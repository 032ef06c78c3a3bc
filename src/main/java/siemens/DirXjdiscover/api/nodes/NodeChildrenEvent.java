/*
 * Event that reports children added to or removed from a node, carrying the changed nodes (delta)
 * and optionally the child array they are measured against (from). The indices of the delta are
 * computed lazily by matching on identity and then cached, and the sorted views are built from
 * those indices.
 */
package siemens.DirXjdiscover.api.nodes;

import java.util.Arrays;

public class NodeChildrenEvent
  extends NodeEvent
{
  public static final int NODE_CHILDREN_ADDED = 200;
  public static final int NODE_CHILDREN_REMOVED = 201;
  private Node[] delta;
  private int[] indices;
  private int[] sortedIndices;
  private Node[] sortedDelta;
  private Node[] from;
  
  public NodeChildrenEvent(Node node, int id, Node[] delta, Node[] from)
  {
    super(node, id);
    this.delta = delta;
    this.from = from;
  }
  
  public final Node[] getDelta()
  {
    return this.delta;
  }
  
  final Node[] getFrom()
  {
    return this.from;
  }
  
  /**
   * Finds each delta node's position in from by identity; when from is null, the node's current
   * children are used and kept. For example, from [A,B,C,D] and delta [D,B] give [3,1]. It throws
   * if a delta node is absent, so for removals the original array has to be supplied.
   */
  public int[] getDeltaIndices()
  {
    if (this.indices != null) {
      return this.indices;
    }
    Node node = getNode();
    if (this.from == null) {
      this.from = node.getChildren();
    }
    this.indices = new int[this.delta.length];
    for (int i = 0; i < this.delta.length; i++)
    {
      boolean found = false;
      for (int j = 0; j < this.from.length; j++) {
        if (this.from[j] == this.delta[i])
        {
          this.indices[i] = j;
          found = true;
          break;
        }
      }
      if (!found) {
        throw new IllegalStateException("Some of deleted nodes are not present in original ones");
      }
    }
    return this.indices;
  }
  
  /**
   * Orders the delta by ascending child position, so the example above gives [B,D], by looking up
   * which delta entry owns each sorted index.
   */
  public final Node[] getSortedDelta()
  {
    if (this.sortedDelta != null) {
      return this.sortedDelta;
    }
    int[] indices = getDeltaIndices();
    int[] sortedIndices = getSortedDeltaIndices();
    
    Node[] sortedDelta = new Node[this.delta.length];
    for (int i = 0; i < sortedIndices.length; i++) {
      for (int j = 0; j < indices.length; j++) {
        if (indices[j] == sortedIndices[i])
        {
          sortedDelta[i] = this.delta[j];
          break;
        }
      }
    }
    return sortedDelta;
  }
  
  /**
   * Copies the cached indices before sorting so that getDeltaIndices keeps its delta order, for
   * example [3,1] stays while this returns [1,3].
   */
  public int[] getSortedDeltaIndices()
  {
    if (this.sortedIndices != null) {
      return this.sortedIndices;
    }
    int[] indices = getDeltaIndices();
    this.sortedIndices = new int[indices.length];
    for (int i = 0; i < indices.length; i++) {
      this.sortedIndices[i] = indices[i];
    }
    Arrays.sort(this.sortedIndices);
    return this.sortedIndices;
  }
}
